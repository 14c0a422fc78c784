/*
 * Serializable holder of five string fields that EscalaTecnicoWebService.obterDO fills from each
 * element of the GetListaDO JSON array through Gson, which matches JSON keys to these field names.
 */
package br.com.vallenex.android.escala;

import java.io.Serializable;

public class EscalaDO implements Serializable{
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 6794306339375194118L;
	private String solicitacao;
	private String matricula;
	private String disp;
	private String status;
	private String subs;
	
	public String getSolicitacao() {
		return solicitacao;
	}
	public void setSolicitacao(String solicitacao) {
		this.solicitacao = solicitacao;
	}
	public String getMatricula() {
		return matricula;
	}
	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}
	public String getDisp() {
		return disp;
	}
	public void setDisp(String disp) {
		this.disp = disp;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSubs() {
		return subs;
	}
	public void setSubs(String subs) {
		this.subs = subs;
	}
}
