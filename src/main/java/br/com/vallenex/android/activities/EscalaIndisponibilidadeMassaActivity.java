/*
 * Lets the user give one status to a chosen group of schedule entries for a single day. onCreate
 * reads the date from the intent and clears any earlier selection held by the shared Escalas
 * singleton, and onResume fills the list with that day's entries. Confirm starts a worker thread
 * that turns the spinner label into a status code, sends the selected entries as JSON, updates the
 * local entries only if the server accepted them, and posts the result to the main-thread handler.
 * The handler then closes the screen or reloads the list and shows the error.
 */
package br.com.vallenex.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import br.com.vallenex.android.Util;
import br.com.vallenex.android.escala.EscalaEntry;
import br.com.vallenex.android.escala.Escalas;
import br.com.vallenex.android.escala.ListaIndisponibilidadeMassaAdapter;
import br.com.vallenex.android.escalamaxline.EscalaTecnicoWebService;
import br.com.vallenex.android.webservices.TratarErroConexao;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EscalaIndisponibilidadeMassaActivity extends MaxlineActivity
		implements View.OnClickListener
{
	Spinner sp;
	ListaIndisponibilidadeMassaAdapter dataAdapter = null;
	Button btnCancelar = null;
	Button btnConfirmar = null;
	SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	private EscalaTecnicoWebService etws = EscalaTecnicoWebService.getInstance();
	String data = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The date string comes from the intent extras and picks the entries shown by
		// displayListView.
		data = (String) getIntent().getExtras().get("data");
		changeToMaxlineTitle(R.layout.escala_tecnico_indisponibilidade_massa,
				R.string.custom_title_tela_escala_tecnico);
		setContentView(R.layout.escala_tecnico_indisponibilidade_massa);

		btnCancelar = (Button) findViewById(R.id.cancel);
		btnCancelar.setOnClickListener(this);

		btnConfirmar = (Button) findViewById(R.id.done);
		btnConfirmar.setOnClickListener(this);

		sp = (Spinner) findViewById(R.id.spIndisponibilidade);

		// Clearing here keeps entries picked on an earlier visit out of this request.
		Escalas.GetInstance().limparSelecionadosIndisponibilidade();
	}

	private void displayListView()
	{

		// The day's entries are copied into a new ArrayList, so the adapter holds its own list.
		final ArrayList<EscalaEntry> escalasDoDia = new ArrayList<EscalaEntry>(Escalas
				.GetInstance().getEscalasData(data));

		dataAdapter = new ListaIndisponibilidadeMassaAdapter(this,
				R.layout.lista_indisponibilidade_custom_row, escalasDoDia);
		ListView listView = (ListView) findViewById(R.id.listView1);
		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);

		// ListView Item Click Listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{

			}
		});
	}

	@Override
	public void onClick(View v)
	{

		if (v.getId() == btnCancelar.getId())
		{
			finish();
		} else if (v.getId() == btnConfirmar.getId())
		{
			Util.progressDialog(this);
			new Thread()
			{
				@Override
				public void run()
				{
					// The service is given its URL before the request below is made.
					etws.putParameters(getMaxlineProperty("Escala_URL"));
					
					Gson gson = new Gson();
					
					Log.i("json",gson.toJson(Escalas.GetInstance().getEscalasSelecionadasIndisponibilidade()));
					
					// Labels must match the spinner strings exactly: "Folga" becomes "FO", while a
					// label matching none of the six checks is sent unchanged.
					String status = sp.getSelectedItem().toString();
					
					if(status.equals("Indisponível"))
						status="IN";
					
					if(status.equals("Disponível"))
						status="DS";
					
					if(status.equals("Folga"))
						status="FO";
					
					if(status.equals("Férias"))
						status="FR";
					
					if(status.equals("Licença Médica"))
						status="LM";
					
					if(status.equals("Treinamento"))
						status="TR";
					
					// This call blocks, so it runs on the worker thread. A connection error or a
					// rejected request comes back as one of the error codes.
					String xml = EscalaTecnicoWebService.getInstance()
							.IndisponibilidadeMassa(
									gson.toJson(Escalas.GetInstance()
											.getEscalasSelecionadasIndisponibilidade()),
											false,
											status);
					// A true result marks a failed call, and it drives both the local update and
					// the message code below.
					boolean erro = TratarErroConexao.tratarErroConexao(xml, getMaxlineProperties(), EscalaIndisponibilidadeMassaActivity.this);

					// Local entries take the new status only when the server accepted it.
					if (!erro)
						Escalas.GetInstance()
						.atualizarIndisponibilidade(status);
					
					Bundle bundle = new Bundle();
					Message message = new Message();
					// what = 2 selects the branch that closes the screen. On an error, 1 only
					// refreshes the list and shows the error in obj.
					message.what = erro ? 1 : 2;
					message.obj = erro ? xml : null;
					message.setData(bundle);
					handler.sendMessage(message);

				}

			}.start();

		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The list is rebuilt on every resume, including the first one after onCreate, so it
		// reflects the current Escalas data.
		displayListView();

	}

	/**
	 * The handler is built with the activity, so handleMessage runs on the main thread and may
	 * touch views.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			// Only what 1 is an error, and the screen stays open for it; any other value closes
			// the screen.
			if (message.what == 1)
			{
				Util.fechaProgressDialog();
				displayListView();
				TratarErroConexao.realizarTratamento((String) message.obj, getMaxlineProperties(), EscalaIndisponibilidadeMassaActivity.this);

			} else
			{
				Util.fechaProgressDialog();
				finish();
			}

		}
	};
}
