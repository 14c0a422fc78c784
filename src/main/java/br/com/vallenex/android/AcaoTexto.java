/*
 * Mutable holder of two int ids and two strings. Each value is reachable both as a public field
 * and through a plain getter and setter pair.
 */
package br.com.vallenex.android;

public class AcaoTexto {

	public int id;
	public int idAlrT;
	public String nmAlrT;
	public String dsc;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdAlrT() {
		return idAlrT;
	}
	public void setIdAlrT(int idAlrT) {
		this.idAlrT = idAlrT;
	}
	public String getNmAlrT() {
		return nmAlrT;
	}
	public void setNmAlrT(String nmAlrT) {
		this.nmAlrT = nmAlrT;
	}
	public String getDsc() {
		return dsc;
	}
	public void setDsc(String dsc) {
		this.dsc = dsc;
	}
}
