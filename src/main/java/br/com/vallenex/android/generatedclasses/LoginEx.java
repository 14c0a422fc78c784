/*
 * Plain holder of a user's numeric id and name.
 */
package br.com.vallenex.android.generatedclasses;

/**
 * The logged-in user's id and name.
 */
public class LoginEx {
	private int id;
	private String name;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
