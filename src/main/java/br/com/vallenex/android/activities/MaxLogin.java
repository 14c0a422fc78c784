/*
 * Runs the login screen and the checks before it. On creation it restores saved credentials, loads
 * properties and starts a background check of the server's app version and of GPS. The login
 * button hashes the password, calls the login service, then fetches products, attributes and
 * hierarchy areas into singletons and the session, starts a location service and opens the main
 * screen. Worker threads do not touch the UI; they post integer-coded Messages to the handler,
 * which shows alerts, opens settings or finishes the login. Flags such as versaoFail and gpsFail
 * are written by those threads and read later by the handler and login().
 */
package br.com.vallenex.android.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.vallenex.android.AndAtributo;
import br.com.vallenex.android.AndroidUtil;
import br.com.vallenex.android.AreaUsuario;
import br.com.vallenex.android.HashUnicode;
import br.com.vallenex.android.MaxlineProperties;
import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.Produto;
import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.escala.Usuario;
import br.com.vallenex.android.generatedclasses.AndAtributos;
import br.com.vallenex.android.generatedclasses.AreasEx;
import br.com.vallenex.android.generatedclasses.GetAreasEx;
import br.com.vallenex.android.generatedclasses.LoginEx;
import br.com.vallenex.android.generatedclasses.Produtos;
import br.com.vallenex.android.messages.MaxlineMessage;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;
import br.com.vallenex.android.webservices.TratarErroConexao;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.kobjects.base64.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MaxLogin extends MaxlineActivity implements View.OnClickListener {
	
	private static final String TAG = "Login";

	private EditText txtUsuario;
	private EditText txtSenha;
	private Button btnLogar;
	private Button btnSair;
	private Button btnAjuda;
	private Button btnDiagnosticos;

	private final int BTNLOGAR = R.id.btnLogar;
	
	/**
	 * Tag names read from each VersaoApp element of the version-check XML: server version, limit
	 * date, and a flag that marks older versions invalid when its value is "1".
	 */
	public static final String VERSAO_VERSAO = "versao";
	public static final String VERSAO_DATA = "data_limite";
	public static final String VERSAO_INV = "invalidar";

	private Spinner sp;
	private String login;
	private String senha;
	private String xml;
	private MaxlineMessage message;
	private ProgressDialog progressDialog;
	
	private MaxlineMessage mm;
	private String responseError;
	/**
	 * Set when the instance is built, so listeners and worker threads can use it for preferences,
	 * dialogs and services.
	 */
	private Context context = this;
	
	String versaoApp;
	String versao;
	String dataLimite;

	private boolean fail = true;
	/**
	 * Starts true and is overwritten by the version-check thread; handler code 1 only calls
	 * verificaGPS while it is true.
	 */
	private boolean gpsFail = true;
	private boolean loginFail = false;
	/**
	 * Set by VerificaVersao; while true, login() shows the update alert instead of contacting the
	 * login service.
	 */
	private boolean versaoFail = false;
	
	boolean invalidarOutras = false;

	private Intent intentService;
	private int id = 0;

	private ProgressBar mProgress;
	private ProgressDialog p;
	/**
	 * Bytes received so far and the server-reported size, used by update() for the progress bar;
	 * the size starts at 1 so the percentage has a nonzero divisor before the connection answers.
	 */
	int baixado = 0;
	int lenghtOfFile = 1;
	/**
	 * Set by the update thread and read by handler code 2, which shows the update-error alert only
	 * when it is still true.
	 */
	private Boolean erro = false;
	
	/**
	 * Created while the activity is constructed on the main thread, so every message runs there.
	 * Codes: 1 version/GPS result, 2 update error, 3 login error, 4 open location settings, 5 GPS
	 * off, 6 no hierarchy areas, 10 login success, 100 connection or configuration error.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Closes the shared progress dialog opened by VerificaVersao or login() before any
			// code is handled.
			Util.fechaProgressDialog();
			switch (message.what) {
			case 1:
				Util.fechaProgressDialog();
				// An outdated version gets an alert whose only button opens the store page; GPS is
				// not checked in that case.
				if (versaoFail) {
					AlertDialog alertDialog = new AlertDialog.Builder(MaxLogin.this).create();
					alertDialog.setTitle("Atenção");
					alertDialog.setMessage("Esta versão está desatualizada, Favor atualizar para nova Versão " + versao + " .");

					alertDialog.setIcon(R.drawable.alerta_amarelo);

					alertDialog.setButton("Atualizar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							String appPackageName = MaxLogin.this.getPackageName();
							try {
								// The market scheme opens the store app; when no activity handles
								// it, the ActivityNotFoundException falls back to the same page on
								// the web.
								MaxLogin.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
										+ appPackageName)));
							}
							catch (ActivityNotFoundException anfe) {
								MaxLogin.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
										+ appPackageName)
										));
							}
						}
					});

					alertDialog.show();
				}
				else {
					// gpsFail comes from the version-check thread, so GPS is prompted right after
					// the version check when it was off.
					if (gpsFail) {
						verificaGPS();
					}
				}
				break;
			case 2:
				if (erro) {
					AlertDialog alertDialog = new AlertDialog.Builder(MaxLogin.this).create();
					alertDialog.setTitle("Erro Atualização");
					alertDialog.setMessage("Aconteceu um erro ao atualizar, Tente Novamente.");
					alertDialog.setIcon(R.drawable.erro);
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					alertDialog.show();
				}
				break;
			case 3:
				try {
					Util.fechaProgressDialog();
				}
				catch (Exception e) {

				}

				AlertDialog alertDialog = new AlertDialog.Builder(MaxLogin.this).create();
				alertDialog.setTitle("Erro Login");
				alertDialog.setMessage("Erro. Aconteceu um erro ao logar. O usuário ou senha podem estar errados, ou o celular pode estar sem conexão com a internet. Verifique a Rede e tente novamente.");
				alertDialog.setIcon(R.drawable.erro);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alertDialog.show();

				break;

			case 4:

				// Opens the system location settings with request code 1.
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, 1);
				break;

			case 5:
				new MaxlineMessage(MaxLogin.this).createMaxlineCustomNotification(MaxlineMessage.EMPTY_CUSTOM_ICON, "Erro", "GPS inativo", "#FFA500");
				break;
			case 6:
				new MaxlineMessage(MaxLogin.this).createMaxlineCustomNotification(MaxlineMessage.EMPTY_CUSTOM_ICON, "Erro", "Usuario sem vinculo de Hierarquia.", "#FFA500");
				break;
			// Success path, posted by the login thread once all data is loaded. The username is
			// always saved; the password is saved only when the remember checkbox is checked,
			// otherwise both the stored value and the field are cleared.
			case 10:

				Util.fechaProgressDialog();

				AndroidUtil.savePreference(context, "username", txtUsuario.getText().toString());

				if (((CheckBox) findViewById(R.id.checkSenha)).isChecked()) {
					AndroidUtil.savePreference(context, "password", txtSenha.getText().toString());
				}
				else {
					AndroidUtil.savePreference(context, "password", "");
					txtSenha.setText("");
				}				

				// Static fields of TelaPrincipal act as its input and must be set before it
				// starts; versao and dataLimite come from the version check.
				TelaPrincipal.primeiraChamada = true;
				TelaPrincipal.versaoServidor = versao;
				TelaPrincipal.dataLimite = dataLimite;
				TelaPrincipal.mostrarMaxline = true;
				TelaPrincipal.mostrarErro = false;
				presencaFeita = false;

				AndroidUtil.savePreference(context, "mostrarMaxline", "" + TelaPrincipal.mostrarMaxline);

				startActivity(new Intent(context, TelaPrincipal.class));
				// Finishing removes the login screen from the back stack, so Back from the main
				// screen does not return here.
				MaxLogin.this.finish();

				break;
			case 100:
				new MaxlineMessage(MaxLogin.this).createMaxlineCustomNotification(MaxlineMessage.EMPTY_CUSTOM_ICON, "Erro", "O Celular pode estar desconfigurado ou sem acesso à internet.", "#FFA500");
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Flags inherited from MaxlineActivity that mark this as the login screen and reset the
		// shown-message state.
		telaLogin = true;
		
		mensagemMostrada = false;

		// Transmission stays disabled until the version check gets a valid server reply, which
		// turns it back on.
		Parameters.getInstance().setTransmitir(false);

		// Gives the GPS logger service a static reference to this activity.
		MaxlineGPSLoggerService.max = this;

		setContentView(R.layout.login);

		txtUsuario = (EditText) findViewById(R.id.txtUsuario);
		txtSenha = (EditText) findViewById(R.id.txtSenha);
		btnAjuda = (Button) findViewById(R.id.btnAjuda);
		btnLogar = (Button) findViewById(R.id.btnLogar);
		btnSair = (Button) findViewById(R.id.btnSair);
		btnDiagnosticos = (Button) findViewById(R.id.btnDiagnosticos);

		btnLogar.setOnClickListener(this);
		btnAjuda.setOnClickListener(this);
		btnSair.setOnClickListener(this);
		btnDiagnosticos.setOnClickListener(this);

		message = new MaxlineMessage(this);

		txtUsuario = (EditText) findViewById(R.id.txtUsuario);
		// Enter or the D-pad center moves focus from username to password and consumes the key;
		// any other key returns false and is typed normally.
		txtUsuario.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:

						txtUsuario.clearFocus();

						txtSenha.requestFocus();

						return true;
					default:
						break;
					}
				}
				return false;
			}

		});

		// A null or empty saved username leaves the field as the layout defines it.
		String uname = AndroidUtil.getPreference(this, "username");
		if (uname != null && uname.length() > 0) {
			txtUsuario.setText(uname);
		}

		txtSenha = (EditText) findViewById(R.id.txtSenha);
		
		// A stored password exists only when remember was checked at the last login, so the
		// checkbox is restored along with it.
		String pass = AndroidUtil.getPreference(this, "password");
		if (pass != null && pass.length() > 0) {
			txtSenha.setText(pass);
			
			((CheckBox) findViewById(R.id.checkSenha)).setChecked(true);
		}

		// Enter in the password field only hides the keyboard and consumes the key; it does not
		// start a login.
		txtSenha.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(txtUsuario.getWindowToken(), 0);

						return true;
					default:
						break;
					}
				}
				return false;
			}

		});

		// Properties must be loaded before VerificaVersao, which reads the service URLs from them.
		Properties prop = getMaxlineProperties();
		MaxlineProperties.startMaxlineProperties(prop);
		VerificaVersao();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Reads the installed version name; if the package lookup fails the exception is ignored
		// and versaoApp keeps its previous value.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versaoApp = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		
	}

	// Menu Options
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login_escala, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		// Buttons are told apart by view id; the login button runs the whole login flow, the
		// others open help, diagnostics, or close the screen.
		if (v.getId() == btnLogar.getId()) {
			login();
		}
		else if (v.getId() == btnAjuda.getId()) {
			startActivity(new Intent(this, Ajuda.class));
		}
		else if (v.getId() == btnSair.getId()) {
			finish();

		}
		else if (v.getId() == btnDiagnosticos.getId()) {
			startActivity(new Intent(context, Diagnosticos.class));
		}
	}

	/**
	 * Shows a progress dialog and, on a worker thread, records GPS state, calls
	 * GetVersaoAplicativos, parses the XML and posts code 1 on success or 100 on any failure; the
	 * handler closes the dialog in both cases.
	 */
	private void VerificaVersao() {
		// Checa Versão
		Util.progressDialog(context, "Verificando Atualização");

		new Thread() {
			@Override
			public void run() {

				try {

					Bundle bundle = new Bundle();

					// Stored here so handler code 1 can prompt for GPS after the version result
					// arrives.
					if (!isGPSActive()) {
						gpsFail = true;
					}
					else {
						gpsFail = false;
					}

					HttpMaxlineConnection ht = new HttpMaxlineConnection();

					// Service parameters are passed as "name;value" strings, the same format the
					// login calls use.
					xml = ht.callSingle(getMaxlinePropertyRandom("Maxline_URL2", "Maxline_URLLogin"), "GetVersaoAplicativos", "code;Maxline");

					// A network error comes back inside the reply text; throwing sends it to the
					// catch below, which posts code 100.
					if (xml.contains("Erro_rede:::")) {
						throw new Exception();
					}

					// A false result is taken as no connection error, so only then is the XML
					// parsed and transmission enabled.
					if (!TratarErroConexao.tratarErroConexao(xml, getMaxlineProperties(), MaxLogin.this)) {

						Parameters.getInstance().setTransmitir(true);
						Element e = null;
						NodeList versoesApp;
						versoesApp = ht.getDomElement(xml).getElementsByTagName("VersaoApp");

						// Each element overwrites versao, dataLimite and invalidarOutras, so with
						// several VersaoApp elements only the last one counts.
						for (int i = 0; i < versoesApp.getLength(); i++) {
							e = (Element) versoesApp.item(i);
							versao = ht.getValue(e, VERSAO_VERSAO);
							dataLimite = ht.getValue(e, VERSAO_DATA);

							if (ht.getValue(e, VERSAO_INV).equals("1")) {
								invalidarOutras = true;
							}
							else {
								invalidarOutras = false;
							}

						}
						
						// read here, not from onStart's versaoApp, which this thread can run ahead of
						if (invalidarOutras && (getPackageManager().getPackageInfo(getPackageName(), 0).versionName.compareTo(versao)) < 0) {
							versaoFail = true;
						}
						else {
							versaoFail = false;

						}

						Message message = new Message();
						message.setData(bundle);
						message.what = 1;
						handler.sendMessage(message);

					}
					else {
						// Erros
						Message message = new Message();
						message.setData(bundle);
						message.what = 100;
						handler.sendMessage(message);

					}

				}
				catch (Exception e) {
					Message message = new Message();
					message.what = 100;
					handler.sendMessage(message);
				}

			}
		}.start();

	}

	/**
	 * Refuses to log in while the version is outdated (code 1) or GPS is off (code 5); otherwise
	 * runs the login calls on a worker thread and posts 10 on success, 3, 6 or no message on
	 * failure.
	 */
	private void login() {
		if (versaoFail) {

			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
		else if (!isGPSActive()) {
			gpsFail = true;

			Message message = new Message();
			message.what = 5;
			handler.sendMessage(message);

		}
		else {

			gpsFail = false;
			Util.progressDialog(this);

			new Thread() {
				@Override
				public void run() {

					try {

						Bundle bundle = new Bundle();

						HttpMaxlineConnection http = new HttpMaxlineConnection();

						login = txtUsuario.getText().toString();
						// The password is sent as a SHA-1 hash; the same hash is later stored in
						// Parameters and handed to LocService.
						senha = HashUnicode.makeSHA1Hash(txtSenha.getText().toString());

						String sGson = Util.trataRetorno(http.call(getMaxlinePropertyRandom("Maxline_URL2", "Maxline_URLLogin"), "LoginMaxline", "login;" + login, "senha;" + senha, "extendedInfo; "));

						Gson gson = new Gson();

						Usuario usuario = new Usuario();

						try {
							// An empty reply skips parsing and leaves the blank Usuario for the id
							// check below.
							if (!sGson.equals("")) {
								JsonParser parser = new JsonParser();

								JsonObject jsonObject = parser.parse(sGson).getAsJsonObject();
								usuario = gson.fromJson(jsonObject, Usuario.class);
								UserSession.put("usuario", usuario);
								UserSession.put(MaxLogin.this,"usuario", usuario);
							}
						}
						catch (Exception e) {

							// A reply that is not a JSON object of the expected shape ends the
							// login with code 3 after 100 ms.
							loginFail = true;

							Message msg = new Message();
							msg.what = 3;
							handler.sendMessageDelayed(msg, 100);
							return;

						}

						// A null user or id 0 is treated as wrong credentials; the raw reply is
						// logged and code 3 is posted.
						if (usuario == null || usuario.getIdUsuario() == 0) {

							Log.e("Maxline", sGson);
							loginFail = true;

							Message msg = new Message();
							msg.what = 3;

							handler.sendMessageDelayed(msg, 100);
							return;
						}

						Log.i("Usuario", usuario.getEmpresa());
						// Stored before the next calls, which read it back from Parameters as
						// their hashPassword argument.
						getParameters().setHashPassword(senha);

						sGson = Util.trataRetorno(http.call(getMaxlinePropertyRandom("Maxline_URL2", "Maxline_URLLogin"), "GetProdutos",
								"id_usuario;" + usuario.getIdUsuario(), "hashPassword;" + Parameters.getInstance().getHashPassword()));
						Gson gsonPr = new Gson();

						List<Produto> listaPr = new ArrayList<Produto>();
						JsonParser parser = new JsonParser();
						JsonArray array = parser.parse(sGson).getAsJsonArray();
						Produto p;
						int i = 0;
						// Products the user may use are marked checked; the rest are kept but
						// labeled as without permission.
						for (i = 0; i < array.size(); i++) {

							p = gsonPr.fromJson(array.get(i), Produto.class);

							if (p.getPerm()) {
								p.setCheked(true);
							}
							else {
								p.setSg("Sem Permissão");
							}

							listaPr.add(p);
						}

						// The product singleton is cleared and refilled with this login's list.
						Produtos.GetInstance().clear();
						Produtos.GetInstance().inserirLista(listaPr);

						sGson = Util.trataRetorno(http.call(getMaxlinePropertyRandom("Maxline_URL2", "Maxline_URLLogin"), "GetAtributos",
								"id_usuario;" + usuario.getIdUsuario(), "hashPassword;" + Parameters.getInstance().getHashPassword()));
						Gson gsonAtr = new Gson();

						List<AndAtributo> listaAtr = new ArrayList<AndAtributo>();
						parser = new JsonParser();
						array = parser.parse(sGson).getAsJsonArray();
						for (i = 0; i < array.size(); i++) {

							AndAtributo a = gsonAtr.fromJson(array.get(i), AndAtributo.class);
							listaAtr.add(a);
						}

						AndAtributos.GetInstance().clear();
						AndAtributos.GetInstance().inserirLista(listaAtr);

						// Hierarquia
						String tipoHierarquia = "1";

						UserSession.put("TipoHierarquia", tipoHierarquia);

						// Both the area list and the singleton are cleared before the areas of
						// this login are added.
						GetAreasEx.getInstance().getAreas().clear();
						GetAreasEx.getInstance().clear();
						sGson = Util.trataRetorno(http.call(getMaxlinePropertyRandom("Maxline_URL2", "Maxline_URLLogin"), "GetAreasUsuario2",
								"id_usuario;" + usuario.getIdUsuario(), "tipo_hierarquia;" + tipoHierarquia));

						try {
							// The area reply is Base64 of compressed data; an IOException is only
							// printed and the reply is parsed as it stands, while other errors
							// fall to the outer catch and post code 3.
							sGson = Util.decompress(Base64.decode(sGson));
						}
						catch (IOException e) {
							e.printStackTrace();
						}

						// The user's id goes to the GPS logger service and the user's name is
						// stored as supervisor.
						LoginEx loginEx = new LoginEx();
						loginEx.setId(usuario.getIdUsuario());
						loginEx.setName(usuario.getNome());

						getParameters().setLoginEx(loginEx);

						MaxlineGPSLoggerService.setUserId(String.valueOf(getParameters().getLoginEx().getId()));
						getParameters().setSupervisor(getParameters().getLoginEx().getName());

						Gson gsonArea = new Gson();

						List<AreaUsuario> lista = new ArrayList<AreaUsuario>();
						parser = new JsonParser();
						array = parser.parse(sGson).getAsJsonArray();
						for (i = 0; i < array.size(); i++) {
							lista.add(gsonArea.fromJson(array.get(i), AreaUsuario.class));
						}

						UserSession.put("Areas", lista);

						AreasEx ae;
						// Each AreaUsuario becomes an AreasEx; its id fills both id and idArea,
						// and idPai becomes the parent id.
						for (AreaUsuario a : lista) {
							ae = new AreasEx();
							ae.setCode(a.sg);
							ae.setId(a.id);
							ae.setIdArea(a.id);
							ae.setLevel(a.lvl);
							ae.setName(a.nm);
							ae.setUpId(a.idPai);

							GetAreasEx.getInstance().getAreas().add(ae);
						}

						// Raises the static MAX_LEVEL to the highest level found in the loaded
						// areas.
						for (AreasEx a : GetAreasEx.areas) {
							if (a.getLevel() > GetAreasEx.MAX_LEVEL)
								GetAreasEx.MAX_LEVEL = a.getLevel();
						}

						// The last area gives the default area code and hierarchy id. If this
						// throws and areas exist, the same setters run again and the thread
						// returns without posting a message; with no areas it posts code 6 after
						// 500 ms.
						try {
							
							Log.i("Login", "Max : " + GetAreasEx.MAX_LEVEL);
							
							getParameters().setGetAreasEx(GetAreasEx.getInstance());
							getParameters().setCodArea(GetAreasEx.getInstance().getUltimaArea().getCode());
							getParameters().setId_hierarquia(GetAreasEx.getInstance().getUltimaArea().getIdArea());

						}
						catch (Exception e) {

							if (GetAreasEx.getInstance().getAreas().size() > 0) {
								
								getParameters().setGetAreasEx(GetAreasEx.getInstance());
								getParameters().setCodArea(GetAreasEx.getInstance().getUltimaArea().getCode());
								getParameters().setId_hierarquia(GetAreasEx.getInstance().getUltimaArea().getIdArea());
								return;

							}

							// Usuario sem areas de hierarquia
							Message msg = new Message();
							msg.what = 6;
							handler.sendMessageDelayed(msg, 500);
							return;
						}

						// For company "RM" a second login on the Escala_URL service decides
						// whether the scale module shows: shown for a nonzero id, hidden
						// otherwise, and always hidden without scale access. An empty reply leaves
						// mostrarEscala unchanged and any error hides it. Other companies rely on
						// the access flag only.
						if (usuario.getEmpresa().equals("RM")) {
							try {
								HttpMaxlineConnection httpEscala = new HttpMaxlineConnection();

								login = txtUsuario.getText().toString();
								senha = HashUnicode.makeSHA1Hash(txtSenha.getText().toString());

								String sGsonEscala = Util.trataRetorno(httpEscala.call(getMaxlineProperty("Escala_URL"), "LoginEscalaMaxline", "login;"
										+ login));

								Gson gsone = new Gson();

								if (!sGsonEscala.equals("")) {
									JsonParser parserEscala = new JsonParser();

									JsonObject jsonObject = parserEscala.parse(sGsonEscala).getAsJsonObject();
									Usuario usuarioEscala = gsone.fromJson(jsonObject, Usuario.class);

									// verifica se escala estao habilitados
									UserSession.put("usuarioEscala", usuarioEscala);
									if (usuarioEscala.getIdUsuario() != 0) {
										TelaPrincipal.mostrarEscala = true;
									}
									else {
										if (usuario.getEmpresa().equals("RM")) {
											TelaPrincipal.mostrarEscala = false;
										}
										else {
											TelaPrincipal.mostrarEscala = true;
										}
									}

									if (!usuario.getAcessoEscala())
										TelaPrincipal.mostrarEscala = false;

								}

							}
							catch (Exception e) {
								TelaPrincipal.mostrarEscala = false;
							}
						}
						else {
							if (!usuario.getAcessoEscala())
								TelaPrincipal.mostrarEscala = false;
							else
								TelaPrincipal.mostrarEscala = true;
						}
						
						// Stored as the string "true" or "false".
						AndroidUtil.savePreference(context, "mostrarEscala", "" + TelaPrincipal.mostrarEscala);
				
						AndroidUtil.savePreference(context, "sistemaOK", "true");
						
						// Inicia serviço
						try {

							// LocService reads these statics, so they are set before the service
							// is started.
							LocService.FUNC_ID = "" + usuario.getIdUsuario();
							LocService.USER_ID = "" + usuario.getIdUsuario();

							id = usuario.getIdUsuario();

							LocService.HASH = senha;
							

							AndroidUtil.savePreference(context, "idUser", id + "");

							// Checking Google Play Services
							try {
								// With Play Services available, LocService is started unless
								// already running; otherwise MaxlineGPSLoggerService is started
								// unless the named older service runs. If the check throws,
								// MaxlineGPSLoggerService is started unconditionally.
								int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
								if (resp == ConnectionResult.SUCCESS) {

									if (!isServiceRunning("br.com.vallenex.android.activities.LocService")) {
										Log.w("MAXGEO", "starting service...");
										LocService.context = context;
										TelaPrincipal.intentService = new Intent(context, LocService.class);
										context.startService(TelaPrincipal.intentService);
									}

								}
								else {

									// Services from Version 5 The Old ...

									if (!isServiceRunning("com.br.maxgeo.LocService")) { // Intent de Listener Sistema operacional Android
										Log.w("MAXGEO", "starting service...");
										TelaPrincipal.intentService = new Intent(context, MaxlineGPSLoggerService.class);
										context.startService(TelaPrincipal.intentService);
									}
								}
							}

							catch (Exception e) { // Intent de Listener Sistema operacional Android

								Log.w("MAXGEO", "starting service...");
								TelaPrincipal.intentService = new Intent(context, MaxlineGPSLoggerService.class);
								context.startService(TelaPrincipal.intentService);
							}

						}
						catch (Exception e) {
						}

						Parameters.setRunningMaxline(true);
						
						// Code 10 makes the handler save credentials and open the main screen.
						Message message = new Message();
						message.what = 10;
						handler.sendMessage(message);

					}// Fim try geral
					catch (Exception e) {
						Message message = new Message();
						message.what = 3;
						handler.sendMessage(message);
					}

				}// Run
			}.start();
		}
	}
	
	/**
	 * Compares the fully qualified class name against up to 1000 running services reported by
	 * ActivityManager.
	 */
	private boolean isServiceRunning(String servico) {

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(1000)) {
			if (servico.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Downloads the APK on a worker thread with a progress dialog, verifies its signature, then
	 * opens the package installer; any failure sets erro and posts code 2 after 500 ms.
	 */
	public void update() {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("Aguarde, Baixando...");
		pd.setCancelable(false);
		pd.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				erro = false;
				String PATH = getFilesDir().getAbsolutePath() + File.separator + "maxline.apk";
				try {
					URL url = new URL("http://updates.example/versao/autoupdate/MaxlineV7/maxline.apk");
					HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
					// A timeout of 0 means the connection waits without limit.
					conexao.setConnectTimeout(0);
					conexao.setRequestMethod("GET");
					conexao.connect();
					lenghtOfFile = conexao.getContentLength();
					Log.d("MyApp", "length of file = " + lenghtOfFile);
					// Written to the app's files directory, the same path as PATH.
					FileOutputStream fos = openFileOutput("maxline.apk", Context.MODE_WORLD_READABLE);
					InputStream is = conexao.getInputStream();

					byte[] buffer = new byte[20480];
					int lidos = 0;

					while ((lidos = is.read(buffer)) != -1) {
						baixado += lidos;
						// Progress is a percentage of the reported size; e.g. 512000 of 2048000
						// bytes gives 25.
						pd.setProgress(baixado * 100 / lenghtOfFile);
						fos.write(buffer, 0, lidos);
					}

					is.close();

					fos.flush();
					fos.close();

					try {
						String command;
						// Mode 644 lets the installer, running as another user, read the file; a
						// failed chmod marks the update as failed.
						command = "chmod 644 " + PATH;
						Runtime.getRuntime().exec(command);
					}
					catch (Exception e) {
						erro = true;
					}

				}
				catch (Exception e) {
					erro = true;

				}
				pd.dismiss();

				// The signature is checked only after a successful download; a mismatching file is
				// deleted and treated as an error.
				if (!erro && !TelaPrincipal.assinaturaConfere(MaxLogin.this, PATH)) {
					new File(PATH).delete();
					erro = true;
				}

				if (!erro) {
					try {

						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The installer is started from a file URI with the APK MIME type.
						intent.setDataAndType(Uri.fromFile(new File(PATH)), "application/vnd.android.package-archive");
						startActivity(intent);
					}
					catch (Exception e) {
						erro = true;
					}

				}

				if (erro) {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessageDelayed(msg, 500);
				}

			}
		}).start();

	}

	@Override
	public Boolean isGPSActive() {
		String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (!provider.contains("gps")) { // if gps is disabled
			return false;
		}

		return true;
	}

	/**
	 * When GPS is off, shows a notification at once and opens the location settings 5 seconds
	 * later through code 4; any exception shows a short toast.
	 */
	public void verificaGPS() {

		try {
			String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

			if (!provider.contains("gps")) { // if gps is disabled
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessageDelayed(msg, 5000);

				message = new MaxlineMessage(this);
				message.createMaxlineCustomNotification(MaxlineMessage.EMPTY_CUSTOM_ICON, "", "Primeiro ative o GPS!", "#FFA500");

			}
		}
		catch (Exception e) {

			Toast.makeText(this, "Erro.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Enabling always proceeds; disabling happens only when property DESCONECTA_DADOS is "S".
	 */
	private void setMobileDataEnabled(Context context, boolean enabled) {

		try {
			
			if (!enabled && !getMaxlineProperty("DESCONECTA_DADOS").equals("S")) {
				return;
			}
			
			ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			Field iConnectivityManagerField;

			// Reflection reads the private mService field of ConnectivityManager and calls its
			// setMobileDataEnabled(boolean); any failure is silently ignored.
			iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");

			iConnectivityManagerField.setAccessible(true);

			Object iConnectivityManager = iConnectivityManagerField.get(conman);

			Class<?> iConnectivityManagerClass;

			iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());

			Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);

			setMobileDataEnabledMethod.setAccessible(true);

			setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);

		}
		catch (Exception e) {
		}

	}

}
