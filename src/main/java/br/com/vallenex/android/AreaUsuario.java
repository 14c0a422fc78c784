/*
 * Mutable record of three ints (id, idPai, lvl) and two strings (nm, sg) behind getters and
 * setters. The empty constructor leaves the ints at 0 and the strings null.
 */
package br.com.vallenex.android;

public class AreaUsuario {

	public AreaUsuario(){}
	
	public int id;
	public int idPai;
	public int lvl;
	public String nm;
	public String sg;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdPai() {
		return idPai;
	}
	public void setIdPai(int idPai) {
		this.idPai = idPai;
	}
	public int getLvl() {
		return lvl;
	}
	public void setLvl(int lvl) {
		this.lvl = lvl;
	}
	public String getNm() {
		return nm;
	}
	public void setNm(String nm) {
		this.nm = nm;
	}
	public String getSg() {
		return sg;
	}
	public void setSg(String sg) {
		this.sg = sg;
	}
	
	
}
