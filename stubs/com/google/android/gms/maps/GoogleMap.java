/*
 * Stand-in for Google Maps v2 (the map itself needs Google Play services on a device). No map is
 * drawn: the markers and their info windows show as plain views in the fragment's view, so the
 * screen shows what the activity put on the map.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap implements Marker.InfoWindowHost {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final LinearLayout view;
	private InfoWindowAdapter adapter;
	private CameraUpdate camera;

	GoogleMap(LinearLayout view) {
		this.view = view;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.adapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this);
		LinearLayout row = new LinearLayout(view.getContext());
		if (marker.getIcon() != null) {
			ImageView icon = new ImageView(view.getContext());
			icon.setImageResource(marker.getIcon().resourceId);
			row.addView(icon);
		}
		TextView text = new TextView(view.getContext());
		text.setText(marker.getTitle() + "\n" + marker.getPosition());
		row.addView(text);
		view.addView(row);
		return marker;
	}

	@Override
	public void showInfoWindow(Marker marker) {
		if (adapter == null) {
			return;
		}
		View window = adapter.getInfoWindow(marker);
		view.addView(window != null ? window : adapter.getInfoContents(marker));
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public void clear() {
		view.removeAllViews();
	}
}
