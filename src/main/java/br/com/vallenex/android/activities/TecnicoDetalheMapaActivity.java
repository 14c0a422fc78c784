/*
 * Shows one technician's position on a map, with a marker whose info window lists GPS and
 * collection details. The Tecnico comes from the intent extra "tecnico" and must be read before
 * windowTitle, which shows its name. The technician and map are held in static fields, and the map
 * fragment is retained. Together these let a recreated instance reuse them without adding a second
 * marker. onDestroy clears the statics only when the activity is really finishing.
 */
package br.com.vallenex.android.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.tecnicos.Tecnico;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class TecnicoDetalheMapaActivity extends FragmentActivity{
	
	/**
	 * Static fields outlive each activity instance, so a recreated instance reads the previous
	 * values.
	 */
	private static Tecnico tec = null;
	private static LatLng posicaoTecnico = null;
	private static GoogleMap map = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra is read only when no technician is held yet, so a recreated instance keeps the
		// static one.
		if(tec == null && getIntent().getExtras().containsKey("tecnico") ){
			tec = (Tecnico) getIntent().getExtras().get("tecnico");
		}
		
		windowTitle(R.layout.tecnico_detalhe_mapa,R.string.custom_title_tela_tecnicos_detalhe);
		atualizarTela();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// isFinishing is false when the instance is destroyed for a configuration change. The
		// statics are then kept for the next instance and cleared only on a real exit.
		if(isFinishing()){
			tec = null;

			if(map != null){
				map.clear();
			}
			map = null;
		}
	}
	
	protected void windowTitle(int layout,int titulo){
		// Android requires requestWindowFeature before setContentView, so the custom title must be
		// requested here first.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_with_area);
		
		TextView lblCustomTitle = (TextView)findViewById(R.id.lblCustomTitle);
    	lblCustomTitle.setText(titulo);
    	
    	TextView txtArea = (TextView)findViewById(R.id.txtArea);
    	TextView txtSupervisor = (TextView)findViewById(R.id.txtSupervisor);
    	ImageView imgIcone = (ImageView)findViewById(R.id.imgIconeArea);
    	imgIcone.setImageDrawable(getResources().getDrawable(R.drawable.tecnico32));
    	
    	txtArea.setText(Parameters.getInstance().getCodArea());
		// tec must already be set here, so the intent read in onCreate has to come before this
		// method.
		txtSupervisor.setText(tec.getNome());
	}

	private void atualizarTela() {

		inicializaMapa();

	}

	private void inicializaMapa() {
		// Read before map is reassigned, so the marker is added only the first time; the retained
		// fragment keeps it afterwards. The adapter is set on each create, so it uses this activity.
		// getMap gives null while the map services are not available; the map is then left empty.
		boolean newMap = (map == null);

		SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.tecnico_detalhe_mapa_map));

		// A retained fragment survives activity recreation, and its map keeps the marker added the
		// first time.
		mapFragment.setRetainInstance(true);

		map = mapFragment.getMap();

		if (map != null) {

			// Returning null from getInfoWindow keeps the default window frame and fills it with
			// the view from getInfoContents.
			map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker marker) {
					return null;
				}

				@Override
				public View getInfoContents(Marker marker) {

					View v = getLayoutInflater().inflate(
							R.layout.marker_snippet_gps_tecnico, null);

					TextView labelNomeTecnico = (TextView) v.findViewById(R.id.labelNomeTecnico);
					TextView txtUltPosicao = (TextView) v.findViewById(R.id.txtUltPosicao);
					TextView txtStatusGPS = (TextView) v.findViewById(R.id.txtStatusGPS);
					TextView txtVersaoMAXGEO = (TextView) v.findViewById(R.id.txtVersaoMAXGEO);
					TextView txtColetaGPS = (TextView) v.findViewById(R.id.txtColetaGPS);
					
					labelNomeTecnico.setText(tec.getNome());
					txtUltPosicao.setText(tec.getHora_ultima_posicao());
					txtStatusGPS.setText(tec.getStatus_gps());
					
					// Any case of "Ativo" shows green; every other status, including empty, shows
					// red.
					if(tec.getStatus_gps().equalsIgnoreCase("Ativo"))
						txtStatusGPS.setTextColor(Color.parseColor("#009933"));
					else
						txtStatusGPS.setTextColor(Color.parseColor("#FF0033"));
					
					txtVersaoMAXGEO.setText(tec.getVersao_software());
					txtColetaGPS.setText(tec.getStatus_coleta_maxgeo());
					
					// The collection status uses the same rule: "Habilitada" in any case is green,
					// anything else red.
					if(tec.getStatus_coleta_maxgeo().equalsIgnoreCase("Habilitada"))
						txtColetaGPS.setTextColor(Color.parseColor("#009933"));
					else
						txtColetaGPS.setTextColor(Color.parseColor("#FF0033"));
					
					return v;
				}
			});

			if (newMap && tec != null) {

				posicaoTecnico = new LatLng(tec.getLatitude(), tec.getLongitude());

				map.addMarker(new MarkerOptions().position(posicaoTecnico)
						.title(tec.getNome()).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin48))).showInfoWindow();


				// Centers on the technician at zoom level 15 without animation.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(posicaoTecnico,
						15));
			}
		}
	}

}
