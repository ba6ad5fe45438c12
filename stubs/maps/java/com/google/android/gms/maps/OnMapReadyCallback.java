// Stand-in for Google's Maps SDK interface OnMapReadyCallback (play-services-maps), which draws
// only through the device's Google Play services app. See SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
