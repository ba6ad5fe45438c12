// Stand-in for Google's Maps SDK class Polyline (play-services-maps): a line GoogleMap.addPolyline
// placed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final float width;
    private int color;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public void setColor(int color) {
        this.color = color;
    }
}
