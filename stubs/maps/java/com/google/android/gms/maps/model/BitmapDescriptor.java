// Stand-in for Google's Maps SDK class BitmapDescriptor (play-services-maps): a marker's icon,
// here only the hue of a default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
