/*
 * Serializable summary of one alarm group, holding its severity, count, description, icon type,
 * three time strings and the list of the individual alarm details in the group.
 */
package br.com.vallenex.android.alarms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Alarm implements Serializable {
	private static final long serialVersionUID = 1L;

	private int severidade;
	/**
	 * AlarmAdapter shows this as its decimal text.
	 */
	private int qtd;
	private String desc;
	/**
	 * AlarmAdapter shows one icon when this is "B" and another for any other value, and it must
	 * not be null there.
	 */
	private String tipoIcone;
	private String tempoMinimo;
	private String tempoMedio;
	private String tempoMaximo;
	
	/**
	 * Starts as an empty list, so getListaAlarmes returns null only after setListaAlarmes is
	 * passed null.
	 */
	private List<AlarmDetail> listaAlarmes = new ArrayList<AlarmDetail>();

	public int getSeveridade() {
		return severidade;
	}

	public void setSeveridade(int severidade) {
		this.severidade = severidade;
	}

	public int getQtd() {
		return qtd;
	}

	public void setQtd(int qtd) {
		this.qtd = qtd;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTipoIcone() {
		return tipoIcone;
	}

	public void setTipoIcone(String tipoIcone) {
		this.tipoIcone = tipoIcone;
	}

	public String getTempoMinimo() {
		return tempoMinimo;
	}

	public void setTempoMinimo(String tempoMinimo) {
		this.tempoMinimo = tempoMinimo;
	}

	public String getTempoMedio() {
		return tempoMedio;
	}

	public void setTempoMedio(String tempoMedio) {
		this.tempoMedio = tempoMedio;
	}

	public String getTempoMaximo() {
		return tempoMaximo;
	}

	public void setTempoMaximo(String tempoMaximo) {
		this.tempoMaximo = tempoMaximo;
	}

	public List<AlarmDetail> getListaAlarmes() {
		return listaAlarmes;
	}

	public void setListaAlarmes(List<AlarmDetail> listaAlarmes) {
		this.listaAlarmes = listaAlarmes;
	}

}
