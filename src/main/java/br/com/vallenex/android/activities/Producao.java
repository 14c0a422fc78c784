/*
 * Shows production figures from a web service as two lists, a device group and a closed group,
 * each with S and R totals and a queue count, optionally for a technician passed in the launching
 * intent. Loading runs through the Handler's message codes: 2 shows the wait dialog, 3 or 4 fetch
 * through iniciarDados, 100 or 200 ask ProducaoHandler to refresh and later post 101, which
 * redraws through atualizarTela, and any other code closes the dialog. A Timer posts code 100 and
 * reschedules itself until onDestroy drops it. Menu, filter and area actions clear
 * ProducaoWebservice.dataUltimaAtualizacao before posting a reload. Tapping a list header opens
 * ProducaoBas with the current totals.
 */
package br.com.vallenex.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.Produto;
import br.com.vallenex.android.ProdutoAdapter;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.generatedclasses.AndAtributos;
import br.com.vallenex.android.generatedclasses.GetProduction;
import br.com.vallenex.android.generatedclasses.Produtos;
import br.com.vallenex.android.handler.ProducaoHandler;
import br.com.vallenex.android.messages.MaxlineMessage;
import br.com.vallenex.android.producao.ListaDispositivosItemClickListener;
import br.com.vallenex.android.producao.ListaEncerradosItemClickListener;
import br.com.vallenex.android.producao.ProducaoAdapter;
import br.com.vallenex.android.producao.ProducaoEncerradosAdapter;
import br.com.vallenex.android.producao.ProducaoWebservice;
import br.com.vallenex.android.tecnicos.Tecnico;
import br.com.vallenex.android.tecnicos.TecnicoWebservice;
import br.com.vallenex.android.webservices.TratarErroConexao;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

public class Producao extends MaxlineActivity implements View.OnClickListener
{
	public static final int		TELA_PRINCIPAL			= 0;
	public static final int		DETALHE_TECNICO			= 1;
	private static final String	TAG						= "Producao";
	private TecnicoWebservice	tws						= TecnicoWebservice.getInstance();
	/**
	 * Options-menu item ids; EVENTOS is also the argument that makes ProgressProducao fetch the
	 * technician's events.
	 */
	private static final int	ATUALIZAR				= 1000;
	private static final int	FILTRAR_PRODUTO			= 1001;
	private static final int	EVENTOS					= 4;
	private static final int	GPS_TECNICO				= 1005;
	/**
	 * Set by consultarEventosTecnico on the background thread and read in onPostExecute to decide
	 * whether to show the events alert.
	 */
	private boolean				erro					= false;
	private String				descErroAtual;
	private List<GetProduction>	lista					= new ArrayList<GetProduction>();
	private Intent				intentPrincipal;
	private MaxlineMessage		message;
	/**
	 * Totals from the last update; onClick copies them into the extras for ProducaoBas, so they
	 * read 0 until data has loaded.
	 */
	private int					totalSDisp				= 0;
	private int					totalCDisp				= 0;
	private int					totalSEnc				= 0;
	private int					totalCEnc				= 0;
	private boolean				isTelaComSelecaoDeArea	= false;
	private Tecnico				tec;
	private TextView			nome;
	private TextView			terminal;
	private TextView			txtBa;
	ProgressDialog				progressDialog;
	/**
	 * Taken from the "chamada" extra and passed to ProducaoWebservice and ProducaoHandler;
	 * onResume only reloads after an area change while this is 0.
	 */
	private int					id						= 0;
	/**
	 * Refresh interval in seconds: 1800 seconds, so RemindTask fires every 30 minutes.
	 */
	private int					tempoTimer				= 1800;
	Timer						timer;

