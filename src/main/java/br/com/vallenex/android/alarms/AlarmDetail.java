/*
 * Serializable record of one alarm within a group, holding its times, technician, ba, id, service
 * order type, terminal and the list of actions taken on it.
 */
package br.com.vallenex.android.alarms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlarmDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tempo;
	/**
	 * AlarmListaAdapter shows only the part before the first "-", so this must not be null when
	 * the alarm is listed.
	 */
	private String tecnico;
	/**
	 * May be null; AlarmListaAdapter then shows empty text instead of formatting it.
	 */
	private String ba;
	private int id;
	private String tpOs;
	private String tempoEnd;
	private String tempoBgn;
	/**
	 * AlarmListaAdapter dials this value as the number after "tel:" when the row's call icon is
	 * tapped.
	 */
	private String terminal;
	
	private List<AcoesAlarmDetail> listaAcoes = new ArrayList<AcoesAlarmDetail>();
	
	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getTpOs() {
		return tpOs;
	}

	public void setTpOs(String tpOs) {
		this.tpOs = tpOs;
	}

	public List<AcoesAlarmDetail> getListaAcoes() {
		return listaAcoes;
	}

	public void setListaAcoes(List<AcoesAlarmDetail> listaAcoes) {
		this.listaAcoes = listaAcoes;
	}

	public String getTempo() {
		return tempo;
	}

	public void setTempo(String tempo) {
		this.tempo = tempo;
	}

	public String getTecnico() {
		return tecnico;
	}

	public void setTecnico(String tecnico) {
		this.tecnico = tecnico;
	}

	public String getBa() {
		return ba;
	}

	public void setBa(String ba) {
		this.ba = ba;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTempoEnd() {
		return tempoEnd;
	}

	public void setTempoEnd(String tempoEnd) {
		this.tempoEnd = tempoEnd;
	}

	public String getTempoBgn() {
		return tempoBgn;
	}

	public void setTempoBgn(String tempoBgn) {
		this.tempoBgn = tempoBgn;
	}

}
