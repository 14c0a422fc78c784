/*
 * Displays the notification text saved for the current user and refreshes it every tempoRefresh
 * seconds. onCreate cancels status-bar notification 1221, resets the saved count to "0", loads the
 * text and schedules a one-shot RemindTask. Each run replaces the timer with a new one-shot timer
 * and sends message 1 to the handler after 200 ms. The handler reloads the text on the main thread
 * and scrolls to the bottom only if the text changed. onDestroy cancels the current timer.
 */
package br.com.vallenex.android.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.vallenex.android.AndroidUtil;
import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.escala.Usuario;

import java.util.Timer;
import java.util.TimerTask;

public class Notificacao extends MaxlineActivity{

	private Button btnVoltar;

	String Mensagem = "";
	/**
	 * Refresh period in seconds, multiplied by 1000 for Timer, so 10 gives a 10000 ms delay.
	 */
	private int tempoRefresh = 10;
	
	private TextView txtChat;
	ScrollView scrollview;
	private Timer timer;
	private Context context;
	String fullData = "";
	String funcionario;
	private ImageView imgStatusBateria;
	

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Only what 1, sent by RemindTask, triggers a reload, and the reload runs on the
			// handler's thread rather than the timer thread.
			if (msg.what == 1) {
				if (RestoreNotificacoes().booleanValue()) {

					scrollview.post(new Runnable() {
						public void run() {
							scrollview.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}
		}

	};
	
	@Override
	public void onCreate(Bundle icicle) {
		
		setContentView(R.layout.notificacao);

		context = this;
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.cancel(1221);
        
        AndroidUtil.savePreference(context,"NotificacaoQuantidade","0");
        
        scrollview = ((ScrollView) findViewById(R.id.scroll));
		txtChat = (TextView) findViewById(R.id.viewMessage);

		btnVoltar = (Button) findViewById(R.id.btnVoltar);
		btnVoltar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Notificacao.this.finish();

			}
		});
		scrollview.post(new Runnable() {
			public void run() {
				scrollview.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

		scrollview.fullScroll(ScrollView.FOCUS_DOWN);
		RestoreNotificacoes();
		scrollview.scrollTo(0, scrollview.getBottom());

		timer = new Timer();
		timer.schedule(new RemindTask(), tempoRefresh * 1000);
		
		super.onCreate(icicle);

	}
	
	/**
	 * Takes the user id from the session, falls back to the "idUser" preference and then to "0",
	 * and shows preference "Notificacao"+id. Returns false only when the view already held
	 * non-empty text equal to the stored text, so the first load returns true.
	 */
	private Boolean RestoreNotificacoes() {
		
		String idUser = null;
		try {
			idUser = ""+((Usuario) UserSession.getAttribute("usuario")).getIdUsuario();
		} catch (Exception error) {
		}
		if (idUser == null)  {
			try {
				idUser = AndroidUtil.getPreference(this, "idUser");
			} catch (Exception error) {
			}
		}
		if (idUser == null) {
			idUser = "0";
		}
		String chat = AndroidUtil.getPreference(this, "Notificacao"+idUser);
				
        boolean retorno = true;
        if (txtChat.getText() != null && txtChat.getText().length() > 0)
        {
        	if (chat != null && chat.equals(txtChat.getText().toString()))
        	{
        		retorno = false;
        	}
        	else
        	{
        		retorno = true;
        	}
        }

        
        if (chat == null) {
        	chat = "";
        }
        
        
		txtChat.setText(chat);
		
		return retorno;

	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		scrollview.scrollTo(0, scrollview.getBottom());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	class RemindTask extends TimerTask {

		public void run() {

			// Rescheduling on a fresh Timer each tick makes the refresh repeat, and onDestroy
			// cancels the timer field, which holds the newest timer.
			timer.cancel();
			timer = new Timer();
			timer.schedule(new RemindTask(), tempoRefresh * 1000);

			Message m = new Message();
			m.what = 1;
			Notificacao.this.handler.sendMessageDelayed(m, 200);

		}
	}
}
