package br.com.vallenex.android.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.escala.Usuario;
import br.com.vallenex.android.gps.Coleta;
import br.com.vallenex.android.gps.Localizacao;
import br.com.vallenex.android.gps.Transmitida;
import br.com.vallenex.android.gps.Transmitir;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Foreground service that collects GPS and network locations, periodically
 * picks the best fix and posts it, together with a device log, to a web
 * service.
 */
public class MaxlineGPSLoggerService extends Service {
	private static final String tag = "MaxlineGPSLoggerService";
	private final DecimalFormat sevenSigDigits = new DecimalFormat("0.#######");
	private final DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private NotificationManager mNM;
	// ESTADO
	private static boolean gpsOnline = false;
	public static Location lastLocation;
	// CONFIGURACOES

	private static long minTimeMillis = 1000, gpsTimeOut = 1000;
	private static long gpsMinDistanceMeters = 10;
	private static float gpsMaxDistanceMeters = 500;
	private static long gpsMinSatelities = 4;
	private static float gpsMinAccuracyMeters = 30;
	private static float gpsMaxAccuracyFix = 30;
	private static int gpsTransmissionInterval = 600;
	private static int gpsTempoEntreSelecao = 100;
	private static int gpsTempoLimpeza = 20;
	private static String gpsTransmissionUrl = "http://203.0.113.10/PositionsWS/PositionsWS.asmx";
	private static String gpsTransmissionUrlLog = "http://203.0.113.10/PositionsWS/PositionsWS.asmx";


	public static int lastStatus = 0;
	protected long MINIMUM_DISTANCECHANGE_FOR_UPDATE = 10; // in Meters
	protected long MINIMUM_TIME_BETWEEN_UPDATE = 5000; // in Milliseconds
	private static final String SOAP_ACTION = "http://tempuri.org/PositionsSave";
	private static final String METHOD_NAME = "PositionsSave";
	private static final String NAMESPACE = "http://tempuri.org/";
	public static final int HTTP_TIMEOUT = 15 * 1000;
	private static LocationManager lm;
	public static String MY_LOCATION_EXTRA_RESULTS = MyLocationListener.class.getName().toUpperCase();
	private static short gpsQtdSatellitesFix = 0;
	private static short gpsQtdSatellitesVisada = 0;
	private static float gpsHDop = 0;
	private static short gpsSatellitesInView = 0;
	private static short gpsSatellitesInSolution = 0;
	private static float gpsHeading = 0;
	private static float gpsMaxVelocity = 80;

	private static Properties properties;

	public static Coleta coleta = new Coleta();
	public static Transmitir transmitir = new Transmitir();
	public static Transmitida transmitida = new Transmitida();
	public static MaxlineActivity max;
	public static String USER_ID = "0";
	public static Localizacao lastLocalizacao = null;
	public static int SatellitesFix = 0;
	public static int SatellitesView = 0;

	public static void clear() {
		transmitida = new Transmitida();
	}

	public static Transmitida getTransmitidas() {
		return transmitida;
	}

	public static Transmitir getTransmitir() {
		return transmitir;
	}

	public static void setUserId(String user_id) {
		USER_ID = user_id;
	}

