package br.com.vallenex.android.messages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;
import br.com.vallenex.android.generatedclasses.GetSoTechs;
import br.com.vallenex.android.producao.ProducaoTecnicosDoBaAdapter;
import br.com.vallenex.android.tecnicos.EventosDetalheTecnicoAdapter;
import br.com.vallenex.android.tecnicos.ItemDetalheTecnico;
import br.com.vallenex.android.tecnicos.ItensDetalheTecnicoAdapter;

import java.util.List;

/**
 * This class is responsible to show messages to the user, alike {@link Toast} or {@link Notification}.
 * The difference here it's the preparation to receive custom data to show in the custom alerts of the program.
 * It's also built using the {@link Handler} class to count the dismiss of the {@link AlertDialog} of the notifications.
 * 
 */
public class MaxlineMessage extends Handler{
	
	/**
	 * View type codes for tipoViewAtual in createMaxlineCustomAlert. EMPTY_CUSTOM_VIEW is also the
	 * "no layout" value for customViewValue. Any other code adds no custom view.
	 */
	public static final int EMPTY_CUSTOM_VIEW = 0;
	public static final int CUSTOM_VIEW_TECNICO = 1;
	public static final int CUSTOM_VIEW_PRODUCAO = 2;
	public static final int CUSTOM_VIEW_PONTOS_GPS = 3;
	public static final int CUSTOM_VIEW_EVENTOS = 4;
	private static final String TAG = "MaxlineMessage";
	private Context context;
	/**
	 * This instance's builder, made afresh for each dialog.
	 */
	private AlertDialog.Builder customMessage;
	public static final int EMPTY_CUSTOM_ICON = 0;
	/**
	 * The dialog shown last. A notification's delayed message carries its own dialog, which
	 * handleMessage dismisses.
	 */
	private AlertDialog alerta;
	private List<ItemDetalheTecnico> listaItensDetalheTecnico;
	private List<GetSoTechs> listaSoTechs;
	private EditText textoMensagemInput;
	private String[] dadosGps;
	private String corTextoAlerta;
	
	/**
	* Constructs a {@link MaxlineMessage} and prepares the dialog builder.
	*
	*@param context a {@link Context} instance to be implemented in the constructor of the custom dialogs
	*/
	public MaxlineMessage(Context context) {
		// The no-argument Handler constructor binds to the calling thread's Looper, so this must
		// be built on a thread that has one, normally the UI thread.
		super();
		this.context = context;
		customMessage = new AlertDialog.Builder(this.context);
	}
	
	/**
	* Create a dialog box for notification with a title, icon and text for message where you have to send 
	* the values of icon, title, color, message to be shown in the alert.
	* This method is overloaded to just use the default time or specify them in the second method.
	* 
	*@param iconValue The icon to be shown in the alert
	*@param tituloValue The title of the alert
	*@param text The text message to be shown in the notification
	*@param color The color of the message in html format (ex.: #FFDDDD)
	*@return void
	*/
	public void createMaxlineCustomNotification(int iconValue, String tituloValue, String text, String color){
		
		// A fresh builder here drops the icon, title, view and buttons left by earlier calls.
		customMessage =  new AlertDialog.Builder(context);
		
		if(iconValue != EMPTY_CUSTOM_ICON){
			customMessage.setIcon(iconValue);
		}
		
		if(tituloValue != null && !tituloValue.equals("")){
			customMessage.setTitle(tituloValue);
		}
		
		//Pego a referencia da View do TextView e seto o texto
		TextView txtTextoNotificacao = new TextView(context);
		txtTextoNotificacao.setText(text);	
		// Expects one leading character such as '#' followed by six hex digits. Null or non-hex
		// input throws. Subtracting 0x1000000 sets the alpha byte to FF: "#FFDDDD" gives 16768477
		// - 16777216 = -8739, which is 0xFFFFDDDD, fully opaque.
		txtTextoNotificacao.setTextColor(Integer.parseInt(color.substring(1), 16) - 16777216);
		txtTextoNotificacao.setGravity(Gravity.CENTER);
		customMessage.setView(txtTextoNotificacao);
		
		showMaxlineNotificationMessage(customMessage.create());
		
	}
	
