package br.com.vallenex.android;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the replacement server, then the launcher screen under Robolectric,
 * then the steps given in the "steps" property, separated by ";":
 * type ID TEXT, tap ID, button TEXT, menu TITLE, item LISTID ROW [ID], notification TITLE, back,
 * wait MS, gps on|off, fix LAT LNG (a GPS fix), later S (S seconds of device time, quickly),
 * server off.
 * After the start and after each step it prints the texts on screen and writes target/start/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Servidor.novo();
		AppDriver app = new AppDriver().iniciar();
		mostrar(app, 0, "start");
		String passos = System.getProperty("steps", "").trim();
		int n = 1;
		for (String passo : passos.isEmpty() ? new String[0] : passos.split(";")) {
			String[] p = passo.trim().split(" ", 3);
			String resto = passo.trim().substring(p[0].length()).trim();
			if (p[0].equals("type")) {
				app.digitar(p[1], p.length > 2 ? p[2] : "");
			} else if (p[0].equals("tap")) {
				app.tocar(resto);
			} else if (p[0].equals("button")) {
				app.botao(resto);
			} else if (p[0].equals("menu")) {
				app.menu(resto);
			} else if (p[0].equals("item")) {
				String[] q = resto.split(" ");
				app.item(q[0], Integer.parseInt(q[1]), java.util.Arrays.copyOfRange(q, 2, q.length));
			} else if (p[0].equals("notification")) {
				app.notificacao(resto);
			} else if (p[0].equals("back")) {
				app.voltar();
			} else if (p[0].equals("wait")) {
				app.esperar(Long.parseLong(resto));
			} else if (p[0].equals("gps")) {
				app.gps(resto.equals("on"));
			} else if (p[0].equals("fix")) {
				app.posicao(Double.parseDouble(p[1]), Double.parseDouble(p[2]), 8, 7);
			} else if (p[0].equals("later")) {
				app.adiantar(Long.parseLong(resto));
			} else if (p[0].equals("server") && resto.equals("off")) {
				Servidor.parar();
			} else {
				throw new IllegalArgumentException("unknown step: " + passo);
			}
			app.esperar(1500);
			mostrar(app, n++, passo.trim());
		}
	}

	private static void mostrar(AppDriver app, int n, String passo) throws Exception {
		File png = new File(String.format("target/start/%02d.png", n));
		System.out.println("==== " + n + ": " + passo + " -> " + png);
		System.out.print(app.textos());
		if (!app.terminou()) {
			app.foto(png);
		}
	}
}
