// Stand-in for Google's Maps SDK class Marker (play-services-maps): a marker GoogleMap.addMarker
// placed.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Always null: MarkerOptions here takes no snippet, as the app sets none.
     */
    public String getSnippet() {
        return null;
    }
}
