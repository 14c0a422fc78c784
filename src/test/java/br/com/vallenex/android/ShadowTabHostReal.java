package br.com.vallenex.android;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost, TabSpec and TabActivity shadows keep the tabs in a list and never
 * show a tab or start its activity; these leave Android's tab code to run as on a device. Only
 * the start of a tab's activity, which Android does through ActivityThread, is Robolectric's.
 */
@Implements(TabHost.class)
public class ShadowTabHostReal extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Atividade extends ShadowActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class Atividades {
		private final Map<String, Activity> abertas = new HashMap<String, Activity>();

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			if (!abertas.containsKey(id)) {
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				abertas.put(id, Robolectric.buildActivity(c, intent).create().start().postCreate(null).resume().get());
			}
			return abertas.get(id).getWindow();
		}
	}
}
