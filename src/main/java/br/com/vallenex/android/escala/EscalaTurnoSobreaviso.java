/*
 * Standby shift record filled by Gson in obterSobreaviso, which matches JSON keys to these exact
 * public field names.
 */
package br.com.vallenex.android.escala;

import android.text.format.Time;

import java.io.Serializable;

public class EscalaTurnoSobreaviso implements Serializable{
	public int ID_TURNO_SOBREAVISO;
	public String CODIGO;
	public String EMPRESA;
	public String FILIAL;
	public String TIPO;
	public String DESCRICAO;
	public Time ENTRADA_1;
	public Time SAIDA_1;
	public Time ENTRADA_2;
	public Time SAIDA_2;
	public String JNDCTN;
}
