/* Stand-in for Google's Places SDK PlacesClient: the app only creates one. */
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
