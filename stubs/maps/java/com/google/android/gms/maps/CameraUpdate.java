// Stand-in for Google's Maps SDK class CameraUpdate (play-services-maps): a camera move that
// GoogleMap.moveCamera applies. Made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    // NaN keeps the map's current zoom.
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
