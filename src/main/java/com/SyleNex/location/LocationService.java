/*
 * Finds the device's city and saves it locally and on the server, repeating on each trigger until
 * the LOCATION_UPDATED preference records success. onHandleWork hooks a listener onto the
 * LocationDetector singleton and asks for the last known location. Each location is handed to
 * processLocation on a new thread, which reverse-geocodes it, stores the country, city and state
 * in preferences, notifies the UI and calls saveUserLocation. That call posts the address to the
 * server and sets LOCATION_UPDATED, which each stage checks so no further work is done once a save
 * has succeeded. The address fields are shared instance state written by processLocation.
 */
package com.SyleNex.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        try {
            // Job id 1084 is used for all location work; enqueue failures are swallowed.
            JobIntentService.enqueueWork(context, LocationService.class, 1084, work);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    public LocationDetector.Listener detectorListener;
    public LocationDetector locationDetector;

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.i("LocationTesting", "onHandle called");
        locationDetector = LocationDetector.getInstance(getApplicationContext());
        if (locationDetector != null) {
            locationDetector.stop();
        }
        // When the location has already been saved, the listener is cleared so the detector stops
        // reporting to this service.
        if (!Preferences.get(getApplicationContext(), "LOCATION_UPDATED", false)) {
            Log.i("LocationTesting", "2 onHandle called");
            detectorListener = new LocationDetector.Listener() {
                @Override
                public void onLocationDetected(Location location) {
                    Log.i("LocationTesting", "3. onHandle called");
                    // If another run has already saved the location, the listener detaches itself,
                    // but this location is still passed on; processLocation then returns at its
                    // own check.
                    if (Preferences.get(getApplicationContext(), "LOCATION_UPDATED", false)) {
                        if (locationDetector == null) {
                            locationDetector = LocationDetector.getInstance(getApplicationContext());
                        }
                        locationDetector.addListener(null);
                        locationDetector.stop();
                    }

                    // Geocoding and the server call block, so they run off the thread that
                    // delivers the location.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("LocationTesting", "get location called");
                            processLocation(location);
                        }
                    }).start();
                }
            };

            locationDetector.addListener(detectorListener);
            locationDetector.start();

        } else {
            Log.i("LocationTesting", "4. onHandle called");
            locationDetector.addListener(null);
            locationDetector.stop();
        }
    }

    /* ***** Utility methods ***** */

    public String fullAddress;
    public String state;
    public String country;
    public String city;
    public String postalCode;

    /**
     * Synchronized so that locations delivered close together are processed one at a time against
     * the shared address fields, letting the flag checks see the previous run's result.
     */
    public final synchronized void processLocation(Location location) {
        /**
         * Uses the geocoder to get the address details from the location's latitude and longitude
         */
        Log.i("LocationTesting", "2. get location called mlocation = " + location);
        if (Preferences.get(getApplicationContext(), "LOCATION_UPDATED", false)) return;

        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Coordinates are stored as a JSON string unless either one equals -1; geocoding below
            // runs either way.
            if (latitude != -1 && longitude != -1) {
                JSONObject latLangJSON = new JSONObject();
                try {
                    latLangJSON.put("latitude", latitude);
                    latLangJSON.put("longitude", longitude);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Preferences.put(getApplicationContext(), "LATITUDE_LANGITUDE_INFORMATION", latLangJSON.toString());
            }
            Log.i("LocationTesting", "3. get location called mlocation = " + location);
            Geocoder geocoder = new Geocoder(this, Locale.US);
            List<Address> addresses = null;
            try {
                // Asks for at most one address in US English. Network or argument errors leave the
                // list null, and then nothing further is stored or sent.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException | IllegalArgumentException e) {
                // Catch network or other I/O problems.
            }
            Log.i("LocationTesting", "4. get location called mlocation = " + location);

            // Only continue when an address was found.
            if (addresses != null && (addresses.size() > 0)) {
                Address address = addresses.get(0);
                // This is the string form of the whole result list, not a formatted address line.
                fullAddress = addresses.toString();
                state = address.getAdminArea();
                country = address.getCountryName();
                city = address.getLocality();
                postalCode = address.getPostalCode();
                Log.i("LocationTesting", "address = " + address);
                Log.i("LocationTesting", "completeAddress = " + fullAddress);
                Log.i("LocationTesting", "adminArea = " + state);
                Log.i("LocationTesting", "countryName = " + country);
                Log.i("LocationTesting", "locality = " + city);
                Log.i("LocationTesting", "postalCode = " + postalCode);
                // Written before the "NA" substitution below, so a missing country is stored here
                // as null.
                Preferences.put(getBaseContext(), "LOCATION_COUNTRY", country);
                // Only a real city name updates the stored city and triggers the toast receiver
                // and the city screen's sync broadcast; the literal text "null" counts as missing.
                if(city != null && !city.equals("null") && !city.equals("")) {
                    String cityForMentorship = this.city;
                    Preferences.put(getBaseContext(), "LOCATION_CITY", cityForMentorship);
                    Preferences.put(getBaseContext(), "LOCATION_CITY_SERVER", cityForMentorship);
                    sendBroadcast(new Intent(getApplicationContext(), LocationGlobalReceiver.class));
                    Intent intent = new Intent("com.SyleNex.CityFragment.DataSync");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }

                if (postalCode == null) {
                    postalCode = "NA";
                }

                if (fullAddress == null) {
                    fullAddress = "NA";
                }

                if (country == null) {
                    country = "NA";
                }
                // An empty city passes this check and is sent, but saveUserLocation then leaves
                // LOCATION_UPDATED false. For example, an empty city with a state set saves the
                // state and posts to the server, and a later provider change starts another
                // attempt.
                if(city != null &&state!=null) {
                    Preferences.put(getBaseContext(), "LOCATION_STATE", state);
                    try {
                        // Rechecked right before the network call, so a save already finished by
                        // an earlier call is not repeated.
                        if (Preferences.get(getApplicationContext(), "LOCATION_UPDATED", false))
                            return;
                        saveUserLocation(UserEarning.getUserId(getBaseContext()), state, country, city, postalCode, fullAddress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // A null location ends the job without another attempt in this run.
            if (locationDetector != null)
                locationDetector.stop();
            stopSelf();
        }

    }

    /* ***** Web server business logic ***** */

    public final void saveUserLocation(String userId, String state, String country, String city, String pin_code,
                                  String address) throws Exception {
        ArrayList<CAServerParameter> requestParams;
        requestParams = new ArrayList<CAServerParameter>();
        // The user id is sent under the "email" key; the phone number and coins are sent as fixed
        // values.
        requestParams.add(new CAServerParameter("email", userId));
        requestParams.add(new CAServerParameter("state", state));
        requestParams.add(new CAServerParameter("country", country));
        requestParams.add(new CAServerParameter("city", city));
        requestParams.add(new CAServerParameter("phoneNumber", "NA"));
        requestParams.add(new CAServerParameter("coinsEarned", "0"));
        requestParams.add(new CAServerParameter("postalCode", pin_code));
        requestParams.add(new CAServerParameter("address", address));
        // Synchronous call, made on the worker thread started in onLocationDetected; a reply that
        // is not JSON throws out of this method to the caller's catch.
        String response = CAServerInterface.callSyleNexActionSync(null, "saveUserLocationData", requestParams);

        JSONObject jsonObject = new JSONObject(response);
        // Success needs the string "dataSaved" in "success" and a non-empty city; any other reply
        // sets the flag to false, so the next trigger tries again.
        if(jsonObject.optString("success", "").equals("dataSaved") && ((city != null) && !city.equals(""))) {
            Log.d("PlayWithLocation","Succes Loctaion ");
            Preferences.put(getBaseContext(), "LOCATION_UPDATED", true);
        } else {
            Log.d("PlayWithLocation","error location ");

            Preferences.put(getBaseContext(), "LOCATION_UPDATED", false);
        }
    }
}