	public static boolean isGpsAtivo() {
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static int getGPSStatus() {
		return lastStatus;
	}

	public static Localizacao getLocalizacao() {
		if (lastLocalizacao == null)
			if (lm != null)
				if (lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null)
					lastLocalizacao = new Localizacao(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		return lastLocalizacao;
	}

	private void startLoggerService() {
		Log.i("Lgpsl", "start");

		// The GPS_URL setting takes the place of the fixed addresses above.
		properties = MaxlineActivity.getMaxlineProperties();
		gpsTransmissionUrl = properties.getProperty("GPS_URL");
		gpsTransmissionUrlLog = properties.getProperty("GPS_URL");
		coleta = new Coleta();
		transmitir = new Transmitir();
		transmitida = new Transmitida();
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lmn = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new MyLocationListener();
		gpsNmeaListener = new MyGpsNmeaListener();
		gpsStatusListener = new GpsStatus.Listener()
		{
			@Override
			public void onGpsStatusChanged(int event) {

				Log.i("In onGpsStatusChanged event: ", "" + event);

				if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS || event == GpsStatus.GPS_EVENT_FIRST_FIX)
				{
					GpsStatus status = lm.getGpsStatus(null);

					Iterable<GpsSatellite> sats = status.getSatellites();

					SatellitesFix = 0;
					SatellitesView = 0;

					for (GpsSatellite sat : sats) {
						if (sat.usedInFix())
						{
							SatellitesFix++;
						}
						SatellitesView++;
					}

					Log.i("Setting Satellites from GpsStatusListener: "   , SatellitesFix + "---" + SatellitesView);
				}
			}
		};

		lm.addGpsStatusListener(gpsStatusListener);

		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATE, 0, locationListener);
		lmn.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATE, 0, locationListener);

		if (showingDebugToast)
			Toast.makeText(getBaseContext(),
					"MaxlineGPSLoggerService Iniciado",
					Toast.LENGTH_SHORT).show();

