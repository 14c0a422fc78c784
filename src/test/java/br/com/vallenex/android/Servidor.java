package br.com.vallenex.android;

import java.io.File;

import server.ReplacementServer;

/**
 * The replacement server (stubs/server) in this JVM, on the port the settings name, with the
 * shipped data loaded afresh.
 */
public class Servidor {
	private static ReplacementServer servidor;

	public static ReplacementServer novo() {
		parar();
		try {
			servidor = ReplacementServer.start(new File("res/raw/maxline.properties"), new File("stubs/server/data.json"));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return servidor;
	}

	public static void parar() {
		if (servidor != null) {
			servidor.stop();
			servidor = null;
		}
	}
}
