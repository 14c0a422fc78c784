package br.com.vallenex.android;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Classe para armazenar atributos de sessao em memoria e nas preferencias
 */
public class UserSession {
    
    /**
     * Created lazily by getSessionMap and held only in memory, so it is lost when the process
     * ends, unlike the preference-backed entries.
     */
    private static Map<String, Object> sessionMap;
    
    /**
     * Held by the map reads and writes and by the preference put and get, so those calls do not
     * interleave.
     */
    private static final Object sessionLock = new Object();
    
    
    
    /**
     * Construtor privativo; a classe so possui membros estaticos
     */
    private UserSession(){
    }

    public static Map<String, Object> getSessionMap(){
        if(sessionMap == null) {
            sessionMap = new HashMap<String, Object>();
        }
        return sessionMap;
    }
    

    /**
     * Retorna um atributo associado a chave especificada.
     */
    public static Object getAttribute(String key){
        synchronized(sessionLock){
            return getSessionMap().get(key);
        }
    }

    public static String getString(String key){
        synchronized(sessionLock){
            // Throws ClassCastException if the stored value is not a String. A missing key returns
            // null.
            return (String) getSessionMap().get(key);
        }
    }
    
    
    
    /**
     * Adiciona um atributo a esta sessão. Este método modifica a lista existente.
     */
    public static void put(String key, Object value) {
        synchronized (sessionLock) {
            getSessionMap().put(key, value);
        }
    }

    /**
     * Remove o elemento associado com a chave especificada.
     */
    public static void remove(String key) {
        synchronized (sessionLock) {
            getSessionMap().remove(key);
        }
    }

    
    /**
     * Adiciona um atributo persistido em json nas preferencias.
     */
    public static void put(Context ct, String key, Object value){
        synchronized (sessionLock) {
            Gson gson = new Gson();
            String json = gson.toJson(value);
            // The "US" prefix keeps session keys apart from other preferences. The Context
            // getAttribute must use the same prefix to find them.
            AndroidUtil.savePreference(ct, "US" + key, json);
        }
    }

    /**
     * Recupera um atributo persistido em json nas preferencias.
     */
    public static Object getAttribute(Context ct, String key, Class classeOfT){
        synchronized (sessionLock) {
	        String json = AndroidUtil.getPreference(ct, "US" + key);
	        Gson gson = new Gson();
	        // The class passed in must match the shape that was stored.
	        return gson.fromJson(json, classeOfT);
        }
    }
    
    public static void clear() {
        synchronized (sessionLock) {
            getSessionMap().clear();
        }
     }
    
}