	/**
	* Create a dialog box for notification with a title, icon and text for message where you have to send 
	* the values of icon, title, color, message and time to be shown in the alert.
	*
	*@param iconValue The icon to be shown in the alert
	*@param tituloValue The title of the alert
	*@param text The text message to be shown in the notification
	*@param color The color of the message in html format (ex.: #FFDDDD)
	*@return void
	*/
	public void createMaxlineCustomNotification(int iconValue, String tituloValue, String text, String color, int duracaoMensagem){
		
		customMessage =  new AlertDialog.Builder(context);
		
		if(iconValue != EMPTY_CUSTOM_ICON){
			customMessage.setIcon(iconValue);
		}
		
		if(tituloValue != null && !tituloValue.equals("")){
			customMessage.setTitle(tituloValue);
		}
		
		//Pego a referencia da View do TextView e seto o texto
		TextView txtTextoNotificacao = new TextView(context);
		txtTextoNotificacao.setText(text);	
		// Same colour conversion as in the overload above.
		txtTextoNotificacao.setTextColor(Integer.parseInt(color.substring(1), 16) - 16777216);
		txtTextoNotificacao.setGravity(Gravity.CENTER);
		customMessage.setView(txtTextoNotificacao);
		
		// duracaoMensagem is passed on as the delay in milliseconds before the auto-dismiss.
		showMaxlineNotificationMessage(customMessage.create(), duracaoMensagem);
		
	}
	
	/**
	* Show the regular notification, which is dismissed after 5 seconds if the user does not dismiss it.
	*
	*@param alerta The value of the custom notification {@link AlertDialog} sent in the parameters of the {@link MaxlineMessage#createMaxlineCustomNotification(int, String, String, String)}
	*@return void
	*/
	private void showMaxlineNotificationMessage(AlertDialog alerta){
		this.alerta = alerta;
		this.alerta.show();
		final Message msg = new Message();
		// The message carries this dialog, so after 5000 ms handleMessage dismisses this one only.
		msg.obj = alerta;
		sendMessageDelayed(msg, 5000);
	}
	
	/**
	 * Show the regular notification which can be dismissed whenever the user wants.
	 * This method send the value of the timestamp for the dismiss of the dialog.
	 * @param alerta The value of the custom notification {@link AlertDialog} sent in the parameters of the {@link MaxlineMessage#createMaxlineCustomNotification(int, String, String, String, int)}
	 * @param timeout How much time the dialog has to be shown. This is overloading the default time in {@link MaxlineMessage#showMaxlineNotificationMessage(AlertDialog)}
	 * @return void
	 */
	private void showMaxlineNotificationMessage(AlertDialog alerta, int timeout){
		this.alerta = alerta;
		this.alerta.show();
		final Message msg = new Message();
		msg.obj = alerta;
		// timeout is in milliseconds, as sendMessageDelayed expects.
		sendMessageDelayed(msg, timeout);
	}
	
