/*
 * Process-wide singleton map from a sigla to its AndAtributo, used to answer permission checks by
 * sigla.
 */
package br.com.vallenex.android.generatedclasses;

import br.com.vallenex.android.AndAtributo;

import java.util.HashMap;
import java.util.List;

public class AndAtributos {  
	private static AndAtributos instance;

	private static HashMap<String,AndAtributo> lista;

	private AndAtributos() {
		lista = new HashMap<String,AndAtributo>();
	}

	public static AndAtributos GetInstance() {
		if(instance == null) {
			instance = new AndAtributos();
		}

		return instance;
	}

	/**
	 * Swaps in a new map, so a map obtained earlier from getLista is left empty and is no longer
	 * the one being filled.
	 */
	public void clear() {
		lista.clear();
		lista = new HashMap<String, AndAtributo>();
	}
	
	public void inserir(String key, AndAtributo entry) {
		lista.put(key,entry);
	}

	/**
	 * Each item is keyed by its sigla, so a later item with the same sigla replaces an earlier
	 * one.
	 */
	public void inserirLista(List<AndAtributo> entry) {
		for (AndAtributo o : entry) {
			lista.put(o.sigla, o);
		}
	}

	public HashMap<String,AndAtributo> getLista() {
		return lista;
	}

	/**
	 * A sigla that isn't in the map counts as no permission.
	 */
	public boolean temPermissao(String sigla) {
		if(lista.containsKey(sigla)) {
			return lista.get(sigla).flag_permissao;
		}else {
			return false;
		}
	}
}
