// Stand-in for Google Places' PlacePicker: builds the intent for the stand-in PlacePickerActivity
// and reads the chosen Place back from its result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Moves a place through four intent extras: build seeds the bounds' centre, getPlace reads the
 * picker's result.
 */
public class PlacePicker {
    static final String EXTRA_NAME = "place_name";
    static final String EXTRA_ADDRESS = "place_address";
    static final String EXTRA_LATITUDE = "place_latitude";
    static final String EXTRA_LONGITUDE = "place_longitude";

    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra(EXTRA_LATITUDE)) return null;
        return new Place(data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_ADDRESS),
                new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static class IntentBuilder {
        private LatLngBounds bounds;

        public IntentBuilder() {
        }

        public IntentBuilder setLatLngBounds(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        /** The picker opens at the centre of the bounds, if any were given. */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws, unlike Google's, which throws when Play services are missing or need
            // repair.
            Intent intent = new Intent(activity, PlacePickerActivity.class);
            if (bounds != null) {
                LatLng center = bounds.getCenter();
                intent.putExtra(EXTRA_LATITUDE, center.latitude);
                intent.putExtra(EXTRA_LONGITUDE, center.longitude);
            }
            return intent;
        }
    }
}
