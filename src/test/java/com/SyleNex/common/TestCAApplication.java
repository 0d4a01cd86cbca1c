package com.SyleNex.common;

import com.SyleNex.app.SessionTracker;
import com.SyleNex.chat.general.CAChatGeneral;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.database.DatabaseHandler;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.practice.listening.RetentionListeningGame;
import com.SyleNex.settings.defaults.Defaults;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The application of every test (robolectric.properties): Robolectric starts a new application for
 * each test in one JVM, where a device would start a new process, so what the app keeps in static
 * fields for the process (the database handler and its file name, the Defaults of the course, the
 * open chat, the landing screen, the FileProvider's roots, which lie in each test's own folders) is
 * let go first, as a new process would not have it.
 */
public class TestCAApplication extends CAApplication {

    @Override
    public void onCreate() {
        DatabaseInterface.databaseHandler = null;
        DatabaseHandler.DATABASE_NAME = "WordList";
        CAChatGeneral.currentInstance = null;
        CAChatWithSupport.currentChatWindow = null;
        NewMainActivity.instance = null;
        SessionTracker.instance = null;
        RetentionListeningGame.currentActivity = null;
        try {
            Field defaults = Defaults.class.getDeclaredField("instance");
            defaults.setAccessible(true);
            defaults.set(null, null);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
