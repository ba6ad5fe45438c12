// Stand-in for Google's Maps SDK class BitmapDescriptorFactory (play-services-maps).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_GREEN = 120.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
