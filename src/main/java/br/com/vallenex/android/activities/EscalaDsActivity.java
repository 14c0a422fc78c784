/*
 * Shows one technician's schedule entry with a spinner for its availability and one button whose
 * label switches between "Salvar" and "Atualizar". On creation it reads the entry from the intent
 * extras, fills the detail fields and selects the spinner item that matches the entry status. It
 * then starts a background thread that asks the web service for substitutes and stores their ids
 * on the cached entry in Escalas. Choosing "Disponível" while the cached status is not "DS" turns
 * the button into a save that sets DS locally and sends it to the server on another thread. Other
 * choices open a matching activity with the entry in a bundle, and both threads report to the same
 * handler.
 */
package br.com.vallenex.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.vallenex.android.Util;
import br.com.vallenex.android.escala.EscalaEntry;
import br.com.vallenex.android.escala.EscalaSubstituto;
import br.com.vallenex.android.escala.EscalaTecnicoWebService;
import br.com.vallenex.android.escala.Escalas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EscalaDsActivity extends MaxlineActivity implements View.OnClickListener {

	private EscalaEntry escala;
	private String nomeTecnico;
	private String disp;
	private int idEscala;
	Spinner mySpinner;
	/**
	 * While true, the spinner listener does not click the button. The listener clears it on its
	 * first call, so only later choices trigger navigation.
	 */
	boolean create = false;
	private EscalaTecnicoWebService etws = EscalaTecnicoWebService.getInstance();
	
	//fecha o progress dialog ao terminar a requisicao http
	// what 1 says that the save failed; the local entry is put back.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Runs for both the substitute loading and the save thread, since both send to this
			// handler.
			Util.fechaProgressDialog();
			if (message.what == 1) {
				desfazerSalvar();
				showMessage("Escala", "Falha ao salvar a alteração da escala.", true);
			}
		}
	};

	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The starting intent must carry an EscalaEntry under "escala"; its name and the part of
		// getData() before the first space feed the title.
		this.escala = (EscalaEntry) this.getIntent().getExtras().get("escala");
		this.nomeTecnico = this.escala.getNome();
		disp = null;
		create = true;

		super.onCreate(savedInstanceState);

		changeToMaxlineTitle2(R.layout.tecnico_escala_detalhe,R.string.custom_title_tela_escala_tecnico,nomeTecnico, this.escala.getData().split(" ")[0]);
		setContentView(R.layout.tecnico_escala_detalhe);
		// init looks up views, so it must run after setContentView.
		init();

		final Button button = (Button) findViewById(R.id.btnatualizar);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = null;
				Bundle bundle = new Bundle();
				// Whichever activity is chosen below receives this same entry under "escala".
				bundle.putSerializable("escala", escala);
				Spinner mySpinner = (Spinner) findViewById(R.id.spinner1);

				// Kept in the field so onRestart knows the last choice made through the button.
				disp = mySpinner.getSelectedItem().toString();

				if (disp.equals("Disponível")) {

					// The label picks the branch: "Salvar" saves DS on this screen, while
					// "Atualizar" opens EscalaDisponivelActivity if the date check allows it.
					if (((Button)findViewById(R.id.btnatualizar)).getText().equals("Salvar"))
					{	
						// A failed save puts the local entry back (handler).
						guardarAntesDoSalvar(escala.getIdEscala(), new ArrayList<EscalaEntry>());
						// The cache changes before the server answers, so the HE field shows the
						// cached value at once.
						Escalas.GetInstance().getEntry(escala.getIdEscala()).setStatus("DS");
						
						EditText te = (EditText) findViewById(R.id.editText1);
						te.setText(Escalas.GetInstance().getEntry(escala.getIdEscala()).getHe());
					
						Util.progressDialog(EscalaDsActivity.this);
						
						new Thread() {
							@Override
							public void run() {
								EscalaTecnicoWebService et = EscalaTecnicoWebService.getInstance();
								et.putParameters(getMaxlineProperty("Escala_URL"));
								// The same day is sent as start and end, so only this one day is
								// changed.
								String data = escala.getData().split(" ")[0];
								boolean salvo = et.alterarEscala(escala.getIdTecnico(), "DS", data, data, "", "", "", "", "", "", 0, "", EscalaDsActivity.this);
								// Runs whether or not the save worked.
								Escalas.GetInstance().getEntry(escala.getIdEscala()).clearMotivo();
								Bundle bundle = new Bundle();
								Message message = new Message();
								// On success what stays 0, so the handler only closes the dialog.
								if (!salvo) message.what = 1;
								message.setData(bundle);
								handler.sendMessage(message);
							}

						}.start();
					} else {
						Date date = new Date();
					    Calendar calendar = Calendar.getInstance();
					    calendar.setTime(date);
					    // bloqueia a alteracao da escala de tres dias atras
					    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 3);
					    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
						// The days are compared in year/month/day order, so every schedule dated
						// three or more days before today is blocked.
						String[] dia = escala.getData().split(" ")[0].split("/");
						if ((dia[2] + "/" + dia[1] + "/" + dia[0]).compareTo(df.format(calendar.getTime())) <= 0) {
							AlertDialog alertDialog = new AlertDialog.Builder(EscalaDsActivity.this).create();
							alertDialog.setTitle("Escala");
							alertDialog.setMessage("Não é possível alterar HE/Sobreaviso anterior a 48 horas.");
							alertDialog.setIcon(R.drawable.alerta_amarelo);
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									return;
								}
							});
							alertDialog.show();
							return;
						} else {
							// Not started here; it is started further down, after the Folha check.
							intent = new Intent(EscalaDsActivity.this, EscalaDisponivelActivity.class);
							intent.putExtras(bundle);
						}
					}
				} else {
					// With no cached substitute for this date and technician, only "Folga" and
					// "Férias" can go on; any other choice shows a dialog whose OK closes the
					// screen.
					List<EscalaEntry> substitutos = Escalas.GetInstance().getSubstitutos(escala.getData().split(" ")[0], escala.getIdTecnico());
					if (substitutos.isEmpty()	&& !disp.equals("Folga") && !disp.equals("Férias")) {

						AlertDialog alertDialog = new AlertDialog.Builder(EscalaDsActivity.this).create();
						alertDialog.setTitle("Escala");
						alertDialog.setMessage("Essa Disponibilidade não pode ser alterada. Motivo: Não há substitutos disponíveis.");
						alertDialog.setIcon(R.drawable.alerta_amarelo);
						alertDialog.setButton("OK",	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
								return;
							}
						});
						alertDialog.show();
						return;
					}
					else {
						if (disp.equals("Indisponível")) {
							intent = new Intent(EscalaDsActivity.this, EscalaIndisponivelActivity.class);
							intent.putExtras(bundle);

						} else if (disp.equals("Folga")) {
							intent = new Intent(EscalaDsActivity.this, EscalaFolgaActivity.class);
							intent.putExtras(bundle);

						} else if (disp.equals("Férias")) {

							intent = new Intent(EscalaDsActivity.this,	EscalaFeriasActivity.class);
							intent.putExtras(bundle);

						} else if (disp.equals("Licença Médica")) {
							intent = new Intent(EscalaDsActivity.this, EscalaLMActivity.class);
							intent.putExtras(bundle);

						} else if (disp.equals("Treinamento")) {
							intent = new Intent(EscalaDsActivity.this, EscalaTreinamentoActivity.class);
							intent.putExtras(bundle);
						}
					}

				}
				
				// After a save click the label goes back to "Atualizar" and nothing is started.
				// The blocked-date case has already returned before this point.
				if (((Button)findViewById(R.id.btnatualizar)).getText().equals("Salvar")) {
					
					((Button) EscalaDsActivity.this.findViewById(R.id.btnatualizar)).setText("Atualizar");
				    ((Button) EscalaDsActivity.this.findViewById(R.id.btnatualizar)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.btn_atualizar);
				} else {
				
					// Blocks when getFolha() is neither "False" nor "True", or when it is "True"
					// and the status is "LM" or "FR". For example, "False" passes, "True" with
					// "DS" passes, and "True" with "LM" is blocked.
					if (!escala.getFolha().equals("False") && (!escala.getFolha().equals("True") || escala.getStatus().equals("LM") || escala
						.getStatus().equals("FR"))) {
					AlertDialog alertDialog = new AlertDialog.Builder(EscalaDsActivity.this).create();
					alertDialog.setTitle("Escala");
					alertDialog.setMessage("Essa Disponibilidade não pode ser alterada. Motivo: gerada pela Folha.");
					alertDialog.setIcon(R.drawable.alerta_amarelo);
					alertDialog.setButton("OK",	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					alertDialog.show();
				}

				else {
					// The divisor ids stored by the loading thread go into Escalas' selection
					// before the next screen starts.
					Escalas.GetInstance().setSelecionados(	Escalas.GetInstance().getEntry(escala.getIdEscala()).getDivisores());
					startActivity(intent);
				}
				}
			}
		});
		// Stays open until the loading thread below sends its message.
		Util.progressDialog(this);
		new Thread() {
			@Override
			public void run() {
				
				try{
					
					etws.putParameters(getMaxlineProperty("Escala_URL"));
					// Entries named "DIV" are collected as divisors. Every other entry overwrites
					// idSubstituto, so with several of them the last one wins.
					List<EscalaSubstituto> substitutos = etws.obterSubstitutos(
							escala.getIdTecnico(),	escala.getData().split(" ")[0]);
					List<Integer> divisores = new ArrayList<Integer>();
					for (EscalaSubstituto substituto : substitutos) {
						if (substituto.getNome().equals("DIV"))
							divisores.add(substituto.getId());
						else
							Escalas.GetInstance().getEntry(escala.getIdEscala()).setIdSubstituto(substituto.getId());
					}
					Escalas.GetInstance().getEntry(escala.getIdEscala()).setDivisores(divisores);
				
				}
				catch(Exception ex)
				{
					// An exception skips setDivisores, but the message below is still sent so the
					// dialog closes.
					ex.printStackTrace();
				}
				Bundle bundle = new Bundle();
				Message message = new Message();
				message.setData(bundle);
				// what stays 0, so the handler does not undo anything.
				handler.sendMessage(message);
			}

		}.start();
		mySpinner = (Spinner) findViewById(R.id.spinner1);
		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				String disp = mySpinner.getSelectedItem().toString();
				// Any other choice hides the HE fields, resets the label and, after the first
				// call, clicks the button so the choice leads straight into its branch.
				if (!mySpinner.getSelectedItem().toString().equals("Disponível"))
				{
					EditText te = (EditText) findViewById(R.id.editText1);
					te.setVisibility(View.GONE);
					
					TextView tv = (TextView) findViewById(R.id.tvHE);
					tv.setVisibility(View.GONE);
					
					 ((Button) EscalaDsActivity.this.findViewById(R.id.btnatualizar)).setText("Atualizar");
					 ((Button) EscalaDsActivity.this.findViewById(R.id.btnatualizar)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.btn_atualizar);
					if(!create)
					{
						Button b = (Button) findViewById(R.id.btnatualizar);
						// performClick runs the button listener at once, with the item just
						// selected.
						b.performClick();
					}
					create = false;
				}
				else
				{
					EditText te = (EditText) findViewById(R.id.editText1);
					te.setVisibility(View.VISIBLE);
					te.setText(Escalas.GetInstance().getEntry(escala.getIdEscala()).getHe());
					
					TextView tv = (TextView) findViewById(R.id.tvHE);
					tv.setVisibility(View.VISIBLE);
					
					// A cached status already at "DS" has nothing to save, so the button keeps
					// "Atualizar" and a click goes through the date check.
					if(!Escalas.GetInstance().getEntry(escala.getIdEscala()).getStatus().equals("DS")){
						 ((Button) EscalaDsActivity.this.findViewById(R.id.btnatualizar)).setText("Salvar");
						 ((Button) EscalaDsActivity.this.findViewById(R.id.btnatualizar)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.btn_salvar);
					} else {
						 ((Button) EscalaDsActivity.this.findViewById(R.id.btnatualizar)).setText("Atualizar");
						 ((Button) EscalaDsActivity.this.findViewById(R.id.btnatualizar)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.btn_atualizar);
					}
					
					create = false;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the screen comes back after a "Disponível" choice, the HE text is read again so the
		// field shows what the cache now holds.
		if (disp!=null && disp.equals("Disponível")) {
			EditText te = (EditText) findViewById(R.id.editText1);
			te.setVisibility(View.VISIBLE);
			te.setText(Escalas.GetInstance().getEntry(escala.getIdEscala()).getHe());
			
			TextView tv = (TextView) findViewById(R.id.tvHE);
			tv.setVisibility(View.VISIBLE);
			return;
		}
	}

	public void onClick(View arg0) {
		
	}
	
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Fills the read-only fields, keeping only the text before the first space for the dates. It
	 * then maps the status code to a spinner item; a status not listed leaves the spinner on its
	 * default item.
	 */
	public void init() {

		TextView txtNascimento = (TextView) findViewById(R.id.txtNascimento);
		txtNascimento.setText(this.escala.getNascimento().split(" ")[0]);

		TextView txtMatRM = (TextView) findViewById(R.id.txtMatriculaRM);
		txtMatRM.setText(this.escala.getMatriculaRM());

		TextView txtMatOI = (TextView) findViewById(R.id.txtMatriculaOI);
		txtMatOI.setText(this.escala.getMatriculaOI());

		TextView txtUltimoDR = (TextView) findViewById(R.id.txtUltimoDR);
		txtUltimoDR.setText(this.escala.getUltimoDR().split(" ")[0]);

		TextView txtTurno = (TextView) findViewById(R.id.txtTurno);
		txtTurno.setText(this.escala.getTurno());

		if (this.escala.getStatus().equals("DS")) {
			setDisponibilidade("Disponível");
		} else if (this.escala.getStatus().endsWith("TR")) {
			setDisponibilidade("Treinamento");
		} else if (this.escala.getStatus().equals("FR")) {
			setDisponibilidade("Férias");
		} else if (this.escala.getStatus().equals("FO")) {
			setDisponibilidade("Folga");
		} else if (this.escala.getStatus().equals("LM")) {
			setDisponibilidade("Licença Médica");
		} else if (this.escala.getStatus().equals("IN")) {
			setDisponibilidade("Indisponível");
		}
	}

	/**
	 * disp must match an adapter item's text exactly. Visibility follows the same rule as the
	 * spinner listener, but the label is not changed and nothing is clicked.
	 */
	public void setDisponibilidade(String disp) {
		Spinner mSpinner = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter myAdap = (ArrayAdapter) mSpinner.getAdapter();

	
		int spinnerPosition = myAdap.getPosition(disp);

		
		mSpinner.setSelection(spinnerPosition);
		if (!mSpinner.getSelectedItem().toString().equals("Disponível"))
		{
			EditText te = (EditText) findViewById(R.id.editText1);
			te.setVisibility(View.GONE);
			
			TextView tv = (TextView) findViewById(R.id.tvHE);
			tv.setVisibility(View.GONE);
		}
		else
		{
			EditText te = (EditText) findViewById(R.id.editText1);
			te.setVisibility(View.VISIBLE);
			te.setText(Escalas.GetInstance().getEntry(escala.getIdEscala()).getHe());
			
			TextView tv = (TextView) findViewById(R.id.tvHE);
			tv.setVisibility(View.VISIBLE);
		}
	}
	
}
