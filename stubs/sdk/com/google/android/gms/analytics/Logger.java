// Stand-in for play-services-analytics (com.google.android.gms.analytics), which no registry serves in a usable form.
// Sets how much the trackers log.
package com.google.android.gms.analytics;

public interface Logger {
    void setLogLevel(int level);

    final class LogLevel {
        /** Every hit is logged. */
        public static final int VERBOSE = 0;

        private LogLevel() {
        }
    }
}
