/*
 * Shows a list of production records fetched from ProducaoWebservice, chosen by the intent extras
 * "tipoTela" (device screen or any other value for the closed screen) and "tipoLista" (which
 * sublist to request). onCreate sets the layout and queues handler messages. Code 1000 shows the
 * progress dialog. Code 2 shows it and schedules code 3, which runs iniciarDados on the main
 * thread. iniciarDados binds the views, calls the web service, fills the list adapter and
 * dismisses the dialog. Tapping a row opens ProducaoDetalhe with the chosen record serialized
 * under "ba".
 */
package br.com.vallenex.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallenex.android.producao.ProducaoBaDispositivos;
import br.com.vallenex.android.producao.ProducaoBasAdapter;
import br.com.vallenex.android.producao.ProducaoWebservice;
import br.com.vallenex.android.webservices.TratarErroConexao;
import br.com.vallenex.android.webservices.WebServiceMaxline;

import java.util.List;

public class ProducaoBas extends MaxlineActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private static final String TAG = "ProducaoBas";
	
	/**
	 * Compared with the "tipoTela" extra; any other value, including the 0 that getInt returns for
	 * a missing key, takes the closed-records branch of iniciarDados.
	 */
	public static final int TELA_DISPOSITIVOS = 1;
	
	public static final int TELA_ENCERRADOS = 2;
	
	private TextView txtNomeTipoTela;
	
	private TextView txtHeaderCenter;
	
	private TextView txtSeC;
	
	private TextView txtTotalSeC;
	
	private TextView txtNomeHeaderData;
	
	private ImageView tipoIconeTela;
	
	private ListView lstItens;
	
	/**
	 * Keeps the last list the service returned; when a call yields an error string, it keeps its
	 * earlier value (null on first load), and that value is what goes to the adapter.
	 */
	private List<ProducaoBaDispositivos> lista;
	
	public static int TIPO_BA;
	
	ProgressDialog progressDialog;
	
	/**
	 * Created on the main thread, so every message, including the one that runs iniciarDados and
	 * its web service calls, is handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				progressDialog.show();
				Message message = new Message();
				message.what = 3;
				// The 500 ms delay gives the dialog a chance to draw before iniciarDados blocks
				// the thread with the synchronous service call.
				this.sendMessageDelayed(message, 500);
			} else if (msg.what == 3) {
				iniciarDados();
			} else if (msg.what == 1000) {
				progressDialog.show();
			}
			else {
				// Any code other than 2, 3 or 1000 refreshes through atualizarListas before
				// reloading the screen.
				atualizarListas();
				iniciarDados();
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Aguarde...");
		Message ms = new Message();
		ms.what = 1000;
		// Codes 1000 and 2 both wait 200 ms, and 1000 is queued first, so it is delivered first.
		handler.sendMessageDelayed(ms, 200);
		Intent intent = getIntent();
		if (intent != null) {
			// Requires the intent to carry extras, because getExtras() is dereferenced directly.
			if (intent.getExtras().getInt("tipoTela") == TELA_DISPOSITIVOS) {
				// The layout must be set here before iniciarDados, since instanciar looks up views
				// in it.
				changeToMaxlineAreaTitle(R.layout.producao_bas, R.string.custom_title_tela_producao_dispositivo);
			} else {
				changeToMaxlineAreaTitle(R.layout.producao_bas, R.string.custom_title_tela_producao_encerrados);
			}

		} 
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessageDelayed(msg, 200);
		
	}
	
	/**
	 * Rebuilds the whole screen on each call: it looks the views up again, shows the totals passed
	 * in "somas" and "somatotal", requests the sublist matching "tipoLista" and sets a new
	 * adapter.
	 */
	private void iniciarDados(){
		Intent intent = getIntent();
		if (intent != null) {
			Bundle params = intent.getExtras();
			int tipoTela = params.getInt("tipoTela");
			int tipoLista = params.getInt("tipoLista");
			String somas = params.getString("somas");
			String somaTotal = params.getString("somatotal");
			if (tipoTela == TELA_DISPOSITIVOS) {
				// Views are looked up here and not in onCreate, so each field is only valid after
				// the first iniciarDados run.
				instanciar();
				txtSeC.setText(somas);
				txtTotalSeC.setText(somaTotal);
				tipoIconeTela.setImageDrawable(getResources().getDrawable(R.drawable.dispositivo));
				try {
					if (tipoLista == ProducaoWebservice.TIPO_DISPOSITIVOS) {
						Object resultado = ProducaoWebservice.getInstance().getBaDetails(
								ProducaoWebservice.TIPO_DISPOSITIVOS);
						// getBaDetails returns a String on failure and a list on success; an error
						// string goes to tratarConexao, but the label is still set.
						if (resultado instanceof String) {
							tratarConexao((String) resultado);
							txtNomeTipoTela.setText("RECEBIDO");
						} else {
							lista = (List<ProducaoBaDispositivos>) resultado;
							txtNomeTipoTela.setText("RECEBIDO");
						}
					} else if (tipoLista == ProducaoWebservice.TELA_VENCIDOS) {
						Object resultado = ProducaoWebservice.getInstance().getBaDetails(ProducaoWebservice.TELA_VENCIDOS);
						if (resultado instanceof String) {
							tratarConexao((String) resultado);
							txtNomeTipoTela.setText("VENCIDOS");
						} else {
							lista = (List<ProducaoBaDispositivos>) resultado;
							txtNomeTipoTela.setText("VENCIDOS");
						}
					} else if (tipoLista == ProducaoWebservice.TELA_HOJEAG) {
						Object resultado = ProducaoWebservice.getInstance().getBaDetails(ProducaoWebservice.TELA_HOJEAG);
						// Only TELA_HOJEAG renames the date header column.
						txtNomeHeaderData.setText("Agend...");
						if (resultado instanceof String) {
							tratarConexao((String) resultado);
							txtNomeTipoTela.setText("HOJE AG.");
						} else {
							lista = (List<ProducaoBaDispositivos>) resultado;
							txtNomeTipoTela.setText("HOJE AG.");
						}
					} else if (tipoLista == ProducaoWebservice.TELA_HOJE) {
						Object resultado = ProducaoWebservice.getInstance().getBaDetails(ProducaoWebservice.TELA_HOJE);
						if (resultado instanceof String) {
							tratarConexao((String) resultado);
							txtNomeTipoTela.setText("HOJE");
						} else {
							lista = (List<ProducaoBaDispositivos>) resultado;
							txtNomeTipoTela.setText("HOJE");
						}
					} else if (tipoLista == ProducaoWebservice.TELA_FUTUROS) {
						Object resultado = ProducaoWebservice.getInstance().getBaDetails(ProducaoWebservice.TELA_FUTUROS);
						if (resultado instanceof String) {
							tratarConexao((String) resultado);
							txtNomeTipoTela.setText("FUTUROS");
						} else {
							lista = (List<ProducaoBaDispositivos>) resultado;
							txtNomeTipoTela.setText("FUTUROS");
						}
					} else if (tipoLista == ProducaoWebservice.TELA_FUTUROSAG) {
						Object resultado = ProducaoWebservice.getInstance().getBaDetails(ProducaoWebservice.TELA_FUTUROSAG);
						if (resultado instanceof String) {
							tratarConexao((String) resultado);
							txtNomeTipoTela.setText("FUTUROS AG.");
						} else {
							lista = (List<ProducaoBaDispositivos>) resultado;
							txtNomeTipoTela.setText("FUTUROS AG.");
						}
					}
					// If "tipoLista" matches no branch, the adapter gets whatever lista already
					// holds.
					lstItens.setAdapter(new ProducaoBasAdapter(this, lista));
				} catch (Exception ex) {
					lstItens.setAdapter(new ProducaoBasAdapter(this, null));
					TratarErroConexao.tratarErroConexao(WebServiceMaxline.ERRO_INTERNET, getMaxlineProperties(), this);
				}

			} else {
				try {
					instanciar();
					txtSeC.setText(somas);
					txtTotalSeC.setText(somaTotal);
					tipoIconeTela.setImageDrawable(getResources().getDrawable(R.drawable.encerrados));
					// Closed records relabel the centre header column, the way TELA_HOJEAG
					// relabels the date column.
					txtHeaderCenter.setText("Encerr.");
					Log.i(TAG, "Boolean: " + (tipoLista == ProducaoWebservice.TIPO_ENCERRADOS));
					if (tipoLista == ProducaoWebservice.TIPO_ENCERRADOS) {
						Object resultado = ProducaoWebservice.getInstance().getBaDetails(
								ProducaoWebservice.TIPO_ENCERRADOS);
						if (resultado instanceof String) {
							tratarConexao((String) resultado);
							txtNomeTipoTela.setText("ENCERRADOS");
						} else {
							lista = (List<ProducaoBaDispositivos>) resultado;
							txtNomeTipoTela.setText("ENCERRADOS");
						}
					} else if (tipoLista == ProducaoWebservice.TELA_PRODUTIVOS) {
						Object resultado = ProducaoWebservice.getInstance().getBaDetails(ProducaoWebservice.TELA_PRODUTIVOS);
						if (resultado instanceof String) {
							tratarConexao((String) resultado);
							txtNomeTipoTela.setText("PRODUTIVOS");
						} else {
							lista = (List<ProducaoBaDispositivos>) resultado;
							txtNomeTipoTela.setText("PRODUTIVOS");
						}
					} else if (tipoLista == ProducaoWebservice.TELA_IMPRODUTIVOS) {
						Object resultado = ProducaoWebservice.getInstance().getBaDetails(ProducaoWebservice.TELA_IMPRODUTIVOS);
						if (resultado instanceof String) {
							tratarConexao((String) resultado);
							txtNomeTipoTela.setText("IMPRODUT..");
						} else {
							lista = (List<ProducaoBaDispositivos>) resultado;
							txtNomeTipoTela.setText("IMPRODUT..");
						}
					}

					// The same rule holds here: an unmatched "tipoLista" or an error string leaves
					// lista unchanged.
					lstItens.setAdapter(new ProducaoBasAdapter(this, lista));
				} catch (Exception ex) {
					Log.i(TAG, "Erro", ex);
					lstItens.setAdapter(new ProducaoBasAdapter(this, null));
					TratarErroConexao.tratarErroConexao(WebServiceMaxline.ERRO_INTERNET, getMaxlineProperties(), this);
				}

			}
		}
		
		// Placed after both branches so the dialog is dismissed whether the load succeeded or
		// failed.
		lstItens.setOnItemClickListener(this);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	} 

	private void tratarConexao(String erro) {
		TratarErroConexao.realizarTratamento(erro, getMaxlineProperties(), this);
	}

	private void instanciar() {
		tipoIconeTela = (ImageView) findViewById(R.id.imgTipoTelaProducaoBa);
		txtNomeTipoTela = (TextView) findViewById(R.id.txtNomeTipoTelaProducaoBa);
		txtSeC = (TextView) findViewById(R.id.txtTotalSeCTelaProducaoBa);
		txtTotalSeC = (TextView) findViewById(R.id.txtTotalTelaProducaoBa);
		txtHeaderCenter = (TextView) findViewById(R.id.txtHeaderCenter);
		lstItens = (ListView) findViewById(R.id.lstProducaoBas);
		txtNomeHeaderData = (TextView) findViewById(R.id.txtNomeHeaderData);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast assumes the adapter holds ProducaoBaDispositivos items; the selected one is
		// sent as a Serializable under the key ProducaoDetalhe reads.
		Object item = lstItens.getItemAtPosition(position);
		ProducaoBaDispositivos selecionado = (ProducaoBaDispositivos) item;
		Bundle params = new Bundle();
		params.putSerializable("ba", selecionado);
		Intent intent = new Intent(this, ProducaoDetalhe.class);
		intent.putExtras(params);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Any click routed to this listener goes to the Area screen.
		startActivity(new Intent(this, Area.class));
	}

}
