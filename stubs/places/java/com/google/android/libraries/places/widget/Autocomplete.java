/*
 * Stand-in for Google's Places SDK Autocomplete: builds the Intent of the place search screen and reads
 * the picked place or the error back from its result Intent.
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent data) {
        return new Place(data.getStringExtra("place_id"), data.getStringExtra("place_name"),
                data.getStringExtra("place_address"),
                new LatLng(data.getDoubleExtra("place_lat", 0), data.getDoubleExtra("place_lng", 0)));
    }

    public static Status getStatusFromIntent(Intent data) {
        return new Status(data.getIntExtra("status_code", CommonStatusCodes.INTERNAL_ERROR), data.getStringExtra("status_message"));
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent();

        /**
         * The fields list is ignored here, whereas Google's builder uses it to choose which Place
         * fields the picked place carries.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            intent.putExtra("mode", mode.name());
        }

        public IntentBuilder setCountry(String country) {
            intent.putExtra("country", country);
            return this;
        }

        public Intent build(Context context) {
            return intent.setClass(context, AutocompleteActivity.class);
        }
    }
}
