package br.com.vallenex.android;

/**
 * One product of GetProdutos. cheked is client-side only: the products ticked in the filter.
 */
public class Produto {
	private int id;
	private String nm;
	private String sg;
	private boolean perm;
	private boolean cheked;

	public int getId() {
		return id;
	}
	public String getNm() {
		return nm;
	}
	public String getSg() {
		return sg;
	}
	public void setSg(String sg) {
		this.sg = sg;
	}
	public boolean getPerm() {
		return perm;
	}
	public boolean isCheked() {
		return cheked;
	}
	public void setCheked(boolean cheked) {
		this.cheked = cheked;
	}
}
