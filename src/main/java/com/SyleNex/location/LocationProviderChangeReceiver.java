/*
 * Reacts to location provider changes by starting LocationService, but only when the app has
 * coarse location permission, a network or GPS provider is on, and the LOCATION_UPDATED preference
 * shows no location has yet been saved to the server.
 */
package com.SyleNex.location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;

/**
 * This class listens for changes to phone location providers.
 */
public class LocationProviderChangeReceiver extends BroadcastReceiver {
    public LocationProviderChangeReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CSKC","1");

        Bundle extras = intent.getExtras();
        if(extras != null){
            CAUtility.printBundle(extras,"PlayWIthLocation");
        }else{
            Log.d("PlayWIthLocation","NULLL");
        }
        Log.d("CSKC","2");
        try {
            // Any error here, including a null action, is caught below; the extras logging above
            // runs for every broadcast, whatever its action.
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                Log.d("CSKC","3");

                // Only coarse permission is checked, so fine permission alone does not let the job
                // start.
                int PermissionLocation = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

                Log.d("CSKC","4: "+PermissionLocation);


            if (PermissionLocation == PackageManager.PERMISSION_GRANTED) {
                    Log.d("CSKC","5");

                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    /**
                     * Location providers : GPS_PROVIDER
                     * NETWORK_PROVIDER
                     */
                    Log.d("CSKC","6");

                    // An empty intent is enough, since LocationService reads nothing from it.
                    if (!Preferences.get(context, "LOCATION_UPDATED", false))
                        LocationService.enqueueWork(context, new Intent());
                }
            }
        }
        } catch(Throwable e) {
            CAUtility.printStackTrace(e);
        }
    }
}
