/*
 * Gives a tab screen the app's custom title bar with a title text from resources.
 */
package br.com.vallenex.android.activities;

import android.app.TabActivity;
import android.view.Window;
import android.widget.TextView;

/**
 * Tab counterpart of MaxlineActivity and MaxlineMapActivity, for screens made of tabs.
 */
public class TabMaxlineActivity extends TabActivity {

	protected void changeToMaxlineTitle(int layoutResId, int titletextid) {
		// Must come before setContentView, or Android refuses the window feature.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layoutResId);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

		TextView lblCustomTitle = (TextView) findViewById(R.id.lblCustomTitle);
		lblCustomTitle.setText(titletextid);
	}
}
