/*
 * Holds one action text offered for selection in a list: the text, a selection flag and the
 * numeric id of the text.
 */
package br.com.vallenex.android.alarms;

public class AcaoAlarmeCustomRow {
	
	private String acao;
	private boolean selecionado;
	private int idText;
	
	public String getAcao() {
		return acao;
	}
	public void setAcao(String acao) {
		this.acao = acao;
	}
	public boolean isSelecionado() {
		return selecionado;
	}
	public void setSelecionado(boolean selecionado) {
		this.selecionado = selecionado;
	}
	public int getIdText() {
		return idText;
	}
	public void setIdText(int idText) {
		this.idText = idText;
	}

}
