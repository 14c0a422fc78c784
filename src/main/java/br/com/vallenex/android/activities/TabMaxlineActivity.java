package br.com.vallenex.android.activities;

import android.app.TabActivity;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;
import android.widget.TextView;

/**
 * Tab counterpart of MaxlineActivity and MaxlineMapActivity, for screens made of tabs.
 */
public class TabMaxlineActivity extends TabActivity {

	/**
	 * The thread policy is relaxed before super.onCreate, as in the other base screens.
	 */
	public void onCreate(Bundle savedInstanceState) {

		// permite acesso a rede na thread principal
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		super.onCreate(savedInstanceState);
	}

	protected void changeToMaxlineTitle(int layoutResId, int titletextid) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layoutResId);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

		TextView lblCustomTitle = (TextView) findViewById(R.id.lblCustomTitle);
		lblCustomTitle.setText(titletextid);
	}
}
