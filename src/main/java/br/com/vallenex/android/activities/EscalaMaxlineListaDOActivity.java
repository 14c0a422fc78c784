/*
 * Shows today's date and a list of EscalaDO records fetched from EscalaTecnicoWebService. onCreate
 * shows a progress dialog and starts a worker thread that calls putParameters and then obterDO,
 * trying up to twice. The worker reports the outcome to the handler as message 1 on success or 5
 * on failure. The handler closes the progress dialog and then either builds the list or shows an
 * error dialog that ends the activity. showMessage builds every alert here, with an icon chosen by
 * type and an optional auto-dismiss timer.
 */
package br.com.vallenex.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallenex.android.Util;
import br.com.vallenex.android.escalamaxline.EscalaDO;
import br.com.vallenex.android.escalamaxline.EscalaTecnicoWebService;
import br.com.vallenex.android.escalamaxline.ListaDOAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EscalaMaxlineListaDOActivity extends MaxlineActivity {

	ArrayList<EscalaDO> listaDO;
	ListaDOAdapter dataAdapter = null;
	SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");	
	TextView txtData;
	
	private EscalaTecnicoWebService etws = EscalaTecnicoWebService.getInstance();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		changeToMaxlineTitle(R.layout.escala_maxline,
				R.string.custom_title_tela_escala_tecnico);
		setContentView(R.layout.escala_do);

		txtData = (TextView) findViewById(R.id.data);
		listaDO = new ArrayList<EscalaDO>();
		
		Util.progressDialog(this);
		// Fetch the list in the background, with up to two attempts
		new Thread() {

			@Override
			public void run() {
				// tentar counts failed attempts, and success sets it to 5, which both ends the
				// loop and tells success apart from failure in the check below. For example, fail
				// then succeed goes 0, 1, 5 and sends 1, while two failures go 0, 1, 2 and send 5.
				int tentar = 0;
				while (tentar < 2) {
					try {
						etws.putParameters(getMaxlinePropertyRandom(
								"Maxline_URL", "Maxline_URLEscala"));
						List<EscalaDO> listTmp = etws.obterDO();
						listaDO = new ArrayList<EscalaDO>(listTmp);
						tentar = 5;
					} catch (Exception e) {
						tentar++;
					}
				}
				if (tentar == 2) {
					Bundle bundle = new Bundle();
					Message message = new Message();
					message.what = 5;
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					Bundle bundle = new Bundle();
					Message message = new Message();
					message.what = 1;
					message.setData(bundle);
					handler.sendMessage(message);
				}

			}
		}.start();
	}

	/**
	 * The no-argument Handler binds to the thread that creates this activity, so handleMessage
	 * runs on the UI thread, where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				Util.fechaProgressDialog();
				displayListView();
			} else if (msg.what == 5) {
				Util.fechaProgressDialog();
				// Error icon with escalaFinalizada true, so the activity finishes when OK is
				// pressed or when the 5000 ms timer closes the dialog.
				showMessage(
						"Falha",
						"Aconteceu uma falha ao buscar os dados de tecnicos. Verifique a conexão com a internet e tente novamente.",
						1, true, "", 5000);
			} else {
				// The worker only sends 1 or 5, so this branch covers any other message by closing
				// the activity.
				Util.fechaProgressDialog();
				finish();
			}
		}
	};

	private void displayListView() {

		String data = df.format(Calendar.getInstance().getTime());
		txtData.setText(data);

		// create the adapter from the list of EscalaDO
		dataAdapter = new ListaDOAdapter(this, R.layout.lista_do_custom_row,
				listaDO);
		ListView listView = (ListView) findViewById(R.id.listView1);
		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parentA, View v, int position, long id) {
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		 
		// ListView Item Click Listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				final TextView txtSolicitacao = (TextView) view
						.findViewById(R.id.txtSolicitacao);
				// ListView Clicked item value
				EscalaDO escalaDO = dataAdapter.getItem(position);
				// The observation is shown only when it is non-null and non-empty, so tapping a
				// row without one does nothing.
				if (escalaDO.getObs() != null && !escalaDO.getObs().isEmpty()) {
					showMessage("Obs. Recusa", escalaDO.getObs(), 3, false, "", 0);
				}
			}
		});

	}

	@Override
	public void showMessage(String titulo, String msg, final int tipoInfo,
			boolean escalaFinalizada, String mensagem, int timer) {

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(titulo);
		alertDialog.setMessage(msg);
		// Types 0 to 3 pick an icon, and any other value leaves the dialog without one.
		if (tipoInfo == 1) {
			alertDialog.setIcon(R.drawable.erro);
		} else if (tipoInfo == 0) {
			alertDialog.setIcon(R.drawable.ok);
		} else if (tipoInfo == 2) {
			alertDialog.setIcon(R.drawable.alerta_amarelo);
		} else if (tipoInfo == 3) {
			alertDialog.setIcon(R.drawable.info);
		}
		// Because the dialog can't be cancelled, the back key won't close it, so only OK or the
		// timer closes it.
		alertDialog.setCancelable(false);
		final boolean finalizar = escalaFinalizada;
		final String toast = mensagem;
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				if (finalizar) {
					finish();
				}
				if (toast != null && toast != "") {
					Toast.makeText(getApplicationContext(), toast,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		alertDialog.show();
		if (timer > 0) {
			final Handler handler = new Handler();
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (alertDialog.isShowing()) {
						alertDialog.dismiss();
						if (finalizar) {
							finish();
						}
					}
				}
			};

			// Closing the dialog through OK removes the pending runnable, so the timed close can't
			// fire later and call finish a second time.
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					handler.removeCallbacks(runnable);
				}
			});

			handler.postDelayed(runnable, timer);
		}
	}
}
