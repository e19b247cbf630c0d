/*
 * Tracks the device position in static strings. startLocationUpdates registers one listener with
 * the network and GPS providers (1000 ms, 1 m). Each fix overwrites latitude and longitude and
 * starts a GeocodeTask that fills postalCode. stopLocationUpdates unregisters that listener. The
 * strings are empty until the first fix and keep the last fix after stopping. Start and stop share
 * locationManager and locationListener, and listener callbacks and geocode threads write the
 * fields without synchronization.
 */
package com.a.a;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * geolocation helper class.
 *
 */
public final class LocationHelper {
    /**
     * Holds the text from String.valueOf(double), so 37.5665 becomes "37.5665".
     */
    public static String latitude = "";

    public static String longitude = "";

    public static String postalCode = "";

    private static LocationManager locationManager;

    private static LocationListener locationListener;

    /**
     * Both fields are null-checked, so a repeated call, or a call before any start, does nothing.
     */
    public static void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }

        if (locationListener != null) {
            locationListener = null;
        }
    }

    public static void startLocationUpdates(final Context context) {
        if (locationManager == null) {
            // Fetched once and reused until stopLocationUpdates clears it.
            locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            // A start while updates run (a second view) replaces their listener, which
            // stopLocationUpdates could no longer remove.
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            // The listener captures context for GeocodeTask, so that context stays referenced
            // while the listener is registered.
            locationListener = new LocationListener() {
                @Override
                public final void onLocationChanged(Location location) {
                    // Both branches store the same values, so network and GPS fixes are treated
                    // alike and the latest fix to arrive wins.
                    if (location != null && location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                        LocationHelper.latitude = new StringBuilder(String.valueOf(location.getLatitude())).toString();
                        LocationHelper.longitude = new StringBuilder(String.valueOf(location.getLongitude())).toString();
                    } else {
                        LocationHelper.latitude = new StringBuilder(String.valueOf(location.getLatitude())).toString();
                        LocationHelper.longitude = new StringBuilder(String.valueOf(location.getLongitude())).toString();
                    }

                    // Each fix starts its own thread. With two providers at a 1000 ms interval,
                    // that can mean about two lookups per second.
                    try {
                        // Get postnumber by the given-lon and given-lat
                        new Thread(new GeocodeTask(context, location.getLatitude(), location.getLongitude())).start();
                    } catch (Exception e) {
                        // ignored
                    }
                }

                @Override
                public final void onProviderDisabled(String provider) {
                    // do nothing.
                }

                @Override
                public final void onProviderEnabled(String provider) {
                    // do nothing.
                }

                @Override
                public final void onStatusChanged(String provider, int status, Bundle extras) {
                    // do nothing.
                }
            };

            // requestLocationUpdates without a Looper argument delivers callbacks on the calling
            // thread's Looper. A SecurityException from a missing permission is caught and
            // printed, but the new listener is still stored.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, locationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
