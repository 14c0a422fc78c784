/*
 * Holds one technician's dashboard values: identity, status texts, production counts, GPS position
 * and shift bounds, and can be serialized. Almost every member is a plain getter or setter. Only
 * the two shift setters convert data: they parse "yyyy-MM-dd HH:mm:ss" text into a Joda DateTime
 * and store epoch zero when parsing throws. The list adapters in this package read the name,
 * status, time, the first slot of the productive and unproductive arrays, the counts, PrdEq and
 * goal to build their rows.
 */
package br.com.vallenex.android.tecnicos;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Tecnico implements Serializable{

	/**
	 * These codes are matched against tipoIcone by TecnicoAdapter to pick a drawable. Other values
	 * choose no image, so a recycled row keeps the icon it had before.
	 */
	public static final int ICONE_CRUZ_VERMELHA = 1;
	public static final int ICONE_ALERTA_AMARELO = 2;
	public static final int ICONE_CHECK_VERDE = 3;
	public static final int ICONE_ESTRELA_DOURADA = 4;
	
	//Atributos
	private int id;
	private String nome;
	private String terminal;
	private String meta;
	private int tipoIcone;
	private String producao;
	private String alarmes;
	private String QtBA;
	private String status;
	private String desde;
	private String tempo;
	private String ba;
	private String produtos;
	private String sin_prd;
	private String sin_st;
	private double latitude;
	private double longitude;
	private String status_gps;
	private String status_coleta_maxgeo;
	private String versao_software;
	private String hora_ultima_posicao;
	/**
	 * goal and PrdEq are boxed and may be null. TecnicoAdapter_v2 shows a null PrdEq as "null" and
	 * colours it green.
	 */
	private Float goal;
	private Float PrdEq;
	private int QtEnt;
	private int QtRec;
	
	/**
	 * This is false until setFlagPresente is called.
	 */
	private boolean flagPresente = false;
	
	/**
	 * Both arrays start with three null slots, so the adapters show "null" until they are filled.
	 * The adapters read index 0, so an empty array set through the setter makes them throw.
	 */
	private String[] produtivos = new String[3];
	private String[] improdutivos = new String[3];
	
	/**
	 * These stay null until the matching setter runs. After that they are never null, because a
	 * failed parse stores epoch zero.
	 */
	private DateTime inicioTurno;
	private DateTime fimTurno;
	
	/**Metodos Getters e Setters**/
	
	public Float getPrdEq() {
		return PrdEq;
	}

	public void setPrdEq(Float prdEq) {
		PrdEq = prdEq;
	}
	
	public String getSin_prd() {
		return sin_prd;
	}

	public void setSin_prd(String sin_prd) {
		this.sin_prd = sin_prd;
	}

	public String getSin_st() {
		return sin_st;
	}

	public void setSin_st(String sin_st) {
		this.sin_st = sin_st;
	}
	
	public int getQtEnt() {
		return QtEnt;
	}

	public void setQtEnt(int qtEnt) {
		QtEnt = qtEnt;
	}

	public int getQtRec() {
		return QtRec;
	}

	public void setQtRec(int qtRec) {
		QtRec = qtRec;
	}

	public String getProdutos() {
		return produtos;
	}

	public void setProdutos(String produtos) {
		this.produtos = produtos;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	public int getTipoIcone() {
		return tipoIcone;
	}

	public void setTipoIcone(int tipoIcone) {
		this.tipoIcone = tipoIcone;
	}

	public String getProducao() {
		return producao;
	}

	public void setProducao(String producao) {
		this.producao = producao;
	}

	public String getAlarmes() {
		return alarmes;
	}

	public void setAlarmes(String alarmes) {
		this.alarmes = alarmes;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDesde() {
		return desde;
	}

	public void setDesde(String desde) {
		this.desde = desde;
	}

	public String getTempo() {
		return tempo;
	}

	public void setTempo(String tempo) {
		this.tempo = tempo;
	}

	public String getBa() {
		return ba;
	}

	public void setBa(String ba) {
		this.ba = ba;
	}

	public String[] getProdutivos() {
		return produtivos;
	}

	public void setProdutivos(String[] produtivos) {
		this.produtivos = produtivos;
	}

	public String[] getImprodutivos() {
		return improdutivos;
	}

	public void setImprodutivos(String[] improdutivos) {
		this.improdutivos = improdutivos;
	}

	public Float getGoal() {
		return goal;
	}


	public void setGoal(Float goal) {
		this.goal = goal;
	}
	
	public String getQtBA() {
		return QtBA;
	}

	public void setQtBA(String qtBA) {
		QtBA = qtBA;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getStatus_gps() {
		return status_gps;
	}

	public void setStatus_gps(String status_gps) {
		this.status_gps = status_gps;
	}

	public String getStatus_coleta_maxgeo() {
		return status_coleta_maxgeo;
	}

	public void setStatus_coleta_maxgeo(String status_coleta_maxgeo) {
		this.status_coleta_maxgeo = status_coleta_maxgeo;
	}

	public String getVersao_software() {
		return versao_software;
	}

	public void setVersao_software(String versao_software) {
		this.versao_software = versao_software;
	}

	public String getHora_ultima_posicao() {
		return hora_ultima_posicao;
	}

	public void setHora_ultima_posicao(String hora_ultima_posicao) {
		this.hora_ultima_posicao = hora_ultima_posicao;
	}

	public DateTime getInicioTurno(){
		return inicioTurno;
	}
	
	/**
	 * The pattern has no zone, so the text is read in the default time zone. Text in another
	 * layout, such as missing seconds or a "T" separator, throws inside the try. The catch then
	 * sets the start to epoch zero rather than passing the error on.
	 */
	public void setInicioTurno(String inicio){
		// formato AAAA-MM-DD HH:mm:ss
		
		DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		
		try{
			// Any exception from parsing is caught, so callers cannot tell bad input from a real
			// epoch-zero time.
			inicioTurno = format.parseDateTime(inicio);
		}catch(Exception e){
			// data padrao
			inicioTurno = new DateTime(0L);
		}
	}
	
	public DateTime getFimTurno(){
		return fimTurno;
	}
	
	/**
	 * Follows the same rules as setInicioTurno: the same pattern, the default zone, and epoch zero
	 * on any parse failure.
	 */
	public void setFimTurno(String fim){
		// formato AAAA-MM-DD HH:mm:ss
		
		DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		
		try{
			fimTurno = format.parseDateTime(fim);
		}catch(Exception e){
			// data padrao
			fimTurno = new DateTime(0L);
		}
	}

	public boolean getFlagPresente() {
		return flagPresente;
	}

	public void setFlagPresente(boolean flagPresente) {
		this.flagPresente = flagPresente;
	}
	
}
