package com.SyleNex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.SyleNex.common.preferences.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** ST-01: the process start sets the app up: install time, local database, notification alarms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CAApplication.class)
public class CAApplicationTest {

    /** Earlier tests in this JVM leave the handler of their own process start; this one must make its own. */
    @BeforeClass
    public static void forgetEarlierProcessStarts() {
        com.SyleNex.database.DatabaseInterface.databaseHandler = null;
    }

    @Test
    public void theProcessStartRecordsTheInstallAndArmsTheAlarms() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(CAApplication.class, app.getClass());
        assertTrue(Preferences.get(app, "APP_INSTALL_TIME", 0L) > 0);
        assertTrue(app.getDatabasePath(com.SyleNex.database.DatabaseHandler.DATABASE_NAME).exists());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size() > 0);
    }
}