		Message msgTransmitir = new Message();
		msgTransmitir.what = ServiceHandler.TRANSMITIR_LOCALIZACOES;
		mServiceHandler.sendMessageDelayed(msgTransmitir, gpsTransmissionInterval * 1000);
		Message msgLimpar = new Message();
		msgLimpar.what = ServiceHandler.LIMPAR_LOCALIZACOES_ANTIGAS;
		mServiceHandler.sendMessageDelayed(msgLimpar, 300000);
		Message msgGravar = new Message();
		msgGravar.what = ServiceHandler.GRAVAR_COLETA;
		mServiceHandler.sendMessageDelayed(msgGravar, 10000);
		Message msgPdaLog = new Message();
		msgPdaLog.what = ServiceHandler.TRANSMITIR_PDA_LOG;
		mServiceHandler.sendMessageDelayed(msgPdaLog, 10000);
	}

	private void shutdownLoggerService() {
		Log.i("Lgpsl", "shutdown");
		lm.removeUpdates(locationListener);
		lm.removeNmeaListener(gpsNmeaListener);

		mServiceLooper.quit();
	}

	private LocationManager lmn;
	private LocationListener locationListener;
	private GpsStatus.Listener gpsStatusListener;
	private GpsStatus.NmeaListener gpsNmeaListener;
	private boolean showingDebugToast = false;
	private final IBinder mBinder = new LocalBinder();
	private boolean isGpsHeadingVazio = (gpsHeading == 0);
	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;
	private HttpClient mHttpClient;

	@Override
	public void onCreate() {
		Log.i("Lgpsl", "create");

		HandlerThread thread = new HandlerThread("GPSThread");
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		if (!gpsOnline) {
			gpsOnline = true;
			super.onCreate();
		}
	}

	@Override
	public void onDestroy() {
		Log.i("Lgpsl", "destroy");
		mNM.cancel(R.string.local_service_started);
		super.onDestroy();
		shutdownLoggerService();
		// Tell the user we stopped.
		if (showingDebugToast)
			Toast.makeText(this, R.string.local_service_stopped, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Show a notification while this service is running.
	 */
	private void showNotification() {
		// The same text is used for the ticker and the expanded notification
		CharSequence text = getText(R.string.local_service_started);

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(
				R.drawable.gpslogger48,
				text,
				System.currentTimeMillis());

		PendingIntent contentIntent = PendingIntent
				.getActivity(
						this, 0,
						new Intent(this, MaxlineGPSLoggerService.class), 0);

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(
				this,
				getText(R.string.service_name),
				text,
				contentIntent);

		// Send the notification.
		// We use a string id because it is a unique number. We use it later to
		// cancel.
		mNM.notify(R.string.local_service_started, notification);
	}

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class LocalBinder extends Binder {
		MaxlineGPSLoggerService getService() {
			return MaxlineGPSLoggerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public static void setMinTimeMillis(long _minTimeMillis) {
		minTimeMillis = _minTimeMillis;
	}

	public static long getMinTimeMillis() {
		return minTimeMillis;
	}

	public static void setMinDistanceMeters(long _minDistanceMeters) {
		gpsMinDistanceMeters = _minDistanceMeters;
	}

	public static long getMinDistanceMeters() {
		return gpsMinDistanceMeters;
	}

	public static float getMinAccuracyMeters() {
		return gpsMinAccuracyMeters;
	}

	public static void setMinAccuracyMeters(float minAccuracyMeters) {
		gpsMinAccuracyMeters = minAccuracyMeters;
	}

	public void setShowingDebugToast(boolean showingDebugToast) {
		this.showingDebugToast = showingDebugToast;
	}

	public boolean isShowingDebugToast() {
		return showingDebugToast;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		startLoggerService();

		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.

		showNotification();

		Notification note = new Notification();
		note.flags |= Notification.FLAG_NO_CLEAR;
		startForeground(1337, note);

		return START_STICKY;
	}

	private Localizacao melhorLocalizacao(Coleta lista) {

		Localizacao loc = lista.getListColeta().get(lista.getListColeta().size() - 1);
		int maior = loc.qualidade();
		for (Localizacao local : lista.getListColeta()) {
			if (local.qualidade() >= maior) {
				loc = local;
				maior = loc.qualidade();
			}
		}
		return loc;

	}

	private Localizacao coletaNovaLocalizacao(Location loc) {

		Localizacao local = new Localizacao(loc);
		Bundle extraBundle = loc.getExtras() != null ? loc.getExtras() : new Bundle();// Get extra information about the
												// fix (a network fix may have none):
		gpsQtdSatellitesFix = Short.parseShort(Integer.toString(extraBundle.getInt("satellites")));

		short qtVisada = 0;

		short qtFix = 0;

		GpsStatus gs = (GpsStatus) extraBundle.get("gps");

		if (gs != null)
		{
			if (gs.getSatellites() != null)
			{
				for (GpsSatellite satelite : gs.getSatellites())
				{
					if (satelite.usedInFix())
					{
						qtFix++;
					}
					qtVisada++;
				}
			}
		}

		local.setProvider(loc.getProvider());
		gpsQtdSatellitesVisada = qtVisada;

		if (gpsQtdSatellitesVisada == 0) {
			gpsQtdSatellitesVisada = (gpsQtdSatellitesFix);
		}

		if (qtFix == 0) {
			qtFix = gpsQtdSatellitesFix;
		}
		gpsQtdSatellitesFix = qtFix;

		if (gpsQtdSatellitesFix == 0) {
			gpsQtdSatellitesFix = (short) SatellitesFix;
		}

		local.setSatellitiesInSolution(gpsQtdSatellitesFix);

		if (SatellitesView != 0)
			local.setSatellitiesInView((short) SatellitesView);
		else {
			if (gpsSatellitesInView == 0) {
				local.setSatellitiesInView(gpsQtdSatellitesVisada);
			} else {
				if (gpsQtdSatellitesVisada == 0) {
					local.setSatellitiesInView(gpsSatellitesInView);
				} else if (gpsQtdSatellitesVisada < gpsSatellitesInView) {
					local.setSatellitiesInView(gpsQtdSatellitesVisada);
				} else {
					local.setSatellitiesInView(gpsSatellitesInView);
				}
			}
		}
		local.setDilutionOfPrecision(loc.getAccuracy());// Pego o accuracy do
														// fix GPS.

		if (isGpsHeadingVazio)
			local.setHeading(loc.getBearing());
		else
			local.setHeading(gpsHeading);

		local.setUserMoment(getUserMoment());
		local.setDistanciaPercorrida(0.0f);
		// Se a coleta nao estiver vazia eu verifico a distancia entre o ultimo e o atual
		if (coleta != null)
		{
			if (!coleta.getListColeta().isEmpty())
			{
				if (coleta.getListColeta().size() > 0)
				{
					Localizacao ultima = coleta.getListColeta().get(coleta.getListColeta().size() - 1);
					if (ultima != null)
					{
						try
						{
							float[] results = new float[1];
							Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), ultima.getLatitude(), ultima.getLongitude(), results);
							local.setDistanciaPercorrida(results[0]);
						}
						catch (Exception e)
						{
							Log.i("Exception calculo dis: ", e.getMessage() + "  " + e.getCause());
						}
					}
				}
			}
		}
		if (LocationManager.NETWORK_PROVIDER.equals(loc.getProvider()))
		{
			local.setSatellitiesInView((short) 0);
			local.setSatellitiesInSolution((short) 0);
		}

		local.setColetaErrada(determinarQualidade(loc, local.getDistanciaPercorrida()));

		synchronized (MaxlineGPSLoggerService.class) {
			coleta.addLocalizacao(local);// Adiciono o local a coleta.
		}

		lastLocalizacao = local;

		return local;
	}

	private boolean determinarQualidade(Location loc, float distancia) {

		boolean resultado = false;
		if ((!loc.hasAccuracy()) || (!loc.hasAltitude()) || (!loc.hasBearing()) || (!loc.hasSpeed())) {
			Log.i("determinarQualidade 0:", " lat:" + loc.getLatitude() + " long:" + loc.getLongitude());
			Log.i("determinarQualidade 1:", "hasAccuracy:" + loc.hasAccuracy());
			Log.i("determinarQualidade 1:", "hasAltitude:" + loc.hasAltitude());
			Log.i("determinarQualidade 1:", "hasBearing:" + loc.hasBearing());
			Log.i("determinarQualidade 1:", "hasSpeed:" + loc.hasSpeed());

			resultado = true;
		} else {
			if (loc.getAccuracy() > gpsMaxAccuracyFix) {
				Log.i("determinarQualidade 2:", "getAccuracy:" + loc.getAccuracy() + " > gpsMaxAccuracy:" + gpsMaxAccuracyFix);

				resultado = true;
			} else {
				if (gpsQtdSatellitesFix < gpsMinSatelities) {
					Log.i("determinarQualidade 3:", "gpsQtdSatellitiesFix:" + gpsQtdSatellitesFix + " < gpsMinSatelities:" + gpsMinSatelities);
					resultado = true;
				} else {
					if (loc.getSpeed() > gpsMaxVelocity) {
						Log.i("determinarQualidade 4:", "loc.getSpeed:" + loc.getSpeed() + " > gpsMaxVelocity:" + gpsMaxVelocity);
						resultado = true;
					} else if (distancia > gpsMaxDistanceMeters) {
						Log.i("determinarQualidade 5:", "distancia (a:b):" + distancia + " > " + gpsMaxDistanceMeters);
						resultado = true;
					} else {
						resultado = false;
					}
				}
			}
		}
		return resultado;
	}

	private String getUserMoment() {
		Date agora = new Date();
		StringBuffer buf = new StringBuffer(timestampFormat.format(agora));

		buf.insert(4, "-");
		buf.insert(7, "-");
		buf.insert(10, " ");
		buf.insert(13, ":");
		buf.insert(16, ":");

		return buf.toString();
	}

	private final class ServiceHandler extends Handler {
		private static final int LIMPAR_LOCALIZACOES_ANTIGAS = 2;
		private static final int TRANSMITIR_LOCALIZACOES = 1;
		private static final int TRANSMITIR_PDA_LOG = 4;
		private static final int GRAVAR_COLETA = 3;

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i("GPS", msg.what + " " + coleta.getListColeta().size());
			switch (msg.what) {
				case TRANSMITIR_LOCALIZACOES:
					// Sent on this thread, so LIMPAR_LOCALIZACOES_ANTIGAS, due at the same time, clears
					// only what is left after the sending.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								if (transmitir.getListaTransmitir().size() > 0)
								{
								
									Boolean trans = false;
									Log.i("GPS", transmitir.getListaTransmitir() + " ");
									do {
										trans = false;
										List<Localizacao> lista = transmitir.getListaTransmitir();
										for (int i = 0; i < lista.size(); i++) {

											boolean transmitiu = notificarLocalizacaoViaPost(lista.get(i));

											if (transmitiu) {
												transmitida.addLocalizacao(lista.get(i));
												transmitir.getListaTransmitir().remove(i);
												Log.i("WSNot", "Result OK:[]");

												trans = true;
												break;

											} else {
												Log.i("WSNot", "ERROR Result:[]");
											}
										}
									} while (trans);
								}
							} catch (Exception e) {
								Log.i("EXCECAO", e.getMessage());
							}
						}
					}).run();
					Message proximaTransmissao = new Message();
					proximaTransmissao.what = TRANSMITIR_LOCALIZACOES;
					sendMessageDelayed(proximaTransmissao,
							gpsTransmissionInterval * 1000 /* milisegundos */);
					break;
				case LIMPAR_LOCALIZACOES_ANTIGAS:
					Message proximaLimpeza = new Message();
					proximaLimpeza.what = LIMPAR_LOCALIZACOES_ANTIGAS;
					sendMessageDelayed(proximaLimpeza, 300000 /* 5 minutos */);
					transmitir.clear();
					break;
				case GRAVAR_COLETA:
					Message proximaGravacao = new Message();
					proximaGravacao.what = GRAVAR_COLETA;
					sendMessageDelayed(proximaGravacao,
							gpsTempoEntreSelecao * 1000);
					synchronized (MaxlineGPSLoggerService.class) {
					if (coleta != null && coleta.getListColeta() != null) {
						if (coleta.getListColeta().size() > 0) {
							Localizacao localOk = melhorLocalizacao(coleta);
							Log.i("Melhor", localOk.toString());
							Log.i("Melhor", " " + localOk.qualidade());
							transmitir.addLocalizacao(localOk);
							coleta = new Coleta();
						}
					}
					}
					break;
				case TRANSMITIR_PDA_LOG:
					Message proximoPdaLog = new Message();
					proximoPdaLog.what = TRANSMITIR_PDA_LOG;
					sendMessageDelayed(proximoPdaLog,
							gpsTransmissionInterval * 1000 /* milisegundos */);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								pdaLog();
							} catch (Exception e) {
							}
						}
					}).start();
					break;
			}
		}
	}

	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
			if (loc != null) {
				lastLocation = loc;
				Localizacao local = coletaNovaLocalizacao(loc);
				if (showingDebugToast)
					Toast.makeText(getBaseContext(),
							local.toString("Location stored:"),
							Toast.LENGTH_LONG).show();
				Log.i("LOCATION STORED: ", "" + local.getProvider() + local.toString("localizacao: " + local.qualidade()));

			}

		}

		@Override
		public void onProviderDisabled(String provider) {
			if (showingDebugToast)
				Toast.makeText(getBaseContext(), "onProvider Desabilitado: "
						+ provider, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProviderEnabled(String provider) {
			mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (showingDebugToast)
				Toast.makeText(getBaseContext(), "onProvider Habilitado: "
						+ provider, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Check the status of the GPS
			String showStatus = null;
			if (status == LocationProvider.AVAILABLE)
				showStatus = "Disponivel";
			if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
				showStatus = "Temporariamente indisponivel";
			if (status == LocationProvider.OUT_OF_SERVICE)
				showStatus = "Fora de servico";
			if ((status != lastStatus) && (showingDebugToast))
				Toast.makeText(getBaseContext(), "Novo status: " + showStatus,
						Toast.LENGTH_SHORT).show();
			lastStatus = status;
		}

	}

	public class MyGpsNmeaListener implements GpsStatus.NmeaListener {
		@Override
		public void onNmeaReceived(long timestamp, String nmea) {
			String[] nmeaStr = nmea.split(",");
			if (nmeaStr[0].equalsIgnoreCase("$GPGSA")) {
				gpsSatellitesInSolution = 0;
				for (int i = 3; i <= 14; i++) {
					Log.i("SAT", "" + nmeaStr[i]);
					if (nmeaStr[i] != null) {
						gpsSatellitesInSolution++;
					}
				}
				if ((nmeaStr[16] != null) && (!nmeaStr[16].equals("")))
					gpsHDop = Float.parseFloat(nmeaStr[16]);
				else
					gpsHDop = 0;
			} else if (nmeaStr[0].equalsIgnoreCase("$GPGCA")) {
				gpsSatellitesInSolution = 0;
				Log.i("SAT", nmeaStr[7] + "  " + nmeaStr[6]);

			} else if (nmeaStr[0].equalsIgnoreCase("$GPGSV")) {
				if ((nmeaStr[3] != null) && (!nmeaStr[3].equals(""))) {
					if (showingDebugToast)
						Toast.makeText(getBaseContext(),
								"gpsSatellitesInView Nmea[3]:" + nmeaStr[3],
								Toast.LENGTH_LONG).show();
					gpsSatellitesInView = Short.parseShort(nmeaStr[3]);
				} else
					gpsSatellitesInView = 0;
			} else if (nmeaStr[0].equalsIgnoreCase("$GPHDT")) {
				if ((nmeaStr[1] != null) && (!nmeaStr[1].equals(""))) {
					if (showingDebugToast)
						Toast.makeText(getBaseContext(),
								"Nmea[1]:" + nmeaStr[1], Toast.LENGTH_LONG)
								.show();
					gpsHeading = Float.parseFloat(nmeaStr[1]);
				} else {
					gpsHeading = 0;
				}
			}
		}
	}

	public boolean notificarLocalizacaoViaPost(Localizacao local) {
		Log.i("Lgpsl", "send");
		HttpClient client = null;
		BufferedReader reader = null;
		String SoapServer = gpsTransmissionUrl;
		boolean transmitiu = false;
		String resposta = "";
		try
		{
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			client = getHttpClient();

			Log.i("RESPONSE DO POSTED", client.toString());
			String postURL = SoapServer + "/" + METHOD_NAME;
			HttpPost post = new HttpPost(postURL);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Code", "APP_CODE_V7"));
			params.add(new BasicNameValuePair("HashPassword", tm.getDeviceId()));
			String numero = "" + ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario();

			int id = 0;
			try {
				id = Integer.parseInt(numero);
				if (id <= 0) {
					params.add(new BasicNameValuePair("UserId", USER_ID));
				} else {
					params.add(new BasicNameValuePair("UserId", numero));
				}
			} catch (Exception e) {
				Log.e("GPS", e.getMessage());
				params.add(new BasicNameValuePair("UserId", USER_ID));
			}
			
			params.add(new BasicNameValuePair("UserMoment", local.getUserMoment()));
			params.add(new BasicNameValuePair("Latitude", Double.toString(local.getLatitude())));
			params.add(new BasicNameValuePair("Longitude", Double.toString(local.getLongitude())));
			params.add(new BasicNameValuePair("Heading", local.getHeadingFormatada()));
			params.add(new BasicNameValuePair("Speed", Float.toString(local.getSpeed())));
			params.add(new BasicNameValuePair("DilutionOfPrecision", Float.toString(local.getDilutionOfPrecision())));
			params.add(new BasicNameValuePair("SatellitesInView", Short.toString(local.getSatellitiesInView())));
			params.add(new BasicNameValuePair("SatellitesInSolution", Short.toString(local.getSatellitiesInSolution())));
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post.setEntity(ent);
			HttpResponse responsePOST = client.execute(post);

			Log.i("RESPONSE DO POSTED", responsePOST.toString());
			HttpEntity resEntity = responsePOST.getEntity();

			reader = new BufferedReader(new InputStreamReader(resEntity.getContent()));

		try {

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");

			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}
			reader.close();

			resposta = sb.toString();

			if (resposta.contains(">0</int>")) {
				
				transmitiu = true;
			}

		}
		catch (Exception e)/* Tratamento de erro */
		{
			Log.i("Deu EXCEPTION", "");
			Log.i("RESPONSE DO POSTED", "catch1");
			resposta = e.getMessage() + e.getCause();
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				Log.i("RESPONSE DO POSTED", "catch2");
				resposta = e.getMessage() + e.getCause();
			}
		}

	}

		catch (Exception e)/* Tratamento de erro */
		{
			Log.i("Deu EXCEPTION", "");
			Log.i("RESPONSE DO POSTED", "catch1");
			resposta = e.getMessage() + e.getCause();
			e.printStackTrace();
		}
		Log.i("RESPONSE DO POSTED", resposta + " - " + transmitiu);
		return transmitiu;
	}

	public String getVersao()
	{
		String s = null;
		try
		{
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			s = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return s;
	}

	public boolean pdaLog() {
		Log.i("Lgpsl", "send");
		HttpClient client = null;
		BufferedReader reader = null;
		String urlSoap = gpsTransmissionUrlLog;
		boolean transmitiu = false;
		String resposta = "";
		try
		{
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			client = getHttpClient();

			Log.i("RESPONSE DO POSTED", client.toString());
			String postURL = urlSoap + "/" + "PDALog3";
			HttpPost post = new HttpPost(postURL);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			String idfunc = "" + ((Usuario) UserSession.getAttribute("usuario")).getIdFuncionario();
			String imei = tm.getDeviceId();
			String momento = getUserMoment();
			String versao = getVersao();
			String flag_gps = String.valueOf(isGpsAtivo());
			String rede = "network.example";

			params.add(new BasicNameValuePair("Imei", imei));
			params.add(new BasicNameValuePair("UserMoment", momento));
			params.add(new BasicNameValuePair("versao", versao));
			params.add(new BasicNameValuePair("flag_gps_ativo", flag_gps));
			params.add(new BasicNameValuePair("rede", rede));
			params.add(new BasicNameValuePair("idFuncionario", idfunc));
			params.add(new BasicNameValuePair("hash", ""));


			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post.setEntity(ent);
			HttpResponse responsePOST = client.execute(post);

			Log.i("RESPONSE DO POSTED", responsePOST.toString());
			HttpEntity resEntity = responsePOST.getEntity();

			reader = new BufferedReader(new InputStreamReader(resEntity.getContent()));

			try {

				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");

				while ((line = reader.readLine()) != null) {
					sb.append(line + NL);
				}
				reader.close();

				resposta = sb.toString();

				if (resposta.contains(">0</int>")) {

					transmitiu = true;
				}
			}
			catch (Exception e)/* Tratamento de erro */
			{
				Log.i("Deu EXCEPTION", "");
				Log.i("RESPONSE DO KEEP", "catch1");
				resposta = e.getMessage() + e.getCause();
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (reader != null)
					{
						reader.close();
					}
				}
				catch (IOException e) {
					Log.i("RESPONSE DO KEEP", "catch2");
					resposta = e.getMessage() + e.getCause();
				}
			}

		}

		catch (Exception e)/* Tratamento de erro */
		{
			Log.i("Deu EXCEPTION", "");
			Log.i("RESPONSE DO KEEP", "catch1");
			resposta = e.getMessage() + e.getCause();
			e.printStackTrace();
		}
		Log.i("RESPONSE DO KEEP", resposta + " - " + transmitiu);
		return transmitiu;
	}

	private HttpClient getHttpClient()
	{
		mHttpClient = new DefaultHttpClient();
		final HttpParams params = mHttpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
		ConnManagerParams.setTimeout(params, HTTP_TIMEOUT);
		return mHttpClient;
	}

}
