package br.com.vallenex.android.producao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.vallenex.android.activities.ProducaoBas;
import br.com.vallenex.android.generatedclasses.GetProduction;

/**
 * This class is responsible for the onClickListener of the elements in the list of openened devices  in the Production list
 *
 */
public class ListaDispositivosItemClickListener implements AdapterView.OnItemClickListener {
	
	private Context ctx;
	private ListView lstDispositivos;
	private Intent it;
	private int totalSDisp, totalCDisp;
	
	/**
	 * Constructs a {@link ListaDispositivosItemClickListener}.
	 * @param ctx The context of the current activity
	 * @param lista the listView with the items clicked
	 * @param sDisp Total of S in the BA clicked
	 * @param cDisp Total of received in the BA clicked
	 */
	public ListaDispositivosItemClickListener(Context ctx, ListView lista, int sDisp, int cDisp) {
		super();
		this.ctx = ctx;
		this.lstDispositivos = lista;
		totalCDisp = cDisp;
		totalSDisp = sDisp;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// Items must be GetProduction, or the cast throws ClassCastException. A null desc throws
		// on equals.
		final Object item = lstDispositivos.getItemAtPosition(position);
		final GetProduction selecionado = (GetProduction) item;
		
		Bundle params = new Bundle();
		
		//Recupero o coontexto da tela clicada para decidir o que chamar ao tocar no item
		
		if(selecionado.getDesc().equals("Vencidos")){
			params.putInt("tipoTela", ProducaoBas.TELA_DISPOSITIVOS);
			params.putInt("tipoLista", ProducaoWebservice.TELA_VENCIDOS);
			// For S=3 and C=2, somas is "S:3 / R:2" and somatotal is "5".
			params.putString("somas", "S:" + selecionado.getS() + " / R:" + selecionado.getC());
			params.putString("somatotal", "" + (selecionado.getS() + selecionado.getC()));
		}else if(selecionado.getDesc().equals("Hoje Ag.")){
			params.putInt("tipoTela", ProducaoBas.TELA_DISPOSITIVOS);
			params.putInt("tipoLista", ProducaoWebservice.TELA_HOJEAG);
			params.putString("somas", "S:" + selecionado.getS() + " / R:" + selecionado.getC());
			params.putString("somatotal", "" + (selecionado.getS() + selecionado.getC()));
		}else if(selecionado.getDesc().equals("Hoje")){
			params.putInt("tipoTela", ProducaoBas.TELA_DISPOSITIVOS);
			params.putInt("tipoLista", ProducaoWebservice.TELA_HOJE);
			params.putString("somas", "S:" + selecionado.getS() + " / R:" + selecionado.getC());
			params.putString("somatotal", "" + (selecionado.getS() + selecionado.getC()));
		}else if(selecionado.getDesc().equals("Futuros")){
			params.putInt("tipoTela", ProducaoBas.TELA_DISPOSITIVOS);
			params.putInt("tipoLista", ProducaoWebservice.TELA_FUTUROS);
			params.putString("somas", "S:" + selecionado.getS() + " / R:" + selecionado.getC());
			params.putString("somatotal", "" + (selecionado.getS() + selecionado.getC()));
		}else if(selecionado.getDesc().equals("Futuros Ag.")){
			params.putInt("tipoTela", ProducaoBas.TELA_DISPOSITIVOS);
			params.putInt("tipoLista", ProducaoWebservice.TELA_FUTUROSAG);
			params.putString("somas", "S:" + selecionado.getS() + " / R:" + selecionado.getC());
			params.putString("somatotal", "" + (selecionado.getS() + selecionado.getC()));
		}
		
		// Stored in a field that ProgressListaItem reads when it finishes. A second click before
		// then replaces it.
		it = new Intent(ctx, ProducaoBas.class);
		it.putExtras(params);
		new ProgressListaItem().execute(0);
		
	}
	
	/**
	 * doInBackground does no work, so the progress dialog stays up only until onPostExecute starts
	 * the activity on the UI thread. ctx must be able to host a dialog, which means an Activity
	 * context.
	 */
	public class ProgressListaItem extends AsyncTask<Integer, Void, Void>{
		
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog  = new ProgressDialog(ctx);
			progressDialog.setMessage("Aguarde...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			ctx.startActivity(it);
			progressDialog.dismiss();
		}
		
	}

}
