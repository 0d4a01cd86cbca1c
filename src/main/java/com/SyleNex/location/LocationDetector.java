/*
 * Wraps the fused location provider in a process-wide singleton that reports locations to a single
 * Listener. start fetches the last known location once, while requestLocationUpdates registers a
 * repeating callback; both paths, as well as onLocationChanged, pass results through
 * notifyListener. getInstance must be called first, since it sets the static context used for
 * permission checks and creates the provider client. A listener must be set before locations
 * arrive, or they are dropped.
 */
package com.SyleNex.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAUtility;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationDetector implements LocationListener {
    public static LocationDetector instance = null;
    public static Context appContext;

    public final String TAG = this.getClass().getSimpleName();
    public FusedLocationProviderClient fusedClient;
    public LocationRequest locationRequest;
    public LocationCallback locationCallback;
    public Location mLastLocation;
    public Listener listener = null;

    // Make singleton from the class
    public static LocationDetector getInstance(Context context) {
        // Replaced on every call, so permission checks use the latest context, while the provider
        // client keeps the context from the first call.
        appContext = context;
        if (instance == null) {
            instance = new LocationDetector();
            instance.initProviderClient(context);
        }
        return instance;
    }

    /**
     * Sets the listener of the detector
     *
     * @param listener
     *            listener to be set
     */
    public void addListener(Listener listener) {
        // Only one listener is held: a new one replaces the old, and passing null stops delivery.
        this.listener = listener;
    }

    public final void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Updates are requested every 10 s and accepted as often as every 5 s, at high accuracy.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    /**
     * Notifies the listener about the detected location
     *
     * @param location detected location
     */
    public final void notifyListener(Location location) {
        if (this.listener != null) {
            this.listener.onLocationDetected(location);
        }
    }

    public final void initProviderClient(Context context) {
        Log.i("LocationTesting", "init");
        this.fusedClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public void getFusedLocation() {
        try {
            // The fetch is skipped only when both fine and coarse permission are missing; either
            // one alone lets it continue. A failure while checking also ends the call without
            // fetching.
            if (ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                stop();
                return;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
            return;
        }

        // The result arrives asynchronously. A null result, which the provider gives when it has
        // no cached location, is logged as a warning and the listener hears nothing.
        fusedClient.getLastLocation()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        Log.i("LocationTesting", "mLastLocation = " + mLastLocation);
                        mLastLocation = task.getResult();
                        notifyListener(mLastLocation);
                    } else {
                        Log.w(TAG, "getLastLocation:exception", task.getException());
                    }
                });
    }

    @Override
    public void onLocationChanged(Location location) {
        notifyListener(location);
    }

    /**
     * Removes location updates from the fused location provider.
     */
    public void removeLocationUpdates() {
        Log.i(TAG, "Removing location updates");
        try {
            // Removal needs the same callback object that was registered, so the stored one is
            // used; when none is stored there is nothing to remove.
            if(locationCallback != null)
                fusedClient.removeLocationUpdates(locationCallback);
        } catch (SecurityException e) {
            Log.e(TAG, "Lost location permission. Could not remove updates. " + e);
        }
    }

    /**
     * Requests location updates from the fused location provider.
     */
    public void requestLocationUpdates() {
        Log.i(TAG, "Requesting location updates");
        createLocationRequest();

        // Each call removes the previous registration before creating a new callback, so only
        // the latest callback is registered.
        removeLocationUpdates();
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult != null) {
                    // Only the most recent location of each batch is forwarded.
                    notifyListener(locationResult.getLastLocation());
                }
            }
        };
        try {
            // Callbacks are delivered on the calling thread's looper.
            fusedClient.requestLocationUpdates(locationRequest, locationCallback,
                    Looper.myLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "Lost location permission. Could not request updates. " + e);
        }

    }

    /**
     * Fetches the last known location and passes it to the listener.
     */
    public void start() {
        // Does not register for updates, so each call yields at most one location.
        getFusedLocation();
    }

    public void stop() {
    }

    /**
     * Basic interface to define listener to location change event
     *
     */
    public interface Listener {
        void onLocationDetected(Location location);
    }
}
