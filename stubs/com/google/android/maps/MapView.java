/*
 * Stand-in for the Google Maps v1 add-on (its tiles need Google's map service). No map is drawn:
 * the view is a plain background with the app's overlays drawn on it, at the scale the zoom level
 * gives (256 pixels for the whole world at zoom 0) around the center.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View implements Projection {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return this;
	}

	@Override
	public Point toPixels(GeoPoint in, Point out) {
		double escala = 256 * Math.pow(2, zoom) / 360e6;
		Point p = out != null ? out : new Point();
		p.x = (int) Math.round(getWidth() / 2 + (in.getLongitudeE6() - center.getLongitudeE6()) * escala);
		p.y = (int) Math.round(getHeight() / 2 - (in.getLatitudeE6() - center.getLatitudeE6()) * escala);
		return p;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(230, 230, 220));
		for (Overlay o : overlays) {
			o.draw(canvas, this, false);
		}
	}
}
