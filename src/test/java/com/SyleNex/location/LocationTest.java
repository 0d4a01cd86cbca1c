/*
 * Checks the location flow against a local Backend kept for the whole class, with the platform
 * Geocoder replaced by a shadow that always answers Pune, Maharashtra, India. The test grants
 * coarse location, broadcasts a connectivity change and hands a fix to LocationDetector. It then
 * polls until the LOCATION_UPDATED preference is set, and finally reads the stored city and state
 * and the backend's first locations row.
 */
package com.SyleNex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** When the network returns, a location fix is turned into the learner's city, kept and sent to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.GeocoderInPune.class)
public class LocationTest {

    /** The device's geocoder: every point is in Pune. */
    @Implements(Geocoder.class)
    public static class GeocoderInPune {
        /**
         * Ignores the coordinates and maxResults, so the outcome does not depend on the values of
         * the fix.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLocality("Pune");
            address.setAdminArea("Maharashtra");
            address.setCountryName("India");
            return Collections.singletonList(address);
        }
    }

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    public void aLocationFixBecomesTheLearnersCity() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Granted before anything runs, so any permission check the app makes finds coarse
        // location held.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        // The connectivity broadcast signals that the network is back; the idle delivers it to
        // registered receivers.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // the device reports a fix
        Location fix = new Location("network");
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        // The fix goes straight to the detector's listener method, the same entry point a platform
        // location update would use.
        LocationDetector.getInstance(context).onLocationChanged(fix);
        // Polls every 20 ms, for up to 10 seconds of real time, because the result may be
        // completed from another thread.
        for (long end = System.currentTimeMillis() + 10000; !Preferences.get(context, "LOCATION_UPDATED", false) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Pune", Preferences.get(context, "LOCATION_CITY", ""));
        assertEquals("Maharashtra", Preferences.get(context, "LOCATION_STATE", ""));
        assertTrue(Preferences.get(context, "LOCATION_UPDATED", false));
        // The first row the backend stored under locations must carry the geocoded city.
        assertEquals("Pune", backend.store.rows("locations").get(0).getString("city"));
    }
}
