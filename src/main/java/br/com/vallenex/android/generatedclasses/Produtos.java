/*
 * Singleton list of Produto that feeds a multi-choice selection: product names as an array or a
 * list, checked flags as a boolean array in the same order, and the ids of the checked products as
 * a comma-separated string. Index i in every array matches the i-th product in the list.
 */
package br.com.vallenex.android.generatedclasses;

import br.com.vallenex.android.Produto;

import java.util.ArrayList;
import java.util.List;

public class Produtos {
	private static Produtos instance;

	private static List<Produto> lista;

	private Produtos() {
		lista = new ArrayList<Produto>();
	}

	public static Produtos GetInstance() {
		if(instance == null) {
			instance = new Produtos();
		}

		return instance;
	}

	/**
	 * Swaps in a new list, so a list obtained earlier from getLista is left empty and no longer
	 * linked.
	 */
	public void clear() {
		lista.clear();
		lista = new ArrayList<Produto>();
	}
	
	public void inserir(Produto entry) {
		lista.add(entry);
	}

	public void inserirLista(List<Produto> entry) {
		lista.addAll(entry);
	}

	public List<Produto> getLista() {
		return lista;
	}

	public CharSequence[] getProdutos() {
		List<String> list = new ArrayList<String>();
		for (Produto a : lista) {
			list.add(a.getNm());
		}
		return list.toArray(new CharSequence[list.size()]);
	}
	
	public List<String> getProdutosList() {
		List<String> list = new ArrayList<String>();
		for (Produto a : lista) {
			list.add(a.getNm());
		}
		return list;
	}
	
	public boolean[] getChecked() {
		boolean[] bol = new boolean[lista.size()];
		int i = 0;
		for (Produto a : lista) {
			bol[i++] = a.isCheked();
		}
		return bol;
	}
	
	/**
	 * bkp is read by position and needs at least as many entries as there are products; a shorter
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public void setChecked(boolean[] bkp) {
		int i = 0;
		for (Produto a : lista) {
			a.setCheked(bkp[i++]);
		}
	}
	
	/**
	 * Example: products 3 and 7 checked give ",3,7", and dropping the first comma gives "3,7".
	 * With none checked the result is "".
	 */
	public String getCheckedIds() {
		String ret = "";
		for (Produto a : lista) {
			if(a.isCheked()) {
				ret += ","+a.getId();
			}
		}
		return ret.replaceFirst(",", "");
	}
}
