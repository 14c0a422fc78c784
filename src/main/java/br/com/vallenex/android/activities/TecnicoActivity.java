/*
 * Shows a supervisor's list of technicians, loaded from a web service on a background thread and
 * handed back to the UI through a Handler keyed by message codes. A load is triggered by code 3,
 * posted from onCreate, the refresh menu, the product filter dialog, a returning area selection
 * and a self-rescheduling timer. getDadoTecnicos converts the JSON rows into Tecnico objects with
 * derived goal percentage, icon and production ratio, then posts code 4 so the adapter is rebuilt.
 * Menu actions sort the list, filter by product, or pick technicians through a checkbox dialog
 * whose state in itemsCheckedP feeds the SMS or message sending threads.
 */
package br.com.vallenex.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.Produto;
import br.com.vallenex.android.ProdutoAdapter;
import br.com.vallenex.android.TecnicoC;
import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.escala.Usuario;
import br.com.vallenex.android.generatedclasses.Produtos;
import br.com.vallenex.android.messages.MaxlineMessage;
import br.com.vallenex.android.tecnicos.Tecnico;
import br.com.vallenex.android.tecnicos.TecnicoAdapter_v2;
import br.com.vallenex.android.tecnicos.TecnicoWebservice;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.kobjects.base64.Base64;

@SuppressWarnings("static-access") public class TecnicoActivity extends MaxlineActivity implements AdapterView.OnItemClickListener, android.view.View.OnClickListener {
	private static final String TAG = "TecnicoActivity";
	/**
	 * Menu item ids; POR_ALARMES and ATUALIZAR are also reused as the Handler codes for send
	 * success and send failure.
	 */
	private static final int POR_META = 1000;
	private static final int POR_ALARMES = 1001;
	private static final int ATUALIZAR = 1002;
	private static final int SMS = 1003;
	private static final int FILTRAR_PRODUTO = 1004;
	private static final int MENSAGEM = 1005;
	/**
	 * Static, so the sort mode and the two sort directions survive across instances of this
	 * screen; it starts in META mode.
	 */
	private static int MODO_ATUAL = 3;
	private static final int META = 3;
	private static final int ALARMES = 4;
	private static final int CRESCENTE = 1;
	private static final int DECRESCENTE = 2;
	private static int ULTIMA_ORDENACAO = CRESCENTE;
	private static int ULTIMA_ORDENACAO_ALARMES = CRESCENTE;
	private static boolean primeiraChamada = true;
	Timer timer;
	/**
	 * Product checked state saved when the filter dialog opens, handed back to Produtos on Cancel.
	 */
	boolean bkp[];

	ProgressDialog p;
    Dialog dialog;

    private ProdutoAdapter dataAdapter = null;
    /**
     * One flag per technician, in the same order as tecnicos; getTelefones and getIDs index it in
     * parallel with that list, so it must be non-null and at least as long.
     */
    boolean itemsCheckedP[] = null;

