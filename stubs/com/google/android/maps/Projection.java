/*
 * Stand-in for the Google Maps v1 add-on: from a position to the pixel on the map view.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);
}
