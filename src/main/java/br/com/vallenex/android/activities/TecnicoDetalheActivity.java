/*
 * Shows one technician's details from a serialized Tecnico passed in the launching intent, fills
 * the text views and a performance icon, and lets menu actions run web-service queries in the
 * background through ProgressDetalheTecnico. onCreate needs its order: create the message, read
 * the technician, look up the views, then fill them. Each query either stores a result list in the
 * shared MaxlineMessage or sets erro and descErroAtual. onPostExecute then reads these fields on
 * the UI thread to show a dialog or call the error handler. The production query only prepares an
 * intent, which is started once the background work ends.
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
import br.com.vallenex.android.messages.MaxlineMessage;
import br.com.vallenex.android.tecnicos.Tecnico;
import br.com.vallenex.android.tecnicos.TecnicoWebservice;
import br.com.vallenex.android.webservices.TratarErroConexao;
import br.com.vallenex.android.webservices.WebServiceMaxline;

import java.util.List;

public class TecnicoDetalheActivity extends MaxlineActivity implements View.OnClickListener{
	private  static final String TAG = "TecnicoDetalheActivity";
	private static final int STATUS = Menu.FIRST;
	private static final int PRODUCAO = Menu.FIRST+1;
	private static final int ALARMES = Menu.FIRST+2;
	private static final int EVENTOS = Menu.FIRST+3;	
	private TextView txtNomeTecnico;
	private TextView txtTerminal;
	private TextView txtQtdAlarmes;
	private TextView txtStatus;
	private TextView txtTempo;
	private TextView txtBa;
	private TextView txtDesde;
	private TextView txtProducao;
	private TextView txtMeta;
	private TextView txtProdutivosTotal;
	private TextView txtProdutivos1;
	private TextView txtProdutivos2;
	private TextView txtImprodutivosTotal;
	private TextView txtImprodutivos1;
	private TextView txtImprodutivos2;
	private TextView txtProdEImprodTotal;
	private TecnicoWebservice tws = TecnicoWebservice.getInstance();
	private Tecnico tec;
	private ImageView imgDesempenho;
	private boolean erro = false;
	private String descErroAtual;
	private MaxlineMessage message;
	private Intent itProducaoTecnico;
	
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    changeToMaxlineAreaTitle(R.layout.tecnico_detalhe, R.string.custom_title_tela_tecnicos_detalhe);
	    
	    message = new MaxlineMessage(this);
	    
	    recuperarDadosDoTecnico();
	    
	    instanciarAtributos();
	    
	    iniciarAtributos();
	    
	}

	private void iniciarAtributos() {
		// Keeps the text before the first hyphen, then caps it at 20 characters; for example,
		// "JOAO DA SILVA-4512" shows as "JOAO DA SILVA".
		String nome = this.tec.getNome().split("-")[0];
					
		if(nome.length()> 20){
			txtNomeTecnico.setText(nome.substring(0, 20));	
		}else{
			txtNomeTecnico.setText(nome);
		}
		

		txtTerminal.setText(Util.formatBa1Linha(this.tec.getTerminal()));
				
		
		txtQtdAlarmes.setText(this.tec.getQtBA());
		
		txtStatus.setText(this.tec.getStatus());
		
		txtDesde.setText(this.tec.getDesde());
		
		txtTempo.setText(this.tec.getTempo());
		
		txtBa.setText(Util.formatBa1Linha(this.tec.getBa()));
		
		// Each of getProdutivos and getImprodutivos is read as total, then two parts, so every
		// array needs at least three entries.
		txtProdutivosTotal.setText(this.tec.getProdutivos()[0]);
		txtProdutivos1.setText(this.tec.getProdutivos()[1]);
		txtProdutivos2.setText(this.tec.getProdutivos()[2]);
		
		txtImprodutivosTotal.setText(this.tec.getImprodutivos()[0]);
		txtImprodutivos1.setText(this.tec.getImprodutivos()[1]);
		txtImprodutivos2.setText(this.tec.getImprodutivos()[2]);
		
		// Adds the two totals as integers, so "7" and "3" show as "10". A non-numeric total throws
		// NumberFormatException during onCreate.
		txtProdEImprodTotal.setText(Integer.toString(Integer.parseInt(this.tec.getProdutivos()[0]) + Integer.parseInt(this.tec.getImprodutivos()[0])));
		
		txtMeta.setText(this.tec.getMeta());
		
		// Shows productive total over goal, such as "7/10".
		txtProducao.setText(this.tec.getProdutivos()[0]+"/"
				+this.tec.getGoal());
		
		// If no icon constant matches, the ImageView keeps whatever the layout gives it.
		if(this.tec.getTipoIcone() == Tecnico.ICONE_CRUZ_VERMELHA){
			Log.i(TAG, "Cruz");
			imgDesempenho.setImageDrawable(getResources().getDrawable(R.drawable.cruz_vermelha));
		}else if(this.tec.getTipoIcone() == Tecnico.ICONE_ALERTA_AMARELO){
			Log.i(TAG, "Alerta");
			imgDesempenho.setImageDrawable(getResources().getDrawable(R.drawable.alerta_amarelo));
		}else if(this.tec.getTipoIcone() == Tecnico.ICONE_CHECK_VERDE){
			Log.i(TAG, "Check");
			imgDesempenho.setImageDrawable(getResources().getDrawable(R.drawable.check_verde));
		}else if(this.tec.getTipoIcone() == Tecnico.ICONE_ESTRELA_DOURADA){
			Log.i(TAG, "Estrela");
			imgDesempenho.setImageDrawable(getResources().getDrawable(R.drawable.estrela_dourada));
		}
		
	}


	/**
	 * Must run before iniciarAtributos, which writes into every field set here.
	 */
	private void instanciarAtributos() {
		txtNomeTecnico = (TextView) findViewById(R.id.txtNomeTecnicoDetalhe);
		txtTerminal = (TextView) findViewById(R.id.txtTerminalTecnicoDetalhe);
		txtQtdAlarmes = (TextView) findViewById(R.id.txtAlarmesTecnicoDetalhe);
		txtStatus = (TextView) findViewById(R.id.txtStatusTecnicoDetalhes);
		txtDesde = (TextView) findViewById(R.id.txtDesdeTecnicoDetalhes);
		txtTempo = (TextView) findViewById(R.id.txtTempoTecnicoDetalhe);
		txtBa = (TextView) findViewById(R.id.txtBaTecnicoDetalhe);
		txtProdutivosTotal = (TextView) findViewById(R.id.txtTotalProdutivosTecnicoDetalhe);
		txtProdutivos1 = (TextView) findViewById(R.id.txtProdutivos1TecnicoDetalhe);
		txtProdutivos2 = (TextView) findViewById(R.id.txtProdutivos2TecnicoDetalhe);
		txtImprodutivosTotal = (TextView) findViewById(R.id.txtTotalImprodutivosTecnicoDetalhe);
		txtMeta = (TextView) findViewById(R.id.txtMetaDesempenhoTecnicoDetalhe);
		txtImprodutivos1 = (TextView) findViewById(R.id.txtImprodutivos1TecnicoDetalhe);
		txtImprodutivos2 = (TextView) findViewById(R.id.txtImprodutivos2TecnicoDetalhe);
		txtProdEImprodTotal = (TextView) findViewById(R.id.txtTotalProdEImprodTecnicoDetalhe);
		txtProducao = (TextView) findViewById(R.id.txtProducaoDesempenhoTecnicoDetalhe);
		imgDesempenho = (ImageView) findViewById(R.id.imgDesempenhoTecnicoDetalhe);
	}

	/**
	 * The launching intent must carry a serialized Tecnico under "tecnico". Every later step
	 * dereferences tec.
	 */
	private void recuperarDadosDoTecnico() {
		Intent it = getIntent();       
		if(it != null){
	        this.tec = (Tecnico) it.getExtras().getSerializable("tecnico");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Eventos is the only item this class adds.
		menu.add(0, EVENTOS, 1, "Eventos").setIcon(R.drawable.menu_item_evento);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		super.onMenuItemSelected(featureId, item);
		
		// doInBackground reads 1 as status, 2 as alarms, 3 as production and anything else as
		// events. With Menu.FIRST = 1, the PRODUCAO item passes ALARMES (3) and so gets the
		// production query, while ALARMES passes PRODUCAO (2) and gets the alarm query.
		switch(item.getItemId()){
			case STATUS: 
				new ProgressDetalheTecnico().execute(STATUS);
				break;
			case PRODUCAO:
				new ProgressDetalheTecnico().execute(ALARMES);
				break;
			case ALARMES:
				new ProgressDetalheTecnico().execute(PRODUCAO);
				break;
			case EVENTOS:
				new ProgressDetalheTecnico().execute(EVENTOS);
				// no break: EVENTOS reports the item as not consumed
			default: result = false;
		}
		return result;
	}

	
	/**
	 * Shows a modal "Aguarde..." dialog while one query runs off the UI thread. mensagem records
	 * which query ran, so onPostExecute knows what to show.
	 */
	public class ProgressDetalheTecnico extends AsyncTask<Integer, Void, Void>{
		private ProgressDialog progressDialog;
		private int mensagem;

		@Override
		protected void onPreExecute() {
			progressDialog =new ProgressDialog(TecnicoDetalheActivity.this);
			progressDialog.setMessage("Aguarde...");
			progressDialog.show();
		}
		@Override
		protected Void doInBackground(Integer... params) {
			try{
				if( params[0] == 1){
					consultarStatusTecnico();
					mensagem = 1;
				}else if(params[0] == 2){
					mensagem = 2;
					consultarAlarmesTecnico();
				}else if(params[0] == 3){
					mensagem = 3;
					consultarProducaoTecnico();
				}else{
					mensagem = 4;
					consultarEventosTecnico();
				}
			}catch (Exception e) {
				cancel(true);
			}
			return null;
		}
		@Override
		protected void onCancelled() {
			// A query that threw cancels the task, which runs here instead of onPostExecute and
			// tells of the failure as a data error.
			progressDialog.dismiss();
			TratarErroConexao.realizarTratamento(WebServiceMaxline.ERRO_DADOS,
					TecnicoDetalheActivity.getMaxlineProperties(), TecnicoDetalheActivity.this);
		}
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// erro and descErroAtual were written by the consultar method on the background
			// thread. They always belong to the query that just ran, because each such method sets
			// erro on both paths.
			if(mensagem == 1){
				if(!erro)
					message.createMaxlineCustomAlert(R.drawable.statusitem, "Status",
							null, R.layout.view_message_status_tecnico, MaxlineMessage.CUSTOM_VIEW_TECNICO,"Status");
				else
					TratarErroConexao.realizarTratamento(descErroAtual, 
							TecnicoDetalheActivity.getMaxlineProperties(), TecnicoDetalheActivity.this);
			}else if(mensagem == 2){
				if(!erro)
					message.createMaxlineCustomAlert(R.drawable.poralarmes, "Alarmes",
							null, R.layout.view_message_status_tecnico, MaxlineMessage.CUSTOM_VIEW_TECNICO,"Alarmes");
				else
					TratarErroConexao.realizarTratamento(descErroAtual, 
							TecnicoDetalheActivity.getMaxlineProperties(), TecnicoDetalheActivity.this);	
			}else if(mensagem == 3){
				// This branch does not check erro. It adds the Tecnico under "tec" next to the
				// "chamada" id that consultarProducaoTecnico already put in the intent.
				Bundle params = new Bundle();
				params.putSerializable("tec", tec);
				itProducaoTecnico.putExtras(params);
				startActivity(itProducaoTecnico);
			}else{
				if(!erro)
					message.createMaxlineCustomAlert(R.drawable.statusitem, "Eventos",
							null, R.layout.view_message_eventos_tecnico, MaxlineMessage.CUSTOM_VIEW_EVENTOS,"Eventos");
			}
		}
		
	}

	
	/**
	 * The web service returns either a String, read as an error description, or a List of items.
	 * Resetting erro on success keeps an earlier failure from showing after a later successful
	 * query.
	 */
	public void consultarEventosTecnico(){
		Log.i(TAG, "Consultando lista de Eventos de técnico");
    	Object o = tws.obterEventosTecnico(this.tec.getId());
    	if(o instanceof String){
    		this.erro = true;
    		this.descErroAtual = (String)o;
    	}else{
			this.erro = false;
			this.message.setListaItensDetalheTecnico((List) o);
		}
	}
	
	
	public void consultarStatusTecnico(){
    	Log.i(TAG, "Consultando lista de status de técnico");
    	Object o = tws.obterStatusTecnico(this.tec.getId());
    	if(o instanceof String){
    		this.erro = true;
    		this.descErroAtual = (String)o;
    	}else{
			this.erro = false;
			this.message.setListaItensDetalheTecnico((List) o);
		}
	}
	
	public void consultarAlarmesTecnico(){		
    	Log.i(TAG, "Consultando lista de alarmes de técnico");
    	Object o = tws.obterAlarmesTecnico(this.tec.getId());
    	if(o instanceof String){
    		this.erro = true;
    		this.descErroAtual = (String)o;
    	}else{
			this.erro = false;
			this.message.setListaItensDetalheTecnico((List) o);
		}
	}
	
	/**
	 * Makes no network call; it only builds the Producao intent that onPostExecute starts. It must
	 * run first, or itProducaoTecnico is still null there.
	 */
	public void consultarProducaoTecnico() {
		Bundle params = new Bundle();
		params.putInt("chamada", this.tec.getId());
		itProducaoTecnico = new Intent(this, Producao.class);
		itProducaoTecnico.putExtras(params);
	}
	
	@Override
	public void onClick(View v) {
		// Any click handled by this listener opens the Area screen.
		startActivity(new Intent(this, Area.class));
	}
	
	@Override
	public void onResume(){
		 super.onResume();
		 // Replaces the message created in onCreate, so a list stored before the activity paused
		 // is dropped. The next query refills it.
		 this.message = new MaxlineMessage(this);
	}

	public Intent getItProducaoTecnico() {
		return itProducaoTecnico;
	}

	public void setItProducaoTecnico(Intent itProducaoTecnico) {
		this.itProducaoTecnico = itProducaoTecnico;
	}

	

}
