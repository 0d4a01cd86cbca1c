/*
 * Tests CAUtility helpers: converting between GMT server times and local times under a chosen
 * default zone, mapping a time zone to a country name, countdown strings and day counts from
 * period text, the pro and ad flags kept in preferences, and the deprecated-actions list read from
 * a preference. The JVM's default TimeZone is global, so it is saved in a field and put back after
 * every test.
 */
package com.SyleNex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.SyleNex.common.preferences.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/**
 * JUnit makes a new instance for each test, so deviceZone is read before that test changes the
 * zone.
 */
@RunWith(RobolectricTestRunner.class)
public class CAUtilityTest {

    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void serverTimesAreGmtAndClassesGroupByTheLocalDate() {
        // Asia/Kolkata is GMT+5:30, so every local time below is 5 h 30 min after the GMT string.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        long start = CAUtility.getLocalTimeFromGMT("2018-07-06 20:00:00");
        // Converting the GMT string to a local timestamp and back must give the same string.
        assertEquals("2018-07-06 20:00:00", CAUtility.getGMTFromLocal(start));
        // 20:00 GMT is 01:30 the next day in India, so the class is listed under the 7th.
        assertEquals("2018-07-07 01:30:00", CAUtility.getLocalDateTimeFromGMT("2018-07-06 20:00:00"));
        assertEquals("2018-07-07", CAUtility.getDate(CAUtility.getLocalDateTimeFromGMT("2018-07-06 20:00:00")));
        assertEquals("2018-07-07", CAUtility.getDate(start));
    }

    @Test
    public void pricesFollowTheCountryOfTheDeviceTimeZone() {
        assertEquals("India", CAUtility.getCountry(TimeZone.getTimeZone("Asia/Kolkata")));
        assertEquals("Bangladesh", CAUtility.getCountry(TimeZone.getTimeZone("Asia/Dhaka")));
        // A zone with no country mapped gives the empty string.
        assertEquals("", CAUtility.getCountry(TimeZone.getTimeZone("GMT")));
    }

    @Test
    public void aSessionStartReadsAsACountdownWithinADayAndAsADayLater() {
        // 61 min = 3,660,000 ms shows as "01:01", hours then minutes; index 2 stays false because
        // the start is within a day.
        Object[] soon = CAUtility.timeString(0, 61 * 60 * 1000L);
        assertEquals("01:01", soon[0]);
        assertEquals(false, soon[2]);
        // 30 s is under a minute, so the countdown reads "00:00".
        assertEquals("00:00", CAUtility.timeString(0, 30 * 1000L)[0]);
        // Two days ahead sets index 2 to true, the form for a start more than a day away.
        assertEquals(true, CAUtility.timeString(0, 2 * 24 * 60 * 60 * 1000L)[2]);
        assertEquals(7, CAUtility.getDaysFromText("P7D"));
        // A month counts as 30 days and "1 year" as 365; text with no period, such as "NA", gives
        // 0.
        assertEquals(30, CAUtility.getDaysFromText("P1M"));
        assertEquals(365, CAUtility.getDaysFromText("1 year"));
        assertEquals(0, CAUtility.getDaysFromText("NA"));
    }

    @Test
    public void proAndAdFlagsWrittenByThePurchaseAndConfigAreReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // With neither flag stored, ads are on.
        assertTrue(CAUtility.isAdEnabled(context));
        Preferences.put(context, "IS_USER_AD_DISBLED", true);
        assertFalse(CAUtility.isAdEnabled(context));
        Preferences.put(context, "IS_USER_AD_DISBLED", false);
        // Pro status alone turns ads off even while IS_USER_AD_DISBLED is false.
        Preferences.put(context, "IS_PRO_USER", true);
        assertTrue(CAUtility.isProUser(context));
        assertFalse(CAUtility.isAdEnabled(context));
    }

    @Test
    public void deprecatedActionsComeFromTheServerConfig() {
        Context context = RuntimeEnvironment.getApplication();
        // The preference holds a JSON array of action names.
        Preferences.put(context, "DEPRECATED_ACTIONS", "[\"saveOldAnalytics\"]");
        assertTrue(CAUtility.isDeprecatedAction(context, "saveOldAnalytics"));
        assertFalse(CAUtility.isDeprecatedAction(context, "saveGCMRegistration"));
        // The static deprecatedActions set holds exactly the one name parsed from the preference.
        assertEquals(1, CAUtility.deprecatedActions.size());
    }
}
