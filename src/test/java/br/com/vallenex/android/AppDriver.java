package br.com.vallenex.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric as its user would: from the manifest's launcher, following the
 * activities and services it starts, with time going by as it does on a device. Views are named
 * by their resource id name; what is on screen comes back as text and as a PNG.
 */
public class AppDriver {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> pilha = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<String, ServiceController<? extends Service>> servicos = new HashMap<String, ServiceController<? extends Service>>();
	private final List<String> avisos = new ArrayList<String>();
	private String ultimoToast;

	/**
	 * The device as the app expects it: a battery at 80%, an IMEI, GPS on and the permissions of an
	 * app installed for SDK 22.
	 */
	public AppDriver() {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE);
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		gps(true);
	}

	public void gps(boolean ligado) {
		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, ligado);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/**
	 * Starts the launcher activity the manifest names.
	 */
	public AppDriver iniciar() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		abrir(launcher);
		esperar(500);
		return this;
	}

	public Activity atual() {
		return pilha.get(pilha.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	private void abrir(Intent intent) {
		try {
			Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!pilha.isEmpty() && !atual().isFinishing()) {
				pilha.get(pilha.size() - 1).pause().stop();
			}
			pilha.add(Robolectric.buildActivity(classe, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void iniciarServico(Intent intent) throws ClassNotFoundException {
		String nome = intent.getComponent().getClassName();
		if (!servicos.containsKey(nome)) {
			Class<? extends Service> classe = (Class<? extends Service>) Class.forName(nome);
			servicos.put(nome, Robolectric.buildService(classe, intent).create());
		}
		servicos.get(nome).withIntent(intent).startCommand(0, 1);
	}

	public Service servico(String classe) {
		ServiceController<? extends Service> s = servicos.get(classe);
		return s == null ? null : s.get();
	}

	/**
	 * Lets about ms of device time go by, in steps of real time, so background threads can answer.
	 * On the way it opens the activities and services the app starts and closes the finished ones.
	 */
	public void esperar(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			seguir();
		}
	}

	/**
	 * Lets s seconds of device time go by quickly, a second at a time, for the app's long timers.
	 */
	public void adiantar(long s) {
		for (long t = 0; t < s; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			seguir();
		}
	}

	/** Runs the open screen's refresh task (its inner RemindTask) now, as its timer would. */
	public void lembrete() throws Exception {
		java.lang.reflect.Constructor<?> c = Class.forName(atual().getClass().getName() + "$RemindTask").getDeclaredConstructors()[0];
		c.setAccessible(true);
		((java.util.TimerTask) c.newInstance(atual())).run();
	}

	/**
	 * A fix from the GPS receiver, with the satellites in its extras as receivers give them; then
	 * the 5 s the app asks between fixes go by.
	 */
	public void posicao(double lat, double lng, float precisao, int satelites) {
		android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(precisao);
		l.setAltitude(760);
		l.setBearing(90);
		l.setSpeed(10);
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		android.os.Bundle extras = new android.os.Bundle();
		extras.putInt("satellites", satelites);
		l.setExtras(extras);
		shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
		adiantar(5);
	}

	/**
	 * Waits, up to 20 s, until the condition holds.
	 */
	public boolean esperarAte(java.util.concurrent.Callable<Boolean> condicao) {
		try {
			for (int i = 0; i < 100; i++) {
				esperar(200);
				if (condicao.call()) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void seguir() {
		try {
			Intent i;
			while ((i = shadowOf(app).getNextStartedService()) != null) {
				iniciarServico(i);
			}
			while ((i = shadowOf(app).getNextStoppedService()) != null) {
				ServiceController<? extends Service> s = servicos.remove(i.getComponent().getClassName());
				if (s != null) {
					s.destroy();
				}
			}
			while ((i = shadowOf(app).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
					abrir(i);
				} else {
					avisos.add("intent " + i.getAction() + " " + (i.getData() != null ? i.getData() : ""));
				}
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		boolean mudou = false;
		for (int k = pilha.size() - 1; k >= 0; k--) {
			if (pilha.get(k).get().isFinishing()) {
				ActivityController<? extends Activity> c = pilha.remove(k);
				c.pause().stop().destroy();
				mudou = true;
			}
		}
		if (mudou && !pilha.isEmpty()) {
			pilha.get(pilha.size() - 1).restart().start().resume();
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(ultimoToast)) {
			avisos.add("toast: " + toast);
			ultimoToast = toast;
		}
	}

	public boolean terminou() {
		return pilha.isEmpty();
	}

	private View raiz() {
		Dialog d = dialogo();
		return d != null ? d.getWindow().getDecorView() : atual().getWindow().getDecorView();
	}

	public Dialog dialogo() {
		List<Dialog> dialogos = ShadowDialog.getShownDialogs();
		for (int k = dialogos.size() - 1; k >= 0; k--) {
			if (dialogos.get(k).isShowing()) {
				return dialogos.get(k);
			}
		}
		return null;
	}

	public View view(String id) {
		int res = id.startsWith("android:") ? app.getResources().getIdentifier(id.substring(8), "id", "android")
				: app.getResources().getIdentifier(id, "id", app.getPackageName());
		View v = raiz().findViewById(res);
		if (v == null) {
			v = atual().findViewById(res);
		}
		if (v == null) {
			v = visivel(atual().getWindow().getDecorView(), res);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view " + id + " on " + atual().getClass().getSimpleName());
		}
		return v;
	}

	/**
	 * The shown view with this id, also inside the activity of the open tab (findViewById stops at
	 * that activity's window).
	 */
	private static View visivel(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View achado = visivel(((ViewGroup) v).getChildAt(i), id);
			if (achado != null) {
				return achado;
			}
		}
		return null;
	}

	/**
	 * Types into the view with this id, or into the first field inside it (e.g. android:custom, a
	 * dialog's own view).
	 */
	public void digitar(String id, String texto) {
		View v = view(id);
		while (v instanceof ViewGroup) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		((TextView) v).setText(texto);
	}

	public void tocar(String id) {
		clicar(view(id));
	}

	/**
	 * A user's tap: a disabled view does nothing.
	 */
	private void clicar(View v) {
		if (v.isEnabled()) {
			v.performClick();
		} else {
			avisos.add("disabled, not tapped: " + app.getResources().getResourceEntryName(v.getId()));
		}
		esperar(300);
	}

	/**
	 * Clicks the button of the dialog on screen, or else the view of the screen, that shows this
	 * text.
	 */
	public void botao(String texto) {
		Dialog d = dialogo();
		if (d instanceof AlertDialog) {
			for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				android.widget.Button botao = ((AlertDialog) d).getButton(b);
				if (botao != null && botao.getVisibility() == View.VISIBLE && texto.equals(botao.getText().toString())) {
					botao.performClick();
					esperar(300);
					return;
				}
			}
		}
		View v = comTexto(raiz(), texto);
		if (v == null) {
			throw new IllegalArgumentException("no button " + texto);
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent(); // a tap on a label reaches the view that handles it (a tab)
		}
		clicar(v);
	}

	private View comTexto(View v, String texto) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View achado = comTexto(((ViewGroup) v).getChildAt(i), texto);
				if (achado != null) {
					return achado;
				}
			}
		}
		return null;
	}

	/**
	 * Picks the options menu item with this title.
	 */
	public void menu(String titulo) {
		Activity a = atual();
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (titulo.equals(item.getTitle().toString())) {
				a.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
				esperar(300);
				return;
			}
		}
		throw new IllegalArgumentException("no menu item " + titulo);
	}

	/**
	 * Taps row pos of the list with this id, on screen or in the dialog (of a spinner: picks it); or,
	 * given a view id, that view of the row (a check box, say).
	 */
	public void item(String id, int pos, String... viewDaLinha) {
		if (view(id) instanceof android.widget.Spinner) {
			((android.widget.Spinner) view(id)).setSelection(pos, false);
			esperar(300);
			return;
		}
		ListView lista = (ListView) view(id);
		if (lista.getWidth() == 0) {
			lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
			lista.layout(0, 0, 480, lista.getMeasuredHeight());
		}
		View linha = lista.getAdapter().getView(pos, null, lista);
		if (viewDaLinha.length > 0) {
			clicar(linha.findViewById(app.getResources().getIdentifier(viewDaLinha[0], "id", app.getPackageName())));
		} else {
			lista.performItemClick(linha, pos, lista.getAdapter().getItemId(pos));
			esperar(300);
		}
	}

	/**
	 * Taps the status bar notification with this title.
	 */
	public void notificacao(String titulo) throws android.app.PendingIntent.CanceledException {
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
			if (titulo.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))) {
				n.contentIntent.send();
				esperar(300);
				return;
			}
		}
		throw new IllegalArgumentException("no notification " + titulo);
	}

	public void voltar() {
		atual().onBackPressed();
		esperar(300);
	}

	/**
	 * The texts on screen, one per line: the screen's name, its views in order (the rows of its
	 * lists too), the dialog on top, the notifications in the status bar, and the toasts and outside
	 * intents since the last call.
	 */
	public String textos() {
		StringBuilder sb = new StringBuilder("[" + (terminou() ? "app closed" : atual().getClass().getSimpleName()) + "]\n");
		if (!terminou()) {
			layout(atual().getWindow().getDecorView());
			juntar(atual().getWindow().getDecorView(), sb);
		}
		Dialog d = dialogo();
		if (d != null) {
			sb.append("-- dialog --\n");
			layout(d.getWindow().getDecorView());
			juntar(d.getWindow().getDecorView(), sb);
		}
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
			sb.append("-- notification: ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).append(" / ")
					.append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
		}
		for (String aviso : avisos) {
			sb.append("-- ").append(aviso).append('\n');
		}
		avisos.clear();
		return sb.toString();
	}

	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	private static void juntar(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			if (((TextView) v).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod) {
				t = t.replaceAll(".", "*");
			}
			if (t.length() == 0 && ((TextView) v).getHint() != null) {
				t = "(" + ((TextView) v).getHint() + ")";
			}
			if (v instanceof Checkable) {
				t = (((Checkable) v).isChecked() ? "[x] " : "[ ] ") + t;
			}
			if (t.length() > 0) {
				sb.append(t.replace('\n', ' ')).append('\n');
			}
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null && !(v instanceof android.widget.Spinner)) {
			AdapterView<?> lista = (AdapterView<?>) v;
			for (int i = 0; i < lista.getAdapter().getCount(); i++) {
				sb.append("  ").append(i).append(": ");
				StringBuilder linha = new StringBuilder();
				juntar(((android.widget.Adapter) lista.getAdapter()).getView(i, null, (ViewGroup) v), linha);
				sb.append(linha.toString().trim().replace('\n', '|')).append('\n');
			}
			return;
		}
		if (v instanceof android.widget.Spinner && ((android.widget.Spinner) v).getSelectedItem() != null) {
			sb.append("<").append(((android.widget.Spinner) v).getSelectedItem()).append(">\n");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				juntar(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/**
	 * Draws the screen, and the dialog on top if one is showing, to a 480x800 PNG.
	 */
	public void foto(File png) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		if (!terminou()) {
			View tela = atual().getWindow().getDecorView();
			layout(tela);
			tela.draw(canvas);
		}
		Dialog d = dialogo();
		if (d != null) {
			View janela = d.getWindow().getDecorView();
			janela.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(760, View.MeasureSpec.AT_MOST));
			janela.layout(0, 0, 440, janela.getMeasuredHeight());
			canvas.save();
			canvas.translate(20, (800 - janela.getMeasuredHeight()) / 2);
			janela.draw(canvas);
			canvas.restore();
		}
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
