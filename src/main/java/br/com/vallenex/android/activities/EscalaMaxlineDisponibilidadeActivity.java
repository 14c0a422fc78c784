/*
 * Turns one availability choice into a saved change for a technician's shift. onCreate reads the
 * schedule entry and the chosen code from the intent, and builds the period from that entry's day
 * and its start and end hours. Saving runs the web call on a worker thread, which leaves the reply
 * in mensagem and posts a Message to handler. The handler closes the progress dialog and shows the
 * result. On success the local schedule is updated and EscalaMaxlineDsActivity.atualizar is set.
 */
package br.com.vallenex.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.vallenex.android.Util;
import br.com.vallenex.android.escalamaxline.EscalaEntry;
import br.com.vallenex.android.escalamaxline.EscalaTecnicoWebService;
import br.com.vallenex.android.escalamaxline.EscalasMaxline;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves one technician-day's new availability, the motive chosen on EscalaMaxlineDsActivity, for
 * the technician's shift that day. It is sent as a one-entry period change, as the mass screen
 * sends its own, and on success EscalaMaxlineDsActivity shows the new status.
 */
public class EscalaMaxlineDisponibilidadeActivity extends MaxlineActivity implements View.OnClickListener {

	private EscalaEntry escala;
	private String disponibilidade;
	private String dataIni;
	private String dataFim;
	/**
	 * Written by the worker thread before it calls sendMessage, so handler always reads the reply
	 * for that save.
	 */
	private String mensagem = "";
	private Button btnSalvar;

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and can
	 * touch dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Util.fechaProgressDialog();
			if (message.what == 1) {
				// Replies of three characters or fewer show the default text, e.g. a bare
				// "Sucesso::: " left as "".
				showMessage("Escala", mensagem.length() > 3 ? mensagem : "Disponibilidade alterada.", false);
			} else {
				showMessage("Falha", mensagem, true);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		escala = (EscalaEntry) getIntent().getExtras().get("escala");
		disponibilidade = (String) getIntent().getExtras().get("disponibilidade");
		// Only the date part of getData is kept, and each hour is cut to HH:mm, e.g. "08:00:00"
		// gives "D 08:00"; hours shorter than five characters throw.
		String dia = escala.getData().split(" ")[0];
		dataIni = dia + " " + escala.getHoraIni().substring(0, 5);
		dataFim = dia + " " + escala.getHoraFim().substring(0, 5);

		changeToMaxlineTitle2(R.layout.tecnico_escala_maxline_disponibilidade, R.string.custom_title_tela_escala_tecnico,
				escala.getNome(), dia);
		setContentView(R.layout.tecnico_escala_maxline_disponibilidade);

		((TextView) findViewById(R.id.tvSituacao)).setText(EscalasMaxline.GetInstance().getMotivo(disponibilidade).getTipo()
				+ "-" + disponibilidade + "\n" + dataIni + " - " + dataFim.split(" ")[1]);

		btnSalvar = (Button) findViewById(R.id.btnSalvar);
		btnSalvar.setOnClickListener(this);
		findViewById(R.id.btnCancelar).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any button other than Salvar, here Cancelar, closes the screen without saving.
		if (v.getId() != btnSalvar.getId()) {
			finish();
			return;
		}
		// The dialog cannot be cancelled and stays up until handler closes it.
		Util.progressDialog(this, "Salvando Alterações. Aguarde...");
		new Thread() {
			@Override
			public void run() {
				// The service receives the motive's id, not the code shown on screen.
				String status = "Mot:" + EscalasMaxline.GetInstance().getIdMotivo(disponibilidade);
				// A one-entry list is sent as a JSON array, in the same shape as a mass change.
				List<EscalaEntry> lista = new ArrayList<EscalaEntry>();
				lista.add(escala);
				Message message = new Message();
				try {
					String versao = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					EscalaTecnicoWebService etws = EscalaTecnicoWebService.getInstance();
					etws.putParameters(getMaxlinePropertyRandom("Maxline_URL", "Maxline_URLEscala"));
					mensagem = etws.IndisponibilidadeMassaPeriodo(new Gson().toJson(lista), false, status, dataIni, dataFim, versao);
				} catch (Exception e) {
					// The "Erro::: " prefix lets this text take the same failure path as a service
					// error.
					mensagem = "Erro::: Aconteceu um erro ao alterar a disponibilidade. Verifique a conexão com a internet e tente novamente.";
				}
				// Any reply without "Sucesso:::" is a failure, network error texts included, and
				// is shown with only a leading "Erro::: " removed.
				if (mensagem.contains("Sucesso:::")) {
					mensagem = mensagem.replaceFirst("Sucesso::: ", "");
					// The local schedule changes only after the service has accepted the change.
					EscalasMaxline.GetInstance().atualizarIndisponibilidadePeriodo(escala.getIdTecnico(),
							EscalasMaxline.GetInstance().getMotivo(disponibilidade).getTipo(), dataIni, dataFim);
					EscalaMaxlineDsActivity.atualizar = true;
					// On failure what stays 0, which handler shows as Falha.
					message.what = 1;
				} else {
					mensagem = mensagem.replaceFirst("Erro::: ", "");
				}
				handler.sendMessage(message);
			}
		}.start();
	}
}
