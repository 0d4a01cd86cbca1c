package com.SyleNex.chat;

import backend.Backend;

import java.io.IOException;

/** The backend stand-in for the chat tests, and where the app is pointed at it. */
final class ChatTestBackend {

    static Backend start() throws IOException {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        return backend;
    }

    static void stop(Backend backend) {
        System.clearProperty("sylenex.server");
        backend.stop();
    }
}
