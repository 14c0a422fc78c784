/*
 * Shows the schedule detail screen for the EscalaEntry passed in the "escala" intent extra, using
 * its name in the title.
 */
package br.com.vallenex.android.activities;

import android.os.Bundle;
import android.view.View;

import br.com.vallenex.android.escala.EscalaEntry;

public class EscalaChangeActivity extends MaxlineActivity implements View.OnClickListener {

	private EscalaEntry escala;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requires the starting intent to carry extras with an "escala" entry; without extras,
		// getExtras() returns null and this line throws.
		escala = (EscalaEntry) this.getIntent().getExtras().get("escala");
		super.onCreate(savedInstanceState);
		changeToMaxlineTitle2(R.layout.tecnico_escala_detalhe, R.string.custom_title_tela_escala_tecnico, escala.getNome(), "04/11/2013");
		setContentView(R.layout.tecnico_escala_treinamento);
	}

	/**
	 * Does nothing when called.
	 */
	@Override
	public void onClick(View arg0) {
	}
}
