/*
 * Stand-in for Google Maps v2: a marker icon, kept as the app's drawable resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
