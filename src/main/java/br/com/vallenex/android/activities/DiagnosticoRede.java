/*
 * Runs a connectivity check made of five tests in sequence: internet, Maxline web, Maxline
 * database, Maxgeo web and Maxgeo database. A click first runs a background thread, which may
 * switch mobile data on and wait for it. That thread then hands off to the screen's thread, which
 * resets the icons and posts the first message to the handler. Each test has two steps. Step 1
 * marks its icon as in progress and posts a delayed message. Step 2 runs when the handler receives
 * that message: it performs the request, adds the elapsed time to tempoTotal and starts the next
 * test's step 1. A failed web test skips its database test through step 3. The static executando
 * flag blocks overlapping runs until the chain ends.
 */
package br.com.vallenex.android.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.messages.MaxlineMessage;
import br.com.vallenex.android.webservices.TesteDiagnostico;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class DiagnosticoRede extends MaxlineActivity implements View.OnClickListener {

	/**
	 * Created as a field while the activity is constructed, so its messages are handled on the
	 * screen's thread, and every request made in a step 2 runs there too.
	 */
	private Handler handler = new MaxlineHandler();

	private Button btnTestar;	
	private MaxlineMessage message;
	/**
	 * Reset by changeIconToPause at the start of each run, set by any failed or skipped test, and
	 * read once at the end by checkForConnectionErrors.
	 */
	private boolean erroDeConexao;

	/**
	 * Each SET_ code is both the id passed to changeToCurrentIcon and the msg.what that makes the
	 * handler run step 2 of that test; TEST_INTERNET_CONNECTION (0) starts the chain.
	 */
	private static final int SET_IMG_CON_GOOGLE_CURRENT = 1;
	private static final int SET_IMG_CON_MAXLINE_TESTWEB = 2;
	private static final int SET_IMG_CON_MAXLINE_DATABASE = 3;
	private static final int SET_IMG_CON_MAXGEO = 4;
	private static final int SET_IMG_CON_MAXGEO_DATABASE = 5;
	private static final int TEST_INTERNET_CONNECTION = 0;

	private ImageView imgConGoogle;
	private ImageView imgConMaxline;
	private ImageView imgConMaxlineDb;
	private ImageView imgMaxgeo;
	private ImageView imgMaxgeoDb;

	private TextView txtConnectInternet;

	private TextView txtTotal;
	private TextView txtV1;
	private TextView txtV2;
	private TextView txtV3;
	private TextView txtV4;

	/**
	 * Milliseconds. The internet test assigns this value instead of adding to it, which resets the
	 * total at the start of each run.
	 */
	private double tempoTotal = 0;
	/**
	 * Static, so the guard covers every instance of this screen. It is cleared when the chain ends
	 * and whenever onCreate runs.
	 */
	public static boolean executando = false;
	
	TesteDiagnostico td = new TesteDiagnostico();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.rede_tab);

		// Clears a guard that might have been left set by an earlier instance of this screen.
		executando = false;

		//Objetos
		btnTestar = (Button) findViewById(R.id.btnTestar);		

		imgConGoogle = (ImageView) findViewById(R.id.imgConnectInternet);
		imgConMaxline = (ImageView) findViewById(R.id.imgConnectMaxline);
		imgConMaxlineDb = (ImageView) findViewById(R.id.imgConnectMaxlineDB);

		txtConnectInternet = (TextView) findViewById(R.id.txtConnectInternet);

		txtTotal = (TextView) findViewById(R.id.total);

		txtV1 = (TextView) findViewById(R.id.TextView01);
		txtV2 = (TextView) findViewById(R.id.TextView02);
		txtV3 = (TextView) findViewById(R.id.TextView03);
		txtV4 = (TextView) findViewById(R.id.TextView04);

		imgMaxgeo = (ImageView) findViewById(R.id.imgMaxgeo);
		imgMaxgeoDb = (ImageView) findViewById(R.id.imgMaxgeoDB);

		btnTestar.setOnClickListener(this);

		// Used only to raise the final alert when any test failed.
		message = new MaxlineMessage(this);
	}

	/**
	 * Faz as verificações de conexão não permite executar mais de um teste de conexão ao mesmo tempo.
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// A second click while a run is in progress is ignored.
		if (!executando)
		{
		executando = true;
		// A background thread is used so that the up-to-20-second wait for mobile data does not
		// block the screen.
		new Thread(new Runnable() {
			public void run() {
		try {
			if (Parameters.getInstance().enableData())
			{
			// When data may be enabled, mobile data is switched on and the telephony state is
			// polled up to 10 times, 2 seconds apart (about 20 seconds at most), until it reports
			// connected. The wait happens on this thread, off the screen's.
			TelephonyManager tm = (TelephonyManager) MaxlineGPSLoggerService.max.getSystemService(Context.TELEPHONY_SERVICE);
			int i = 0;
			do {
				setMobileDataEnabled(MaxlineGPSLoggerService.max, true);
				Thread.sleep(2000);
				i++;
			} while (tm.getDataState() != TelephonyManager.DATA_CONNECTED	&& i < 10);
		}
		} catch (Exception e) {
			// Errors during the data wait are only printed, and the tests still start afterwards.
			e.printStackTrace();
		}
		// Chama a função que inicia os testes de conexão
		runOnUiThread(new Runnable() {
			public void run() {
				changeIconToPause();
			}
		});
			}
		}).start();
		}
	}	

	/**
	 * Formats to one decimal and always uses a dot as the decimal separator. For example, 1.24
	 * gives "1.2" in a dot locale, and in a comma locale it formats as "1,2", splits into "1" and
	 * "2" and is rejoined as "1.2".
	 */
	public static String converterDoubleString(double valor) {
		DecimalFormat fmt = new DecimalFormat("0.0");

		// O separador decimal depende do locale do aparelho
		String[] part = fmt.format(valor).split("[,.]");

		return part[0] + "." + part[1];
	}

	/**
	 * Same rounding as converterDoubleString, but the result is parsed back into a double; for
	 * example, 3.46 becomes 3.5.
	 */
	public static double converterDouble(double valor) {
		DecimalFormat fmt = new DecimalFormat("0.0");

		String[] part = fmt.format(valor).split("[,.]");

		return Double.parseDouble(part[0] + "." + part[1]);
	}

	private void changeIconToPause() {
		// Clears the previous run's error flag before any test runs.
		erroDeConexao = false;

		imgConGoogle.setImageDrawable(getResources().getDrawable(R.drawable.pausa));
		imgConMaxline.setImageDrawable(getResources().getDrawable(R.drawable.pausa));
		imgConMaxlineDb.setImageDrawable(getResources().getDrawable(R.drawable.pausa));
		imgMaxgeo.setImageDrawable(getResources().getDrawable(R.drawable.pausa));
		imgMaxgeoDb.setImageDrawable(getResources().getDrawable(R.drawable.pausa));

		Message msg = new Message();
		msg.what = TEST_INTERNET_CONNECTION;
		// The 200 ms delay lets the paused icons be drawn before the chain begins.
		handler.sendMessageDelayed(msg, 200);
	}

	/**
	 * Tries Internet_URL1 first and falls back to Internet_URL2, which passes only on HTTP 200.
	 * result is just a flag for the first request. endTempo is updated only on success, so a
	 * failure shows about 0.0 seg. On success the time covers the fallback attempt too, because
	 * startTempo is taken before the first request.
	 */
	private void testGoogleConnection(int passo) {
		if(passo == 1) {
			changeToCurrentIcon(imgConGoogle, SET_IMG_CON_GOOGLE_CURRENT);
		} else if(passo == 2) {
			int result;
			long startTempo = System.currentTimeMillis();
			long endTempo = System.currentTimeMillis();
			txtConnectInternet.setText("Conexão  ("+getMaxlineProperty("Internet_Name1")+")");

			if(td.testeConexaoInternet(getMaxlineProperty("Internet_URL1"))) {
				result = 200;
			} else {
				result = 0;
			}
			if(result != 200) {
				txtConnectInternet.setText("Conexão ("+getMaxlineProperty("Internet_Name2")+")");
				if (td.testeConnectWebsite(getMaxlineProperty("Internet_URL2")) != 200)
				{
					imgConGoogle.setImageDrawable(getResources().getDrawable(R.drawable.erro));	
					erroDeConexao = true;
				}
				else
				{
					endTempo = System.currentTimeMillis();
					imgConGoogle.setImageDrawable(getResources().getDrawable(R.drawable.sucess));
				}
				
			} else {
				endTempo = System.currentTimeMillis();
				imgConGoogle.setImageDrawable(getResources().getDrawable(R.drawable.sucess));
			}

			long tempo = (endTempo - startTempo);
			String time = converterDoubleString(tempo/1000.0);
			
			txtConnectInternet.setText(txtConnectInternet.getText()+"- " +time + " seg");
			// With an elapsed time of 1240 ms, the label shows "1.2 seg" and the total restarts
			// from 1240.
			tempoTotal=tempo;

			// The chain continues even when both internet checks failed.
			testMaxlineConnection(1);
		}
	}

	/**
	 * On success the Maxline database test runs normally; on failure it jumps to step 3, which
	 * marks that test as failed without making a request. txtV1 is updated only on success.
	 */
	private void testMaxlineConnection(int passo) {
		if(passo == 1) {
			changeToCurrentIcon(imgConMaxline, SET_IMG_CON_MAXLINE_TESTWEB);
		} else if (passo == 2) {
			long startTempo = System.currentTimeMillis();
			long endTempo = System.currentTimeMillis();
			if(td.testeConexaoPrincipal(getMaxlineProperty("Maxline_URL"), "TestWeb")) {
				endTempo = System.currentTimeMillis();
				imgConMaxline.setImageDrawable(getResources().getDrawable(R.drawable.sucess));
				long tempo = (endTempo - startTempo);
				String time = converterDoubleString(tempo/1000.0);
				tempoTotal+=tempo;
				txtV1.setText(getString(R.string.conexao_maxline_web)+"- "+time + " seg");

				testMaxlineConnectionDatabase(1);
			} else {
				imgConMaxline.setImageDrawable(getResources().getDrawable(R.drawable.erro));
				erroDeConexao = true;

				testMaxlineConnectionDatabase(3);
			}	
		}
	}

	/**
	 * Both the tested path (step 2) and the skipped path (step 3) go on to the Maxgeo web test, so
	 * one Maxline failure does not stop the Maxgeo checks.
	 */
	private void testMaxlineConnectionDatabase(int passo) {
		if(passo == 1) {
			changeToCurrentIcon(imgConMaxlineDb, SET_IMG_CON_MAXLINE_DATABASE);
		} else if (passo == 2){
			long startTempo = System.currentTimeMillis();
			long endTempo = System.currentTimeMillis();;
			if(td.testeConexaoPrincipal(getMaxlineProperty("Maxline_URL"), "TestDatabase")) {
				imgConMaxlineDb.setImageDrawable(getResources().getDrawable(R.drawable.sucess));
				endTempo = System.currentTimeMillis();
				long tempo = (endTempo - startTempo);
				String time = converterDoubleString(tempo/1000.0);
				tempoTotal+=tempo;
				txtV2.setText(getString(R.string.conexao_maxline_db)+"- "+time + " seg");										
			} else {
				imgConMaxlineDb.setImageDrawable(getResources().getDrawable(R.drawable.erro));	
				erroDeConexao = true;		
			}

			testMaxgeoConnection(1);
		} else if (passo == 3) {
			imgConMaxlineDb.setImageDrawable(getResources().getDrawable(R.drawable.erro));	
			erroDeConexao = true;

			testMaxgeoConnection(1);
		}
	}

	/**
	 * Works like testMaxlineConnection, using GPS_URL: success leads to the Maxgeo database test's
	 * step 1, and failure leads to its step 3.
	 */
	private void testMaxgeoConnection(int passo){
		if(passo == 1) {
			changeToCurrentIcon(imgMaxgeo, SET_IMG_CON_MAXGEO);
		} else if (passo == 2) {
			long startTempo = System.currentTimeMillis();
			long endTempo = System.currentTimeMillis();
			if(td.testeConexaoPrincipal(getMaxlineProperty("GPS_URL"), "TestWeb")) {
				imgMaxgeo.setImageDrawable(getResources().getDrawable(R.drawable.sucess));
				endTempo = System.currentTimeMillis();
				long tempo = (endTempo - startTempo);
				String time = converterDoubleString(tempo/1000.0);
				tempoTotal+=tempo;
				txtV3.setText(getString(R.string.conexao_maxgeo_web)+"- "+time+" seg");	

				testMaxgeoConnectionDatabase(1);
			} else {
				imgMaxgeo.setImageDrawable(getResources().getDrawable(R.drawable.erro));
				erroDeConexao = true;
				testMaxgeoConnectionDatabase(3);
			}
		}
	}

	/**
	 * Step 2 is reached through the handler, which then switches data off and releases the guard
	 * itself. Step 3 is reached directly from testMaxgeoConnection, so it has to do both here.
	 */
	private void testMaxgeoConnectionDatabase(int passo) {
		if(passo == 1) {
			changeToCurrentIcon(imgMaxgeoDb, SET_IMG_CON_MAXGEO_DATABASE);
		} else if (passo == 2) {
			long startTempo = System.currentTimeMillis();
			long endTempo = System.currentTimeMillis();
			if(td.testeConexaoPrincipal(getMaxlineProperty("GPS_URL"), "TestDatabase")) {
				imgMaxgeoDb.setImageDrawable(getResources().getDrawable(R.drawable.sucess));
				endTempo = System.currentTimeMillis();
				long tempo = (endTempo - startTempo);
				String time = converterDoubleString(tempo/1000.0);										
				txtV4.setText(getString(R.string.conexao_maxgeo_db)+"- "+time + " seg");
				tempoTotal+=tempo;																
			} else {
				imgMaxgeoDb.setImageDrawable(getResources().getDrawable(R.drawable.erro));	
				erroDeConexao = true;
			}

			checkForConnectionErrors();
		} else if (passo == 3) {
			imgMaxgeoDb.setImageDrawable(getResources().getDrawable(R.drawable.erro));	
			erroDeConexao = true;
			// This path ends outside the handler's last step, so it switches mobile data back off
			// and releases the guard itself.
			setMobileDataEnabled(MaxlineGPSLoggerService.max, false);
			executando = false;

			checkForConnectionErrors();
		}
	}

	/**
	 * Raises a single alert for the whole run, however many tests failed.
	 */
	private void checkForConnectionErrors() {
		if(erroDeConexao == true) {
			message.createMaxlineCustomNotification(MaxlineMessage.EMPTY_CUSTOM_ICON, null, "Há problemas de conectividade!", getMaxlineProperty("CorTextoAlerta"));
		}
	}

	// Marca o icone como em andamento e agenda o proximo passo do teste
	private void changeToCurrentIcon(ImageView img, int passo) {
		img.setImageDrawable(getResources().getDrawable(R.drawable.current));
		Message msg = new Message();
		if(passo == SET_IMG_CON_GOOGLE_CURRENT) {
			msg.what = SET_IMG_CON_GOOGLE_CURRENT;
		} else if(passo == SET_IMG_CON_MAXLINE_TESTWEB) {
			msg.what = SET_IMG_CON_MAXLINE_TESTWEB;
		} else if(passo == SET_IMG_CON_MAXLINE_DATABASE) {
			msg.what = SET_IMG_CON_MAXLINE_DATABASE;
		} else if(passo == SET_IMG_CON_MAXGEO) {
			msg.what = SET_IMG_CON_MAXGEO;
		} else if(passo == SET_IMG_CON_MAXGEO_DATABASE) {
			msg.what = SET_IMG_CON_MAXGEO_DATABASE;
		}
		handler.sendMessageDelayed(msg, 200);
	}

	/**
	 * Maps each message code to the step that follows it, which keeps the chain moving one message
	 * at a time.
	 */
	private class MaxlineHandler extends Handler {

		@Override

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case TEST_INTERNET_CONNECTION:
				testGoogleConnection(1);
				break;
			case SET_IMG_CON_GOOGLE_CURRENT:
				testGoogleConnection(2);
				break;
			case SET_IMG_CON_MAXLINE_TESTWEB:
				testMaxlineConnection(2);				
				break;
			case SET_IMG_CON_MAXLINE_DATABASE:
				testMaxlineConnectionDatabase(2);
				break;
			case SET_IMG_CON_MAXGEO:
				testMaxgeoConnection(2);
				break;
			case SET_IMG_CON_MAXGEO_DATABASE:
				// The last step switches mobile data back off and releases the guard for the next
				// click.
				try {

					// If the last test throws, data is switched off and the guard released in the
					// catch block and then again below, so the next click is never blocked.
					testMaxgeoConnectionDatabase(2);
				} catch (Exception e) {

					setMobileDataEnabled(MaxlineGPSLoggerService.max, false);
					executando = false;
				}
				setMobileDataEnabled(MaxlineGPSLoggerService.max, false);
				executando = false;
				break;
			}
			// Runs after every message, so the total label updates as each test finishes; for
			// example, 2350 ms shows as "Total: 2.4 seg".
			txtTotal.setText("Total: "+converterDoubleString(tempoTotal/1000.0) + " seg");
		}
	}

	/**
	 * Reaches ConnectivityManager's internal mService field by reflection and invokes its
	 * setMobileDataEnabled method. Any exception from the lookup or the call is caught and
	 * ignored, so callers get no sign of whether the data state changed.
	 */
	private void setMobileDataEnabled(Context context, boolean enabled) { 
		
		try { 
			// DESCONECTA_DADOS vale S ou N e somente desativa dados moveis se estiver em S
		if (enabled || getMaxlineProperty("DESCONECTA_DADOS").equals("S")) {
			ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			// The field is looked up on the runtime class of the manager, not on a class named at
			// compile time.
			Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService"); 
			iConnectivityManagerField.setAccessible(true); 
			Object iConnectivityManager = iConnectivityManagerField.get(conman); 
			Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName()); 
			Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE); 
			setMobileDataEnabledMethod.setAccessible(true); 
			setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled); 
		} 
		} catch(Exception e) {
		}
	} 

}