	private int					layout;
	private int					title;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// aqui para recarregar com certeza a tela de produção
		ProducaoWebservice.getInstance();
		ProducaoWebservice.dataUltimaAtualizacao = null;
		timer = new Timer();
		// The first automatic refresh comes tempoTimer * 1000 ms later, 1,800,000 ms.
		timer.schedule(new RemindTask(), tempoTimer * 1000);
		Intent it = this.getIntent();
		if (it != null)
		{
			Bundle params = it.getExtras();
			if (params != null)
			{
				// Bundle.getInt returns 0 for a missing key, so id stays 0 unless a nonzero
				// "chamada" is passed.
				if (params.getInt("chamada") != 0)
				{
					// devemos atualizar o id
					id = params.getInt("chamada");
				}
				tec = (Tecnico) params.getSerializable("tec");
				codArea = Parameters.getInstance().getCodArea();
			}
		}
		// With a technician, the custom title shows that technician's name, so that layout is
		// chosen only when tec is non-null.
		if (tec != null)
		{
			changeToMaxlineAreaProducaoTecnicoTitle(R.layout.producao_tecnico, R.string.custom_title_tela_producao);
			instanciar();
		}
		else
		{
			changeToMaxlineAreaTitle(R.layout.producao, R.string.custom_title_tela_producao);
			instanciar();
		}
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// The dialog is only created here; the handler's code 2 shows it 200 ms later and then
		// starts the fetch.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Aguarde...");
		Message m = new Message();
		m.what = 2;
		handler.sendMessageDelayed(m, 200);
	}

	private ListView				lstDispositivos;
	private ListView				lstEncerrados;
	private TextView				txtQtdFila;
	private TextView				txtSDispositivo;
	private TextView				txtCDispositivo;
	private TextView				txtTotalDispositivo;
	private TextView				txtSEncerrados;
	private TextView				txtCEncerrados;
	private TextView				txtTotalEncerrados;
	private TextView				txtDispositivosHeader;
	private TextView				txtEncerradosHeader;
	private String					codArea;

	private ProdutoAdapter			dataAdapter				= null;
	/**
	 * Created on the main thread, so messages posted by RemindTask from the Timer thread are
	 * handled there, where views may be changed.
	 */
	private Handler					handler					= new Handler() {
																@Override
																public void handleMessage(Message m)
																{
																	if (progressDialog == null)
																	{
																		progressDialog = new ProgressDialog(Producao.this);
																		progressDialog.setMessage("Aguarde...");
																	}
																	// Code 2 only shows the dialog; the fetch runs on
																	// the code 3 message 500 ms later.
																	if (m.what == 2)
																	{
																		progressDialog.show();
																		Message ms = new Message();
																		ms.what = 3;
																		sendMessageDelayed(ms, 500);
																	}
																	else if (m.what == 3)
																	{
																		// The follow-up message keeps the default code 0, so
																		// 200 ms later it reaches the last branch, which
																		// closes the dialog.
																		iniciarDados();
																		Message mm = new Message();
																		m.what = 5;
																		handler.sendMessageDelayed(mm, 200);
																	}
																	else if (m.what == 4)
																	{
																		iniciarDados();
																		Message mm = new Message();
																		m.what = 5;
																		handler.sendMessageDelayed(mm, 200);
																	}
																	else if (m.what == 200)
																	{
																		// Codes 200 and 100 both refresh through
																		// ProducaoHandler; they differ only in the wait
																		// before code 101 redraws, 100 ms against 45000 ms.
																		// RemindTask posts 100.
																		ProducaoHandler.getInstance().setCtx(Producao.this);
																		ProducaoHandler.getInstance().refresh(id, getMaxlineProperty("Maxline_URL4"));
																		Message mss = new Message();
																		mss.what = 101;
																		sendMessageDelayed(mss, 100);
																	}
																	else if (m.what == 100)
																	{
																		ProducaoHandler.getInstance().setCtx(Producao.this);
																		ProducaoHandler.getInstance().refresh(id, getMaxlineProperty("Maxline_URL4"));
																		Message mss = new Message();
																		mss.what = 101;
																		sendMessageDelayed(mss, 45000);
																	}
																	else if (m.what == 101)
																	{
																		// Code 101 replaces the dialog with a new visible
																		// one; atualizarTela closes it when it finishes.
																		try
																		{
																			if (progressDialog != null && progressDialog.isShowing())
																				progressDialog.dismiss();
																			progressDialog = new ProgressDialog(Producao.this);
																			progressDialog.setMessage("Aguarde...");
																			progressDialog.show();
																		}
																		catch (Exception e)
																		{
																			Log.e("erro", e.getMessage());
																		}
																		atualizarTela();
																	}
																	else
																	{
																		// Any other code, including the 0 carried by the
																		// messages after codes 3 and 4, closes the dialog.
																		if (progressDialog != null && progressDialog.isShowing())
																			progressDialog.dismiss();

																	}
																}
															};

	/**
	 * Redraws from ProducaoWebservice.getProducao without calling putParameters first, unlike
	 * iniciarDados, and closes the wait dialog at the end whatever the outcome.
	 */
	private void atualizarTela()
	{
		ProducaoWebservice.getInstance();
		ProducaoWebservice.dataUltimaAtualizacao = null;
		// configura o evento nos cabeçalhos
		txtDispositivosHeader.setOnClickListener(this);
		txtEncerradosHeader.setOnClickListener(this);
		totalSDisp = 0;
		totalCDisp = 0;
		totalSEnc = 0;
		totalCEnc = 0;

		// chama o web service de produção
		Object resposta = ProducaoWebservice.getInstance().getProducao();
		// verifica se é uma string e trata erro do webservice
		if (resposta instanceof String)
		{
			// A String reply is an error text handed to TratarErroConexao; clearing lista sends
			// the display down the all-zero branch below.
			TratarErroConexao.realizarTratamento((String) resposta, getMaxlineProperties(), Producao.this);
			lista = null;
		}
		else
			lista = (List<GetProduction>) resposta;
		try
		{
			// Null or empty data resets both lists to empty adapters and every count to 0.
			if (lista == null || lista.size() == 0)
			{
				lstDispositivos.setAdapter(new ProducaoAdapter(this, null));
				lstEncerrados.setAdapter(new ProducaoEncerradosAdapter(this, null));
				txtQtdFila.setText(0 + "");
				txtSDispositivo.setText("S: 0");
				txtCDispositivo.setText("R: 0");
				txtTotalDispositivo.setText(0 + "");
				txtSEncerrados.setText("S: 0");
				txtCEncerrados.setText("R: 0");
				txtTotalEncerrados.setText(0 + "");
			}
			else
			{
				Log.i("Producao", "Lista : " + lista.size());
				// The reply is read by position: entries 0 to 3 form the device group, 5 and 6 the
				// closed group, and entry 4 is not shown. With fewer than seven entries a get call
				// throws before any view is changed, and the catch below ends the update.
				List<GetProduction> listaDispositivos = new ArrayList<GetProduction>();
				listaDispositivos.add(lista.get(0));
				listaDispositivos.add(lista.get(1));
				listaDispositivos.add(lista.get(2));
				listaDispositivos.add(lista.get(3));
				Log.i("Producao", "Lista Disp : " + listaDispositivos.size());
				List<GetProduction> listaEncerrados = new ArrayList<GetProduction>();
				listaEncerrados.add(lista.get(5));
				listaEncerrados.add(lista.get(6));
				Log.i("Producao", "Lista Enc : " + listaEncerrados.size());

				// atribuir o adapter customizado e passar a lista

				lstDispositivos.setAdapter(new ProducaoAdapter(this, listaDispositivos));
				lstEncerrados.setAdapter(new ProducaoEncerradosAdapter(this, listaEncerrados));

				// The queue count comes from the first device entry alone.
				txtQtdFila.setText(listaDispositivos.get(0).getFila() + "");

				for (GetProduction g : listaDispositivos)
				{
					// Rows described as "Futuros Ag." are left out of the device sums. Example: S
					// values 2, 3, 1, 4 with the fourth row being "Futuros Ag." give totalSDisp 6.
					// iniciarDados counts all four rows.
					if (!g.getDesc().equals("Futuros Ag."))
					{
						totalSDisp += g.getS();
						totalCDisp += g.getC();
					}
				}
				txtSDispositivo.setText("S: " + totalSDisp);
				txtCDispositivo.setText("R: " + totalCDisp);
				// The total is R plus S, so S 6 and R 4 show 10.
				txtTotalDispositivo.setText((totalCDisp + totalSDisp) + "");

				for (GetProduction g : listaEncerrados)
				{
					totalSEnc += g.getS();
					totalCEnc += g.getC();
				}
				txtSEncerrados.setText("S: " + totalSEnc);
				txtCEncerrados.setText("R: " + totalCEnc);
				txtTotalEncerrados.setText((totalCEnc + totalSEnc) + "");
				// The click listeners get the totals as they are now and are replaced on each
				// update.
				lstDispositivos.setOnItemClickListener(new ListaDispositivosItemClickListener(this, lstDispositivos, totalSDisp, totalCDisp));
				lstEncerrados.setOnItemClickListener(new ListaEncerradosItemClickListener(this, lstEncerrados, totalSEnc, totalCEnc));
			}
		}
		catch (Exception e)
		{

		}
		// Closes the dialog opened by code 101 whether the update succeeded, failed or threw.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Sends the context, the Maxline_URL4 property and id as text to ProducaoWebservice, then
	 * reads obterProductions. It fills the screen like atualizarTela, but counts every device row
	 * and leaves closing the dialog to the handler's follow-up message.
	 */
	private void iniciarDados()
	{
		// configura o evento nos cabeçalhos
		txtDispositivosHeader.setOnClickListener(this);
		txtEncerradosHeader.setOnClickListener(this);
		totalSDisp = 0;
		totalCDisp = 0;
		totalSEnc = 0;
		totalCEnc = 0;

		// chama o web service de produção
		ProducaoWebservice.getInstance().putParameters(this, getMaxlineProperty("Maxline_URL4"), Integer.toString(id));
		Object resposta = ProducaoWebservice.getInstance().obterProductions();
		// verifica se é uma string e trata erro do webservice
		if (resposta instanceof String)
		{
			TratarErroConexao.realizarTratamento((String) resposta, getMaxlineProperties(), Producao.this);
			lista = null;
		}
		else
			lista = (List<GetProduction>) resposta;
		try
		{
			if (lista == null || lista.size() == 0)
			{
				lstDispositivos.setAdapter(new ProducaoAdapter(this, null));
				lstEncerrados.setAdapter(new ProducaoEncerradosAdapter(this, null));
				txtQtdFila.setText(0 + "");
				txtSDispositivo.setText("S: 0");
				txtCDispositivo.setText("R: 0");
				txtTotalDispositivo.setText(0 + "");
				txtSEncerrados.setText("S: 0");
				txtCEncerrados.setText("R: 0");
				txtTotalEncerrados.setText(0 + "");
			}
			else
			{
				Log.i("Producao", "Lista : " + lista.size());
				List<GetProduction> listaDispositivos = new ArrayList<GetProduction>();
				listaDispositivos.add(lista.get(0));
				listaDispositivos.add(lista.get(1));
				listaDispositivos.add(lista.get(2));
				listaDispositivos.add(lista.get(3));
				Log.i("Producao", "Lista Disp : " + listaDispositivos.size());
				List<GetProduction> listaEncerrados = new ArrayList<GetProduction>();
				listaEncerrados.add(lista.get(5));
				listaEncerrados.add(lista.get(6));
				Log.i("Producao", "Lista Enc : " + listaEncerrados.size());

				// atribuir o adapter customizado e passar a lista

				lstDispositivos.setAdapter(new ProducaoAdapter(this, listaDispositivos));
				lstEncerrados.setAdapter(new ProducaoEncerradosAdapter(this, listaEncerrados));

				txtQtdFila.setText(listaDispositivos.get(0).getFila() + "");

				// All four device rows are summed here, "Futuros Ag." included.
				for (GetProduction g : listaDispositivos)
				{
					totalSDisp += g.getS();
					totalCDisp += g.getC();
				}
				txtSDispositivo.setText("S: " + totalSDisp);
				txtCDispositivo.setText("R: " + totalCDisp);
				txtTotalDispositivo.setText((totalCDisp + totalSDisp) + "");

				for (GetProduction g : listaEncerrados)
				{
					totalSEnc += g.getS();
					totalCEnc += g.getC();
				}
				txtSEncerrados.setText("S: " + totalSEnc);
				txtCEncerrados.setText("R: " + totalCEnc);
				txtTotalEncerrados.setText((totalCEnc + totalSEnc) + "");
				lstDispositivos.setOnItemClickListener(new ListaDispositivosItemClickListener(this, lstDispositivos, totalSDisp, totalCDisp));
				lstEncerrados.setOnItemClickListener(new ListaEncerradosItemClickListener(this, lstEncerrados, totalSEnc, totalCEnc));
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Looks up the views of whichever layout was set, so it must run after setContentView. The
	 * technician fields exist only in the technician layout and are filled only when tec is set.
	 */
	public void instanciar()
	{
		lstDispositivos = (ListView) findViewById(R.id.lstDispositivos);
		lstEncerrados = (ListView) findViewById(R.id.lstEncerrados);
		txtQtdFila = (TextView) findViewById(R.id.txtFilaTotal);
		txtSDispositivo = (TextView) findViewById(R.id.txtDispositivosS);
		txtCDispositivo = (TextView) findViewById(R.id.txtDispositivosC);
		txtTotalDispositivo = (TextView) findViewById(R.id.txtDispositivosTotal);
		txtSEncerrados = (TextView) findViewById(R.id.txtEncerradosS);
		txtCEncerrados = (TextView) findViewById(R.id.txtEncerradosC);
		txtTotalEncerrados = (TextView) findViewById(R.id.txtEncerradosTotal);
		txtDispositivosHeader = (TextView) findViewById(R.id.txtDispositivoHeader);
		txtEncerradosHeader = (TextView) findViewById(R.id.txtEncerradosHeader);
		if (tec != null)
		{
			nome = (TextView) findViewById(R.id.nome);
			terminal = (TextView) findViewById(R.id.terminal);
			txtBa = (TextView) findViewById(R.id.descBa);
			// Names longer than 15 characters are cut, so a 20-character name shows its first 15.
			if (tec.getNome().length() > 15)
				nome.setText(tec.getNome().substring(0, 15));
			else
				nome.setText(tec.getNome());
			terminal.setText(Util.formatBa1Linha(tec.getTerminal()));
			// Shows the status, then " - " and the formatted BA when the BA is non-empty,
			// otherwise the status followed by one space.
			txtBa.setText(tec.getStatus()
					+ (tec.getBa().length() > 0 ? " - " + Util.formatBa1Linha(tec.getBa()) : " "));
		}
	}

	/**
	 * Only the two header TextViews register this listener, in atualizarTela and iniciarDados, so
	 * the cast holds. The extras carry the screen and list type plus the sums, for example "S:6 /
	 * R:4" and "10".
	 */
	@Override
	public void onClick(View v)
	{
		// abre a tela de BAs conforme o cabeçalho clicado
		Bundle params = new Bundle();
		boolean telaProducao = false;
		if (((TextView) v).getId() == txtEncerradosHeader.getId())
		{
			params.putInt("tipoTela", ProducaoBas.TELA_ENCERRADOS);
			params.putInt("tipoLista", ProducaoWebservice.TIPO_ENCERRADOS);
			params.putString("somas", "S:" + totalSEnc + " / R:" + totalCEnc);
			params.putString("somatotal", (totalCEnc + totalSEnc) + "");
			telaProducao = true;
		}
		else if (((TextView) v).getId() == txtDispositivosHeader.getId())
		{
			params.putInt("tipoTela", ProducaoBas.TELA_DISPOSITIVOS);
			params.putInt("tipoLista", ProducaoWebservice.TIPO_DISPOSITIVOS);
			params.putString("somas", "S:" + totalSDisp + " / R:" + totalCDisp);
			params.putString("somatotal", (totalCDisp + totalSDisp) + "");
			telaProducao = true;
		}
		if (telaProducao)
		{
			intentPrincipal = new Intent(this, ProducaoBas.class);
			intentPrincipal.putExtras(params);
			// Argument 0 is not EVENTOS, so the background step does nothing and onPostExecute
			// starts ProducaoBas.
			new ProgressProducao().execute(new Integer[] { 0 });
		}
	}

	/**
	 * Runs a step behind its own wait dialog, separate from the activity's. mensagem stays 0
	 * unless the argument is EVENTOS, and onPostExecute picks between opening ProducaoBas and
	 * showing events by that value.
	 */
	public class ProgressProducao extends AsyncTask<Integer, Void, Void>
	{
		private ProgressDialog	progressDialog;
		private int				mensagem;

		@Override
		protected void onPreExecute()
		{

			progressDialog = new ProgressDialog(Producao.this);
			progressDialog.setMessage("Aguarde...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Integer... params)
		{
			// The events lookup runs on the background thread; only its result is shown on the
			// main thread.
			if (params[0] == EVENTOS)
			{
				mensagem = EVENTOS;
				// consulta os eventos do técnico selecionado
				consultarEventosTecnico();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			progressDialog.dismiss();

			if (mensagem != EVENTOS)
			{
				startActivity(intentPrincipal);
			}
			// When the lookup failed nothing is shown; the error text stays in descErroAtual.
			if (mensagem == EVENTOS && !erro)
			{
				message.createMaxlineCustomAlert(R.drawable.statusitem, "Eventos", null, R.layout.view_message_eventos_tecnico, MaxlineMessage.CUSTOM_VIEW_EVENTOS,
						"Eventos");

			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.i("Prod", "Start");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels the current timer and drops it under the lock RemindTask replaces it with, so a
		// run in progress schedules no new one.
		synchronized (this)
		{
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Recreated on each resume; consultarEventosTecnico and the events alert use this
		// instance.
		message = new MaxlineMessage(this);
		// Runs only when an area was just selected and no "chamada" id was given. The flag was
		// true to get here, so toggling it sets it false and the reload happens once per
		// selection.
		if (Parameters.isAreaSelecionada() && id == 0)
		{
			progressDialog.show();
			ProducaoWebservice.getInstance();
			ProducaoWebservice.dataUltimaAtualizacao = null;
			Parameters.setAreaSelecionada(!Parameters.isAreaSelecionada());
			timer.cancel();
			timer = new Timer();
			// Only this next run uses the RefreshAutomatico property as its delay; RemindTask
			// schedules later runs with tempoTimer. Integer.parseInt throws NumberFormatException
			// if the property is not a number.
			timer.schedule(new RemindTask(), Integer.parseInt(getMaxlineProperty("RefreshAutomatico")) * 1000);
			Message m = new Message();
			m.what = 4;
			handler.sendMessageDelayed(m, 300);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, ATUALIZAR, 1, "Atualizar").setIcon(R.drawable.menu_item_atualizar);
		menu.add(0, FILTRAR_PRODUTO, 2, "Produto").setIcon(R.drawable.menu_item_produto);
		// The events item appears only with a technician, because consultarEventosTecnico reads
		// tec.getId().
		if (tec != null)
		{
			menu.add(0, EVENTOS, 1, "Eventos").setIcon(R.drawable.menu_item_evento);
		}
		if (AndAtributos.GetInstance().temPermissao("GPS_TECNICO"))
		{
			menu.add(0, GPS_TECNICO, 3, "GPS Técnico").setIcon(R.drawable.menu_item_gps_tecnico);
		}
		return true;
	}

	Dialog				dialog;
	/**
	 * The product checked state taken when the filter dialog opens; Cancel hands it back to
	 * Produtos.
	 */
	boolean				checkedBackup[];
	/**
	 * Opens a product filter dialog that cannot be cancelled, so it closes only through its two
	 * buttons. OK keeps the selection in Produtos and reloads with code 2; Cancel restores
	 * checkedBackup.
	 */
	private void displayListView()
	{
		// lista de produtos de acordo com a lista atual
		ArrayList<Produto> list = (ArrayList<Produto>) br.com.vallenex.android.generatedclasses.Produtos.GetInstance().getLista();
		dialog = new Dialog(Producao.this);
		checkedBackup = br.com.vallenex.android.generatedclasses.Produtos.GetInstance().getChecked();
		dialog.setContentView(R.layout.view_produtos);
		dialog.setTitle("Filtro de Produtos");
		dialog.setCancelable(false);
		dataAdapter = new ProdutoAdapter(this, R.layout.producao_custom_row, list);
		ListView listView = (ListView) dialog.findViewById(R.id.lstProdutos);
		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);
		// ListView Item Click Listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// ListView Clicked item value
				Produto itemAtPosition = (Produto) parent.getItemAtPosition(position);

			}

		});
		Button bt = (Button) dialog.findViewById(R.id.okButton);
		bt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ProducaoWebservice.getInstance();
				ProducaoWebservice.dataUltimaAtualizacao = null;
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				progressDialog = new ProgressDialog(Producao.this);
				progressDialog.setMessage("Aguarde...");
				Message m = new Message();
				m.what = 2;
				handler.sendMessageDelayed(m, 200);
				dialog.dismiss();
			}
		});
		Button nbt = (Button) dialog.findViewById(R.id.nokButton);
		nbt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				br.com.vallenex.android.generatedclasses.Produtos.GetInstance().setChecked(checkedBackup);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Called from ProgressProducao's background step. It needs tec non-null and message created in
	 * onResume, and records either the error text or the event list for onPostExecute.
	 */
	public void consultarEventosTecnico()
	{
		Log.i(TAG, "Consultando lista de Eventos de técnico");

		// só preenche a lista de eventos
		Object resposta = this.tws.obterEventosTecnico(this.tec.getId());

		if (resposta instanceof String)
		{
			this.erro = true;
			this.descErroAtual = (String) resposta;
		}
		else
		{
			this.erro = false;
			message.setListaItensDetalheTecnico((List) resposta);
		}

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId())
		{
			// Same reload sequence as onCreate: clear the update date, make a fresh dialog and
			// post code 2.
			case ATUALIZAR:
				ProducaoWebservice.getInstance();
				ProducaoWebservice.dataUltimaAtualizacao = null;
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Aguarde...");
				Message m = new Message();
				m.what = 2;
				handler.sendMessageDelayed(m, 200);
				return true;
			case FILTRAR_PRODUTO:
				// open dialog
				displayListView();
				return true;
			case EVENTOS:
				new ProgressProducao().execute(new Integer[] { EVENTOS });
				return true;
			case GPS_TECNICO:
				// verifica se o técnico está presente
				if (tec != null && tec.getFlagPresente())
				{
					// verifica dentro do horário do turno, só exibe se estiver entre o inicio e fim
					if (DateTime.now().isAfter(tec.getInicioTurno()) && DateTime.now().isBefore(tec.getFimTurno()))
					{
						Intent i = new Intent(this, TecnicoDetalheMapaActivity.class);
						i.putExtra("tecnico", tec);
						startActivity(i);
					}
					else
					{
						AlertDialog alerta = new AlertDialog.Builder(this).setCancelable(false).setTitle("GPS Técnico")
								.setMessage("Só é possível visualizar a posição do técnico estando ele presente e dentro do horário do turno.")
								.setPositiveButton("OK", null).create();
						alerta.show();
					}
				}
				else
				{
					AlertDialog alerta = new AlertDialog.Builder(this).setCancelable(false).setTitle("GPS Técnico")
							.setMessage("Só é possível visualizar a posição do técnico estando ele presente e dentro do horário do turno.")
							.setPositiveButton("OK", null).create();
					alerta.show();
				}
				return true;
			default:
				return false;
		}
	}

	/**
	 * Sets the layout with a custom title bar holding the area and the technician's name.
	 * requestWindowFeature has to come before setContentView, or Android throws. tec must be
	 * non-null, which onCreate checks before calling this.
	 */
	protected void changeToMaxlineAreaProducaoTecnicoTitle(int layout, int titulo)
	{
		this.layout = layout;
		this.title = titulo;
		this.isTelaComSelecaoDeArea = true;
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_with_area);
		// instancia elementos
		TextView lblCustomTitle = (TextView) findViewById(R.id.lblCustomTitle);
		// define o titulo
		lblCustomTitle.setText(titulo);
		// pega campo área
		TextView txtArea = (TextView) findViewById(R.id.txtArea);
		// pega campo supervisor
		TextView txtSupervisor = (TextView) findViewById(R.id.txtSupervisor);
		// pega imagem do ícone
		ImageView imgIcone = (ImageView) findViewById(R.id.imgIconeArea);
		// associa o evento de click ao objeto

		class chamarTelaArea implements View.OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(Producao.this, Area.class));
			}
		}

		txtArea.setOnClickListener(new chamarTelaArea());
		txtSupervisor.setOnClickListener(new chamarTelaArea());
		imgIcone.setOnClickListener(new chamarTelaArea());

		// troca a imagem do ícone pela de técnico
		imgIcone.setImageDrawable(getResources().getDrawable(R.drawable.tecnico32));
		// coloca valores
		txtArea.setText(getParameters().getCodArea());
		// nome do técnico no campo supervisor
		txtSupervisor.setText(tec.getNome());
	}

	/**
	 * Runs on the Timer thread. It clears the update date, posts code 100 so the refresh itself
	 * runs on the main thread, and then replaces the timer as described below.
	 */
	class RemindTask extends TimerTask
	{
		public void run()
		{
			ProducaoWebservice.getInstance();
			ProducaoWebservice.dataUltimaAtualizacao = null;
			Message m = new Message();
			m.what = 100;
			handler.sendMessageDelayed(m, 200);
			ProducaoWebservice.getInstance();
			ProducaoWebservice.dataUltimaAtualizacao = null;
			// Each run cancels its own timer and schedules the next run on a new one, every
			// tempoTimer seconds, until onDestroy drops the timer.
			synchronized (Producao.this)
			{
				if (timer == null)
					return;
				timer.cancel();
				timer = new Timer();
				timer.schedule(new RemindTask(), tempoTimer * 1000);
			}

		}

	}
}
