/*
 * Lets the user mark entries of one day's schedule, chosen in a list, as unavailable for a period
 * with a reason picked from a spinner, then sends this to the schedule web service and reloads the
 * local cache. The day passed in the intent seeds the start and end fields. The image buttons open
 * a date picker and then an hour dialog, and the shared item field tells every callback which of
 * the two fields to rewrite. Confirm runs the save and the reload on a worker thread, which
 * reports back only through the handler's message codes and the mensagem and texto fields it fills
 * first.
 */
package br.com.vallenex.android.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.vallenex.android.R;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.escalamaxline.EscalaEntry;
import br.com.vallenex.android.escalamaxline.EscalaTecnicoWebService;
import br.com.vallenex.android.escalamaxline.EscalasMaxline;
import br.com.vallenex.android.escalamaxline.ListaIndisponibilidadeMassaAdapter;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EscalaMaxlineIndisponibilidadeMassaActivity extends MaxlineActivity implements View.OnClickListener {

	/**
	 * Ids passed to showDialog. onCreateDialog builds the matching dialog the first time each id
	 * is shown, and the activity reuses that dialog on later calls.
	 */
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;
	private static AlertDialog.Builder adialog;
	Spinner mySpinner;
	EditText hour;
	private EditText de, ate;
	private int pHour;
	private int pMinute;
	/**
	 * item selects the field the dialogs write to: 1 is the start field de, and any other value is
	 * the end field ate. dia, mes and ano hold the last accepted date, with mes counted from 1.
	 */
	private int dia, item;
	private int mes;
	private int ano;
	ListaIndisponibilidadeMassaAdapter dataAdapter = null;
	Spinner sp;
	Button btnCancelar = null;
	Button btnConfirmar = null;
	SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

	private EscalaTecnicoWebService etws = EscalaTecnicoWebService.getInstance();
	String data = "";
	private String texto = "";
	private String mensagem = "";
	/**
	 * Set by the hour dialog's buttons and read by its dismiss listener; only when it is false is
	 * the chosen hour written back.
	 */
	private boolean cancelar = false;
	/**
	 * Set from the hour spinner. When either flag is true, updateDe and updateAte leave the time
	 * part empty instead of writing pHour and pMinute.
	 */
	boolean agora = false;
	boolean fimTurno = false;

	List<String> options = new ArrayList<String>();

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. The worker thread in onClick sends codes 2, 3, 5 and 1000; code 1 rebuilds the list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {

			if (message.what == 1) {
				Util.fechaProgressDialog();
				displayListView();
			} else if (message.what == 2) {
				Util.fechaProgressDialog();
				showMessage("Falha Indisponibilidade em Massa.", mensagem, true);
			} else if (message.what == 3) {
				Util.fechaProgressDialog();
				showMessage("Indisponibilidade em Massa.", mensagem, false);
			} else if (message.what == 5)
				Util.atulizarProgress(texto);
			else {
				// Any code not matched above counts as success and closes the screen, such as the
				// 1000 sent after a save that returned little or no server text.
				Util.fechaProgressDialog();
				Toast.makeText(getApplicationContext(), "Disponibilidade alterada com sucesso.", Toast.LENGTH_LONG).show();
				finish();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must put a "data" extra. It prefixes both period fields and selects which
		// day's entries are listed.
		data = (String) getIntent().getExtras().get("data");
		changeToMaxlineTitle(R.layout.escala_tecnico_indisponibilidade_massa, R.string.custom_title_tela_escala_tecnico);
		setContentView(R.layout.escala_maxline_tecnico_indisponibilidade_massa);

		de = (EditText) findViewById(R.id.editText1);
		ate = (EditText) findViewById(R.id.EditText01);
		// The default period is the passed day from 08:00 to 18:00, in the "dd/MM/yyyy HH:mm"
		// shape that the update methods split on the space.
		de.setText(new StringBuilder(String.valueOf(data)).append(" 08:00").toString());
		ate.setText(new StringBuilder(String.valueOf(data)).append(" 18:00").toString());

		btnCancelar = (Button) findViewById(R.id.cancel);
		btnCancelar.setOnClickListener(this);

		btnConfirmar = (Button) findViewById(R.id.done);
		btnConfirmar.setOnClickListener(this);

		sp = (Spinner) findViewById(R.id.spIndisponibilidade);

		options = EscalasMaxline.GetInstance().getMotivosList();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, options);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		
		// Called here in onCreate, before onResume first builds the list adapter.
		EscalasMaxline.GetInstance().limparSelecionadosIndisponibilidade();

		ImageButton buttonpick1 = (ImageButton) findViewById(R.id.imageButton1);

		buttonpick1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item = 1;
				showDialog(DATE_DIALOG_ID);
			}
		});

		ImageButton buttonpick2 = (ImageButton) findViewById(R.id.ImageButton01);
		buttonpick2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item = 2;
				showDialog(DATE_DIALOG_ID);
			}
		});

		// Today's date seeds the date picker. mes is kept 1-based, so onCreateDialog subtracts one
		// again.
		Calendar calendario = Calendar.getInstance();
		ano = calendario.get(Calendar.YEAR);
		mes = calendario.get(Calendar.MONTH) + 1;
		dia = calendario.get(Calendar.DAY_OF_MONTH);

	}

	private void displayListView() {
		// Copies the cached entries for the day into a new list, so each call hands the adapter a
		// fresh list.
		ArrayList<EscalaEntry> escalasDoDia = new ArrayList<EscalaEntry>(EscalasMaxline.GetInstance().getEscalasData(data));
		dataAdapter = new ListaIndisponibilidadeMassaAdapter(this, R.layout.lista_indisponibilidade_custom_row, escalasDoDia);
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(dataAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnCancelar.getId()) {
			finish();
		} else if (v.getId() == btnConfirmar.getId()) {
			// Cleared before the worker starts, because the handler reads whatever the worker last
			// stored here.
			mensagem = "";
			Util.progressDialog(this, "Salvando Alterações. Aguarde...");
			new Thread() {
				@Override
				public void run() {
					etws.putParameters(getMaxlineProperty("Escala_URL"));
					Gson gson = new Gson();
					// Logs the same JSON that is sent as the batch of selected entries.
					Log.i("json", gson.toJson(EscalasMaxline.GetInstance().getEscalasSelecionadasIndisponibilidade()));
					String status = sp.getSelectedItem().toString();

					// The chosen reason text is turned into its id, so an id of 4 is sent as
					// "Mot:4".
					status = "Mot:" + EscalasMaxline.GetInstance().getIdMotivo(status);
					etws.putParameters(getMaxlinePropertyRandom("Maxline_URL", "Maxline_URLEscala"));

					String versao = "";
					// versao is the installed versionName and is sent with both requests. It stays
					// empty if the lookup fails.
					try {
						PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						versao = pInfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
					}
					int tentar = 0;

					// A reply counts only if it carries "Erro:::" or "Sucesso:::"; any other
					// reply, or an exception, is a failed try. Example: two failures and then a
					// success take tentar through 0, 1, 2 and then 5, which ends the loop.
					do {
						try {
							mensagem = EscalaTecnicoWebService.getInstance().IndisponibilidadeMassaPeriodo(
									gson.toJson(EscalasMaxline.GetInstance().getEscalasSelecionadasIndisponibilidade()), false, status, de.getText().toString(),
									ate.getText().toString(), versao);

							if (mensagem.contains("Erro:::") || mensagem.contains("Sucesso:::"))
								tentar = 5;
							else
								throw new Exception();

						} catch (Exception e) {
							tentar++;
							mensagem = "Erro::: Aconteceu um erro inesperado ao alterar a disponibilidade.";

						}
					} while (tentar < 3);

					// tentar is exactly 3 only when every try failed, because a counted reply sets
					// it to 5. The connectivity text then replaces the generic error.
					if(tentar == 3) mensagem = "Erro::: Aconteceu um erro ao alterar a disponibilidade. Verifique a conexão com a internet e tente novamente.";
					
					if (mensagem.length() > 0 && mensagem.contains("Erro:::")) {
						// The prefix is stripped before code 2 is sent, so the failure dialog
						// shows only the server's text.
						mensagem = mensagem.replaceFirst("Erro::: ", "");
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					} else {
						mensagem = mensagem.replaceFirst("Sucesso::: ", "");
						// The local cache is updated with the motive's status and the period that
						// were sent, before the schedules are fetched again.
						EscalasMaxline.GetInstance().atualizarIndisponibilidadePeriodo(EscalasMaxline.GetInstance().getMotivo(sp.getSelectedItem().toString()).getTipo(), de.getText().toString(), ate.getText().toString());

						// The reload has its own three tries, and the progress text is pushed
						// through code 5 before each retry. A failed reload does not change which
						// message follows, because that depends only on the save response.
						tentar = 0;
						texto = "Obtendo Escalas.Tentativa 1 de 3";
						Message mm1 = new Message();
						mm1.what = 5;
						handler.sendMessage(mm1);
						do {
							try {
								etws.putParameters(getMaxlinePropertyRandom("Maxline_URL", "Maxline_URLEscala"));
								List<EscalaEntry> escalas = etws.obterEscalas(versao);

								// The cache is cleared only after obterEscalas returns, so a fetch
								// that throws leaves the previous entries in place.
								EscalasMaxline.GetInstance().limparLista();
								EscalasMaxline.GetInstance().inserirLista(escalas);
								tentar = 5;
							} catch (Exception e) {
								tentar++;
								texto = "Obtendo Escalas.Tentativa " + (tentar + 1) + " de 3";
								Message message = new Message();
								message.what = 5;
								handler.sendMessage(message);
							}
						} while (tentar < 3);

						// Once the "Sucesso::: " prefix is removed, text longer than 3 characters
						// is shown in a dialog through code 3. Shorter text, such as an empty
						// reply body, falls to the handler's default branch, which shows a toast
						// and finishes.
						if (mensagem.length() > 3) {
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 1000;
							handler.sendMessage(message);
						}
					}

				};

			}.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the list is first built here. It is rebuilt
		// from the cache each time the screen comes back.
		displayListView();
	}

	private boolean dentroDoLimiteDeDias(int dia, int mes, int ano) {
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd/MM/yyyy");
		Calendar dataEscolhida = Calendar.getInstance();
		Calendar hoje = Calendar.getInstance();

		try {
			dataEscolhida.setTime(sdf.parse(pad(dia) + "/" + pad(mes) + "/" + pad(ano)));
			// Formatting and re-parsing today drops the time of day, which leaves midnight, as the
			// chosen date already has.
			hoje.setTime(sdf.parse(sdf.format(hoje.getTime())));
		} catch (ParseException e) {
		}

		// The whole days between the two midnights are compared, year included, and rounded so
		// that a 23- or 25-hour day still counts as one. If the date does not parse, both keep the
		// current time and the difference is 0, which is accepted. Example: 25/12 to 03/01 passes.
		int dias = (int) Math.round((hoje.getTimeInMillis() - dataEscolhida.getTimeInMillis()) / 86400000.0);

		// Both limits are inclusive: a date 10 days before or after today passes, and a date 11
		// days away is refused.
		return !(dias > 10 || dias < -10);
	}

	private void updateDe(boolean time) {
		if (!time) {
			String hora = "";
			try {
				// Keeps the existing time part. If the text has no space, the index fails, hora
				// stays empty and the result ends with a bare space. Example: "…/… 08:00" with day
				// 7 picked becomes "07/MM/yyyy 08:00".
				hora = de.getText().toString().split(" ")[1];
			} catch (Exception e) {
			}
			de.setText(new StringBuilder().append(pad(dia)).append("/").append(pad(mes)).append("/").append(pad(ano)).append(" ").append(hora));
		} else {
			String data = "01/01/2014";

			try {
				// Keeps the date part and replaces only what follows the space.
				data = de.getText().toString().split(" ")[0];
			} catch (Exception e) {
			}

			// Example: pHour 9 and pMinute 5 give "dd/MM/yyyy 09:05". If agora or fimTurno is set,
			// only the date and a trailing space remain.
			if (!agora && !fimTurno)
				de.setText(new StringBuilder(data).append(" ").append(pad(pHour)).append(":").append(pad(pMinute)).toString());
			else
				de.setText(new StringBuilder(data).append(" ").toString());
		}
	}

	/**
	 * Mirror of updateDe for the end field ate, with the same fallbacks and the same handling of
	 * agora and fimTurno.
	 */
	private void updateAte(boolean time) {
		if (!time) {
			String hora = "";

			try {
				hora = ate.getText().toString().split(" ")[1];
			} catch (Exception e) {
			}

			ate.setText(new StringBuilder().append(pad(dia)).append("/").append(pad(mes)).append("/").append(pad(ano)).append(" ").append(hora));
		} else {

			String data = "01/01/2014";

			try {
				data = ate.getText().toString().split(" ")[0];
			} catch (Exception e) {
			}

			if (!agora && !fimTurno)
				ate.setText(new StringBuilder(data).append(" ").append(pad(pHour)).append(":").append(pad(pMinute)).toString());
			else
				ate.setText(new StringBuilder(data).append(" ").toString());
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// The picker's month is 0-based, hence the +1 for both the check and the stored mes. A
			// day out of range shows a toast and leaves the fields and the stored date as they
			// were, and no hour dialog follows.
			if (!dentroDoLimiteDeDias(selectedDay, selectedMonth + 1, selectedYear)) {
				Toast.makeText(getApplicationContext(), "Não é possível alterar a escala para períodos superiores à 10 dias.", Toast.LENGTH_LONG).show();
			} else {
				dia = selectedDay;
				mes = selectedMonth + 1;
				ano = selectedYear;

				if (item == 1)
					updateDe(false);
				else
					updateAte(false);

				sp.getSelectedItem().toString().substring(0, 2);

				// The hour is chosen right after the date, for the same field that item points at.
				showDialog(TIME_DIALOG_ID);
			}
		}
	};

	/**
	 * Copies the hour and minute as given and rewrites the field that item points at.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			pHour = hourOfDay;
			pMinute = minute;
			if (item == 1)
				updateDe(true);
			else
				updateAte(true);
		}
	};

	/**
	 * Parses the field format strictly and returns null instead of throwing when the text does not
	 * match. Examples are a field that ends in a bare space after "Agora" or "Fim de Turno", or an
	 * hour of 25.
	 */
	public Date stringToDate(String data1) {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm");
		f.setLenient(false);
		Date d1 = null;
		try {
			d1 = f.parse(data1);

		} catch (ParseException ex) {
		}
		return d1;
	}

	/**
	 * Pads to two digits: 7 gives "07", while 12 and a four-digit year stay as they are.
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case TIME_DIALOG_ID:
			adialog = new AlertDialog.Builder(this);
			adialog.setPositiveButton("Definir", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					cancelar = false;
				}
			});
			adialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					cancelar = true;
				}
			});
			adialog.setTitle("Hora");
			adialog.setIcon(R.drawable.statusitem);

			LayoutInflater in = LayoutInflater.from(this);
			View v = in.inflate(R.layout.number_picker_dialog, null);
			try {

				// Reads the "HH" of the field's time into pHour. Whether this works or throws, the
				// spinner starts on "Agora", so only pHour differs.
				if (item == 1) {
					String hora = de.getText().toString().split(" ")[1].split(":")[0];
					pHour = Integer.parseInt(hora);
					setHora("Agora", v);
				} else {
					String hora = ate.getText().toString().split(" ")[1].split(":")[0];
					pHour = Integer.parseInt(hora);
					setHora("Agora", v);
				}

			} catch (Exception ex) {
				setHora("Agora", v);
			}

			mySpinner = (Spinner) v.findViewById(R.id.spHoras);
			mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// "Agora" sets agora and leaves fimTurno as it was, and "Fim de Turno" clears
					// agora. Any other entry is read as an hour before the colon and clears both
					// flags; for example, "14:00" gives pHour 14.
					if (parent.getItemAtPosition(position).toString().equals("Agora")) {
						agora = true;
					} else {
						agora = false;
						if (parent.getItemAtPosition(position).toString().equals("Fim de Turno")) {
							fimTurno = true;
						} else {
							fimTurno = false;
							pHour = Integer.parseInt(parent.getItemAtPosition(position).toString().split(":")[0]);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			adialog.setView(v);
			dialog = adialog.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					// Minutes are always reset to 0 here, so an hour of 14 writes "dd/MM/yyyy
					// 14:00" unless agora or fimTurno empties the time part.
					if (!cancelar) {
						pMinute = 0;
						if (item == 1)
							updateDe(true);
						else
							updateAte(true);
					}
				}
			});
			break;

		case DATE_DIALOG_ID:
			// The picker takes a 0-based month, so mes is converted back.
			DatePickerDialog dp = new DatePickerDialog(this, mDateSetListener, ano, mes - 1, dia);
			dp.setOnDismissListener(mOnDismissListener);
			dialog = dp;
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Builds and shows a stand-alone hour dialog with minus and plus buttons instead of the
	 * spinner. The field that item points at must already hold a time after a space, because the
	 * hour is parsed here without a catch. Any dismissal, through either button, writes the hour
	 * back with minutes set to 0.
	 */
	public void CreateTimeDialog() {

		adialog = new AlertDialog.Builder(this);
		adialog.setPositiveButton("Definir", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		adialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		adialog.setTitle("Hora");
		adialog.setIcon(R.drawable.statusitem);

		LayoutInflater in = LayoutInflater.from(this);
		View v = in.inflate(R.layout.number_picker_dialog, null);
		hour = (EditText) v.findViewById(R.id.edit_text);

		if (item == 1) {

			String hora = de.getText().toString().split(" ")[1].split(":")[0];
			pHour = Integer.parseInt(hora);
			hour.setText(hora);
		} else {

			String hora = ate.getText().toString().split(" ")[1].split(":")[0];
			pHour = Integer.parseInt(hora);
			hour.setText(hora);
		}

		Button btm = (Button) v.findViewById(R.id.btn_minus);
		btm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String str = hour.getText().toString();
				int i = Integer.parseInt(str);

				// Hours wrap within 8 to 18: minus from 8 gives 18, and plus from 18 gives 8. The
				// same value is stored in pHour for the dismiss listener.
				i--;

				if (i < 8)
					i = 18;

				hour.setText("" + pad(i));
				pHour = i;
			}
		});

		Button btp = (Button) v.findViewById(R.id.btn_plus);
		btp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String str = hour.getText().toString();
				int i = Integer.parseInt(str);

				i++;

				if (i > 18)
					i = 8;

				hour.setText("" + pad(i));
				pHour = i;
			}
		});

		adialog.setView(v);
		Dialog ddp = adialog.create();

		ddp.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				pMinute = 0;
				if (item == 1)
					updateDe(true);
				else
					updateAte(true);
			}
		});

		ddp.show();
	}

	private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {

		}
	};

	/**
	 * Selects the spinner entry whose text equals hora. The spinner inside v must have an
	 * ArrayAdapter, as the cast requires.
	 */
	public void setHora(String hora, View v) {
		Spinner mSpinner = (Spinner) v.findViewById(R.id.spHoras);
		ArrayAdapter myAdap = (ArrayAdapter) mSpinner.getAdapter();
		int spinnerPosition = myAdap.getPosition(hora);

		mSpinner.setSelection(spinnerPosition);
	}
}
