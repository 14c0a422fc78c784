/*
 * Holds one performed action as five strings with plain getters and setters. Nothing is validated
 * or parsed, so each field keeps exactly what was set.
 */
package br.com.vallenex.android.generatedclasses;

/**
 * One action performed on an alarm, as the history list shows it.
 */
public class AlarmActionsEx {
	private String id;
	private String type;
	private String typeName;
	private String dsc;
	/**
	 * Kept as text; no date format is checked or applied here.
	 */
	private String data;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getDsc() {
		return dsc;
	}
	public void setDsc(String dsc) {
		this.dsc = dsc;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
