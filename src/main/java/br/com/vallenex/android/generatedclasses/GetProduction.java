package br.com.vallenex.android.generatedclasses;

/**
 * One production row: its label, the S and C counts and the queue.
 */
public class GetProduction {
	private String desc;
	private int s;
	private int c;
	private int fila;

	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getS() {
		return s;
	}
	public void setS(int s) {
		this.s = s;
	}
	public int getC() {
		return c;
	}
	public void setC(int c) {
		this.c = c;
	}
	public int getFila() {
		return fila;
	}
	public void setFila(int fila) {
		this.fila = fila;
	}
}
