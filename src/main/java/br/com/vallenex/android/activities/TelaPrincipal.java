/*
 * Main menu screen that loads the user's permissions, polls the server and starts the other
 * screens. onCreate reads the visibility flags, fetches the last update date and notifications on
 * worker threads, and schedules a RemindTask that posts -6 to handlerTela every tempoRefresh
 * seconds, which repeats both fetches. On the first call it goes through messages 2 and 3 to show
 * a progress dialog, run iniciarDados and compare versaoApp with versaoServidor. Button clicks
 * reach onClick, which starts ProgressTelaPrincipal with a code that picks the next screen. update
 * downloads a package, checks its signature against the installed app and reports failure through
 * handler, while onDestroy cancels the timer, stops intentService and sends a logout call.
 */
package br.com.vallenex.android.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.vallenex.android.AndroidUtil;
import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.Produto;
import br.com.vallenex.android.ProdutoAdapter;
import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.escala.Usuario;
import br.com.vallenex.android.generatedclasses.Produtos;
import br.com.vallenex.android.handler.AlarmHandler;
import br.com.vallenex.android.handler.TecnicoHandler;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TelaPrincipal extends MaxlineActivity implements View.OnClickListener {

	public static final String VERSAO_DATA = "Data_Limite";
	public static final String VERSAO_INV = "Invalidar_Outras";
	public static final String VERSAO_VERSAO = "Versao";
	/**
	 * Codes passed to ProgressTelaPrincipal.execute, where doInBackground picks the screen from
	 * them; iniciarDados passes 200 instead, which runs RefreshAutomatico.
	 */
	public static final int ASYNC_TECNICO = 100;
	public static final int ASYNC_ALARMES = 101;
	public static final int ASYNC_PRODUCAO = 102;
	public static final int ASYNC_ESCALA = 103;


	/**
	 * Static so onClick and onDestroy can pass it to stopService.
	 */
	public static Intent intentService;
	private ProgressDialog progressDialog;
	private boolean service = false;
	private boolean versaoOk = true;
	private ProdutoAdapter dataAdapter = null;
	private boolean clicked = false;
	private Button btnAjuda;
	private Button btnSair;
	private Button btnProducao;
	private Button btnTecnico;
	private Button btnAlarmes;
	private Button btnDiagnosticos;
	private Button btnTarefas;
	private Button btnFiltro;
	private TextView txtTarefas;
	public TextView tvData;
	private Boolean erro = false;
	public String dataAtualizacao;

	/**
	 * Bytes received so far by update; with lenghtOfFile (starting at 1, then set from the
	 * response's content length) it gives the percentage shown in the dialog.
	 */
	int baixado = 0;
	int lenghtOfFile = 1;
	ProgressDialog p;
	/**
	 * Snapshot of the product check flags taken when the filter dialog opens, handed back to
	 * Produtos by the cancel button.
	 */
	boolean[] bkp;
	/**
	 * Seconds between refreshes; multiplied by 1000 for Timer, so 600 gives 600000 ms, i.e. ten
	 * minutes.
	 */
	private int tempoRefresh = 600;
	private ProgressBar mProgress;

	private Timer timer;


	/**
	 * When true at onCreate, the screen goes through handler messages 2 and 3 (including the
	 * version check) and the flag is flipped to false.
	 */
	public static boolean primeiraChamada = false;

	private Handler mHandler = new Handler();

	private List<br.com.vallenex.android.alarms.Notificacao> listaNot = null;

	/**
	 * Tries GetDataUltimaAtualizacao up to three times on a worker thread, treating a reply that
	 * contains the Erro_rede marker as a failure to retry. Whatever the outcome it posts -5 so
	 * handlerTela writes dataAtualizacao into tvData on the UI thread; after three failures the
	 * field keeps its previous value.
	 */
	private void VerificaDataAtualizacao() {
		new Thread() {
			public void run() {
				Bundle bundle = new Bundle();
				HttpMaxlineConnection http = new HttpMaxlineConnection();

				for (int tentar = 0; tentar < 3; tentar++) {
					try {
						String url = getMaxlinePropertyRandom("Maxline_URL2", "Maxline_URLLogin");

						String sGson = Util.trataRetorno(http.callSingle(url,"GetDataUltimaAtualizacao",
								"id_usuario;"+ ((Usuario)UserSession.getAttribute("usuario")).getIdUsuario(),
								"hashPassword;"+ Parameters.getInstance().getHashPassword()));

						if (sGson.contains("Erro_rede:::"))
							throw new Exception();
						dataAtualizacao = sGson;

						// Pushes the counter past the loop bound so no further attempt is made
						// after a good reply.
						tentar = 3;
					} catch (Exception e) {

					}
				}

				// The bundle is empty; only what = -5 matters to handlerTela.
				Message message = new Message();
				message.setData(bundle);
				message.what = -5;
				handlerTela.sendMessage(message);
			}
		}.start();
	}

	/**
	 * mostrarMaxline and mostrarEscala are loaded from preferences in onCreate and gate buttons in
	 * iniciarDados; while mostrarErro is true, onCreate shows only the fatal error dialog and
	 * finishes.
	 */
	public static Boolean mostrarMaxline = false;
	public static Boolean mostrarEscala = false;
	public static Boolean mostrarErro = true;

	/**
	 * Fetches the user's notifications as a JSON array, turns each element into a Notificacao with
	 * Gson and retries up to three times on a network marker or parse error. Setting tentar to 5
	 * leaves the loop after a successful parse.
	 */
	private void Notifica() {
		new Thread() {
			public void run() {
				Bundle bundle = new Bundle();
				HttpMaxlineConnection http = new HttpMaxlineConnection();
				List<br.com.vallenex.android.alarms.Notificacao> lista = new ArrayList<br.com.vallenex.android.alarms.Notificacao>();
				for (int tentar = 0; tentar < 3; tentar++) {
					try {

						String url = getMaxlinePropertyRandom("Maxline_URLNotificacao",
								"Maxline_URLNotificacao");
						String sGson = Util.trataRetorno(http.callSingle(url,"GetNotificacoes",
								"id_usuario;"+((Usuario)UserSession.getAttribute("usuario")).getIdUsuario(),
								"hashPassword;"+Parameters.getInstance().getHashPassword()));

						if (sGson.contains("Erro_rede:::"))
							throw new Exception();

						Gson gson = new Gson();
						JsonArray array = new JsonParser().parse(sGson).getAsJsonArray();

						for (int i = 0; i < array.size(); i++) {
							lista.add(gson.fromJson(array.get(i),br.com.vallenex.android.alarms.Notificacao.class));
						}
						tentar = 5;
					} catch (Exception e) {
					}
				}
				// Texts are appended to a per-user preference keyed "Notificacao" plus idUser, and
				// the stored count grows by the number received, e.g. stored "3" plus 2 new saves
				// "5" and shows "5 Notificações recebidas".
				if (lista != null && lista.size() > 0) {
					String id = AndroidUtil.getPreference(TelaPrincipal.this, "idUser");
					String texto, quantidade = AndroidUtil.getPreference(TelaPrincipal.this,
							"NotificacaoQuantidade");
					for (br.com.vallenex.android.alarms.Notificacao not : lista) {
						texto = AndroidUtil.getPreference(TelaPrincipal.this, "Notificacao" + id);
						try {
							// The stored history is wiped when it does not contain the date part
							// (text before the first space) of this notification's date; a null
							// date or text also starts it empty, and a split failure keeps it as
							// is.
							if (texto == null || !texto.contains(not.getData().split(" ")[0]))
								texto = "";
						} catch (Exception e) {
						}
						AndroidUtil.savePreference(TelaPrincipal.this, "Notificacao" + id, texto
								+ "\n\n" + not.data + "\n" + not.titulo + ":\n" + not.texto);
					}
					// A missing or non-numeric stored count counts as 0.
					int quant = 0;
					try {
						quant = Integer.parseInt(quantidade);
					} catch (Exception e) {
					}
					AndroidUtil.savePreference(TelaPrincipal.this, "NotificacaoQuantidade","" + (quant + lista.size()));

					showNotification(quant + lista.size());

				}
			}
		}.start();
	}

	/**
	 * Builds a notification with default sound, lights and vibration whose tap opens the
	 * Notificacao screen; the text is singular only for exactly one.
	 */
	private void showNotification(int quantidade) {
		// Same text for the ticker and the expanded notification
		CharSequence text = "Notificação MaxlinePDA";

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.ic_maxline,
				text, System.currentTimeMillis());

		// The PendingIntent to launch our activity if the user selects this
		// notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, Notificacao.class), 0);

		String textoQuantidade;
		if (quantidade == 1)
			textoQuantidade = quantidade + " Notificação recebida";
		else
			textoQuantidade = quantidade + " Notificações recebidas";

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, text, textoQuantidade, contentIntent);

		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Send the notification.

		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
		// The fixed id makes each call replace the previous notification instead of adding
		// another.
		mNM.notify(1221, notification);
	}

	/**
	 * Downloads the package on a worker thread while a horizontal progress dialog shows the
	 * percentage, then verifies it and hands it to the package installer. Any failure sets erro
	 * and posts message 2 to handler, which shows a retry dialog.
	 */
	public void update() {
		// progress dialog
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("Aguarde, Baixando...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		// the thread to download the file
		Thread background = new Thread(new Runnable() {
			public void run() {
				erro = false;
				teste t = new teste();
				String PATH = getFilesDir().getAbsolutePath() + File.separator + "maxline.apk";
				try {
					URL url = new URL("http://downloads.example/versao/autoupdate/MaxlineV7/maxline.apk");
					// create the new connection
					HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
					// Zero means the connect call has no timeout.
					conexao.setConnectTimeout(0);
					conexao.setRequestMethod("GET");
					conexao.connect();
					lenghtOfFile = conexao.getContentLength();
					Log.d("MyApp", "length of file = " + lenghtOfFile);
					// openFileOutput writes into getFilesDir(), so this stream and PATH refer to
					// the same file.
					FileOutputStream fos = openFileOutput("maxline.apk",Context.MODE_WORLD_READABLE);
					InputStream is = conexao.getInputStream();
					byte[] buffer = new byte[20 * 1024];
					int lidos = 0;
					while ((lidos = is.read(buffer)) != -1) {
						baixado += lidos;
						// Integer percentage, e.g. 500000 of 2000000 bytes gives
						// 500000*100/2000000 = 25.
						progressDialog.setProgress((baixado * 100) / lenghtOfFile);
						fos.write(buffer, 0, lidos);
					}
					// close the output stream when complete //
					is.close();
					fos.flush();
					fos.close();
					// Sets the saved file to mode 644; a failed exec counts as a download error.
					try {
						String command = "chmod 644 " + PATH;
						Runtime.getRuntime().exec(command);
					} catch (IOException e) {
						erro = true;
					}
				} catch (final IOException e) {
					erro = true;
				}
				progressDialog.dismiss();

				// The signature check runs only after a complete download; a mismatch deletes the
				// file so it is never offered for install.
				if (!erro && !assinaturaConfere(TelaPrincipal.this, PATH)) {
					new File(PATH).delete();
					erro = true;
				}

				if (!erro) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(PATH)), "application/vnd.android.package-archive");
						startActivity(intent);
					} catch (Exception e) {
						erro = true;
					}
				}
				// Sent to handler, not handlerTela, 500 ms later; what = 2 is not 1, so handler
				// shows the error dialog while erro is true.
				if (erro) {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessageDelayed(msg, 500);
				}
			}
		});
		// start the thread//
		background.start();
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, has the running
	 * app's package name and its signature array equals the installed one element by element. A
	 * missing installed package also yields false.
	 */
	static boolean assinaturaConfere(Context contexto, String caminho) {
		PackageManager pm = contexto.getPackageManager();
		PackageInfo arquivo = pm.getPackageArchiveInfo(caminho, PackageManager.GET_SIGNATURES);
		if (arquivo == null || arquivo.signatures == null || arquivo.signatures.length == 0
				|| !contexto.getPackageName().equals(arquivo.packageName))
			return false;
		try {
			PackageInfo instalado = pm.getPackageInfo(contexto.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(instalado.signatures, arquivo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		mostrarEscala = Boolean.parseBoolean(AndroidUtil.getPreference(this, "mostrarEscala"));
		mostrarMaxline = Boolean.parseBoolean(AndroidUtil.getPreference(this, "mostrarMaxline"));

		changeToMaxlineTitle(R.layout.tela_principal,R.string.custom_title_tela_principal);

		Bundle bundle = getIntent().getExtras();

		tvData = (TextView) findViewById(R.id.dataAtualizacao);

		// The normal start path runs only when mostrarErro has been cleared; otherwise the
		// dialog's OK ends the activity.
		if (!mostrarErro) {
			VerificaDataAtualizacao();

			Notifica();

			// First refresh fires after tempoRefresh seconds; RemindTask then reschedules itself.
			timer = new Timer();
			timer.schedule(new RemindTask(), tempoRefresh * 1000);
			// The first call shows the progress dialog via message 2, which then runs iniciarDados
			// and the version check in message 3; later calls run iniciarDados directly.
			if (primeiraChamada) {
				EscalaMaxlineActivity.second = false;
				primeiraChamada = !primeiraChamada;

				Message m = new Message();
				m.what = 2;
				handlerTela.sendMessageDelayed(m, 200);
			} else {
				try {
					iniciarDados();
				} catch (Exception e) {
				}
			}

		} else {

			AlertDialog alertDialog = new AlertDialog.Builder(this).create();

			alertDialog.setTitle("Erro");
			alertDialog.setMessage("Aconteceu um erro inesperado. A aplicação será finalizada.");
			alertDialog.setIcon(R.drawable.erro);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alertDialog.setCancelable(false);
			alertDialog.show();
		}
	}



	/**
	 * Runs on the UI thread and dispatches on what: -6 comes from RemindTask, -5 from
	 * VerificaDataAtualizacao, 2 and 3 form the first-call start sequence, and any other value
	 * reloads lists and data.
	 */
	private Handler handlerTela = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -6) {
				VerificaDataAtualizacao();

				try {
					// Notifications are refetched when the GPS logger service is running or the
					// location service is not.
					if (isServiceRunning("br.com.vallenex.android.activities.MaxlineGPSLoggerService")
							|| !isServiceRunning("br.com.vallenex.android.activities.LocService"))
						Notifica();

				} catch (Exception e) {
				}
				return;
			} else if (msg.what == -5) {
				try {
					// Quotes in the server's reply are turned into spaces before display; a null
					// date is swallowed by the catch.
					tvData.setText(dataAtualizacao.replace('"', ' '));
				} catch (Exception e) {
				}
			} else if (msg.what == 2) {
				Util.progressDialog(TelaPrincipal.this);

				Message ms = new Message();
				ms.what = 3;
				this.sendMessageDelayed(ms, 500);
			} else if (msg.what == 3) {
				try {
					iniciarDados();

				} catch (Exception e) {
				}
				// The check falls back to the default "1.0.00" when no server version is known.
				if (versaoServidor == null)
					versaoServidor = "1.0.00";

				// Plain String comparison, character by character: app "1.0.09" against server
				// "1.0.10" differs at '0' versus '1', so the app counts as older and the dialog
				// opens.
				if (versaoApp.compareTo(versaoServidor) < 0) {

					AlertDialog alertDialog = new AlertDialog.Builder(
							TelaPrincipal.this).create();

					alertDialog.setTitle("Atualização");
					alertDialog
							.setMessage("Existe uma nova versão do Maxline disponível (vs "
									+ versaoServidor
									+ "). Favor atualizar até "
									+ dataLimite.split(" ")[0] + ". "
									+ "Caso tenha dificuldades entre em contato com seu coordenador.");
					alertDialog.setIcon(R.drawable.atualizar);
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					// Opens the store app through a market: link and falls back to the Play Store
					// web page when no activity handles that link.
					alertDialog.setButton2("Atualizar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									final String appPackageName = getPackageName();

									 try {
									 startActivity(new Intent(
											 Intent.ACTION_VIEW, Uri
											 .parse("market://details?id="
													 + appPackageName)));
									 } catch (android.content.ActivityNotFoundException
											 anfe) {
									 startActivity(new Intent(
											 Intent.ACTION_VIEW,
											 Uri.parse("https://play.google.com/store/apps/details?id="
													 + appPackageName)));
									 }

								}
							});
					alertDialog.show();
				}
			} else {

				try {
					atualizarListas();
					iniciarDados();

				} catch (Exception e) {
				}
			}

		}
	};

	Dialog dialog;

	/**
	 * Shows the Produtos list in a non-cancelable dialog backed by ProdutoAdapter. OK just closes
	 * it, keeping whatever the adapter changed; the cancel button passes the bkp snapshot back to
	 * Produtos before closing.
	 */
	private void displayListView() {

		List<Produto> listReturn = new ArrayList<Produto>();
		ArrayList<Produto> list = (ArrayList<Produto>) Produtos.GetInstance()
				.getLista();

		dialog = new Dialog(this);
		bkp = Produtos.GetInstance().getChecked();
		dialog.setContentView(R.layout.view_produtos);
		dialog.setTitle("Filtro de Produtos");
		dialog.setCancelable(false);

		dataAdapter = new ProdutoAdapter(this, R.layout.producao_custom_row,
				list);
		ListView listView = (ListView) dialog.findViewById(R.id.lstProdutos);
		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {

				Produto produto = (Produto) parent.getItemAtPosition(position);
			}
		});

		Button okButton = (Button) dialog.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button nokButton = (Button) dialog.findViewById(R.id.nokButton);
		nokButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Restore the selection taken before the dialog was opened
				Produtos.GetInstance().setChecked(bkp);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Starts ProgressTelaPrincipal with 200 (RefreshAutomatico), binds every menu button to
	 * onClick and disables buttons according to the flags and the user. It closes the progress
	 * dialog opened by handler message 2.
	 */
	private void iniciarDados() {
		new TelaPrincipal.ProgressTelaPrincipal().execute(200);

		btnAjuda = (Button) findViewById(R.id.btnAjuda);
		btnSair = (Button) findViewById(R.id.btnSair);
		btnDiagnosticos = (Button) findViewById(R.id.btnDiagnosticos);
		btnAlarmes = (Button) findViewById(R.id.btn_alarme);
		btnTecnico = (Button) findViewById(R.id.btnTecnico);
		btnTarefas = (Button) findViewById(R.id.btnTarefas);
		btnFiltro = (Button) findViewById(R.id.btnFiltro);
		btnProducao = (Button) findViewById(R.id.btn_producao);
		txtTarefas = (TextView) findViewById(R.id.txtTarefas);


		btnAjuda.setOnClickListener(this);
		btnProducao.setOnClickListener(this);
		btnSair.setOnClickListener(this);
		btnTecnico.setOnClickListener(this);
		btnDiagnosticos.setOnClickListener(this);
		btnAlarmes.setOnClickListener(this);
		btnTarefas.setOnClickListener(this);
		btnFiltro.setOnClickListener(this);

		if (!mostrarMaxline) {
			btnAlarmes.setEnabled(false);
			btnProducao.setEnabled(false);
			btnTecnico.setEnabled(false);
		}
		// Tarefas stays enabled only when mostrarEscala is true and the user's function contains
		// "supervisor" in any case or the company is "RM", e.g. a "Supervisor de Campo" function
		// qualifies.
		if (!mostrarEscala || (!getUsuario().getFuncao().toLowerCase().contains("supervisor") && !getUsuario().getEmpresa().equals("RM"))) {
			btnTarefas.setEnabled(false);
			txtTarefas.setTextColor(Color.GRAY);
			btnTarefas.setBackgroundDrawable(getResources().getDrawable(R.drawable.tarefas_disabled));
		}
		// Non-RM companies get a longer label in a smaller font.
		if (!getUsuario().getEmpresa().equals("RM")) {
			txtTarefas.setText("Gestão da Equipe");
			txtTarefas.setTextSize(18);
		} else {
			txtTarefas.setText("Escala");
			txtTarefas.setTextSize(22);
		}

		if (!isServiceRunning("br.com.vallenex.android.activities.LocService")) {
			Log.w("MAXGEO", "starting service...");
		}
		// Leaves service true from here on.
		if (!service)
			service = !service;

		Util.fechaProgressDialog();
	}

	/**
	 * Compares the full class name against up to 1000 running services reported by
	 * ActivityManager.
	 */
	private boolean isServiceRunning(final String servico) {
		final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(1000)) {
			if (servico.equals(service.service.getClassName()))
				return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {

		// Sair stops the service, drops pending what = 1 messages from AlarmHandler, ends both
		// handlers and closes the screen.
		if (v.getId() == btnSair.getId()) {
			stopService(intentService);
			AlarmHandler.getInstance().removeMessages(1);
			TecnicoHandler.end();
			AlarmHandler.end();
			System.gc();
			finish();
		} else if (v.getId() == btnAjuda.getId()) {
			startActivity(new Intent(this, Ajuda.class));
		} else if (v.getId() == btnFiltro.getId()) {
			displayListView();
		} else if (v.getId() == btnDiagnosticos.getId()) {
			startActivity(new Intent(this, Diagnosticos.class));
		} else if (v.getId() == btnAlarmes.getId()) {
			new TelaPrincipal.ProgressTelaPrincipal().execute(ASYNC_ALARMES);
		} else if (v.getId() == btnTecnico.getId()) {
			new TelaPrincipal.ProgressTelaPrincipal().execute(ASYNC_TECNICO);
		} else if (v.getId() == btnTarefas.getId()) {
			new TelaPrincipal.ProgressTelaPrincipal().execute(ASYNC_ESCALA);
		} else if (v.getId() == btnProducao.getId()) {
			new TelaPrincipal.ProgressTelaPrincipal().execute(ASYNC_PRODUCAO);
		}

	}

	public void chamarTelaTecnicos() {
		startActivity(new Intent(this, TecnicoActivity.class));
	}

	public void chamarTelaAlarmes() {
		startActivity(new Intent(this, Alarmes.class));
	}

	/**
	 * RM users go to the attendance list until presencaFeita is set, then to the technician
	 * schedule; other companies go to EscalaMaxlineTecnicoActivity.
	 */
	public void chamarTelaEscala() {
		if (getUsuario().getEmpresa().equals("RM")) {
			if (!presencaFeita) {
				startActivity(new Intent(this, EscalaListaPresencaActivity.class));
			} else {
				startActivity(new Intent(this, EscalaTecnicoActivity.class));
			}
		} else {
			startActivity(new Intent(this, EscalaMaxlineTecnicoActivity.class));
		}
	}

	public void chamarTelaProducao() {
		startActivity(new Intent(this, Producao.class));
	}

	/**
	 * Binds btnSair again on every resume, so the exit button has its listener even before
	 * iniciarDados runs on the delayed first-call path.
	 */
	@Override
	protected void onResume() {
		Log.i("Lgpsl", "caiu no resume huhuhuh.");
		super.onResume();

		btnSair = (Button) findViewById(R.id.btnSair);
		btnSair.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("Lgpsl", "caiu no save huhuhuh.");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("Lgpsl", "caiu no restore huhuhuh.");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		Log.i("Lgpsl", "caiu no pause huhuhuh.");
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Log.i("Lgpsl", "caiu no restart huhuhuh.");
		super.onRestart();
	}

	@Override
	protected void onStop() {
		Log.i("Lgpsl", "caiu no stop huhuhuh.");
		super.onStop();

	}

	/**
	 * Defaults for the version check; handler message 3 also resets a null versaoServidor to
	 * "1.0.00", and dataLimite is cut at its first space for display.
	 */
	public static String versaoServidor = "1.0.00";
	public static String dataLimite = "01/01/2013 00:00:00";
	String versaoApp;

	/**
	 * Reads the installed versionName for the comparison in message 3; if the package is not
	 * found, versaoApp keeps its previous value.
	 */
	@Override
	protected void onStart() {
		Log.i("Lgpsl", "caiu no start huhuhuh.");
		super.onStart();
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versaoApp = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

	}

	/**
	 * Shows a "Aguarde..." dialog, runs the action picked by the first parameter in doInBackground
	 * and dismisses the dialog when done. ASYNC_PRODUCAO and any other unmatched code open
	 * Producao.
	 */
	public class ProgressTelaPrincipal extends AsyncTask<Integer, Void, Void> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(TelaPrincipal.this);
			progressDialog.setMessage("Aguarde...");

			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			try {

				if (params[0] == ASYNC_TECNICO) {
					chamarTelaTecnicos();
				} else if (params[0] == ASYNC_ALARMES) {
					chamarTelaAlarmes();
				} else if (params[0] == ASYNC_ESCALA) {
					// Cleared before routing to the schedule screens.
					mostrarPresenca = false;
					chamarTelaEscala();
				}else if (params[0] == 200) {
					RefreshAutomatico();
				} else {

					chamarTelaProducao();
				}
			} catch (Exception e) {
				// After cancel, AsyncTask skips onPostExecute, so the dialog has to be dismissed
				// here.
				progressDialog.dismiss();
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Void value) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Cancels the refresh timer so no more -6 messages are posted, resets mensagemMostrada, stops
	 * the service and ends the handlers before logging out.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		mensagemMostrada = false;
		if (stopService(intentService)) {
		}

		TecnicoHandler.end();
		AlarmHandler.end();
		System.gc();

		// Sends Logout_PDA up to three times on a worker thread, using the Maxline_URL2 property
		// directly; failures are ignored.
		new Thread() {
			@Override
			public void run() {
				for (int tentar = 0; tentar < 3; tentar++) {
					try {
						HttpMaxlineConnection http = new HttpMaxlineConnection();
						String url = MaxlineActivity.getMaxlineProperties()
								.getProperty("Maxline_URL2");

						String sGson = Util.trataRetorno(http.callSingle(url,"Logout_PDA",
								"id_usuario;"+((Usuario)UserSession.getAttribute("usuario")).getIdUsuario(),
								"hashPassword;"+Parameters.getInstance().getHashPassword()));

						if (sGson.contains("Erro_rede:::"))
							throw new Exception();
						tentar = 5;
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	/**
	 * Not calling super makes the back key do nothing but log, so the screen closes through Sair.
	 */
	@Override
	public void onBackPressed() {
		Log.d("CDA", "onBackPressed Called");
	}

	/**
	 * Each run cancels the current timer, starts a new one with the same delay and posts -6 to
	 * handlerTela 200 ms later, which keeps the refresh cycle going.
	 */
	class RemindTask extends TimerTask {

		public void run() {
			timer.cancel();
			timer = new Timer();
			timer.schedule(new RemindTask(), tempoRefresh * 1000);
			Message m = new Message();
			m.what = -6;
			handlerTela.sendMessageDelayed(m, 200);
		}
	}

	/**
	 * Esperar blocks the calling thread for the given number of seconds, e.g. 3 gives 3000 ms; an
	 * interruption prints the stack trace and returns early.
	 */
	public class teste extends Thread {
		public void Esperar(int pintSegundos) {
			try {
				Thread.sleep(pintSegundos * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reacts to any message except what = 1 and shows the retry dialog only while erro is set by
	 * update.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				if (erro) {

					AlertDialog alertDialog = new AlertDialog.Builder(
							TelaPrincipal.this).create();

					alertDialog.setTitle("Erro Atualização");
					alertDialog.setMessage("Aconteceu um erro ao atualizar, Tente Novamente.");
					alertDialog.setIcon(R.drawable.erro);
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alertDialog.show();
				}
			}
		}
	};

}
