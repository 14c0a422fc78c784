/*
 * Holds one record as plain fields, each read and written through its getter and setter with no
 * checks, so nulls and any int values pass straight through. Only setPrd does more than store: it
 * also raises the public changePrd flag, which callers can read to see whether prd was ever set.
 */
package br.com.vallenex.android.producao;

import java.io.Serializable;

/**
 * All fields are primitives or Strings, so default Java serialization covers the whole object, the
 * changePrd flag included.
 */
public class ProducaoBaDispositivos implements Serializable {
	private int dueD;
	private String time;
	private String hora;
	private String end;
	private String term;
	private String tech;
	private String StSp;
	private String stTm;
	private String stt;
	private String type;
	private String dsc;
	private String dsc2;
	private int prd;
	private String alarmes;
	private String numBa;
	private String idTec;
	private String idBa;
	private boolean dispositivo;
	/**
	 * Starts false and becomes true only through setPrd; nothing here resets it.
	 */
	public boolean changePrd;
	
	public String getAlarmes() {
		return alarmes;
	}
	public void setAlarmes(String alarmes) {
		this.alarmes = alarmes;
	}
	public String getNumBa() {
		return numBa;
	}
	public void setNumBa(String numBa) {
		this.numBa = numBa;
	}
	public String getType() {
		return type;
	}
	/**
	 * @return the dispositivo
	 */
	public boolean isDispositivo() {
		return dispositivo;
	}
	/**
	 * @param dispositivo the dispositivo to set
	 */
	public void setDispositivo(boolean dispositivo) {
		this.dispositivo = dispositivo;
	}
	/**
	 * @return the idTec
	 */
	public String getIdTec() {
		return idTec;
	}
	/**
	 * @param idTec the idTec to set
	 */
	public void setIdTec(String idTec) {
		this.idTec = idTec;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDsc2() {
		return dsc2;
	}
	public void setDsc2(String dsc2) {
		this.dsc2 = dsc2;
	}
	public int getDueD() {
		return dueD;
	}
	public void setDueD(int dueD) {
		this.dueD = dueD;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getPrd() {
		return prd;
	}
	public void setPrd(int prd) {
		// Raised on every call, even when the new value equals the current prd, so it means "set
		// at least once", not "changed".
		changePrd = true;
		this.prd = prd;
	}
	public String getHora() {
		return hora;
	}
	public void setHora(String hora) {
		this.hora = hora;
	}
	public String getTerm() {
		return term;
	}
	public void setTerm(String term) {
		this.term = term;
	}
	public String getStt() {
		return stt;
	}
	public void setStt(String stt) {
		this.stt = stt;
	}
	public String getStTm() {
		return stTm;
	}
	public void setStTm(String stTm) {
		this.stTm = stTm;
	}
	public String getStSp() {
		return StSp;
	}
	/**
	 * Stores into the field spelled StSp, which getStSp returns.
	 */
	public void setStSp(String stSp) {
		this.StSp = stSp;
	}
	public String getTech() {
		return tech;
	}
	public void setTech(String tech) {
		this.tech = tech;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getDsc() {
		return dsc;
	}
	public void setDsc(String dsc) {
		this.dsc = dsc;
	}
	public String getIdBa() {
		return idBa;
	}
	public void setIdBa(String idBa) {
		this.idBa = idBa;
	}
	
	

}
