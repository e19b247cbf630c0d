/*
 * Looks up the postal code for one coordinate pair on whatever thread runs it, and stores it in
 * LocationHelper.postalCode with hyphens removed. For example, "123-4567" becomes "1234567".
 * LocationHelper starts one of these on a new thread for each location fix. Geocoder may block on
 * a network lookup.
 */
package com.a.a;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.Locale;

/**
 * Get postnumber by the given-longitude and given-latitude in Geolocation.
 *
 */
final class GeocodeTask implements Runnable {
    private final Context context;

    private final double latitude;

    private final double longitude;

    GeocodeTask(final Context context, final double latitude, final double longitude) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void run() {
        Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());

        try {
            // When no address comes back, get(0) throws and the catch swallows it, leaving the
            // previous postal code in place.
            Address addr = geocoder.getFromLocation(this.latitude, this.longitude, 1).get(0);

            // A null postal code also keeps the earlier value.
            if (addr.getPostalCode() != null) {
                LocationHelper.postalCode = addr.getPostalCode().replace("-", "");
            }
        } catch (Exception e) {
            new StringBuilder("get postnumber fail : ").append(e.toString());
        }
    }
}
