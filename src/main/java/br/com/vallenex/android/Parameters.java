/*
 * Process-wide session state. One lazily created instance carries the user, password hash, area
 * code, supervisor and the LoginEx and GetAreasEx results, while static flags record active
 * screens and the current area level. Every area helper scans getAreasEx.getAreas() in list order
 * and identifies an area by the text code + " " + name, so strings from getAreasPorNivel can be
 * passed back to getIdItem or getCodeItem. setGetAreasEx must run before any area helper.
 */
package br.com.vallenex.android;

import android.util.Log;

import br.com.vallenex.android.generatedclasses.AreasEx;
import br.com.vallenex.android.generatedclasses.GetAreasEx;
import br.com.vallenex.android.generatedclasses.LoginEx;

import java.util.ArrayList;
import java.util.List;

public class Parameters {

	private static final String TAG = "Parameters";
	
	//Rotina de singleton para visibilidade global
	private static Parameters instance = null;
	
	private String user;
	private String codArea;
	
	private LoginEx loginEx;
	private GetAreasEx getAreasEx;
	
	private String supervisor;
	private String HashPassword;
	private int id_hierarquia;
	/**
	 * Static, so it is not tied to the instance. It starts at 0 and is rewritten by
	 * changeLevelAtual, by getAreasPorNivel when asked, and by getUltimaArea.
	 */
	private static int levelAtual;
	private static boolean runningMaxline = false;
	private static boolean areaSelecionada = false;
	private static boolean primeiraTrocaDeArea = false;
	
	private static boolean telaAlarmesAtiva = false;
	private static boolean telaTecnicosAtiva = false;
	private static boolean telaProducaoAtiva = false;
	
	public static final String ERRO_INTERNET = "erroInternet";   //Erro de internet
	public static final String ERRO_MAXLINE = "erroMaxline";	  //Erro de acesso ao serviço
	public static final String ERRO_CONFIG = "erroConfig";   //Erro no arquivo de configuracao
	public static final String ERRO_DADOS = "erroDados";	  //Erro de programacao (erro de manipulacao de dados)
	public static final String ERRO_FUNCAO_DATABASE = "erroFuncaoDatabase";	; //Erro de select action
	
	/**
	 * Set false in the constructor; only setTransmitir changes it afterwards.
	 */
	private boolean transmitir;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static Parameters getInstance(){
		if(instance==null){
			instance = new Parameters();
		}
		return instance;
	}
	
	private Parameters(){
		transmitir = false;
	}
	
	
	/**
	 * Collects code + " " + name for each area whose level equals nivel. With alterarLevel the
	 * static level moves to nivel only when it is above 1: from 3, asking for 2 sets it to 2,
	 * while from 1 or 0 it stays put.
	 */
	public List<String> getAreasPorNivel(int nivel, boolean alterarLevel){

		Log.i(TAG, "getAreasPorNivel");
		List<String> retorno = new ArrayList<String>();
		for(AreasEx ae:getAreasEx.getAreas()){
			if(ae.getLevel()==nivel){
				retorno.add(ae.getCode()+" "+ae.getName());
				
			}
		}
		if(alterarLevel){
			if(levelAtual>1){
				changeLevelAtual(nivel);
			}
		}
		return retorno;
	}

	/**
	 * Returns a constant false and reads no state.
	 */
	public static Boolean enableData() {
		return false;
	}
	
	/**
	 * Uses the same text format as getAreasPorNivel but also requires getUpId() to equal upId, and
	 * never changes levelAtual.
	 */
	public List<String> getAreasPorNivelUpId(int nivel, int upId){

		Log.i(TAG, "getAreasPorNivel");
		List<String> retorno = new ArrayList<String>();
		for(AreasEx ae:getAreasEx.getAreas()){
			if(ae.getLevel()==nivel && ae.getUpId()==upId){
				retorno.add(ae.getCode()+" "+ae.getName());
				
			}
		}
		return retorno;
	}
	
	/**
	 * The loop does not stop at a match, so it returns the code of the last area at that level, or
	 * null when none matches.
	 */
	public String getAreaCodeOnly(int nivel){
		
		String retorno = null;
		for(AreasEx ae:getAreasEx.getAreas()){
			if(ae.getLevel()==nivel){
				Log.i(TAG, "Retornando : "+ae.getCode());
				retorno = ae.getCode();
			}
		}
		return retorno;
		
	}

	
	public void changeLevelAtual(int novoLevel){
		Log.i(TAG, "Level mudou de "+levelAtual+" para "+novoLevel);
		levelAtual = novoLevel;
	}
	
