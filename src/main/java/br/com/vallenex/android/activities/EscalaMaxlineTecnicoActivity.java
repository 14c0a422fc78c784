/*
 * Shows a technician schedule list for one day at a time, lets the user step that day back or
 * forward within a bounded window, and sends a presence list. Worker threads fill the
 * EscalasMaxline singleton from EscalaTecnicoWebService. They then post integer codes to a
 * Handler, which runs on the main thread because it is created while the activity is built. The
 * Handler closes or updates the progress dialog, shows a dialog or changes the presence button
 * icon, and rebuilds the list for the day held in calendar. listaPresOK and texto are written by
 * the worker threads and read by the Handler.
 */
package br.com.vallenex.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallenex.android.R;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.escalamaxline.EscalaEntry;
import br.com.vallenex.android.escalamaxline.EscalaListAdapter;
import br.com.vallenex.android.escalamaxline.EscalaMotivo;
import br.com.vallenex.android.escalamaxline.EscalaTecnicoWebService;
import br.com.vallenex.android.escalamaxline.EscalasMaxline;
import br.com.vallenex.android.producao.ProducaoWebservice;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EscalaMaxlineTecnicoActivity extends MaxlineActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final int ATUALIZAR = 1000;

	/**
	 * Offset in days of the displayed date from today. It is static, so it outlives the activity
	 * and is reset to 0 in onCreate. voltar and avancar keep it between -3 and 10.
	 */
	private static int cont = 0;

	private final int BTNVOLTAR = R.id.btnVoltarEscala;
	private final int BTNAVANCAR = R.id.btnAvancarEscala;

	private EscalaListAdapter escalaListAdapter;

	private ListView lstEscalaTecnicos;
	private TextView txtDataAtualEscala;

	private Button btnListaDO, btnIndisponibilidade, btnListaPresenca;

	private String dataAtual;

	/**
	 * calendar holds the date on screen and is moved by voltar and avancar. calendar2 is never
	 * changed after construction, so it keeps the moment the activity was created and is only used
	 * for the SR check in salvarPresenca.
	 */
	private Date date = new Date();
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	/**
	 * The dd/MM/yyyy string it produces is the key passed to getEscalasData and temSR, and the
	 * value handed to the mass unavailability screen.
	 */
	SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

	private EscalaTecnicoWebService etws = EscalaTecnicoWebService.getInstance();

	/**
	 * Result of the last verificarPresenca call. It decides whether the presence button opens the
	 * list screen or asks to send, and which icon that button shows.
	 */
	private boolean listaPresOK = false;
	/**
	 * Progress text built on a worker thread and shown by the handler when it receives code 9.
	 */
	private String texto = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		changeToMaxlineEscalaTitle(R.layout.escala_tecnico,
				R.string.custom_title_tela_escala_tecnico, this.getUsuario()
						.getNome());
		setContentView(R.layout.escala_tecnico);

		// Needed because cont is static and would otherwise keep the offset from an earlier
		// instance.
		cont = 0;

		calendar.setTime(date);
		dataAtual = df.format(calendar.getTime());

		txtDataAtualEscala = (TextView) findViewById(R.id.txtDataAtualEscala);
		txtDataAtualEscala.setText(dataAtual);

		ImageButton btnVoltar = (ImageButton) findViewById(R.id.btnVoltarEscala);
		btnVoltar.setOnClickListener(this);

		ImageButton btnAvancar = (ImageButton) findViewById(R.id.btnAvancarEscala);
		btnAvancar.setOnClickListener(this);

		lstEscalaTecnicos = (ListView) findViewById(R.id.lstEscalaTecnicos);

		mostrarPresenca = true;

		btnIndisponibilidade = (Button) findViewById(R.id.btnIndisponibilidadeEmMassa);

		btnListaDO = (Button) findViewById(R.id.btnListaDO);
		btnListaDO.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
				R.drawable.menu_item_fato5);

		btnListaPresenca = (Button) findViewById(R.id.btnListaPresenca);

		btnListaDO.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(EscalaMaxlineTecnicoActivity.this,
						EscalaMaxlineListaDOActivity.class));
			}
		});

		btnIndisponibilidade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(
						EscalaMaxlineTecnicoActivity.this,
						EscalaMaxlineIndisponibilidadeMassaActivity.class);

				Bundle bundle = new Bundle();
				// Passes the date currently on screen, not today's date.
				bundle.putSerializable("data",
						df.format(calendar.getTime()));

				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		btnListaPresenca.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When presence is already registered, the static flag on EscalaMaxlineActivity is
				// set before that screen opens; otherwise the user must confirm sending.
				if (listaPresOK) {
					EscalaMaxlineActivity.second = true;
					startActivity(new Intent(
							EscalaMaxlineTecnicoActivity.this,
							EscalaMaxlineActivity.class));
				} else {
					confirmaEnvio();
				}
			}
		});

		lstEscalaTecnicos.setOnItemClickListener(this);

		// The dialog stays up until the handler receives code 10 or 20 from the thread below.
		Util.progressDialog(this);

		Thread t = new Thread() {
			public void run() {
				int tentar = 0;
				// Success sets tentar to 5 to leave the loop, and each exception adds 1. Three
				// failures in a row stop with tentar at 3, which later selects code 10. For
				// example, fail, fail, succeed ends with tentar 5 and code 20.
				do {
					try {
						// Antes de pegar os dados novamente, limpar a lista.

						EscalasMaxline.GetInstance().limparLista();

						// Each attempt picks its address from getMaxlinePropertyRandom again, so a
						// retry may use a different value.
						etws.putParameters(getMaxlinePropertyRandom(
								"Maxline_URL", "Maxline_URLEscala"));
						listaPresOK = etws.verificarPresenca();

						// The app's version name goes to obterEscalas. It stays empty if the
						// package lookup fails.
						String versao = "";
						try{
							PackageInfo pInfo = getPackageManager()
									.getPackageInfo(getPackageName(), 0);
							versao = pInfo.versionName;
						}catch (PackageManager.NameNotFoundException e) {
						}

						List<EscalaEntry> escalas = etws
								.obterEscalas(versao);

						// Seta a lista para a Escala
						EscalasMaxline.GetInstance().inserirLista(escalas);

						// Motives are cleared only after they are fetched, so a failure in
						// obterMotivos leaves the old motives in place.
						List<EscalaMotivo> motivos = etws.obterMotivos(true);

						EscalasMaxline.GetInstance().limparListaMotivos();
						EscalasMaxline.GetInstance().inserirListaMotivos(motivos);

						tentar = 5;
					} catch (Exception e) {
						tentar++;
					}
				} while (tentar < 3);

				if (tentar == 3) {
					Message message = new Message();
					message.what = 10;
					handler.sendMessage(message);
				} else {
					Bundle bundle = new Bundle();
					Message message = new Message();
					message.what = 20;
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		};

		t.start();
	}

	public void salvarPresenca() {
		// When temSR is true for the creation date, nothing is sent and code 11 tells the user to
		// resolve the SR technicians first.
		if (EscalasMaxline.GetInstance().temSR(df.format(calendar2.getTime()))) {
			Message message = new Message();
			message.what = 11;
			handler.sendMessage(message);
		} else {

			texto = "Enviando Presença.\nAguarde... Tentativa 1 de 3";
			Util.progressDialog(this, texto);

			Thread t = new Thread() {
				public void run() {
					etws.putParameters(getMaxlinePropertyRandom("Maxline_URL",
							"Maxline_URLEscala"));
					int tentar = 0;
					while (tentar < 3) {
						try {

							Gson gson = new Gson();
							String ret;
							// Sends an empty JSON array. A reply containing "Erro_rede:::" or any
							// "0" character is treated as a failed attempt and retried, up to
							// three times.
							ret = EscalaTecnicoWebService.getInstance()
									.SalvarPresenca("[]", true);

							if (ret.contains("Erro_rede:::"))
								throw new Exception();

							if (ret.contains("0"))
								throw new Exception();

							tentar = 5;
						} catch (Exception e) {
							tentar++;
							// Before the next attempt, code 9 only updates the dialog text with
							// the next attempt number.
							texto = "Enviando Presença.\nAguarde... Tentativa "
									+ (tentar + 1) + " de 3";
							Message message = new Message();
							message.what = 9;
							handler.sendMessage(message);
						}
					}// Fim While tentar < 3

					// The verification phase runs whether or not the send succeeded, so the final
					// result depends only on what verificarPresenca reports.
					tentar = 0;
					texto = "Verificando... Tentativa 1 de 3";

					Message mm1 = new Message();
					mm1.what = 9;
					handler.sendMessage(mm1);

					while (tentar < 3) {
						try {
							listaPresOK = etws.verificarPresenca();
							tentar = 5;
						} catch (Exception e) {
							tentar++;
							texto = "Verificando... Tentativa " + (tentar + 1)
									+ " de 3";
							Message message = new Message();
							message.what = 9;
							handler.sendMessage(message);
						}
					}

					// Verified and confirmed gives 5 and marks presence locally. Verified but not
					// confirmed gives 7. Three failed verifications leave tentar at 3 and give 8.
					int what = 0;

					if (tentar == 5 && listaPresOK) {
						EscalasMaxline.GetInstance().marcarPresenca();
						what = 5;
					} else if (tentar == 5 && !listaPresOK) {
						what = 7;
					} else {
						what = 8;
					}

					Bundle bundle = new Bundle();
					Message message = new Message();
					message.what = what;
					message.setData(bundle);
					handler.sendMessage(message);

				}
			};
			t.start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message message) {

			// Code 9 is a progress update, so the dialog stays open. Every other code ends the
			// operation and closes it.
			if (message.what != 9) {
				Util.fechaProgressDialog();
			}

			if (message.what == 5) {

				if (!listaPresOK) {
					btnListaPresenca
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									0,
									0,
									R.drawable.menu_item_enviar_presenca5);
				} else {
					showMessage("Lista de Presença",
							"Lista de Presença enviada com sucesso.", 0,
							false, "", 0);

					btnListaPresenca
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									0,
									R.drawable.menu_item_lista_presenca5);
				}
			}

			if (message.what == 6)
				showMessage("Lista de Presença",
						"Falha ao salvar a lista de presença.", 1, false, "",
						0);
			else if (message.what == 7)
				showMessage(
						"Lista de Presença",
						"Pode ter ocorrido uma falha ao salvar a presença, clique no menu atualizar e verifique.",
						2, false, "", 0);
			else if (message.what == 8)
				showMessage("Lista de Presença",
						"Ocorreu uma falha ao salvar a presença, tente novamente.",
						1, false, "", 0);
			else if (message.what == 9) {
				Util.atulizarProgress(texto);
			} else if (message.what == 10) {
				showMessage(
						"Falha",
						"Aconteceu uma falha ao buscar os dados de tecnicos. Verifique a conexão com a internet e tente novamente.",
						1, true, "", 5000);

			} else if (message.what == 11) {
				showMessage("Lista de Presença",
						"Presença não enviada. Indicar disponibilidade ou indisponibilidade para Técnico com status SR.", 1, false, "", 0);
			} else {
				if (!listaPresOK) {
					btnListaPresenca
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									0,
									0,
									R.drawable.menu_item_enviar_presenca5);
				} else
					btnListaPresenca
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									0,
									R.drawable.menu_item_lista_presenca5);
			}

			// Runs for every code, including progress updates, and redraws the list for the date
			// on screen.
			createListView(df.format(calendar.getTime()));
		}

	};

	/**
	 * OK dismisses the dialog and starts salvarPresenca, ignoring any exception it throws.
	 * Cancelar only dismisses the dialog.
	 */
	public void confirmaEnvio() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Registrar Presença");
		alertDialog.setMessage("Confirma o envio da lista de presença?");
		alertDialog.setIcon(R.drawable.alerta_amarelo);
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				alertDialog.dismiss();
				try {
					salvarPresenca();
				} catch (Exception e1) {
				}
				return;
			}
		});

		alertDialog.setButton2("Cancelar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						return;
					}
				});
				alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The ATUALIZAR id is how onMenuItemSelected recognises this item.
		menu.add(Menu.NONE, ATUALIZAR, 1, "Atualizar").setIcon(
				R.drawable.menu_item_atualizar);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		boolean tratado = false;
		switch (item.getItemId()) {
		case ATUALIZAR:
			
			// The last-update timestamp held by ProducaoWebservice is cleared before the reload
			// starts.
			ProducaoWebservice.getInstance().dataUltimaAtualizacao = null;
			
			Util.progressDialog(this);

			// Runs the same three-attempt load as onCreate and reports through codes 10 and 20 in
			// the same way.
			Thread t = new Thread() {
				public void run() {
					int tentar = 0;
					do {
						try {
							// Antes de pegar os dados novamente, limpar a lista.
							EscalasMaxline.GetInstance().limparLista();

							etws.putParameters(getMaxlinePropertyRandom(
									"Maxline_URL", "Maxline_URLEscala"));
							listaPresOK = etws.verificarPresenca();

							String versao = "";
							try{
								PackageInfo pInfo = getPackageManager()
										.getPackageInfo(getPackageName(), 0);
								versao = pInfo.versionName;
							}catch (PackageManager.NameNotFoundException e) {
							}

							List<EscalaEntry> escalas = etws
									.obterEscalas(versao);

							// Seta a lista para a Escala
							EscalasMaxline.GetInstance().inserirLista(escalas);

							List<EscalaMotivo> motivos = etws.obterMotivos(true);

							EscalasMaxline.GetInstance().limparListaMotivos();
							EscalasMaxline.GetInstance().inserirListaMotivos(motivos);

							tentar = 5;
						} catch (Exception e) {
							tentar++;
						}
					} while (tentar < 3);

					if (tentar == 3) {
						Message message = new Message();
						message.what = 10;
						handler.sendMessage(message);
					} else {
						Bundle bundle = new Bundle();
						Message message = new Message();
						message.setData(bundle);
						message.what = 20;
						handler.sendMessage(message);
					}
				}
			};
			t.start();
			tratado = true;
			break;
		}
		return tratado;
	}

	private void createListView(String data) {
		// The adapter gets its own ArrayList copy of the entries for the given date string.
		escalaListAdapter = new EscalaListAdapter(this,
				new ArrayList<EscalaEntry>(EscalasMaxline.GetInstance()
						.getEscalasData(data)));
		lstEscalaTecnicos.setAdapter(escalaListAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		EscalaEntry item = escalaListAdapter.getItem(position);

		// The check is case-insensitive because the text is upper-cased first. A null soc lets the
		// edit screen open.
		if (item.getSoc() != null
				&& (item.getSoc().toUpperCase().contains("NOVA") || item
						.getSoc().toUpperCase()
						.contains("DIRECIONADO AO SOC"))) {
			// Existe uma solicitação SOC em aberto:
			// a disponibilidade não pode ser alterada

			showMessage(
					"Impossível alterar",
					"Não é possível alterar a disponibilidade, pois existe uma solicitação em aberto.",
					2, false, "", 0);
		} else {

			Bundle bundle = new Bundle();
			bundle.putSerializable("escala", item);

			// The chosen entry is sent whole as a serializable extra under the key "escala".
			Intent intent = new Intent(this, EscalaMaxlineDsActivity.class);
			intent.putExtras(bundle);

			startActivity(intent);
		}
	}

	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case BTNAVANCAR:
			avancar();
			break;
		case BTNVOLTAR:
			voltar();
			break;
		}

	}

	private void voltar() {
		// Allowed while cont is at least -2. Starting from 0, three taps reach -3, and a fourth is
		// ignored, so the earliest date is three days back.
		if (cont >= -2) {
			cont--;
			// Calendar's default lenient mode rolls over month and year, so going back from day 1
			// gives the last day of the previous month.
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
			createListView(df.format(calendar.getTime()));
			txtDataAtualEscala.setText(df.format(calendar.getTime()));
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws from the data already held in EscalasMaxline for the same date, without calling
		// the web service.
		createListView(df.format(calendar.getTime()));
		txtDataAtualEscala.setText(df.format(calendar.getTime()));
	}

	private void avancar() {
		// Allowed while cont is at most 9, so the latest reachable date is ten days ahead of the
		// start.
		if (cont <= 9) {
			cont++;
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
			createListView(df.format(calendar.getTime()));
			txtDataAtualEscala.setText(df.format(calendar.getTime()));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the motives are cleared here; the schedule entries stay in the singleton.
		EscalasMaxline.GetInstance().limparListaMotivos();
	}
}// fim class
