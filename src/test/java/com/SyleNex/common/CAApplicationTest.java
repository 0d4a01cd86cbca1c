package com.SyleNex.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.SyleNex.common.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The process start sets the app up: install time, local database, notification alarms. */
@RunWith(RobolectricTestRunner.class)
public class CAApplicationTest {

    @Test
    public void theProcessStartRecordsTheInstallAndArmsTheAlarms() {
        Context app = RuntimeEnvironment.getApplication();
        // TestCAApplication: CAApplication's own start, after letting go what earlier tests left in static fields
        assertTrue(app instanceof CAApplication);
        assertTrue(Preferences.get(app, "APP_INSTALL_TIME", 0L) > 0);
        assertTrue(app.getDatabasePath(com.SyleNex.database.DatabaseHandler.DATABASE_NAME).exists());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size() > 0);
    }
}
