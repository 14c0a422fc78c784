/*
 * Serializable record of one action taken on an alarm, holding a time string, an int icon type and
 * a description, each read and written through plain accessors.
 */
package br.com.vallenex.android.alarms;

import java.io.Serializable;

public class AcoesAlarmDetail implements Serializable{

	private String hora;
	private int tipoIcone;
	private String descricao;
	
	public String getHora() {
		return hora;
	}
	public void setHora(String hora) {
		this.hora = hora;
	}
	public int getTipoIcone() {
		return tipoIcone;
	}
	public void setTipoIcone(int tipoIcone) {
		this.tipoIcone = tipoIcone;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

}