	// Atributos 
	private ListView lstTecnicos;
	private List<Tecnico> tecnicos;
	private String title = "";
	private String terminais = "";
	private String ids = "";
	private TecnicoWebservice tws = TecnicoWebservice.getInstance();
	private int tempoRefresh = 1800; // 30 minutos
	/**
	 * Chooses the send path: false sends SMS to terminals, true sends a message by technician id.
	 */
	private boolean EnviarMensagem = false;
	private void setAdapter() {
		lstTecnicos.setAdapter(new TecnicoAdapter_v2(this, tecnicos));
		lstTecnicos.setOnItemClickListener(this);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views posted from worker and timer threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message m) {
			if (m.what == 3) { 
				carregarDados();
			} else if (m.what == 4) {
				setAdapter();
				Util.fechaProgressDialog();
			} else if(m.what == 5) {
				showMessage("Falha", "Aconteceu uma falha ao buscar os dados de tecnicos. Verifique a conexão com a internet e tente novamente.", 1, true, "", 5000);
			} else if (m.what == POR_ALARMES) {
				Util.fechaProgressDialog();
				MaxlineMessage mm = new MaxlineMessage(TecnicoActivity.this);
				if(!EnviarMensagem) {
					mm.createMaxlineCustomNotification(R.drawable.check_verde, " ", "SMSs foram enviados com sucesso.", getMaxlineProperty("CorTextoAlerta"));
				} else {
					mm.createMaxlineCustomNotification(R.drawable.check_verde, " ", "Mensagens foram enviados com sucesso.", getMaxlineProperty("CorTextoAlerta"));
				}
			} else if (m.what == ATUALIZAR) {				
				Util.fechaProgressDialog();
				MaxlineMessage mm = new MaxlineMessage(TecnicoActivity.this);
				if(!EnviarMensagem) {
					mm.createMaxlineCustomNotification(R.drawable.cruz_vermelha, " ", "Erro ao enviar SMSs.", getMaxlineProperty("CorTextoAlerta"));
				} else {
					mm.createMaxlineCustomNotification(R.drawable.cruz_vermelha, " ", "Erro ao enviar Mensagens.", getMaxlineProperty("CorTextoAlerta"));
				}
			} else {
				carregarDados();
			}
		}
	};

	private void carregarDados() {
		getTecnicosThread();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		changeToMaxlineAreaTitle(R.layout.tecnico_v2, R.string.custom_title_tela_tecnicos);
		lstTecnicos = (ListView) findViewById(R.id.lstTecnicos);
		// Gives the technician web service the refresh interval, URL and the user's code, password
		// hash and area code as "name;value" pairs.
		tws.putParameters(this, getMaxlineProperties(), tempoRefresh, getMaxlineProperty("Maxline_URL3"),
				"Code;" + getParameters().getUser(), "HashPassword;" + getParameters().getHashPassword(), "AreaCode;" + getParameters().getCodArea());
		timer = new Timer();
		// First refresh after tempoRefresh seconds (1800 * 1000 = 1,800,000 ms); RemindTask then
		// reschedules itself.
		timer.schedule(new RemindTask(), tempoRefresh * 1000);
		Message m = new Message();
		m.what = 3;
		handler.sendMessageDelayed(m, 300);
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// Opens Producao for the tapped technician, passing the Tecnico under "tec" and its id
		// under "chamada".
		Tecnico t = (Tecnico) lstTecnicos.getItemAtPosition(position);
		Intent it = new Intent(this, Producao.class);
		Bundle params = new Bundle();
		params.putSerializable("tec", t);
		it.putExtras(params);
		// Adiciona o ID na chamada do bundle para q qualquer outra activity possa usá-lo
		params.putInt("chamada", t.getId());
		// putExtras copies the bundle's current entries, so it is called again after "chamada" is
		// added.
		it.putExtras(params);
		startActivity(it);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENSAGEM, 3, "Mensagem Maxgeo").setIcon(R.drawable.menu_item_mens3);
		menu.add(1, SMS, 3, "Enviar SMS").setIcon(R.drawable.menu_item_sms);
		menu.add(1, FILTRAR_PRODUTO, 2, "Produto").setIcon(R.drawable.menu_item_produto);
		menu.add(0, POR_META, 1, "Por Sinalizações").setIcon(R.drawable.menu_item_sinalizacoes);
		menu.add(0, POR_ALARMES, 1, "Por Produção").setIcon(R.drawable.menu_item_por_bas_abertos_tecnico);
		menu.add(1, ATUALIZAR, 4, "Atualizar").setIcon(R.drawable.menu_item_atualizar);
		return true;
	}

	/**
	 * Names in list order, so dialog index i matches tecnicos.get(i) and itemsCheckedP[i].
	 */
	public CharSequence[] getTecnicos() {
		List<String> t = new ArrayList<String>();
		for (Tecnico tt : tecnicos)
			t.add(tt.getNome());

		return t.toArray(new CharSequence[t.size()]);
	}

	/**
	 * Joins the terminals of checked technicians; each is prefixed with a comma and the first
	 * comma is then removed, e.g. flags [true,false,true] over terminals T1,T2,T3 give ",T1,T3"
	 * then "T1,T3". No checks gives "".
	 */
	public String getTelefones() {
		String ret = "";
		int i = 0;
		for (Tecnico tt : tecnicos) {
			if (itemsCheckedP[i])
				ret += "," + tt.getTerminal();
			i++;
		}
		return ret.replaceFirst(",", "");
	}
	/**
	 * Same join as getTelefones but over technician ids, e.g. checked ids 4 and 9 give "4,9".
	 */
	public String getIDs() {
		String ret = "";
		int i = 0;
		for (Tecnico tt : tecnicos) {
			if (itemsCheckedP[i])
				ret += "," + tt.getId();
			i++;
		}
		return ret.replaceFirst(",", "");
	}
	
	private void displayListView() {
	    
	    ArrayList<Produto> list = new ArrayList<Produto>();
	    list = (ArrayList<Produto>) Produtos.GetInstance().getLista();
	    dialog = new Dialog(this);
		
		dialog.setContentView(R.layout.view_produtos);

		dialog.setTitle("Filtro de Produtos");
		dialog.setCancelable(false);

		dataAdapter = new ProdutoAdapter(this, R.layout.producao_custom_row, list);
	    ListView listView = (ListView) dialog.findViewById(R.id.lstProdutos);
	    // Assign adapter to ListView
	    listView.setAdapter(dataAdapter);
	    // Guarda a seleção atual para restaurar em caso de cancelamento
	    bkp = Produtos.GetInstance().getChecked();
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      @Override
	      public void onItemClick(AdapterView<?> parent, final View view,
	          int position, long id) {
	        Produto itemAtPosition = (Produto) parent.getItemAtPosition(position);
	      }
	    });
	  
	    Button bt = (Button) dialog.findViewById(R.id.okButton);
	    bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message m = new Message();
				m.what = 3;
				// Reload after 300 ms so the list reflects the new product filter.
				handler.sendMessageDelayed(m, 300);
				dialog.dismiss();
			} 
		});
	    Button nbt = (Button) dialog.findViewById(R.id.nokButton);
	    nbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Produtos.GetInstance().setChecked(bkp);
				dialog.dismiss();
			} 
		});
	    dialog.show();
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		// Repeating the same sort flips its direction; switching from the other mode starts at
		// CRESCENTE. Since MODO_ATUAL starts at META with CRESCENTE, the first "Por Sinalizações"
		// tap sorts DECRESCENTE.
		case POR_META:
			if (MODO_ATUAL == META) {
				if (ULTIMA_ORDENACAO == CRESCENTE) {
					ordenarLista(DECRESCENTE, tecnicos, META);
					ULTIMA_ORDENACAO = DECRESCENTE;
				} else {
					ordenarLista(CRESCENTE, tecnicos, META);
					ULTIMA_ORDENACAO = CRESCENTE;
				}
			} else if (MODO_ATUAL == ALARMES) {
				ordenarLista(CRESCENTE, tecnicos, META);
				ULTIMA_ORDENACAO = CRESCENTE;
			}
			MODO_ATUAL = META;
			break;
		case POR_ALARMES:
			if (MODO_ATUAL == ALARMES) {
				if (ULTIMA_ORDENACAO_ALARMES == CRESCENTE) {
					ordenarLista(DECRESCENTE, tecnicos, ALARMES);
					ULTIMA_ORDENACAO_ALARMES = DECRESCENTE;
				} else {
					ordenarLista(CRESCENTE, tecnicos, ALARMES);
					ULTIMA_ORDENACAO_ALARMES = CRESCENTE;
				}
			} else if (MODO_ATUAL == META) {
				ordenarLista(CRESCENTE, tecnicos, ALARMES);
				ULTIMA_ORDENACAO_ALARMES = CRESCENTE;
			}
			MODO_ATUAL = ALARMES;
			break;
		case ATUALIZAR:			
			// Manual refresh posts the same load code as the timer.
			Message m = new Message();
			m.what = 3;
			handler.sendMessageDelayed(m, 200);
			break;
		// Both send items share displaySMS; title and EnviarMensagem must be set first because the
		// dialogs read them later.
		case MENSAGEM:
			title = "Selecione Tecnicos para Enviar Mensagem para o MAXGEO.";
			EnviarMensagem = true;
			displaySMS();
			break;
		case SMS:
			title = "Selecione Tecnicos para Enviar SMS.";
			EnviarMensagem = false;
			displaySMS();
			break;
		case FILTRAR_PRODUTO:
			displayListView();
			break;
		default:
			return false;
		}
		return true;
	}
	/**
	 * Message text typed in SMS(), read by the send threads.
	 */
	private String m_Text = "";
	private void EnviaSMS() {
		Util.progressDialog(this, "Enviando SMS");
		// Network call off the UI thread; terminais and m_Text are set by SMS() before this
		// starts.
		new Thread() {
			public void run() {
	        	Bundle bundle = new Bundle();
		        HttpMaxlineConnection http = new HttpMaxlineConnection();
		        String sGson = "";
		        try {
		        	sGson = Util.trataRetorno(http.call(
		        			getMaxlineProperty("Maxline_URL4"), 
		        			"SMS_Massa", 
		        			"terminais;" + terminais,
		        			"message;" + m_Text,
		        			"id_usuario;" + ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(),
		        			"hashPassword;" + Parameters.getInstance().getHashPassword()));		            
		        } catch (Exception e) {}
			    
		        Message message = new Message();
		        message.setData(bundle);
		        
		        // A response containing "1" counts as success and posts POR_ALARMES; anything else
		        // posts ATUALIZAR.
		        if(sGson.contains("1"))
		        	message.what = POR_ALARMES;
		        else
		        	message.what = ATUALIZAR;
		            
		        handler.sendMessageDelayed(message, 100);
	        }
		}.start();
	}
	/**
	 * Same flow as EnviaSMS but calls EnviaMensagemMaxgeo with the ids field instead of terminals.
	 */
	private void EnviaMensagem() {
		Util.progressDialog(this, "Enviando Mensagem");
		new Thread() {
			public void run() {
	        	Bundle bundle = new Bundle();
		        HttpMaxlineConnection http = new HttpMaxlineConnection();
		        String sGson = "";
		        try {
		        	sGson = Util.trataRetorno(http.call(
		        			getMaxlineProperty("Maxline_URL4"), 
		        			"EnviaMensagemMaxgeo", 
		        			"ids;" + ids,
		        			"message;" + m_Text,
		        			"id_usuario;" + ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(),
		        			"hashPassword;" + Parameters.getInstance().getHashPassword()));		            
		        } catch (Exception e) {}
			    
		        Message message = new Message();
		        message.setData(bundle);
		        
		        if(sGson.contains("1"))
		        	message.what = POR_ALARMES;
		        else
		        	message.what = ATUALIZAR;
		            
		        handler.sendMessageDelayed(message, 100);
	        }
		}.start();
	}
	/**
	 * Builds the technician checkbox dialog; its checks are written to itemsCheckedP, which is
	 * what getTelefones and getIDs read.
	 */
	public void displaySMS() {
		final CharSequence[] items = getTecnicos();
		final ArrayList seletedItems = new ArrayList();
		// A null array, or one sized for an earlier list, means no selection is kept; otherwise
		// earlier checks are copied into seletedItems so a reopened dialog (after the
		// empty-selection prompt or Cancel in SMS) still counts them.
		if (itemsCheckedP == null || itemsCheckedP.length != items.length) {
			itemsCheckedP = new boolean[items.length];
		} else {
			int ii = 0;
			for(CharSequence c: items) {
				if (itemsCheckedP[ii]) {
					seletedItems.add(ii);
				}
				ii++;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		// itemsCheckedP is passed as the initial checked state, so a reopened dialog shows earlier
		// picks.
		builder.setMultiChoiceItems(items, itemsCheckedP,
				new DialogInterface.OnMultiChoiceClickListener() {
					// indexSelected contains the index of item (of which
					// checkbox checked)
					@Override
					public void onClick(DialogInterface dialog,
							int indexSelected, boolean isChecked) {
						if (isChecked) {
							// If the user checked the item, add it to the
							// selected items
							seletedItems.add(indexSelected);
							itemsCheckedP[indexSelected] = true;
						} else if (seletedItems.contains(indexSelected)) {
							// Else, if the item is already in the array,
							// remove it
							seletedItems.remove(Integer.valueOf(indexSelected));
							itemsCheckedP[indexSelected] = false;
						}
					}
				}).setPositiveButton("Enviar Seleção",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// An empty selection reopens this dialog with a prompt title instead of
						// sending.
						if (seletedItems.size() > 0) {
							SMS();
						} else {
							title = "Selecione pelo menos um técnico";
							displaySMS();
						}
					}
				}).setNeutralButton("Enviar Todos", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int id) {
					// Marks every technician checked in itemsCheckedP; seletedItems is not
					// updated, but the send path reads only itemsCheckedP.
					for(int i = 0; i < itemsCheckedP.length; i++) 
						itemsCheckedP[i] = true;
					SMS();
					
				   }
				}).setNegativeButton("Cancelar",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Dropping the array makes the next dialog start with nothing checked.
						itemsCheckedP = null;
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Asks for the text, then sends to the current selection; Cancel returns to the selection
	 * dialog with its checks kept.
	 */
	public void SMS() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Digite a mensagem");

	    // Set up the input
	    final EditText input = new EditText(this);
	    input.setGravity(Gravity.TOP|Gravity.LEFT);
	    input.setVerticalScrollBarEnabled(true);
	    // Texto de várias linhas
	    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	    input.setMaxLines(7);
	    builder.setView(input);

	    // Set up the buttons
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	             m_Text = input.getText().toString();
	             if(!EnviarMensagem) {
	            	 // The recipients must be read before itemsCheckedP is cleared, because
	            	 // getTelefones and getIDs index that array.
	            	 terminais = getTelefones();
	            	 itemsCheckedP = null;
	            	 EnviaSMS();
	             } else {
	            	 ids = getIDs();
	            	 itemsCheckedP = null;
	            	 EnviaMensagem();
	             }
	        }
	    });
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            if(!EnviarMensagem) {
	            	title = "Selecione Tecnicos para Enviar SMS.";
	            } else {
	            	title = "Selecione Tecnicos para Enviar Mensagem Maxgeo.";
	            }
	            displaySMS();
	            dialog.cancel();
	        }
	    });

	    builder.show();
	}
	/**
	 * Sorts in place by goal icon type (META) or by getQtEnt()+getQtRec() (ALARMES). With
	 * CRESCENTE the comparator returns -1 when t1's value is greater, 0 when equal and 1 when
	 * smaller, so larger values come first; DECRESCENTE reverses the signs, so smaller values come
	 * first.
	 */
	public void ordenarLista(final int ordem, List<Tecnico> lista,
			final int modoAtual) {
		if (ordem == CRESCENTE) {
			Collections.sort(lista, new Comparator() {
				public int compare(Object o1, Object o2) {
					Tecnico t1 = (Tecnico) o1;
					Tecnico t2 = (Tecnico) o2;

					int ret = 1;

					if (modoAtual == ALARMES) {
						// e.g. QtEnt 3 and QtRec 2 give 5, which comes before a technician with 4
						// under CRESCENTE.
						int res1 = t1.getQtEnt() + t1.getQtRec();
						int res2 = t2.getQtEnt() + t2.getQtRec();
						ret = res1 >= res2 ? 0 : 1;
						if( res1 > res2)
							ret = -1; 
					} else {
						ret = (t1.getTipoIcone()) >= (t2.getTipoIcone()) ? 0 : 1;
						if( (t1.getTipoIcone()) > (t2.getTipoIcone()) )
							ret = -1;
					}

					return ret;
				}
			});
		} else {
			Collections.sort(lista, new Comparator() {
				public int compare(Object o1, Object o2) {
					Tecnico t1 = (Tecnico) o1;
					Tecnico t2 = (Tecnico) o2;

					int ret = -1;
					if (modoAtual == ALARMES) {
						int res1 = t1.getQtEnt() + t1.getQtRec();
						int res2 = t2.getQtEnt() + t2.getQtRec();
						ret = res1 >= res2 ? 0 : -1;
						if( res1 > res2)
							ret = 1; 
					} else {
						ret = (t1.getTipoIcone()) >= (t2.getTipoIcone()) ? 0 : -1;
						if( (t1.getTipoIcone()) > (t2.getTipoIcone()) )
							ret = 1;
					}

					return ret;
				}
			});
		}
		// Rebuilds the adapter on tecnicos, the list every menu call passes in, so the new order
		// is shown.
		lstTecnicos.setAdapter(new TecnicoAdapter_v2(this, tecnicos));
	}

	@Override
	public void onClick(View v) {
		// Any click routed to this listener opens the Area screen.
		startActivity(new Intent(this, Area.class));

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is set true in onStart, onRestart and onResume and cleared in onPause, onStop
		// and onDestroy, so it tracks whether this screen is in the foreground.
		Parameters.setTelaTecnicosAtiva(true);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Parameters.setTelaTecnicosAtiva(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Parameters.setTelaTecnicosAtiva(true);
		// After an area is chosen elsewhere, the flag is cleared here (always set to false) and
		// the list reloads once.
		if (Parameters.isAreaSelecionada()) {
			Parameters.setAreaSelecionada(!Parameters.isAreaSelecionada());
			Message m = new Message();
			m.what = 3;
			handler.sendMessageDelayed(m, 300);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Parameters.setTelaTecnicosAtiva(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Parameters.setTelaTecnicosAtiva(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Parameters.setTelaTecnicosAtiva(false);
		// Stops the refresh chain; RemindTask otherwise keeps posting loads through the handler.
		timer.cancel();
	}

	protected void getTecnicosThread() {
		// The progress dialog opened here is closed by handler code 4, which getDadoTecnicos
		// always posts at the end.
		Util.progressDialog(this);
        new Thread() {
        	public void run() {
        		getDadoTecnicos();            
	        }
		}.start();
	}
	/**
	 * Runs on a worker thread. Requests the technicians for the session user, hierarchy and
	 * checked products, decodes the reply and writes tecnicos, then posts code 4.
	 */
	public void getDadoTecnicos() {
		HttpMaxlineConnection http = new HttpMaxlineConnection();
		List<TecnicoC> list = new ArrayList<TecnicoC>();
		String sGson;
		String url = MaxlineActivity.getMaxlineProperties().getProperty("Maxline_URL4");
        int tentar = 0;
        // Até duas tentativas; em caso de sucesso tentar recebe 5
        while(tentar < 2) {
        	try {
        		sGson = Util.trataRetorno(http.callSingle(url, 
                    	"GetTecnicos", 
                    	"id_supervisor;"+(((Usuario) UserSession.getAttribute("usuario")).getIdFuncionario() == 0 ? 0 : ((Usuario) UserSession.getAttribute("usuario")).getIdFuncionario()),
                    	"id_hierarquia;"+Parameters.getInstance().getId_hierarquia(),
                    	"id_usuario;"+((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(),
                    	"hashPassword;" + Parameters.getInstance().getHashPassword(),
                    	"produtos; " + Produtos.GetInstance().getCheckedIds(),
                    	"tipo_hierarquia; "+UserSession.getString("TipoHierarquia")));
                // The network error marker is turned into an exception so it counts as a failed
                // try.
                if(sGson.contains("Erro_rede:::"))
                	throw new Exception();
                else
                    try {
						// The reply is Base64 of compressed JSON; if decompression throws
						// IOException, parsing proceeds on the raw string and any parse failure is
						// caught as a failed try.
						sGson = Util.decompress(Base64.decode(sGson));
					} catch (IOException e) { 
						e.printStackTrace();
					}
                final Gson gson = new Gson();
				final JsonParser parser = new JsonParser();
				final JsonArray array = parser.parse(sGson).getAsJsonArray();
				for(int i = 0; i < array.size(); i++)
					list.add(gson.fromJson(array.get(i), TecnicoC.class));
     			tentar = 5;
        	 } catch (Exception e) { 
        		 tentar++;
        	 }
        }
		try {
	        // Values of 0 or 5 mean a successful fetch; only 2 means both tries failed.
	        if(tentar != 2) {
				List<Tecnico> tec = new ArrayList<Tecnico>();
				for(TecnicoC c : list) {
					Tecnico t = new Tecnico();
					int prds = c.getPrdS();
					int prdc = c.getPrdC();
					int imps = c.getImpS();
					int impc = c.getImpC();
					float goal = c.getGoal();
					t.setAlarmes(c.getWarn() + "");
					t.setBa(c.getSOTm() + "");
					t.setQtBA(c.getQtBA() + "");
					t.setDesde(c.getStHr());
					t.setId(c.getId());
					t.setNome(c.getName());
					t.setStatus(c.getStt());
					t.setTempo(c.getTime());
					t.setTerminal(c.getTerm());
					
					// Index 0 holds the total and indexes 1 and 2 the S and C parts, e.g. prds 6
					// and prdc 2 give "8", "S:6", "C:2".
					t.getProdutivos()[0] = Integer.toString(prds + prdc);
					t.getProdutivos()[1] = "S:" + Integer.toString(prds);
					t.getProdutivos()[2] = "C:" + Integer.toString(prdc);
					t.getImprodutivos()[0] = Integer.toString(imps + impc);
					t.getImprodutivos()[1] = "S:" + Integer.toString(imps);
					t.getImprodutivos()[2] = "C:" + Integer.toString(impc);
					
					t.setGoal(goal);
					t.setPrdEq(c.getPrdEq());
					t.setProdutos(c.getProdutos());
					t.setQtEnt(c.getQtEnt());
					t.setQtRec(c.getQtRec());
					
					// Position fields are optional; a missing or unparsable value leaves the
					// position unset without dropping the technician. Commas become dots, so
					// "-23,5" parses as -23.5.
					try {
						t.setHora_ultima_posicao(c.hora_ultima_posicao);
						t.setLatitude(Double.parseDouble(c.latitude.replace(",",".")));
						t.setLongitude(Double.parseDouble(c.longitude.replace(",",".")));
					} catch (Exception e) {
					}		
					// Kept in a separate block so a failure here does not undo the position set
					// above.
					try {
						t.setStatus_gps(c.status_gps);
						t.setStatus_coleta_maxgeo(c.status_coleta_maxgeo);
						t.setVersao_software(c.versao_software);
						t.setInicioTurno(c.data_inicio_turno);
						t.setFimTurno(c.data_fim_turno);
						t.setFlagPresente(Boolean.valueOf(c.flag_presente));
					} catch (Exception e) {
					}
					// A zero goal skips the percentage, avoiding a division by zero, and shows a
					// red cross.
					if(goal == 0F) {
						t.setMeta("0");
						t.setTipoIcone(Tecnico.ICONE_CRUZ_VERMELHA);
					} else {
						// The sum is int but goal is float, so the division is fractional: prds
						// 10, prdc 5 and goal 30 give 15 / 30 * 100 = 50, which maps to the yellow
						// alert. Below 25 gives a red cross, 50 to 75 a green check, above 75 a
						// gold star, and exactly 25 falls through to yellow.
						float metaTotal = ((prds + prdc) / goal) * 100F; 
						Log.i(TAG, "Meta = "+metaTotal);
						t.setTipoIcone(metaTotal < 25 ? Tecnico.ICONE_CRUZ_VERMELHA : (metaTotal > 25 && metaTotal <= 50 ? Tecnico.ICONE_ALERTA_AMARELO : (metaTotal > 50 && metaTotal <= 75 ? Tecnico.ICONE_CHECK_VERDE : (metaTotal > 75 ? Tecnico.ICONE_ESTRELA_DOURADA : Tecnico.ICONE_ALERTA_AMARELO))));
						// The percentage is truncated, e.g. 66.7 becomes "66%".
						t.setMeta(Integer.toString((int) metaTotal) + "%");
					}
					
					// Integer ratios with a zero divisor shown as "0", e.g. prds 7 and prdc 2 give
					// "3".
					String prod1 = prdc == 0 ? "0" : Integer.toString(prds/prdc);
					String prod2 = impc == 0 ? "0" : Integer.toString(imps/impc);
					
					t.setProducao(prod1+"/"+prod2);
					
					tec.add(t);
				}
				// tecnicos is replaced as a whole from this worker thread; the adapter picks it up
				// when code 4 runs on the UI thread.
				tecnicos = tec;
	        } else { 
	        	tecnicos = new ArrayList<Tecnico>();
	        	Message message = new Message();
				message.what = 5;
				handler.sendMessageDelayed(message, 500);
	        }
	        
		} catch (Exception e) { 
			// Any failure during conversion also leaves an empty list and schedules the failure
			// message.
			tecnicos = new ArrayList<Tecnico>();
        	Message message = new Message();
			message.what = 5;
			handler.sendMessageDelayed(message, 500);
        }
		
		// Sent on both success and failure, so the progress dialog always closes and the adapter
		// is rebuilt.
		Message message = new Message();
		message.what = 4;
        handler.sendMessage(message);
	}
	
	
	/**
	 * Fires on the Timer's thread, posts a reload to the UI handler, then swaps in a new Timer
	 * with a fresh task, so a refresh happens every tempoRefresh seconds until onDestroy cancels
	 * it.
	 */
	class RemindTask extends TimerTask {
		public void run() {
			Message m = new Message();
			m.what = 3;
			handler.sendMessageDelayed(m, 200);
			timer.cancel();
			timer = new Timer();
			timer.schedule(new RemindTask(), tempoRefresh * 1000);
		}
	}

}
