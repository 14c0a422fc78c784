/*
 * Shows the GPS diagnostic screen and starts the GPS logger service as soon as the screen is
 * created. Each of the three buttons reads from state the service exposes. Stop ends the service
 * and closes the screen. Map opens RoutePath once at least one location has been transmitted.
 * Route turns the static list of transmitted points into origin/destination segments, stores them
 * in the SharedData singleton and then opens RoutePath. Both the map and route checks read the
 * service's Transmitida object and Transmitida's static list, so they depend on what the service
 * has recorded so far.
 */
package br.com.vallenex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.vallenex.android.gps.LocalOrigemDestino;
import br.com.vallenex.android.gps.SharedData;
import br.com.vallenex.android.gps.Transmitida;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticoGps extends MaxlineActivity {	
	
	/**
	 * intentService is built once here and reused by the stop button, so stopService targets the
	 * same service that onCreate started.
	 */
	private Intent intentMap;
	private Intent intentService;
	private Intent intentRota;
	
	/**
	 * Refreshed from the service on every map or route click; only whether it is null is checked,
	 * while the point count comes from Transmitida's static list.
	 */
	private Transmitida transmitidas;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

        // Wire each of the buttons up with the objects
        // we intend them to be launched and call
        // setOnClickListener() with object view hosting it.

        Button btnStop = (Button) findViewById(R.id.btn_stop);
        btnStop.setOnClickListener(mStopListener);

        Button btnMapa = (Button) findViewById(R.id.btn_mapa);
        btnMapa.setOnClickListener(mMapListener);
        
        Button btnRota = (Button) findViewById(R.id.btn_rota);
        btnRota.setOnClickListener(mRotaListener);

        intentMap = new Intent(this, RoutePath.class);
        intentService = new Intent(this, MaxlineGPSLoggerService.class);

        // Logging begins when this screen opens, not on a button press.
        startService(intentService);
    }
	
    private View.OnClickListener mMapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	transmitidas = MaxlineGPSLoggerService.getTransmitidas();
        	// A single transmitted point is enough to open the map, unlike the route, which needs
        	// two.
        	if (transmitidas != null && Transmitida.getListaTransmitida().size() > 0) {
        		startActivity(intentMap);
	        } else {
	        	Toast.makeText(getBaseContext(),
					"Nao foi transmitida nenhuma localizacao", Toast.LENGTH_SHORT).show();
	        }
        }
    };
    
    /**
     * PARA VER O CAMINHO QUE PERCORREU CHAMAR ESTA FUNÇÃO DE VER ROTA
     */
    private View.OnClickListener mRotaListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	transmitidas = MaxlineGPSLoggerService.getTransmitidas();
        	/**
        	 * TERIA QUE PEGAR COMO ORIEM O PRIMEIRO PONTO DA ROTA E
        	 * O DESTINO SERIA AO ASSUNTO DO PRIMO PONTO DA ROTA
        	 * 
        	 * UMA LISTA COM A ROTA TODA, SEPARADA POR INICIO E FIM DE CADA INTERVALO
        	 */
        	Log.i("Ver ROTA:", "pegou a lista transmitida com "+Transmitida.getListaTransmitida().size()+" pontos coletados.");
        	SharedData data = SharedData.getInstance();
        	
        	// The route needs more than one point, because each segment pairs a point with the one
        	// after it.
        	if(  transmitidas != null && Transmitida.getListaTransmitida().size() > 1 ) {
	        	Log.i("Ver ROTA:", "Varrendo lista transmitida ...  ");
	        	
	        	List<LocalOrigemDestino> lista = new ArrayList<LocalOrigemDestino>();
	    	// With three points A, B and C: i=0 builds A→B and sets the source to A, i=1 builds
	    	// B→C, and i=2 is the last point, which has no successor. The list therefore holds two
	    	// segments, and n points always give n−1 segments.
	    	for (int i = 0; i < Transmitida.getListaTransmitida().size(); i++) {
	    		LocalOrigemDestino loc = new LocalOrigemDestino();
	    		loc.setLatOrigem(Transmitida.getListaTransmitida().get(i).getLatitude());
	    		loc.setLongOrigem(Transmitida.getListaTransmitida().get(i).getLongitude());
	    		if ( i==0 ) {
	    			data.setSrc_lat(Transmitida.getListaTransmitida().get(i).getLatitude());
	    			data.setSrc_lng(Transmitida.getListaTransmitida().get(i).getLongitude());
	    			
	        		Log.i("Ver ROTA:", "Local origem. [" + i + "] lat:" + Transmitida.getListaTransmitida().get(i).getLatitude() + " long:" + Transmitida.getListaTransmitida().get(i).getLongitude());
	    		}
	    		if( i+1 > Transmitida.getListaTransmitida().size() ) {
	        		Log.i("Ver ROTA:", "chegou ao fim do array ...  ");
	    		} else if ( i+1 == Transmitida.getListaTransmitida().size() ) {
	    			Log.i("Ver ROTA:", "chegou ao fim do array ...  ");
	    		} else {
		    		loc.setLatDestino(Transmitida.getListaTransmitida().get(i+1).getLatitude());
		    		loc.setLongDestino(Transmitida.getListaTransmitida().get(i+1).getLongitude());
	
	    			// The destination is overwritten on every pass, so after the loop it holds the
	    			// last point (C in the example above).
	    			data.setDest_lat(Transmitida.getListaTransmitida().get(i+1).getLatitude());
	    			data.setDest_lng(Transmitida.getListaTransmitida().get(i+1).getLongitude());
	    			
	        		Log.i("Ver ROTA:", "Local destino. [" + (i+1) + "] lat:" + Transmitida.getListaTransmitida().get(i+1).getLatitude() + " long:" + Transmitida.getListaTransmitida().get(i+1).getLongitude());
	    			lista.add(loc);
	    		}
	    	}
	    	
	    	// RoutePath is started without extras, so it has to read the segments and the
	    	// endpoints from this same SharedData instance.
	    	data.setLista(lista);
	    	data.setAPIKEY("YOUR_API_KEY");
	    	
    		Log.i("Ver ROTA:", "Start do RoutePath ...  ");
	    	startActivity(new Intent(DiagnosticoGps.this, RoutePath.class));
        	} else {
        		Toast.makeText(getBaseContext(),
    					"Nao ha rota para visualizacao", Toast.LENGTH_SHORT).show();
        	}
        }
    };
	
    private View.OnClickListener mStopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Stopping the service before finish() ends logging as well as closing the screen.
        	stopService(intentService);
        	finish();
        }
    };
}
