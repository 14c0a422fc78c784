package br.com.vallenex.android;

/**
 * Production counters. Every int reads 0 until set, and the group comments in this class sit below
 * the fields they describe.
 */
public class Producao {

	public int   fila;
	
	public int   baFC;
	public int   baFS;
	// Baixa Falta de Material ( numero da BA | qtd ordens | status )
	
	
	public int   baVC;
	public int   baVS;
	// Baixa Vistoria (numero da BA | qtd ordens | status)
	
	
	public int   baHC;
	public int   baHS;
	/**
	 * ba2C and ba2S fall under the same Hierarquia comment as baHC and baHS.
	 */
	public int   ba2C;
	public int   ba2S;
	// Baixa Hierarquia (numero da BA | qtd ordens | status)
	
	
	public int   baHAC;
	public int   baHAS;
	// Baixa Aguardando Material (numero da BA | quantidade de ordens | status)
	// Somente para área SGS
	
	public int   baFAC;
	public int   baFAS;
	// Baixa Falta de Material ( numero da BA | qtd ordens | status )
	
	
	public int   baEPC;
	public int   baEPS;
	// Baixa Execucao Programada ( numero da BA | qtd ordens | status )

	public int   baEIC;
	public int   baEIS;
	// Baixa Execucao Imediata ( numero da BA | qtd ordens | status )
	
	public int getBaHAC() {
		return baHAC;
	}
	public void setBaHAC(int baHAC) {
		this.baHAC = baHAC;
	}
	public int getBaHAS() {
		return baHAS;
	}
	public void setBaHAS(int baHAS) {
		this.baHAS = baHAS;
	}
		
	public int getBaFAC() {
		return baFAC;
	}
	public void setBaFAC(int baFAC) {
		this.baFAC = baFAC;
	}
	public int getBaFAS() {
		return baFAS;
	}
	public void setBaFAS(int baFAS) {
		this.baFAS = baFAS;
	}

	
	public int getFila() {
		return fila;
	}
	public void setFila(int fila) {
		this.fila = fila;
	}
	public int getBaVC() {
		return baVC;
	}
	public void setBaVC(int baVC) {
		this.baVC = baVC;
	}
	public int getBaVS() {
		return baVS;
	}
	public void setBaVS(int baVS) {
		this.baVS = baVS;
	}
	
	
	public int getBaHC() {
		return baHC;
	}
	public void setBaHC(int baHC) {
		this.baHC = baHC;
	}
	public int getBaHS() {
		return baHS;
	}
	public void setBaHS(int baHS) {
		this.baHS = baHS;
	}
	public int getBa2C() {
		return ba2C;
	}
	public void setBa2C(int ba2c) {
		ba2C = ba2c;
	}
	public int getBa2S() {
		return ba2S;
	}
	public void setBa2S(int ba2s) {
		ba2S = ba2s;
	}
	public int getBaFC() {
		return baFC;
	}
	public void setBaFC(int baFC) {
		this.baFC = baFC;
	}
	public int getBaFS() {
		return baFS;
	}
	public void setBaFS(int baFS) {
		this.baFS = baFS;
	}
	public int getBaEPC() {
		return baEPC;
	}
	public void setBaEPC(int baEPC) {
		this.baEPC = baEPC;
	}
	public int getBaEPS() {
		return baEPS;
	}
	public void setBaEPS(int baEPS) {
		this.baEPS = baEPS;
	}
	public int getBaEIC() {
		return baEIC;
	}
	public void setBaEIC(int baEIC) {
		this.baEIC = baEIC;
	}
	public int getBaEIS() {
		return baEIS;
	}
	public void setBaEIS(int baEIS) {
		this.baEIS = baEIS;
	}
	
	
	
}