	/**
	 * Create a dialog box for notification with a title, icon and text for message.
	 *@param iconValue The icon to be shown in the alert
	 *@param tituloValue The title of the alert
	 *@param mensagemAlerta The text message to be shown in the notification
	 *@param customViewValue The ID of the layout to be set in the alert if it has, {@link MaxlineMessage#EMPTY_CUSTOM_VIEW} if it has not
	 *@param tipoViewAtual The Type of view to be included in the alert. Use constants defined in this class
	 *@param tituloTabela the Title of the table to be shown in the alert
	 *@return void
	 */
	public void createMaxlineCustomAlert(int iconValue, String tituloValue, String mensagemAlerta, int customViewValue, int tipoViewAtual, String tituloTabela){
		
		// A fresh builder, so nothing is left from earlier dialogs. A null or empty title or
		// message is left out.
		customMessage =  new AlertDialog.Builder(context);
		
		if(iconValue != EMPTY_CUSTOM_ICON){
			customMessage.setIcon(iconValue);
		}
		
		if(tituloValue != null && !tituloValue.equals("")){
			customMessage.setTitle(tituloValue);
		}
		
		if(mensagemAlerta != null && !mensagemAlerta.equals("")){
			customMessage.setMessage(mensagemAlerta);
		}
		
		customMessage.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		// Each branch needs the inflated layout to contain the ids it looks up. Otherwise
		// findViewById returns null and the next call on it throws. The data for the chosen type
		// must be set first through its setter.
		if(tipoViewAtual == CUSTOM_VIEW_EVENTOS){
			
			//Verifico se existe layout a ser setado
			if(customViewValue != EMPTY_CUSTOM_VIEW){
				
				LayoutInflater li = LayoutInflater.from(context);
				final View v = li.inflate(customViewValue, null);
				final TextView txtHeader = (TextView) v.findViewById(R.id.txtHeaderDescTabelaTecnico);
				txtHeader.setText(tituloTabela);
				final TextView txtImg = (TextView) v.findViewById(R.id.txtHeaderTipoTabelaTecnico);
				txtImg.setText("Tipo");
				final ListView lstItens = (ListView) v.findViewById(R.id.lstItensDetalheTecnico);
				// listaItensDetalheTecnico must be set before an EVENTOS or TECNICO alert.
				lstItens.setAdapter(new EventosDetalheTecnicoAdapter(context, listaItensDetalheTecnico));
				customMessage.setView(v);
			}
			
		}else if(tipoViewAtual == CUSTOM_VIEW_TECNICO){
			
			//Verifico se existe layout a ser setado
			if(customViewValue != EMPTY_CUSTOM_VIEW){
				
				LayoutInflater li = LayoutInflater.from(context);
				final View v = li.inflate(customViewValue, null);
				final TextView txtViewTituloDescricao = (TextView) v.findViewById(R.id.txtHeaderDescTabelaTecnico);
				txtViewTituloDescricao.setText(tituloTabela);
				final ListView lstItens = (ListView) v.findViewById(R.id.lstItensDetalheTecnico);
				lstItens.setAdapter(new ItensDetalheTecnicoAdapter(context, listaItensDetalheTecnico));
				customMessage.setView(v);
			}
			
		}else if(tipoViewAtual == CUSTOM_VIEW_PRODUCAO){
			
			//Verifico se existe layout a ser setado
			if(customViewValue != EMPTY_CUSTOM_VIEW){
				
				LayoutInflater li = LayoutInflater.from(context);
				final View v = li.inflate(customViewValue, null);
				final ListView lstItens = (ListView) v.findViewById(R.id.lstProducaoBaTecnicos);
				// Uses listaSoTechs, set through setListaSoTechs.
				lstItens.setAdapter(new ProducaoTecnicosDoBaAdapter(context, listaSoTechs));
				customMessage.setView(v);
			}
			
		}else if(tipoViewAtual == CUSTOM_VIEW_PONTOS_GPS){
			
			//Verifico se existe layout a ser setado
			if(customViewValue != EMPTY_CUSTOM_VIEW){
				
				LayoutInflater li = LayoutInflater.from(context);
				final View v = li.inflate(customViewValue, null);
				final TextView txtViewDop = (TextView) v.findViewById(R.id.txtPontosGpsDOP);
				final TextView txtViewSatelites = (TextView) v.findViewById(R.id.txtPontosGpsSatelites);
				final TextView txtViewHead = (TextView) v.findViewById(R.id.txtPontosGpsHead);
				final TextView txtViewSpeed = (TextView) v.findViewById(R.id.txtPontosGpsSpeed);
				final TextView txtViewOrdemPontos = (TextView) v.findViewById(R.id.txtPontosGpsOrdemPonto);
				// Setar dependendo qual for a cor do texto a cor da ponto
				txtViewOrdemPontos.setTextColor(Integer.parseInt(corTextoAlerta.substring(1), 16) - 16777216);
				// dadosGps needs at least five entries, read in this order: DOP, satellites, head,
				// speed, point order. With fewer, this throws ArrayIndexOutOfBoundsException.
				txtViewDop.setText(dadosGps[0]);
				txtViewSatelites.setText(dadosGps[1]);
				txtViewHead.setText(dadosGps[2]);
				txtViewSpeed.setText(dadosGps[3]);
				txtViewOrdemPontos.setText(dadosGps[4]);
				customMessage.setView(v);
			}
			
		}
		
		showMaxlineAlertMessage(customMessage.create());
		
	}
	
	/**
	* Show the regular notification which can be dismissed whenever the user wants.
	*
	*@param alerta The value of the custom alert {@link AlertDialog} sent in the parameters of the method
	*@return void
	*/
	private void showMaxlineAlertMessage(AlertDialog alerta){
		this.alerta = alerta;
		// No delayed message is sent, so this stays open until the user closes it.
		this.alerta.show();
	}
	
	/**
	* Create a dialog box with a confirmation alert with a title, icon and text for message.
	* This alert has a default behavior of the "Cancel" button, which is just to dismiss the dialog.
	*
	*@param iconValue The icon to be shown in the alert
	*@param tituloValue The title of the alert
	*@param message The text message to be shown in the notification
	*@param okAction The behavior of the Ok button of the confirmation alert. Use the class {@link ConfirmationMessageActions} to get the default behaviors
	*@return void
	*/
	public void createMaxlineCustomConfirmation(int iconValue, String tituloValue, String message, DialogInterface.OnClickListener okAction){
		
		customMessage =  new AlertDialog.Builder(context);
		
		if(iconValue != EMPTY_CUSTOM_ICON){
			customMessage.setIcon(iconValue);
		}
		
		if(tituloValue != null && !tituloValue.equals("")){
			customMessage.setTitle(tituloValue);
		}
		
		if(message != null && !message.equals("")){
			customMessage.setMessage(message);
		}
		
		// okAction runs on Ok and decides for itself whether to dismiss. Cancel only dismisses.
		customMessage.setPositiveButton("Ok", okAction);
		
		customMessage.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		showMaxlineConfirmationMessage(customMessage.create());
		
	}
	
