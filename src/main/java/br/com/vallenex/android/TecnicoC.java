/*
 * Plain data holder for one record: every field is public and most have a matching getter and
 * setter, so direct field access and the accessors read and write the same storage. No method
 * checks, converts or combines values. An unset String field stays null, and an unset int or float
 * stays zero.
 */
package br.com.vallenex.android;

public class TecnicoC {

	public String sin_st;
	public String sin_prd;
	public float PrdEq;

	public String produtos;

	/**
	 * Every int and float field in this class defaults to zero, so a record that was never filled
	 * cannot be told apart from one holding real zeros.
	 */
	public int QtRec;
	public int QtEnt;
	/**
	 * Fields from versao_software through latitude have no getter or setter, so callers can reach
	 * them only as public fields.
	 */
	public String versao_software;
	public String status_gps;

	public String hora_ultima_posicao;
	public String status_coleta_maxgeo;
	public String data_inicio_turno;
	public String data_fim_turno;
	public String flag_presente;

	/**
	 * Coordinates are kept as text, so no numeric format or range is enforced here and any caller
	 * must parse them itself.
	 */
	public String longitude;
	public String latitude;

	public int 	Id;
	public String	Matr;
	public String	Term;
	public String	Name;
	public int		Warn;
	public int		PrdS;
	public int		PrdC;
	public int		ImpS;
	public int		ImpC;
	public float	Goal;
	public String Stt;
	public String StHr;
	public String Time;
	public String SOTm;
	public int QtBA;

	public float getPrdEq() {
		return PrdEq;
	}

	public void setPrdEq(float prdEq) {
		// The parameter name differs from the field only in case, so a bare assignment reaches the
		// field without needing this.
		PrdEq = prdEq;
	}

	public String getSin_prd() {
		return sin_prd;
	}

	public void setSin_prd(String sin_prd) {
		// The parameter has exactly the field's name, so this is required; a bare assignment would
		// copy the parameter onto itself and leave the field null.
		this.sin_prd = sin_prd;
	}

	public String getSin_st() {
		return sin_st;
	}

	public void setSin_st(String sin_st) {
		this.sin_st = sin_st;
	}

	public int getQtEnt() {
		return QtEnt;
	}

	public void setQtEnt(int qtEnt) {
		QtEnt = qtEnt;
	}

	public int getQtRec() {
		return QtRec;
	}

	public void setQtRec(int qtRec) {
		QtRec = qtRec;
	}

	public String getProdutos() {
		return produtos;
	}

	public void setProdutos(String produtos) {
		this.produtos = produtos;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getMatr() {
		return Matr;
	}

	public void setMatr(String matr) {
		Matr = matr;
	}

	public String getTerm() {
		return Term;
	}

	public void setTerm(String term) {
		Term = term;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getWarn() {
		return Warn;
	}

	public void setWarn(int warn) {
		Warn = warn;
	}

	public int getPrdS() {
		return PrdS;
	}

	public void setPrdS(int prdS) {
		PrdS = prdS;
	}

	public int getPrdC() {
		return PrdC;
	}

	public void setPrdC(int prdC) {
		PrdC = prdC;
	}

	public int getImpS() {
		return ImpS;
	}

	public void setImpS(int impS) {
		ImpS = impS;
	}

	public int getImpC() {
		return ImpC;
	}

	public void setImpC(int impC) {
		ImpC = impC;
	}

	public float getGoal() {
		return Goal;
	}

	public void setGoal(float goal) {
		Goal = goal;
	}

	public String getStt() {
		return Stt;
	}

	public void setStt(String stt) {
		Stt = stt;
	}

	public String getStHr() {
		return StHr;
	}

	public void setStHr(String stHr) {
		StHr = stHr;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getSOTm() {
		return SOTm;
	}

	public void setSOTm(String sOTm) {
		SOTm = sOTm;
	}

	public int getQtBA() {
		return QtBA;
	}

	public void setQtBA(int qtBA) {
		QtBA = qtBA;
	}

}
