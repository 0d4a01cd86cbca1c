package com.SyleNex.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import java.io.IOException;
import java.util.concurrent.Callable;

/** The backend stand-in for the dictionary tests, and a wait for work the app does off the main thread. */
final class DictionaryTestBackend {

    static Backend start() throws IOException {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        return backend;
    }

    static void stop(Backend backend) {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
