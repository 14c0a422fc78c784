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
 * This class is responsible for the onClickListener of the elements in the lists  of closed devices in the Production list
 *
 */
public class ListaEncerradosItemClickListener implements AdapterView.OnItemClickListener {
	
	private Context ctx;
	private ListView lstEncerrados;
	private Intent it;
	private int totalSEnc, totalCEnc;
	
	/**
	 *Constructs a {@link ListaEncerradosItemClickListener}.
	 * @param ctx The context of the current activity
	 * @param lista the listView with the items clicked
	 * @param sEnc Total of S in the BA clicked
	 * @param cEnc Total of received in the BA clicked
	 */
	public ListaEncerradosItemClickListener(Context ctx, ListView lista, int sEnc, int cEnc) {
		super();
		this.ctx = ctx;
		this.lstEncerrados = lista;
		totalCEnc = cEnc;
		totalSEnc = sEnc;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		final Object item = lstEncerrados.getItemAtPosition(position);
		final GetProduction selecionado = (GetProduction) item;
		
		// Produtivos maps to tipoLista 7 and Improdut.. to 8, both with tipoTela 2 rather than the
		// 1 used for the open-device lists. "Improdut.." must match exactly, including both dots.
		Bundle params = new Bundle();
		
		//Recupero o coontexto da tela clicada para decidir o que chamar ao tocar no item
		
		//Enc
		if(selecionado.getDesc().equals("Produtivos")){
			params.putInt("tipoTela", ProducaoBas.TELA_ENCERRADOS);
			params.putInt("tipoLista", ProducaoWebservice.TELA_PRODUTIVOS);
			// Same format as the open lists: S=4 and C=1 give "S:4 / R:1" and a total of "5".
			params.putString("somas", "S:" + selecionado.getS() + " / R:" + selecionado.getC());
			params.putString("somatotal", "" + (selecionado.getS() + selecionado.getC()));
		}else if(selecionado.getDesc().equals("Improdut..")){
			params.putInt("tipoTela", ProducaoBas.TELA_ENCERRADOS);	
			params.putInt("tipoLista", ProducaoWebservice.TELA_IMPRODUTIVOS);
			params.putString("somas", "S:" + selecionado.getS() + " / R:" + selecionado.getC());
			params.putString("somatotal", "" + (selecionado.getS() + selecionado.getC()));
		}
		
		// Any other description still opens ProducaoBas, with empty extras.
		it = new Intent(ctx, ProducaoBas.class);
		it.putExtras(params);
		new ProgressListaEncerrados().execute(0);
		
	}
	
	/**
	 * Same pattern as ProgressListaItem. It shows the dialog, does no background work, starts the
	 * activity held in it, then dismisses.
	 */
	public class ProgressListaEncerrados extends AsyncTask<Integer, Void, Void>{
		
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
