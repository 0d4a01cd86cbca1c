package com.SyleNex.common;

import com.SyleNex.database.DatabaseInterface;

/**
 * The application of every test (robolectric.properties): Robolectric starts a new application for
 * each test in one JVM, where a device would start a new process, so the database handler that the
 * app keeps in a static field is let go first, as a new process would not have it.
 */
public class TestCAApplication extends CAApplication {

    @Override
    public void onCreate() {
        DatabaseInterface.databaseHandler = null;
        super.onCreate();
    }
}
