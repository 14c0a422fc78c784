/*
 * Plain record whose permission flag starts false until code sets it.
 */
package br.com.vallenex.android;

public class AndAtributo {
	
	public int id_and_atributo;

	public String sigla;

	public String nome;

	public boolean flag_permissao;
	
	public AndAtributo(){
		flag_permissao = false;
	}
}