	/**
	* Show the confirmation alert.
	*
	*@param alerta The value of the custom alert {@link AlertDialog} sent in the parameters of the method
	*@return void
	*/
	private void showMaxlineConfirmationMessage(AlertDialog alerta){
		this.alerta = alerta;
		this.alerta.show();
	}
	
	/**
	 * Create a dialog box with a alert with input for data, a title, icon and text for message.
	 * This alert has a default behavior of the "Cancel" button, which is just to dismiss the dialog.
	 * This alert has an {@link EditText} limited to 140 characters.
	 * @param iconValue The icon to be shown in the alert
	 * @param tituloValue The title of the alert
	 * @param message The text message to be shown in the notification
	 * @param okAction The behavior of the Ok button of the input alert. 
	 * 				Use the class {@link ConfirmationMessageActions} to get the default behaviors
	 * @return void
	 */
	public void createMaxlineInputAlert(int iconValue, String tituloValue, String message, DialogInterface.OnClickListener okAction){
		
		customMessage =  new AlertDialog.Builder(context);
		
		if(iconValue != EMPTY_CUSTOM_ICON){
			customMessage.setIcon(iconValue);
		}
		
		if(tituloValue != null && !tituloValue.equals("")){
			customMessage.setTitle(tituloValue);
		}
		
		if(message != null && !message.equals("")){
			customMessage.setMessage(message);
		}
		
		// Kept in a field so okAction can read the typed text through getTextoMensagemInput. Each
		// call creates a new EditText and replaces the previous reference.
		textoMensagemInput = new EditText(context);
		int maxLength = 140;
	    InputFilter[] FilterArray = new InputFilter[1];
	    FilterArray[0] = new InputFilter.LengthFilter(maxLength);
	    // setFilters replaces any existing filters. The length filter caps input at 140 characters
	    // and trims longer pasted text.
	    textoMensagemInput.setFilters(FilterArray);
		customMessage.setView(textoMensagemInput);
		
		customMessage.setPositiveButton("Ok", okAction);
		
		customMessage.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		showMaxlineInputAlert(customMessage.create());
		
	}
	
	/**
	* Show the input alert.
	*
	*@param alerta The value of the custom alert {@link AlertDialog} sent in the parameters of the method
	*@return void
	*/
	private void showMaxlineInputAlert(AlertDialog alerta){
		this.alerta = alerta;
		this.alerta.show();
	}
	
	/**
	* Overrides the method of the {@link Handler} class, which receives the delayed message
	* and dismisses the notification if not done by the user.
	*
	*@param msg The message that triggers the dismiss
	*@return void
	*/
	@Override
	public void handleMessage(Message msg) {
		try{
			// Every exception is ignored, e.g. when the dialog's screen is gone.
			((AlertDialog) msg.obj).dismiss();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * @return the listaItensDetalheTecnico
	 */
	public List<ItemDetalheTecnico> getListaItensDetalheTecnico() {
		return listaItensDetalheTecnico;
	}

	/**
	 * @param listaItensDetalheTecnico the listaItensDetalheTecnico to set
	 */
	public void setListaItensDetalheTecnico(
			List<ItemDetalheTecnico> listaItensDetalheTecnico) {
		this.listaItensDetalheTecnico = listaItensDetalheTecnico;
	}

	/**
	 * @return the listaSoTechs
	 */
	public List<GetSoTechs> getListaSoTechs() {
		return listaSoTechs;
	}

	/**
	 * @param listaSoTechs the listaSoTechs to set
	 */
	public void setListaSoTechs(List<GetSoTechs> listaSoTechs) {
		this.listaSoTechs = listaSoTechs;
	}

	/**
	 * @return the textoMensagemInput
	 */
	public EditText getTextoMensagemInput() {
		return textoMensagemInput;
	}

	/**
	 * @param textoMensagemInput the textoMensagemInput to set
	 */
	public void setTextoMensagemInput(EditText textoMensagemInput) {
		this.textoMensagemInput = textoMensagemInput;
	}

	/**
	 * @return the dadosGps
	 */
	public String[] getDadosGps() {
		return dadosGps;
	}

	/**
	 * @param dadosGps the dadosGps to set
	 */
	public void setDadosGps(String[] dadosGps) {
		this.dadosGps = dadosGps;
	}

	/**
	 * @return the corTextoAlerta
	 */
	public String getCorTextoAlerta() {
		return corTextoAlerta;
	}

	/**
	 * @param corTextoAlerta the corTextoAlerta to set
	 */
	public void setCorTextoAlerta(String corTextoAlerta) {
		this.corTextoAlerta = corTextoAlerta;
	}

}
