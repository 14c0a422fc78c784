/*
 * Holds one area as plain ints and strings with getters and setters. Nothing is validated, so each
 * field keeps whatever the copier sets.
 */
package br.com.vallenex.android.generatedclasses;

/**
 * One area of the user's hierarchy, as MaxLogin copies it from AreaUsuario.
 */
public class AreasEx {
	/**
	 * id and idArea are separate fields; nothing here ties one to the other.
	 */
	private int id;
	private int upId;
	private int level;
	private int idArea;
	private String code;
	private String name;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUpId() {
		return upId;
	}
	public void setUpId(int upId) {
		this.upId = upId;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getIdArea() {
		return idArea;
	}
	public void setIdArea(int idArea) {
		this.idArea = idArea;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
