/*
 * Serializable record of eight nullable strings, each with one getter and one setter.
 * EscalaTecnicoWebService.obterDO builds a list of these by handing each element of the server's
 * JSON array to Gson. Gson fills the private fields by name, so the field names must match the
 * JSON keys.
 */
package br.com.vallenex.android.escalamaxline;

import java.io.Serializable;

public class EscalaDO implements Serializable {

	/**
	 * A fixed version id keeps stored serialized instances readable across rebuilds; changing it
	 * breaks reading instances written earlier.
	 */
	private static final long serialVersionUID = 6794306339375194118L;
	private String ars;
	private String obs;
	private String motivo;
	private String solicitacao;
	private String matricula;
	private String disp;
	private String status;
	private String subs;
	
	public String getArs() {
		return ars;
	}
	public void setArs(String ars) {
		this.ars = ars;
	}
	public String getObs() {
		return obs;
	}
	public void setObs(String obs) {
		this.obs = obs;
	}
	public String getMotivo() {
		return motivo;
	}
	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}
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
