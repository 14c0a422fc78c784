/*
 * Stand-in for Google Maps v2: a marker, shown as a row of views (icon, title and position) in the
 * map's plain view; its info window is the view the map's InfoWindowAdapter gives.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions options;
	private final InfoWindowHost host;

	/**
	 * The map that shows this marker's info window.
	 */
	public interface InfoWindowHost {
		void showInfoWindow(Marker marker);
	}

	public Marker(MarkerOptions options, InfoWindowHost host) {
		this.options = options;
		this.host = host;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}
}
