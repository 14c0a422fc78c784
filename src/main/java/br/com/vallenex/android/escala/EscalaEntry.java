/*
 * Serializable record of one schedule entry for a technician, built by Gson from each element of
 * the ListaEscalaPda array in EscalaTecnicoWebService.obterEscalas and shown row by row by
 * EscalaListAdapter. Gson matches JSON keys to the field names as written, so capitalised fields
 * such as OBS, Filial or MatRM must keep those exact names even though their accessors use other
 * spellings. Two separate selection flags are kept, and nothing here links them.
 */
package br.com.vallenex.android.escala;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EscalaEntry implements Serializable{
	private int idEscala;
	private int idTecnico;
	private String nome;
	private String area;
	private String turno;
	private String data;
	private String status;
	private String OBS;
	private String he;
	private int idSubstituto;
	private int motivo;
	private String Filial;
	private String Folha;
	private String MatRM;
	private String MatOI;
	private String Nasc;
	private String UltDR;
	private int idFilial;
	/**
	 * Starts as an empty list so addDivisor works on a new instance; setDivisores replaces it with
	 * the given reference, and passing null makes a later addDivisor throw NullPointerException.
	 */
	private List<Integer> Divisores = new ArrayList<Integer>();
	/**
	 * Boxed, so it stays null until set or filled from JSON, and callers must not unbox it without
	 * checking.
	 */
	private Boolean possuiSobreaviso;
	
	/**
	 * Independent of selecionado; setting one leaves the other unchanged.
	 */
	boolean selected = false;
	boolean selecionado = false;
	public boolean isSelecionado() {
		return selecionado;
	}

	public void setSelecionado(boolean selecionado) {
		this.selecionado = selecionado;
	}

	public Boolean getPossuiSobreaviso() {
		return possuiSobreaviso;
	}

	public void setPossuiSobreaviso(Boolean possuiSobreaviso) {
		this.possuiSobreaviso = possuiSobreaviso;
	}

	public String getFilial() {
		return Filial;
	}

	public void setFilial(String filial) {
		Filial = filial;
	}

	public String getFolha() {
		return Folha;
	}

	public void setFolha(String folha) {
		Folha = folha;
	}

	public String getHe() {
		return he;
	}

	public void setHe(String he) {
		this.he = he;
	}

	public String getObs() {
		return OBS;
	}

	public void setObs(String obs) {
		this.OBS = obs;
	}

	/**
	 * Primitive, so an entry whose JSON lacks this key reads as 0.
	 */
	public int getMotivo() {
		return motivo;
	}

	public void setMotivo(int motivo) {
		this.motivo = motivo;
	}

	/**
	 * Always leaves motivo at 0: the Integer constructor receives a null String, throws
	 * NumberFormatException, and the catch assigns 0.
	 */
	public void clearMotivo(){
		try {
			motivo = new Integer(null);
		} catch (Exception e) {
			motivo = 0;
		}
		
	}
	
	public int getIdSubstituto() {
		return idSubstituto;
	}

	public void setIdSubstituto(int idSubstituto) {
		this.idSubstituto = idSubstituto;
	}
	
	public List<Integer> getDivisores() {
		return Divisores;
	}

	public void setDivisores(List<Integer> divisores) {
		Divisores = divisores;
	}

	public void addDivisor(int div){
		this.Divisores.add(div);
	}
	
	public String getMatriculaRM() {
		return MatRM;
	}

	public void setMatriculaRM(String matriculaRM) {
		MatRM = matriculaRM;
	}

	public String getMatriculaOI() {
		return MatOI;
	}

	public void setMatriculaOI(String matriculaOI) {
		MatOI = matriculaOI;
	}

	public String getNascimento() {
		return Nasc;
	}

	public void setNascimento(String nascimento) {
		Nasc = nascimento;
	}

	public String getUltimoDR() {
		return UltDR;
	}

	public void setUltimoDR(String ultimoDR) {
		UltDR = ultimoDR;
	}


	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getIdEscala() {
		return idEscala;
	}

	public void setIdEscala(int idEscala) {
		this.idEscala = idEscala;
	}

	public int getIdTecnico() {
		return idTecnico;
	}

	public void setIdTecnico(int idTecnico) {
		this.idTecnico = idTecnico;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getTurno() {
		return turno;
	}

	public void setTurno(String turno) {
		this.turno = turno;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
}
