/*
 * Sets up each screen: onCreate loads the raw maxline properties into a static Properties that
 * every instance shares, copies them to external storage, and builds the web service client with
 * two test URLs. A screen then calls one of the changeTo methods to set its layout and custom
 * title bar. It calls RefreshAutomatico and atualizarListas to give the user's credentials, area
 * and refresh interval to the technician, alarm and production handlers. The lifecycle hooks track
 * whether the screen is visible and drive the GPS-off dialog, whose static flag makes each later
 * non-login screen close itself on start. The schedule save helpers snapshot entries so that
 * fimDoSalvar can restore them when a save fails.
 */
package br.com.vallenex.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.R;
import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.escala.EscalaEntry;
import br.com.vallenex.android.escala.Escalas;
import br.com.vallenex.android.escala.Usuario;
import br.com.vallenex.android.gps.Localizacao;
import br.com.vallenex.android.handler.AlarmHandler;
import br.com.vallenex.android.handler.ProducaoHandler;
import br.com.vallenex.android.handler.TecnicoHandler;
import br.com.vallenex.android.webservices.WebServiceMaxline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MaxlineActivity extends FragmentActivity{
	
	/**
	 * Static, so every screen in the process shares it: it is set when the user confirms the
	 * GPS-off dialog, and after that onStart closes each non-login screen as it starts.
	 */
	public static Boolean mensagemMostrada = false;
	public static Boolean presencaFeita = false;
	public static Boolean mostrarPresenca = false;
	private static final String TAG = "MaxlineActivity";
	private WebServiceMaxline webService;
	private static Properties properties;
	/**
	 * Set by changeToMaxlineAreaTitle; when true, onResume refreshes the area and supervisor
	 * header.
	 */
	private boolean isTelaComSelecaoDeArea = false;
	private String strStatus = "";
	private String strLevel = "";
	/**
	 * Per instance, so each screen configures the handlers at most once, however often
	 * RefreshAutomatico runs.
	 */
	private Boolean refreshAtivo = false;
	/**
	 * True from onStart or onRestart until onStop; showmessage opens its dialog only while this is
	 * true, so a stopped screen opens no window.
	 */
	private Boolean ativo =false;
	/**
	 * When true, the GPS checks in onStart and showmessage leave this screen open and show
	 * nothing.
	 */
	public Boolean telaLogin=false;
	/**
	 * Set in onDestroy; once it is set, onStart skips the GPS dialog.
	 */
	private Boolean destruida = false;
	
	public void onCreate(Bundle savedInstanceState) {
		
		// permite acesso a rede na thread principal
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		super.onCreate(savedInstanceState);

		loadProperties();
		// Built after loadProperties because the client takes the static properties; the two
		// Internet_URL values become its test URLs.
		webService = new WebServiceMaxline(this, properties);
		getWebService().setUrlTestes(getMaxlineProperty("Internet_URL1"),
				getMaxlineProperty("Internet_URL2"));
	}
	public static void killapp(){
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		ativo= true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ativo=true;
		//se a mensagem de gps esta marcada como mostrada e nao e a tela de login, entao fecha
		if((mensagemMostrada)&&(telaLogin==false)){
				finish();		
		}
		//se a mensagem de gps ainda nao apareceu, nao e a tela de login e a tela ainda nao foi destruida
		if((mensagemMostrada==false)&&(telaLogin==false)&&(destruida==false)){
			showmessage();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		ativo=false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destruida= true;
	}
	
	/**
	 * Reads the raw resource twice, each time inside its own try, so a failed copy to storage
	 * still leaves the properties loaded.
	 */
	private void loadProperties() {
		
		// le o .properties da pasta RAW e grava uma copia dele em SDCARD/Maxline/maxline.properties
		Log.i("LoadProperties", "Tentando ler arquivo raw");

		try {
		    InputStream rawResources = getResources().openRawResource(R.raw.maxline);
		    // Assigned only after openRawResource succeeds, so a missing resource leaves whatever
		    // an earlier screen loaded in place.
		    MaxlineActivity.properties = new Properties();
		    MaxlineActivity.properties.load(rawResources);
			rawResources.close();
		} catch (Resources.NotFoundException e) {
			Log.e(MaxlineActivity.TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(MaxlineActivity.TAG, e.getMessage());
		}

		try {
			//pegar a partir da raiz
			File raiz = Environment.getExternalStorageDirectory();
			//pasta Maxline/
			File dir = new File(raiz.getAbsolutePath()+"/Maxline");
			//cria a pasta, caso ela não exista
			dir.mkdirs();
			File arquivo = new File(dir, "maxline.properties");
			
			//Carregar o arquivo do raw para uma variavel
			InputStream is = this.getResources().openRawResource(R.raw.maxline);
	        OutputStream os = new FileOutputStream(arquivo);
	        byte [] data = new byte[is.available()];
	         
	        //Ler os dados para a variavel data
	        is.read(data);     
	 
	        //Escrever os bytes da variavel data para o arquivo
	        os.write(data);
	         
	        is.close();
	        os.close();
		} catch(IOException ex){
	        Log.e("Erro", ex.getMessage());
	    }

  }
	
	protected String getMaxlineProperty(String propertyName) {
		return MaxlineActivity.properties.getProperty(propertyName);
	}
	/**
	 * Picks one of two keys with even odds: Math.random() returning 0.37 gives propertyName, and
	 * 0.5 or more gives propertyName2; a missing key yields null from getProperty.
	 */
	protected String getMaxlinePropertyRandom(String propertyName, String propertyName2) {
		
		double randomNumber = Math.random();
		if(randomNumber < 0.5)
		{
			return MaxlineActivity.properties.getProperty(propertyName);
		}else
		{
			return MaxlineActivity.properties.getProperty(propertyName2);
		}
	}

	public static Properties getMaxlineProperties() {
		return MaxlineActivity.properties;
	}

	protected void changeToMaxlineTitle(int layoutResId, int titletextid) {
		// requestWindowFeature has to run before setContentView and setFeatureInt after it, as
		// Android requires for a custom title; the title view exists only once custom_title is
		// set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layoutResId);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);
		
		TextView lblCustomTitle = (TextView) findViewById(R.id.lblCustomTitle);
		lblCustomTitle.setText(titletextid);
	}
	
	protected void changeToMaxlineAreaTitle(int layoutResId, int titletextid) {
		// Set first, so onResume knows to refresh the header that this method fills.
		isTelaComSelecaoDeArea = true;
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layoutResId);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title_with_area);
		
		TextView lblCustomTitle = (TextView) findViewById(R.id.lblCustomTitle);
		lblCustomTitle.setText(titletextid);
		
		ImageView imgIcone = (ImageView) findViewById(R.id.imgIconeArea);
		// Local listener that opens the Area screen; the icon, supervisor and area views each get
		// one, so a tap on any of them leads there.
		class chamarTelaArea implements View.OnClickListener {
		    public void onClick(View v) {
		        Intent i = new Intent(MaxlineActivity.this, Area.class);
		        startActivity(i);
		    }
		}
		imgIcone.setOnClickListener(new chamarTelaArea());
		
		TextView txtSupervisor = (TextView) findViewById(R.id.txtSupervisor);
		txtSupervisor.setText(getParameters().getSupervisor());
		txtSupervisor.setOnClickListener(new chamarTelaArea());
		
		TextView txtArea = (TextView) findViewById(R.id.txtArea);
		txtArea.setText(getParameters().getCodArea());
		txtArea.setOnClickListener(new chamarTelaArea());
	}
	
	///metodos para mudar titulos para escala inicio
	
	protected void changeToMaxlineEscalaTitle(int layoutResId, int titletextid, String tecnico ) {
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layoutResId);
		// Same order of calls as changeToMaxlineTitle, but with the escala title layout, whose
		// txtUsuario shows the given technician.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title_escala);
		
		TextView lblCustomTitle = (TextView) findViewById(R.id.lblCustomTitle);
		lblCustomTitle.setText(titletextid);
		
		TextView txtUsuario = (TextView) findViewById(R.id.txtUsuario);
		txtUsuario.setText(tecnico);
					
	}
	protected void changeToMaxlineEscalaTitle2(int layoutResId, int titletextid, String tecnico ) {
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layoutResId);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);
		
		TextView lblCustomTitle = (TextView) findViewById(R.id.lblCustomTitle);
		lblCustomTitle.setText(titletextid);
		
				
	}
	protected void changeToMaxlineTitle2(int layoutResId, int titletextid, String tecnico, String data) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layoutResId);
		
		
		// The detail layout adds txtData, which is filled with data exactly as given.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title_escala_det);
		
		TextView lblCustomTitle = (TextView) findViewById(R.id.lblCustomTitle);
		lblCustomTitle.setText(titletextid);
				
		TextView lblCustomTec = (TextView) findViewById(R.id.txtUsuario);
		lblCustomTec.setText(tecnico);
		TextView lblCustomDat = (TextView) findViewById(R.id.txtData);
		lblCustomDat.setText(data);
	}
	
	///metodos para mudar titulos para escala fim 
	protected Parameters getParameters() {
		return Parameters.getInstance();
	}

	public WebServiceMaxline getWebService() {
		return webService;
	}

	public void setWebService(WebServiceMaxline webService) {
		this.webService = webService;
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		Log.i(MaxlineActivity.TAG, "Chamando método onResume");		
		// Re-reads area and supervisor from Parameters on each resume, so a value changed while
		// another screen such as Area was on top appears here; listeners are attached to the same
		// views again.
		if (isTelaComSelecaoDeArea) {
	    	
	        
			TextView txtArea = (TextView) findViewById(R.id.txtArea);
	    	TextView txtSupervisor = (TextView) findViewById(R.id.txtSupervisor);
	    	
			ImageView imgIcone = (ImageView) findViewById(R.id.imgIconeArea);			
			class chamarTelaArea implements View.OnClickListener {
			    public void onClick(View v) {
			        Intent i = new Intent(MaxlineActivity.this, Area.class);
			        startActivity(i);
			    }
			}
			txtArea.setOnClickListener(new chamarTelaArea());
			txtSupervisor.setOnClickListener(new chamarTelaArea());			
			imgIcone.setOnClickListener(new chamarTelaArea());
	    	
	    	txtArea.setText(getParameters().getCodArea());
	    	txtSupervisor.setText(getParameters().getSupervisor());
			
		}
		
	}
	/**
	 * Asks the technician handler to refresh from the Maxline_URL property.
	 */
	protected void atualizarAlarmes() {		
		TecnicoHandler.getInstance().refresh(
		getMaxlineProperty("Maxline_URL"));
	}
	/**
	 * Trace: with isPrimeiraTrocaDeArea false, a call only sets it to true; from then on, each
	 * call passes the current user, password hash, area and RefreshAutomatico interval to the
	 * technician and alarm handlers. Nothing happens unless Parameters.isRunningMaxline() is true.
	 */
	protected void atualizarListas() {
		if (Parameters.isRunningMaxline()) {
			// Ignora a primeira troca de area
			if (Parameters.isPrimeiraTrocaDeArea()) {
				TecnicoHandler.getInstance().setAtributosTrocaArea(this, getMaxlineProperties(),
		        		Integer.parseInt(getMaxlineProperty("RefreshAutomatico")),
		        		getMaxlineProperty("Maxline_URL"),
		        		"Code;" + getParameters().getUser(), 
						"HashPassword;" + getParameters().getHashPassword(),
						"AreaCode;" + getParameters().getCodArea()						
					);
				AlarmHandler.getInstance().setAtributosTrocaArea(this, getMaxlineProperties(),
		        		Integer.parseInt(getMaxlineProperty("RefreshAutomatico")),
		        		getMaxlineProperty("Maxline_URL"),
		        		"Code;" + getParameters().getUser(), 
						"HashPassword;" + getParameters().getHashPassword(),
						"AreaCode;" + getParameters().getCodArea()
					);
			} else {
				Parameters.setPrimeiraTrocaDeArea(true);
			}
		}
	}
	/**
	 * Registers the same credentials, area and interval with the technician, alarm and production
	 * handlers, each credential as a "name;value" string, for example "AreaCode;" followed by the
	 * current area code. Integer.parseInt throws if RefreshAutomatico is absent or not a number,
	 * before any handler is set.
	 */
	protected void RefreshAutomatico() {
		Log.i("info", "refresh " + refreshAtivo.toString());
		//refreshAtivo garante que o refresh automatico seja configurado uma unica vez
		if(refreshAtivo== false){
			
			TecnicoHandler.getInstance().setRefresh(this, getMaxlineProperties(),
		        		Integer.parseInt(getMaxlineProperty("RefreshAutomatico")),
		        		getMaxlineProperty("Maxline_URL"),
		        		"Code;" + getParameters().getUser(), 
						"HashPassword;" + getParameters().getHashPassword(),
						"AreaCode;" + getParameters().getCodArea());
			AlarmHandler.getInstance().setRefresh(this, getMaxlineProperties(),
	        		Integer.parseInt(getMaxlineProperty("RefreshAutomatico")),
	        		getMaxlineProperty("Maxline_URL"),
	        		"Code;" + getParameters().getUser(), 
					"HashPassword;" + getParameters().getHashPassword(),
					"AreaCode;" + getParameters().getCodArea());
			ProducaoHandler.getInstance().setRefresh(this, getMaxlineProperties(),
	        		Integer.parseInt(getMaxlineProperty("RefreshAutomatico")),
	        		getMaxlineProperty("Maxline_URL"),
	        		"Code;" + getParameters().getUser(), 
					"HashPassword;" + getParameters().getHashPassword(),
					"AreaCode;" + getParameters().getCodArea()						
				);		
			
			// Marks the first area change as done, so the next atualizarListas call updates the
			// handlers instead of skipping.
			Parameters.setPrimeiraTrocaDeArea(true);
			refreshAtivo = true;
			}
		 
			
		 
	}
		
	
	/**
	 * Builds one pipe-separated key=value status line in a fixed order: device type, OS group,
	 * Android ID, GPS fix, battery, Wi-Fi, Bluetooth, cellular data state and type, and last the
	 * app version, which has no trailing pipe.
	 */
	public String getExtendedInfo() {

		 StringBuffer sb = new StringBuffer();
		 try {
		   getPackageManager().getPackageInfo(getPackageName(), 0);
		 } catch (PackageManager.NameNotFoundException e) {
		   e.printStackTrace();
		 }

		 //pegar o estado da conexao de rede ativa
		 ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo netinfo = cm.getActiveNetworkInfo();
		 String wifi;
		        
		// getActiveNetworkInfo returns null when no network is active; the resulting exception is
		// caught and reported as OFF. The value reflects any active network, not only Wi-Fi, and
		// it fills both WFS and WFC.
		try{
		 if (netinfo.isConnected()) {
		  wifi="ON";
		  System.out.println("Situacao do WI-FI connected = " + netinfo.isConnectedOrConnecting());
		 } else {
			 wifi="OFF";
		  System.out.println("Situacao do WI-FI  nao conectado ");
		 }
		}catch(Exception e){
			wifi="OFF";
		}
		//pegar o estado do Telefonia
		TelephonyManager tm = (TelephonyManager)   getSystemService(Context.TELEPHONY_SERVICE);
		int dataState = tm.getDataState();
		System.out.println("Android status Telefonia = " + dataState);
		
		//pegar o tipo do Telefonia
		int networktype = tm.getNetworkType();
	    System.gc();
	    // Any type not listed below keeps this GPRS default; EVDO_0, EVDO_A and EVDO_B all report
	    // EVDO.
	    String strType="GPRS";
		switch (networktype) {
	    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
	    	strType="unknown";
	    	break;
	    case TelephonyManager.NETWORK_TYPE_1xRTT:
	    	strType="1xRTT";
	    	break;
	    case TelephonyManager.NETWORK_TYPE_CDMA:
	    	strType="CDMA";
	    	break;
	        
	    case TelephonyManager.NETWORK_TYPE_EDGE:
	    	strType="EDGE";
	     	break;
	    case TelephonyManager.NETWORK_TYPE_EVDO_0:
	    	strType="EVDO";
	    	break;
	    case TelephonyManager.NETWORK_TYPE_EVDO_A:
	    	strType="EVDO";
	    	break;
	        
	    case TelephonyManager.NETWORK_TYPE_GPRS:
	    	strType="GPRS";
	      	break;
	    case TelephonyManager.NETWORK_TYPE_HSDPA:
	    	strType="HSDPA";
	     	break;

	    case TelephonyManager.NETWORK_TYPE_HSPA:
	    	strType="HSPA";
	    	break;
	    case TelephonyManager.NETWORK_TYPE_HSUPA:
	    	strType="HSUPA";
	    	break;
	        
	    case TelephonyManager.NETWORK_TYPE_UMTS:
	    	strType="UMTS";
	    	break;

		    case TelephonyManager.NETWORK_TYPE_IDEN:
		    	strType="iDen";
		        break;
		    case TelephonyManager.NETWORK_TYPE_EVDO_B:
		    	strType="EVDO";
		        break;
		    case TelephonyManager.NETWORK_TYPE_LTE:
		    	strType="LTE";
		        break;
		    case TelephonyManager.NETWORK_TYPE_EHRPD:
		    	strType="eHRPD";
		        break;
		    case TelephonyManager.NETWORK_TYPE_HSPAP:
		    	strType="HSPA+";
		        break;
		    default:
		        break;
	    }    
	    System.out.println("Android Networktype Telefonia = " + strType);
	    //pegar o estado do bluetooth
	    String bluetooth_on;
	    // The raw bluetooth_on setting goes into BLU as it is; a null value is appended as the
	    // text null.
	    bluetooth_on = Settings.Secure.getString(getBaseContext()
					.getContentResolver(), 
						"bluetooth_on");
	    System.out.println("Android status bluetooth = " + bluetooth_on);
	    
	    //pegar o id deste aparelho
	    String android_id ;
	    android_id = Settings.Secure.getString(getBaseContext().getContentResolver(),
	            Settings.Secure.ANDROID_ID);
	    System.out.println("device id deste Android = " + android_id);
	    
	    Localizacao loc = MaxlineGPSLoggerService.getLocalizacao();
	    int os;
	    os=Build.VERSION.SDK_INT;
	    
	    
	    // The listed levels, BASE through GINGERBREAD, report BASE; every other SDK level keeps
	    // JELLY.
	    String strOS ="JELLY";
	    switch (os){
	    case Build.VERSION_CODES.BASE:
	    	strOS="BASE";
	    	break;
	    case Build.VERSION_CODES.CUPCAKE:
	    	strOS="BASE";
	    	break;
	    case Build.VERSION_CODES.DONUT:
	    	strOS="BASE";
	    	break;
	    case Build.VERSION_CODES.ECLAIR:
	    	strOS="BASE";
	    	break;
	    case Build.VERSION_CODES.FROYO:
	    	strOS="BASE";
	    	break;
	    case Build.VERSION_CODES.GINGERBREAD:
	    	strOS="BASE";
	    	break;	    	
	    }
	    	
	    	
	    
        
        sb.append("DVT=A|");
        sb.append("OSV=" + strOS +"|");
        sb.append("ID=" + android_id+"|");
        
        if (loc != null) {
        	System.out.println("Localizacao conhecida: "+loc);
        }
        
        // GPS
        if (loc != null) {
        	sb.append("GPSLAT=" + loc.getLatitude()+"|");
        	sb.append("GPSLONG=" + loc.getLongitude()+"|");
            sb.append("GPSDOP=" + loc.getDilutionOfPrecision()+"|");
            sb.append("GPSSPEED=" + loc.getSpeed()+"|");
            // The literal 0 is prefixed, not added: 7 satellites become GPSSATV=07, and GPSSATS
            // and GPSHEAD get the same prefix.
            sb.append("GPSSATV=0" + (int) loc.getSatellitiesInView()+"|");
            sb.append("GPSSATS=0" + (int) loc.getSatellitiesInSolution()+"|");
            sb.append("GPSHEAD=0" + loc.getHeading()+"|");
            sb.append("GPSSTT=0|");
            sb.append("GPSTIME=" + loc.getUserMoment()+"|");
                    	
        } else {
        	 // Without a known location, each GPS field is sent as 0 and the time as a fixed
        	 // value, with the same keys in the same order as when a fix exists.
        	 sb.append("GPSLAT=0|");
        	 sb.append("GPSLONG=0|");
        	 sb.append("GPSDOP=0|");
        	 sb.append("GPSSPEED=0|");
        	 sb.append("GPSSATV=0|");
        	 sb.append("GPSSATS=0|");
        	 sb.append("GPSHEAD=0|");
        	 sb.append("GPSSTT=0|");
        	 sb.append("GPSTIME=0001-01-01 00:00:00|");
                }
                
                // Bateria
                sb.append("BS=" + (strStatus)+"|");
                
                // Bateria
                // Nível
                sb.append("BL=" + (strLevel)+"|");

                // Bateria
                // Percentual
                sb.append("B%=" + (strLevel)+"|");

                
        // Estado do WiFi
        sb.append("WFS=" + wifi+"|");
        
        // Conexão WiFi
        sb.append("WFC=" + wifi+"|");

        
        // Blutooth
        // Estado
        sb.append("BLU=" + bluetooth_on+"|");
        
       
        // Rede Celular
        // Estado //conectado
        sb.append("NWS=" + dataState+"|");
        
        // Rede Celular
        // Tipo
        sb.append("NWT=" + strType+"|");
        
        sb.append("Versao=" + getString(R.string.Versao));
        
        
        return sb.toString();
       
	}
	//verifica se o GPS esta ligado
	public Boolean isGPSActive(){
		  // Looks for the text gps in the setting's comma-separated list of allowed location
		  // providers.
		  String provider = Settings.Secure.getString(getContentResolver(),
			        Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		  if(!provider.contains("gps")){ //if gps is disabled
		    return false;
		  }else
		    return true;
	   }
	//mostrar mensagem GPS
	public void showmessage(){
		//verifica se o gps esta ativo antes de abrir a tela.
				if (isGPSActive()==false){
					//Se a mensagem de gps desligado ja foi mostrada e nao e a tela de login, fecha,
					//pois o programa e fechado ao clicar em OK
					if((mensagemMostrada)&&(telaLogin==false)){
							finish();		
					}
					//Se a mensagem nao foi mostrada ainda, mostra e pede para clicar em ok, assim ele
					// fecha o programa
					else{					
						AlertDialog alertDialog;
					    alertDialog = new AlertDialog.Builder(MaxlineActivity.this).create();
					    alertDialog.setTitle("GPS DESLIGADO");
					    alertDialog.setMessage("O GPS foi desligado. Esta aplicação será encerrada.");
					    alertDialog.setIcon(br.com.vallenex.android.R.drawable.erro);
					    alertDialog.setCancelable(false);
					    // The dialog cannot be cancelled, so OK is its only way out; OK sets the
					    // static flag before finishing, so each later non-login screen also closes
					    // in onStart.
					    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					    	mensagemMostrada = true;
					    	finish();
					    }
					    });
					    //verifica se a tela ainda esta ativa para mostrar a mensagem sem criar leak
						if((ativo)&&(telaLogin==false)&&(mensagemMostrada==false)){
							
							alertDialog.show();
						}
					}
				}
	}
	
	/**
	 * Non-error dialogs close the screen on OK, and a success whose title contains Escala or
	 * Indisponibilidade em Massa also shows a confirmation toast; error dialogs close only
	 * themselves.
	 */
	public void showMessage(String title, String message, boolean erro) {
		final AlertDialog alertDialog;
	    alertDialog = new AlertDialog.Builder(MaxlineActivity.this).create();
	    alertDialog.setTitle(title);
	    alertDialog.setMessage(message);
	    if (erro) {
	    	alertDialog.setIcon(br.com.vallenex.android.R.drawable.erro);
	    } else {
	    	alertDialog.setIcon(br.com.vallenex.android.R.drawable.ok);
	    }
	    alertDialog.setCancelable(false);
	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		    	alertDialog.cancel();	
		    	if (!erro)finish();
		    	if (erro == false && (title.contains("Escala")|| title.contains("Indisponibilidade em Massa"))) {
		    		Toast.makeText(getApplicationContext(), "Disponibilidade alterada com sucesso.", Toast.LENGTH_LONG).show();
		    	}
	      }
	    });
	    alertDialog.show();
	}
	
	/** The entries a schedule save changes locally, with their status, substitute, motive, OBS, HE and divisors before it. */
	private final Map<EscalaEntry, Object[]> antesDoSalvar = new IdentityHashMap<EscalaEntry, Object[]>();

	/**
	 * Keeps the screen's entry and the entries of its period as they are before a save changes them
	 * locally, so that a failed save puts them back in fimDoSalvar.
	 */
	protected void guardarAntesDoSalvar(int idEscala, List<EscalaEntry> periodo) {
		// Clears the previous snapshot so that a restore touches only the entries of the current
		// save.
		antesDoSalvar.clear();
		// Copied so that adding the screen's entry does not change the caller's list.
		List<EscalaEntry> entradas = new ArrayList<EscalaEntry>(periodo);
		entradas.add(Escalas.GetInstance().getEntry(idEscala));
		// Keys compare by identity, so the restore reaches these same objects even when entries
		// are equal by equals, and an entry both in the period and on screen is stored once. The
		// array order status, substitute, motive, obs, HE, divisors must match the casts in
		// desfazerSalvar; divisors holds whatever list getDivisores returns, with no copy made
		// here.
		for (EscalaEntry e : entradas)
			antesDoSalvar.put(e, new Object[] { e.getStatus(), e.getIdSubstituto(), e.getMotivo(), e.getObs(), e.getHe(), e.getDivisores() });
	}

	/** Puts the entries kept by guardarAntesDoSalvar back as they were, after a failed save. */
	@SuppressWarnings("unchecked")
	protected void desfazerSalvar() {
		// The snapshot is kept afterwards, so a second call restores the same values until
		// guardarAntesDoSalvar clears it.
		for (Map.Entry<EscalaEntry, Object[]> entrada : antesDoSalvar.entrySet()) {
			Object[] valores = entrada.getValue();
			entrada.getKey().setStatus((String) valores[0]);
			entrada.getKey().setIdSubstituto((Integer) valores[1]);
			entrada.getKey().setMotivo((Integer) valores[2]);
			entrada.getKey().setObs((String) valores[3]);
			entrada.getKey().setHe((String) valores[4]);
			entrada.getKey().setDivisores((List<Integer>) valores[5]);
		}
	}

	/**
	 * Ends a schedule change's save on the main thread: a reported connection error (obj) or a
	 * failure (what 1) puts the local entries back as they were, is shown and the screen stays open;
	 * a save that worked closes the screen.
	 */
	protected void fimDoSalvar(android.os.Message m) {
		// Trace: obj set with what 1 restores the entries once and shows only the connection
		// error; obj null with what 1 restores them and shows the failure dialog, leaving the
		// screen open; obj null with any other what finishes without restoring.
		if (m.obj != null || m.what == 1)
			desfazerSalvar();
		if (m.obj != null)
			br.com.vallenex.android.webservices.TratarErroConexao.realizarTratamento((String) m.obj, getMaxlineProperties(), this);
		else if (m.what == 1)
			showMessage("Escala", "Falha ao salvar a alteração da escala.", true);
		else
			finish();
	}
	
	/**
	 * tipo picks the icon: 1 error, 0 ok, 2 yellow alert, and any other value none. OK and the
	 * timer both finish the screen when finalizar is set, but only OK shows toast, and only when
	 * toast is neither null nor empty.
	 */
	public void showMessage(String title, String message, int tipo, final boolean finalizar, final String toast, int timer) {
		final AlertDialog alertDialog;
	    alertDialog = new AlertDialog.Builder(MaxlineActivity.this).create();
	    alertDialog.setTitle(title);
	    alertDialog.setMessage(message);
	    
	    if (tipo == 1) {
	    	alertDialog.setIcon(br.com.vallenex.android.R.drawable.erro);
	    } else if (tipo == 0) {
	    	alertDialog.setIcon(br.com.vallenex.android.R.drawable.ok);
	    } else if (tipo == 2) {
	    	alertDialog.setIcon(br.com.vallenex.android.R.drawable.alerta_amarelo);
	    }
	    
	    alertDialog.setCancelable(false);
	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		    	
		    	try{
		        	// Dismisses only if the dialog is still showing; any exception from dismiss is
		        	// ignored.
		        	if (alertDialog != null && alertDialog.isShowing()){
		            	alertDialog.dismiss();
		        	}
		    	}catch (Exception e) {}
		        
	        	if (finalizar) finish();
		    	if (toast != null && !toast.isEmpty()) {
		    		Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
		    	}
	      }
	    });
	    
	    alertDialog.show();
	    
	    // fecha o dialogo automaticamente apos o tempo informado
	    if (timer > 0) {
	    	// timer is in milliseconds: with 3000 the runnable runs about three seconds after
	    	// show, and it acts only if the dialog is still showing.
	    	final Handler handler  = new Handler();
	    	final Runnable runnable = new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	if (alertDialog != null && alertDialog.isShowing()){
	    	    		try {
		    	    		alertDialog.dismiss();
	    	    		} catch (Exception e) {}
	    	    		if (finalizar) finish();
	    	    	}
	    	    }
	    	};
	    	
	    	// Any dismissal removes the pending runnable, so the delayed close cannot finish the
	    	// screen a second time after OK.
	    	alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

	    	     @Override 
	    	     public void onDismiss(DialogInterface dialog) {
	    	    	 handler.removeCallbacks(runnable);
	    	     }
	    	});
	    	
	    	handler.postDelayed(runnable, timer);
	    }
	}

	/**
	 * Prefers the session's attribute; when it is absent, falls back to the overload that takes
	 * this context and the Usuario class.
	 */
	public Usuario getUsuario() {
		if (UserSession.getAttribute("usuario")!=null){
			return (Usuario) UserSession.getAttribute("usuario");
		}else{
			return (Usuario) UserSession.getAttribute(this,"usuario",Usuario.class);
		}		
	}
	//pegando usuario tecnico da escala
	public Usuario getUsuarioEscala(){
		return (Usuario) UserSession.getAttribute("usuarioEscala");		
	}
	
}
