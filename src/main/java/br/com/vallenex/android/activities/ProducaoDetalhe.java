/*
 * Shows one production record, received as the serialized extra "ba", by copying its fields into
 * text views and colour-coded icons. When the record's id is not "0", the options menu starts
 * ProgressProducaoDetalhe. That task runs one of three web queries in the background: technician
 * status, alarms or the technician list. The query stores its list in the shared MaxlineMessage
 * and sets the erro and descErroAtual fields. onPostExecute then shows a custom alert on the UI
 * thread or passes the error to TratarErroConexao.
 */
package br.com.vallenex.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallenex.android.Util;
import br.com.vallenex.android.generatedclasses.GetSoTechs;
import br.com.vallenex.android.messages.MaxlineMessage;
import br.com.vallenex.android.producao.ProducaoBaDispositivos;
import br.com.vallenex.android.producao.ProducaoWebservice;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;
import br.com.vallenex.android.webservices.TratarErroConexao;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProducaoDetalhe extends MaxlineActivity implements View.OnClickListener {

	private static final String TAG = "ProducaoDetalhe";

	private TextView txtStatus;

	private TextView txtDesde;

	private TextView txtTempo;

	private TextView txtTecnico;

	private TextView txtHoraPromessa;

	private TextView txtDescPromessa;

	private TextView txtHoraEncerrado;

	private TextView txtTipoBa;

	private TextView txtTerminal;

	private TextView txtDescricao;

	private TextView txtPromessa;

	private TextView numBa;

	private ImageView imgEncerrado;

	private ImageView imgTipoBa;

	private ProducaoWebservice pws = ProducaoWebservice.getInstance();

	/**
	 * Menu item ids; onMenuItemSelected maps STATUS, ALARMES and TECNICOS to task codes 1, 2 and
	 * 3.
	 */
	private static final int STATUS = 0;

	private static final int ALARMES = 1;

	private static final int TECNICOS = 2;

	/**
	 * Written by the consultar methods on the background thread and read in onPostExecute, which
	 * AsyncTask runs after doInBackground finishes.
	 */
	private boolean erro = false;

	/**
	 * Set only when tratarErroConexao returns true for the error text; otherwise it keeps the text
	 * from an earlier failure.
	 */
	private String descErroAtual;

	private ProducaoBaDispositivos ba;

	private MaxlineMessage message;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		changeToMaxlineAreaTitle(R.layout.producao_detalhe, R.string.custom_title_tela_producao_detalhe);
		instanciar();
		Intent intent = getIntent();
		if (intent != null) {
			Bundle params = intent.getExtras();
			if (params != null) {
				// The local variable shadows the field, and the field is assigned only for a
				// non-null record, so the menu methods depend on this extra being present.
				ProducaoBaDispositivos ba = (ProducaoBaDispositivos) params.getSerializable("ba");
				if (ba != null) {
					this.ba = ba;
					montarTela(this.ba);
				}
			}
		}
	}

	private void instanciar() {
		message = new MaxlineMessage(this);
		txtStatus = (TextView) findViewById(R.id.txtStatusProducaoDetalhe);
		txtDesde = (TextView) findViewById(R.id.txtDesdeProducaoDetalhe);
		txtTempo = (TextView) findViewById(R.id.txtTempoProducaoDetalhe);
		txtTecnico = (TextView) findViewById(R.id.txtTecnicoProducaoDetalhe);
		txtHoraPromessa = (TextView) findViewById(R.id.txtHoraPromessaProducaoDetalhe);
		txtDescPromessa = (TextView) findViewById(R.id.txtDescPromessaProducaoDetalhe);
		txtHoraEncerrado = (TextView) findViewById(R.id.txtTempoEncerradoProducaoDetalhe);
		txtTipoBa = (TextView) findViewById(R.id.txtTipoProducaoDetalhe);
		txtTerminal = (TextView) findViewById(R.id.txtTerminalProducaoDetalhe);
		txtDescricao = (TextView) findViewById(R.id.txtDescricaoAcaoProducaoDetalhe);
		imgTipoBa = (ImageView) findViewById(R.id.imgTipoBaProducaoDetalhe);
		imgEncerrado = (ImageView) findViewById(R.id.imgEncerradoProducaoDetalhe);
		// The label beside the promise time; due code 2 changes it to "Fim Agend:".
		txtPromessa = (TextView) findViewById(R.id.textView7);
		numBa = (TextView) findViewById(R.id.num_ba);
	} 

	private void montarTela(ProducaoBaDispositivos ba) {
		txtStatus.setText(ba.getStt());
		// The match is case-sensitive after trimming; a "Finalizado" record hides the promise
		// label, time, description and bullet.
		if(txtStatus.getText().toString().trim().equals("Finalizado"))
		{
			txtDescPromessa.setVisibility(View.INVISIBLE);
			txtHoraPromessa.setVisibility(View.INVISIBLE);
			txtPromessa.setVisibility(View.INVISIBLE);
			imgTipoBa.setVisibility(View.INVISIBLE);
		}
		txtDesde.setText("Desde " + ba.getStTm());
		numBa.setText(ba.getNumBa());
		txtTempo.setText(ba.getStSp());
		// Keeps the text before the first "-" and cuts it to 20 characters, e.g. "JOAO SILVA-123"
		// gives "JOAO SILVA"; without a "-", the whole string is kept.
		String tec = ba.getTech().split("-")[0];
		txtTecnico.setText((tec.length() > 20) ? tec.substring(0, 20) : tec);
		txtHoraPromessa.setText(ba.getTime());
		// Due codes: 1 is overdue (red), 2 is scheduled today (yellow), 3 is today (green), and
		// any other value is shown as future (blue).
		if (ba.getDueD() == 1) {
			txtDescPromessa.setText("Vencido");
			imgTipoBa.setImageDrawable(this.getResources().getDrawable(R.drawable.bullet_red));
		} else if (ba.getDueD() == 2) {
			txtDescPromessa.setText("Hoje Ag.");
			imgTipoBa.setImageDrawable(this.getResources().getDrawable(R.drawable.bullet_yellow));
			txtPromessa.setText("Fim Agend:");
		} else if (ba.getDueD() == 3) {
			txtDescPromessa.setText("Hoje");
			imgTipoBa.setImageDrawable(this.getResources().getDrawable(R.drawable.bullet_green));
		} else {
			txtDescPromessa.setText("Futuro");
			imgTipoBa.setImageDrawable(this.getResources().getDrawable(R.drawable.bullet_blue));
		}
		txtTipoBa.setText(ba.getType() + ":" + ba.getDsc());
		txtTerminal.setText(Util.formatBa1Linha(ba.getTerm()));
		txtDescricao.setText(ba.getAlarmes());
		// Only non-device records show the productive flag (1 is green, anything else red) and the
		// closing time.
		if (!ba.isDispositivo()) {
			if (ba.getPrd() == 1) {
				imgEncerrado.setImageDrawable(this.getResources().getDrawable(R.drawable.bullet_green));
			} else {
				imgEncerrado.setImageDrawable(this.getResources().getDrawable(R.drawable.bullet_red));
			}
			txtHoraEncerrado.setText(ba.getEnd());
		}
	}

	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// A record with id "0" gets no items, but true is still returned.
		if (!ba.getIdBa().equals("0")) {
			menu.add(0, STATUS, 1, "Status").setIcon(R.drawable.menu_item_status);
			menu.add(0, ALARMES, 3, "Alarmes").setIcon(R.drawable.menu_item_alarmes);
	        // should return true if the menu should be displayed, false otherwise
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);

		// Returns false for id "0" and for unknown item ids, so the task starts only for the three
		// known ids.
		if (!ba.getIdBa().equals("0")) {
			switch (item.getItemId()) {
			case STATUS:
				new ProgressProducaoDetalhe().execute(1);
				return true;
			case ALARMES:
				new ProgressProducaoDetalhe().execute(2);
				return true;
			case TECNICOS:
				new ProgressProducaoDetalhe().execute(3);
				return true;
			}
		}
		return false;
	}

	public void consultarStatusTecnico() {
		// The id is parsed as an int, so it must be numeric; this runs inside doInBackground.
		Object resultado = pws.obterStatusTecnico(Integer.parseInt(ba.getIdBa()), getParameters().getUser(),
				getParameters().getHashPassword());
		if (resultado instanceof String) {
			erro = true;
			Log.i(TAG, "Erro ao consultar técnicos " + (String) resultado);
			if (TratarErroConexao.tratarErroConexao((String) resultado, getMaxlineProperties(), this)) {
				descErroAtual = (String) resultado;
			}
		} else {
			erro = false;
			message.setListaItensDetalheTecnico((List) resultado);
		}
	} 

	public void consultarAlarmesTecnico() {
		Object resultado = pws.obterAlarmesTecnico(Integer.parseInt(ba.getIdBa()), getParameters().getUser(),
				getParameters().getHashPassword());
		if (resultado instanceof String) {
			erro = true;
			if (TratarErroConexao.tratarErroConexao((String) resultado, getMaxlineProperties(), this)) {
				descErroAtual = (String) resultado;
			}
		} else {
			erro = false;
			// Alarms use the same list setter as status, and onPostExecute shows both with the
			// same layout.
			message.setListaItensDetalheTecnico((List) resultado);
		}
	}

	public void consultarTecnicos() {
		HttpMaxlineConnection http = new HttpMaxlineConnection();
		// Parameters are passed as "Name;value" strings, and the endpoint comes from the
		// "Maxline_URL4" property.
		String xml = http.call(getMaxlineProperty("Maxline_URL4"), "GetSOTechs", "Code;" + getParameters().getUser(),
				"HashPassword;" + getParameters().getHashPassword(), "Id;" + ba.getIdBa());
		// A false result means the reply is not an error, so it is parsed as XML.
		if (!TratarErroConexao.tratarErroConexao(xml, getMaxlineProperties(), this)) {
			erro = false;
			Document doc = http.getDomElement(xml);
			// Each SOTech element becomes one GetSoTechs with Curr, Tech and Time; with no
			// elements, an empty list is stored.
			NodeList nodes = doc.getElementsByTagName("SOTech");
			List<GetSoTechs> listaTecnicos = new ArrayList<GetSoTechs>();
			Element elemento;
			GetSoTechs tecnico;
			for (int i = 0; i < nodes.getLength(); i++) {
				elemento = (Element) nodes.item(i);
				tecnico = new GetSoTechs();
				tecnico.setCurr(http.getValue(elemento, "Curr"));
				tecnico.setTec(http.getValue(elemento, "Tech"));
				tecnico.setTime(http.getValue(elemento, "Time"));
				listaTecnicos.add(tecnico);
			}
			message.setListaSoTechs(listaTecnicos);
		} else {
			erro = true;
			if (TratarErroConexao.tratarErroConexao(xml, getMaxlineProperties(), this)) {
				descErroAtual = xml;
			}
		}
	}

	/**
	 * Shows a dialog, runs the chosen query off the UI thread, then shows the result alert; the
	 * integer argument selects the query.
	 */
	public class ProgressProducaoDetalhe extends AsyncTask<Integer, Void, Void> {

		private ProgressDialog progressDialog;

		private int mensagem;

		// PRE
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ProducaoDetalhe.this);
			progressDialog.setMessage("Aguarde...");
			progressDialog.show();
		}

		// DURANTE
		@Override
		protected Void doInBackground(Integer... params) {
			// Code 1 is status and 2 is alarms; any other value fetches the technician list.
			if (params[0] == 1) {
				consultarStatusTecnico();
				mensagem = 1;
			} else if (params[0] == 2) {
				mensagem = 2;
				consultarAlarmesTecnico();
			} else {
				mensagem = 3;
				consultarTecnicos();
			}

			return null;
		}

		// POS
		@Override
		protected void onPostExecute(Void result) {
			// mensagem was set in doInBackground, and it picks which alert matches the query that
			// ran; the dialog is dismissed in every branch.
			if (mensagem == 1) {
				progressDialog.dismiss();
				if (!erro) {
					message.createMaxlineCustomAlert(R.drawable.statusitem, "Status", null,
							R.layout.view_message_status_tecnico, MaxlineMessage.CUSTOM_VIEW_TECNICO, "Status");
				} else {
					TratarErroConexao.realizarTratamento(descErroAtual, getMaxlineProperties(), ProducaoDetalhe.this);
				}
			} else if (mensagem == 2) {
				progressDialog.dismiss();
				if (!erro) {
					message.createMaxlineCustomAlert(R.drawable.poralarmes, "Alarmes", null,
							R.layout.view_message_status_tecnico, MaxlineMessage.CUSTOM_VIEW_TECNICO, "Alarmes");
				} else {
					TratarErroConexao.realizarTratamento(descErroAtual, getMaxlineProperties(), ProducaoDetalhe.this);
				}
			} else {
				progressDialog.dismiss();
				if (!erro) {
					message.createMaxlineCustomAlert(R.drawable.tecnico32, "Técnicos", null,
							R.layout.view_message_producao, MaxlineMessage.CUSTOM_VIEW_PRODUCAO, "Técnicos");
				} else {
					TratarErroConexao.realizarTratamento(descErroAtual, getMaxlineProperties(), ProducaoDetalhe.this);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, Area.class));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Replaces the MaxlineMessage each time the activity resumes, so lists stored before a
		// pause are not kept.
		message = new MaxlineMessage(this);
	}

}
