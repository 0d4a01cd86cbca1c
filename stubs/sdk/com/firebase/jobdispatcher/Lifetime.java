// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves;
// how long a job stays scheduled (any other value than FOREVER: until the next boot).
package com.firebase.jobdispatcher;

public final class Lifetime {
    /** Kept across reboots (a persisted platform job). */
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
