package br.com.vallenex.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.vallenex.android.Util;
import br.com.vallenex.android.escala.EscalaEntry;
import br.com.vallenex.android.escala.Escalas;
import br.com.vallenex.android.escala.TecnicosSubstitutosAdapter;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;
import br.com.vallenex.android.webservices.TratarErroConexao;

import java.util.ArrayList;
import java.util.List;

public class EscalaFolgaActivity extends MaxlineActivity implements View.OnClickListener
{
	private EscalaEntry escala;
	private String motivo;
	TecnicosSubstitutosAdapter dataAdapter = null;
	private String subst = null;
	private String substituto = "";
	private String observacao = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The entry is read before super.onCreate, and the title needs it. getData() carries a
		// date and a time separated by a space, and the title shows only the date part.
		escala = (EscalaEntry) getIntent().getExtras().get("escala");
		super.onCreate(savedInstanceState);
		changeToMaxlineTitle2(R.layout.tecnico_escala_detalhe,
				R.string.custom_title_tela_escala_tecnico, escala.getNome(),
				escala.getData().split(" ")[0]);
		setContentView(R.layout.tecnico_escala_folga);

		Button botaoSalvar = (Button) findViewById(R.id.btnSalvar);

		botaoSalvar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The local schedule is marked as day off before the server call runs; a failed
				// call puts it back (fimDoSalvar).
				guardarAntesDoSalvar(escala.getIdEscala(), new ArrayList<EscalaEntry>());
				Escalas.GetInstance().getEntry(escala.getIdEscala())
						.setStatus("FO");
				Escalas.GetInstance().AtualizaDivisoresTecnico(
						escala.getIdEscala(), escala.getData());

				// An empty spinner gives a null selection, and a name lookup can throw. Either
				// case sends substituto "0", meaning no substitute.
				try
				{
					@SuppressWarnings("unchecked")
					Spinner mySpinner = (Spinner) findViewById(R.id.Spinner01);
					subst = mySpinner.getSelectedItem().toString();
					int idSubstituto = Escalas.GetInstance()
							.getIdTecnicoNome(subst);
					Escalas.GetInstance().getEntry(escala.getIdEscala())
							.setIdSubstituto(idSubstituto);
					substituto = String.valueOf(idSubstituto);
				} catch (Exception e)
				{
					substituto = "0";
				}

				Escalas.GetInstance().getEntry(escala.getIdEscala()).setHe("");

				Util.progressDialog(EscalaFolgaActivity.this);
				new Thread()
				{
					@Override
					public void run()
					{
						Message message = new Message();
						try
						{
							HttpMaxlineConnection http = new HttpMaxlineConnection();
							// Parameters are "name;value" strings, and unused fields are sent as a
							// single space. ini and fim are the same date, so only that one day
							// changes.
							String xml = http
									.call(getMaxlineProperty("Escala_URL"),
											"AlteraEscala",
											"idFuncionario;"
													+ escala.getIdTecnico(),
											"status;FO", "ini;"
													+ escala.getData().split(
															" ")[0], "fim;"
													+ escala.getData().split(
															" ")[0],
											"TIni; ", "TFim; ", "motivo; ",
											"obs; ", "substituto; "
													+ substituto, "ids; "
													+ Escalas.GetInstance()
															.getIds(
																	escala
																			.getIdEscala()),
											"he_tipo; ",
											"idTurnoSobreaviso; ");

							// A reported error goes to the handler in obj, and the handler keeps the
							// screen open.
							if (TratarErroConexao.tratarErroConexao(xml,
									getMaxlineProperties(),
									EscalaFolgaActivity.this))
							{

								message.obj = xml;
							}
						} catch (Exception e)
						{
							// Other exceptions are logged and posted as what 1, so the screen
							// stays open too.
							e.printStackTrace();
							message.what = 1;
						}

						// The message moves the work back to the main thread. It carries the error
						// of a failed save, if any.
						Bundle bundle = new Bundle();

						message.setData(bundle);
						handler.sendMessage(message);

					}

				}.start();

			}
		});

		Button botaoCancelar = (Button) findViewById(R.id.btnCancelar);

		botaoCancelar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		displayListView();
		TextView txt = (TextView) findViewById(R.id.txtSituacao);
		txt.setText("Folga");

		Spinner spinner = (Spinner) findViewById(R.id.Spinner01);

		ArrayList<String> lista = Escalas.GetInstance().getTecnicosDisponiveis(
				escala.getData().split(" ")[0]);
		// The technician on leave is dropped from the candidate list. Only the first entry with
		// that exact name is removed.
		lista.remove(escala.getNome());

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, lista);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);

		// A value of 0 means no substitute is stored. Lookup failures are ignored and leave the
		// default selection.
		int idSubstituto = Escalas.GetInstance().getEntry(escala.getIdEscala())
				.getIdSubstituto();
		if (idSubstituto != 0)
		{
			try
			{
				setSubstituto(Escalas.GetInstance().getSubstituto(
						escala.getData().split(" ")[0], idSubstituto).getNome());
			} catch (Exception e)
			{
			}
		}

		// autoscroll para o topo do layout
		final ScrollView scrollview = ((ScrollView) findViewById(R.id.scrl));
		// Posting delays the scroll until after layout, when the scroll range is known.
		scrollview.post(new Runnable()
		{
			@Override
			public void run()
			{
				scrollview.fullScroll(ScrollView.FOCUS_UP);
			}
		});

	}

	private void displayListView()
	{
		List<EscalaEntry> lista = Escalas.GetInstance().getSubstitutos(
				escala.getData(), escala.getIdTecnico());
		dataAdapter = new TecnicosSubstitutosAdapter(this, lista);

		ListView listView = (ListView) findViewById(R.id.lstTecnicos);

		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);

		final RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout1);
		float scale = getResources().getDisplayMetrics().density;

		// Each row gets a fixed height so the list inside the ScrollView shows every row. At
		// density 1.5 a row is 90*1.5/1.5+1 = 91 px, so 3 rows take 273 px. At density 2 a row is
		// 121 px.
		rl.getLayoutParams().height = (int) (lista.size()
				* ((90 * scale / 1.5) + 1));

		// ListView Item Click Listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{

				// ListView Clicked item value
				EscalaEntry itemValue = (EscalaEntry) parent
						.getItemAtPosition(position);

			}
		});

	}

	@Override
	public void onBackPressed()
	{
		// super is not called, so Back does nothing. The screen closes only through Cancel or
		// after saving.
		Log.d("CDA", "onBackPressed Called");
	}

	@Override
	public void onClick(View arg0)
	{

	}

	public void setSubstituto(String subs)
	{
		if (subs != null)
		{
			@SuppressWarnings("unchecked")
			Spinner mySpinner = (Spinner) findViewById(R.id.Spinner01);
			@SuppressWarnings("unchecked")
			ArrayAdapter myAdap = (ArrayAdapter) mySpinner.getAdapter();
			// getPosition returns -1 when the name is not in the adapter.
			int spinnerPosition = myAdap.getPosition(subs);
			mySpinner.setSelection(spinnerPosition);

			subst = mySpinner.getSelectedItem().toString();
		}
	}

	/**
	 * This handler is created while the activity is constructed, so handleMessage runs on the main
	 * thread. It closes the screen only when the save worked; a failed save shows its connection
	 * error (obj) or a failure message (what 1).
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message messageFromServer)
		{
			Util.fechaProgressDialog();

			fimDoSalvar(messageFromServer);
		}
	};

}