	/**
	 * 
	 * @return retorna o nivel atual do usuario
	 */
	public int getLevelAtual(){
		return levelAtual;
	}

	public String getHashPassword() {
		return HashPassword;
	}
	
	/**
	 * Highest level among the areas; 0 when the list is empty or every level is 0 or below.
	 */
	public int getUltimoNivel(){
		int ultimo = 0;
		for(AreasEx ae:getAreasEx.getAreas()){
			if(ae.getLevel()>ultimo){
				ultimo = ae.getLevel(); 
				
			}
		}
		return ultimo;
	}
	
	/**
	 * Matches the whole code + " " + name text. If several areas share that text the last one's id
	 * wins, and 0 means no match.
	 */
	public int getIdItem(String item){
		int id  = 0;
		for(AreasEx ae:getAreasEx.getAreas()){
			String comparar = ae.getCode()+" "+ae.getName();
			if(comparar.equals(item)){
				id = ae.getIdArea();
			}
		}
		return id;
	}
	
	/**
	 * Matches the same way as getIdItem but returns the code, or null when nothing matches; it
	 * logs every comparison.
	 */
	public String getCodeItem(String item){
		String code = null;
		for(AreasEx ae:getAreasEx.getAreas()){
			String comparar = ae.getCode()+" "+ae.getName();
			Log.i(TAG, comparar+" = "+item);
			if(comparar.equals(item)){
				code = ae.getCode();
			}
		}
		return code;
	}

	/**
	 * Both branches first set levelAtual to the deepest level. The text branch returns the first
	 * area at that level, and its getAreasPorNivel call re-sets the same level. The code branch
	 * returns the last area's code or null. With no areas the level is 0 and get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public String getUltimaArea(boolean onlyCode){
		String area = null;
		if(!onlyCode){
			
			levelAtual = getUltimoNivel();
			area = getAreasPorNivel(levelAtual, true).get(0);
			
		}else{
			levelAtual = getUltimoNivel();
			area = getAreaCodeOnly(levelAtual);
		}
		return area;
	}
	
	public void setHashPassword(String hashPassword) {
		HashPassword = hashPassword;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public int getId_hierarquia() {
		return id_hierarquia;
	}

	public void setId_hierarquia(int id_hierarquia) {
		this.id_hierarquia = id_hierarquia;
	}
	
	public String getCodArea() {
		return codArea;
	}

	public void setCodArea(String codArea) {
		this.codArea = codArea;
	}
	
	public String getSupervisor() {
		return supervisor;
	}

	public void setSupervisor(String supervisor) {
		this.supervisor = supervisor;
	}
	
	public LoginEx getLoginEx() {
		return loginEx;
	}

	public void setLoginEx(LoginEx loginEx) {
		this.loginEx = loginEx;
	}

	public GetAreasEx getGetAreasEx() {
		return getAreasEx;
	}

	public void setGetAreasEx(GetAreasEx getAreasEx) {
		this.getAreasEx = getAreasEx;
	}

	public static boolean isTelaAlarmesAtiva() {
		return telaAlarmesAtiva;
	}

	public static void setTelaAlarmesAtiva(boolean telaAlarmesAtiva) {
		Parameters.telaAlarmesAtiva = telaAlarmesAtiva;
	}
	
	public static boolean isTelaTecnicosAtiva() {
		return telaTecnicosAtiva;
	}

	public static void setTelaTecnicosAtiva(boolean telaAtiva) {
		Parameters.telaTecnicosAtiva = telaAtiva;
	}
	
	public static boolean isRunningMaxline() {
		return runningMaxline;
	}

	public static void setRunningMaxline(boolean runningMaxline) {
		Parameters.runningMaxline = runningMaxline;
	}
	
	public static boolean isAreaSelecionada() {
		return areaSelecionada;
	}

	public static void setAreaSelecionada(boolean areaSelecionada) {
		Parameters.areaSelecionada = areaSelecionada;
	}

	public static boolean isPrimeiraTrocaDeArea() {
		return primeiraTrocaDeArea;
	}

	public static void setPrimeiraTrocaDeArea(boolean primeiraTrocaDeArea) {
		Parameters.primeiraTrocaDeArea = primeiraTrocaDeArea;
	}
	public static boolean isTelaProducaoAtiva() {
		return telaProducaoAtiva;
	}

	public static void setTelaProducaoAtiva(boolean telaProducaoAtiva) {
		Parameters.telaProducaoAtiva = telaProducaoAtiva;
	}
	public boolean isTransmitir() {
		return transmitir;
	}

	public void setTransmitir(boolean transmitir) {
		this.transmitir = transmitir;
	}
	
}
