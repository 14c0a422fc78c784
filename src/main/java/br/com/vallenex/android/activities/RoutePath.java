package br.com.vallenex.android.activities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import br.com.vallenex.android.gps.GpsAdapter;
import br.com.vallenex.android.gps.LocalOrigemDestino;
import br.com.vallenex.android.gps.Localizacao;
import br.com.vallenex.android.gps.SharedData;
import br.com.vallenex.android.gps.Transmitida;
import br.com.vallenex.android.messages.MaxlineMessage;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

/**
 * GPS tab of the diagnostics: the positions the GPS service has transmitted, listed and marked on
 * the map, and the route through them. When DiagnosticoGps handed a route over in SharedData,
 * that route is drawn.
 */
public class RoutePath extends MaxlineMapActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private MapView mapView;
	private ToggleButton togglePontos;
	private ToggleButton toggleRota;
	private GpsAdapter adapter;
	private List<Localizacao> pontos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainroute);

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.getOverlays().add(new RotaOverlay());
		mapView.getController().setZoom(15);

		togglePontos = (ToggleButton) findViewById(R.id.togglePontos);
		toggleRota = (ToggleButton) findViewById(R.id.toggleRota);
		togglePontos.setOnClickListener(this);
		toggleRota.setOnClickListener(this);

		ListView lstPontos = (ListView) findViewById(R.id.lstPontosGps);
		lstPontos.setOnItemClickListener(this);
		pontos = Transmitida.getListaTransmitida();
		adapter = new GpsAdapter(this, pontos);
		lstPontos.setAdapter(adapter);
	}

	/**
	 * The service keeps transmitting while the tab is away, so the list and the map are refreshed
	 * and centred on the last point each time it comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		pontos = Transmitida.getListaTransmitida();
		adapter = new GpsAdapter(this, pontos);
		((ListView) findViewById(R.id.lstPontosGps)).setAdapter(adapter);
		if (!pontos.isEmpty()) {
			mapView.getController().setCenter(pontos.get(pontos.size() - 1).getGeopoint());
		}
		mapView.invalidate();
	}

	@Override
	public void onClick(View v) {
		mapView.invalidate();
	}

	/**
	 * Centres the map on the point and shows its GPS data.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Localizacao ponto = pontos.get(position);
		mapView.getController().setCenter(ponto.getGeopoint());

		MaxlineMessage mensagem = new MaxlineMessage(this);
		mensagem.setCorTextoAlerta(getMaxlineProperty("CorTextoAlerta"));
		mensagem.setDadosGps(new String[] { ponto.getDilutionOfPrecisionFormatado(),
				ponto.getSatellitiesInSolution() + "/" + ponto.getSatellitiesInView(),
				ponto.getHeadingFormatada(), ponto.getSpeedFormatado(), "" + position });
		mensagem.createMaxlineCustomAlert(R.drawable.info, "Ponto " + position, ponto.getUserMoment(),
				R.layout.view_message_pontos_gps, MaxlineMessage.CUSTOM_VIEW_PONTOS_GPS, "");
	}

	@Override
	protected boolean isRouteDisplayed() {
		return toggleRota.isChecked();
	}

	/**
	 * Draws the route as lines, and each point as a dot in the colour of its status.
	 */
	private class RotaOverlay extends Overlay {

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(4);
			if (isRouteDisplayed()) {
				paint.setColor(Color.BLUE);
				List<LocalOrigemDestino> rota = SharedData.getInstance().getLista();
				if (!rota.isEmpty()) {
					for (LocalOrigemDestino trecho : rota) {
						linha(canvas, paint, trecho.getLatOrigem(), trecho.getLongOrigem(), trecho.getLatDestino(),
								trecho.getLongDestino());
					}
				} else {
					for (int i = 1; i < pontos.size(); i++) {
						linha(canvas, paint, pontos.get(i - 1).getLatitude(), pontos.get(i - 1).getLongitude(),
								pontos.get(i).getLatitude(), pontos.get(i).getLongitude());
					}
				}
			}
			if (togglePontos.isChecked()) {
				for (Localizacao ponto : pontos) {
					Point p = mapView.getProjection().toPixels(ponto.getGeopoint(), null);
					paint.setColor(ponto.isColetaErrada() ? Color.RED : Color.rgb(0, 150, 0));
					canvas.drawCircle(p.x, p.y, 8, paint);
				}
			}
		}

		private void linha(Canvas canvas, Paint paint, double lat1, double lng1, double lat2, double lng2) {
			Point a = mapView.getProjection().toPixels(new GeoPoint((int) (lat1 * 1E6), (int) (lng1 * 1E6)), null);
			Point b = mapView.getProjection().toPixels(new GeoPoint((int) (lat2 * 1E6), (int) (lng2 * 1E6)), null);
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
	}
}
