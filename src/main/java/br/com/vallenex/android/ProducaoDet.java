/*
 * Mutable row of fields, mostly strings plus the ints Prd and DueD and a Boolean fin. Each field
 * is read and written either directly as a public field or through its getter and setter.
 */
package br.com.vallenex.android;

public class ProducaoDet {
	
	/**
	 * Prd and DueD are primitive ints, so unset values read as 0, while the String fields read as
	 * null.
	 */
	public int Prd;
	public String End;
	public String Term;
	public String Stt;
	public String StTm;
	public String StSp;
	public String Tech;
	public String Dsc2;
	public String Dsc;
	public String IdTech;
	public String Type;
	public String num_ba;
	public String Time;
	public int DueD;
	/**
	 * This is a boxed Boolean, so it starts null rather than false. Unboxing getFin() in a
	 * condition before setFin runs throws NullPointerException.
	 */
	public Boolean fin;
	/**
	 * Has no accessor pair; it is reachable only through the public field.
	 */
	public String alarmes;
	
	
	
	public String getNum_ba() {
		return num_ba;
	}
	public void setNum_ba(String num_ba) {
		this.num_ba = num_ba;
	}
	public Boolean getFin() {
		return fin;
	}
	public void setFin(Boolean fin) {
		this.fin = fin;
	}
	
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}

	public int getDueD() {
		return DueD;
	}
	public void setDueD(int dueD) {
		DueD = dueD;
	}

	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public String getDsc() {
		return Dsc;
	}
	public void setDsc(String dsc) {
		Dsc = dsc;
	}
	public String getDsc2() {
		return Dsc2;
	}
	public void setDsc2(String dsc2) {
		Dsc2 = dsc2;
	}
	public int getPrd() {
		return Prd;
	}
	public void setPrd(int prd) {
		Prd = prd;
	}
	public String getEnd() {
		return End;
	}
	public void setEnd(String end) {
		End = end;
	}
	public String getTerm() {
		return Term;
	}
	public void setTerm(String term) {
		Term = term;
	}
	public String getStt() {
		return Stt;
	}
	public void setStt(String stt) {
		Stt = stt;
	}
	public String getStTm() {
		return StTm;
	}
	public void setStTm(String stTm) {
		StTm = stTm;
	}
	public String getStSp() {
		return StSp;
	}
	public void setStSp(String stSp) {
		StSp = stSp;
	}
	public String getTech() {
		return Tech;
	}
	public void setTech(String tech) {
		Tech = tech;
	}
	public String getIdTech() {
		return IdTech;
	}
	public void setIdTech(String idTech) {
		IdTech = idTech;
	}
	public String getSoId() {
		return SoId;
	}
	public void setSoId(String soId) {
		SoId = soId;
	}
	/**
	 * Declared after its accessors, which Java allows; like the other strings it starts null.
	 */
	public String SoId;
	
	
}
