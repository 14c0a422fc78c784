package br.com.vallenex.android;

/**
 * One action already performed on an alarm (GetAlarmeAcao); dt is "date HH:mm:ss".
 */
public class Acao {
	private int id;
	private int idT;
	private String sig;
	private String com;
	private String dt;

	public int getId() {
		return id;
	}
	public int getIdT() {
		return idT;
	}
	public String getSig() {
		return sig;
	}
	public String getCom() {
		return com;
	}
	public String getDt() {
		return dt;
	}
}
