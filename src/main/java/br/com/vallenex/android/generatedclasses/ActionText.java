/*
 * Holds one action text's id, text, type and type name, all as strings. Getters and setters pass
 * them through with no checks or conversion.
 */
package br.com.vallenex.android.generatedclasses;

/**
 * One preset action text, as the action screen lists it.
 */
public class ActionText {
	private String id;
	private String text;
	private String type;
	private String typeName;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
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
}
