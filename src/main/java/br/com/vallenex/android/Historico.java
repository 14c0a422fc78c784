package br.com.vallenex.android;

/**
 * One line of a status or alarm history; data is "date time".
 */
public class Historico {
	public String desc;
	public String data;

	public String getDesc() {
		return desc;
	}
	public String getData() {
		return data;
	}
}
