package br.com.vallenex.android.messages;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Actions responsible to implement the behavior of the confirmation messages in the alerts.
 * 
 */
public class ConfirmationMessageActions {
	
	private static final String TAG = "ConfirmationMessageActions";
	
	
	/**
	 * Default behavior of the Ok Button in the confirmation alert of the Login.
	 * This listener implements the method of the interface {@link DialogInterface.OnClickListener}.
	 */
	public static final DialogInterface.OnClickListener OK_ACTION_LOGIN = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only dismisses, and the button index is ignored. Both listeners are stateless static
			// instances, so one object serves every dialog.
			dialog.dismiss();
		}
		
	};
	
	/**
	 * Default behavior of the Ok Button in the confirmation alert with text input for alarms.
	 * This listener implements the method of the interface {@link DialogInterface.OnClickListener}.
	 */
	public static final DialogInterface.OnClickListener OK_INPUT_ACTION_ALARMS = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Logs under this class's tag before dismissing.
			Log.i(TAG, "Ok");
			dialog.dismiss();
		}
	};

}
