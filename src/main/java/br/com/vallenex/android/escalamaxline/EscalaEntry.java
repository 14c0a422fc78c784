/*
 * Mutable record for one technician's schedule row. EscalaTecnicoWebService turns each JSON array
 * element into one of these through Gson, which writes the fields directly by name, so renaming
 * any field, including the capitalized and public ones, stops it from being filled.
 * EscalaListAdapter reads the getters to draw a list row, and EscalaTecnico copies a subset of the
 * values into its own fields. Setters store values as given, with no checks.
 */
package br.com.vallenex.android.escalamaxline;

import java.io.Serializable;

public class EscalaEntry implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String data;
	private int idEscala;
	private int idTecnico;
	private String nome;
	private String area;
	private String turno;
	private String status;
	private String horaIni;
	private String horaFim;
	/**
	 * Starts true. Gson uses the no-argument constructor when one exists, so a row whose JSON
	 * lacks this key stays selected. obterEscalas(int, boolean) then overwrites this value from
	 * the status.
	 */
	private boolean selected = true;
	/**
	 * The adapter reads this through isSubs and gives the row a dark green background only when it
	 * is true.
	 */
	public boolean subs = false;
	private String dataLogin;
	/**
	 * Stays 0 when the JSON omits it; EscalaTecnico copies this value into idMotivo.
	 */
	private int motivo; 
	private boolean presente;
	private boolean presenteLista;
	private boolean presencaFeita;
	public String sup;
	private String soc;
	/**
	 * The adapter calls isEmpty on this value, so a null here throws while the row is drawn; an
	 * empty string shows the "Sem Ponto." text instead.
	 */
	public String ponto;
	private String terminal;
	private int idSubstituto;
	
	/**
	 * Boxed, so it is null rather than false when it is never set.
	 */
	private Boolean possuiSobreaviso;
	private String mot_des;
	public String UltLog;
	public String MatRM;
	private String MatEMP;
	private String MatOI;
	private String UltDR;
	private String OBS;
	
	boolean selecionado = false;
	
	public String getMot_des() {
		return mot_des;
	}

	public void setMot_des(String mot_des) {
		this.mot_des = mot_des;
	}
	
	public EscalaEntry() {
	}
	
	/**
	 * Sets only shift, name and status; selected ends true and motivo ends 0 whatever boolean is
	 * passed.
	 */
	public EscalaEntry(String turno, String nome, String status, boolean selected) {
		this.turno = turno;
		this.nome = nome;
		this.status = status;
		this.selected = true;
		this.motivo=0;
	}

	public String getPonto() {
		return ponto;
	}
	
	public void setPonto(String ponto) {
		this.ponto = ponto;
	}	
	
	public String getSoc() {
		return soc;
	}
	
	public void setSoc(String soc) {
		this.soc = soc;
	}
	
	public String getHoraIni() {
		return horaIni;
	}

	public void setHoraIni(String horaIni) {
		this.horaIni = horaIni;
	}

	public String getHoraFim() {
		return horaFim;
	}

	public void setHoraFim(String horaFim) {
		this.horaFim = horaFim;
	}

	public String getSup() {
		return sup;
	}

	public void setSup(String sup) {
		this.sup = sup;
	}
	public boolean isSubs() {
		return subs;
	}

	public void setSubs(boolean subs) {
		this.subs = subs;
	}

	public String getUltLog() {
		return UltLog;
	}

	public void setUltLog(String ultLog) {
		UltLog = ultLog;
	}

	public String getMatRM() {
		return MatRM;
	}

	public void setMatRM(String matRM) {
		MatRM = matRM;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getMatEMP() {
		return MatEMP;
	}

	public void setMatEMP(String matEMP) {
		MatEMP = matEMP;
	}

	public String getMatOI() {
		return MatOI;
	}

	public void setMatOI(String matOI) {
		MatOI = matOI;
	}

	public String getUltDR() {
		return UltDR;
	}

	public void setUltDR(String ultDR) {
		UltDR = ultDR;
	}

	public String getOBS() {
		return OBS;
	}

	public void setOBS(String oBS) {
		OBS = oBS;
	}

	public boolean isSelecionado() {
		return selecionado;
	}

	public void setSelecionado(boolean selecionado) {
		this.selecionado = selecionado;
	}
	
	public int getIdSubstituto() {
		return idSubstituto;
	}

	public void setIdSubstituto(int idSubstituto) {
		this.idSubstituto = idSubstituto;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
	public boolean isPresenteLista() {
		return presenteLista;
	}

	public void setPresenteLista(boolean presenteLista) {
		this.presenteLista = presenteLista;
	}
	public boolean isPresencaFeita() {
		return presencaFeita;
	}
	public void setPresencaFeita(boolean presencaFeita) {
		this.presencaFeita = presencaFeita;
	}
	public boolean isPresente() {
		return presente;
	}
	public void setPresente(boolean presente) {
		this.presente = presente;
	}
	public String getDataLogin() {
		return dataLogin;
	}
	public void setDataLogin(String dataLogin) {
		this.dataLogin = dataLogin;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}	
	public int getMotivo() {
		return motivo;
	}
	public void setMotivo(int motivo) {
		this.motivo = motivo;
	}
	
	/**
	 * new Integer(null) resolves to the String constructor, which throws NumberFormatException for
	 * null. The catch therefore runs every time, and the method's net effect is motivo = 0.
	 */
	public void clearMotivo() {
		try {
			this.motivo = new Integer(null);
		} catch(Exception e) {
			this.motivo = 0;
		}
		
	}
	
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public int getIdEscala() {
		return idEscala;
	}
	public void setIdEscala(int idEscala) {
		this.idEscala = idEscala;
	}
	public int getIdTecnico() {
		return idTecnico;
	}
	public void setIdTecnico(int idTecnico) {
		this.idTecnico = idTecnico;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getTurno() {
		return turno;
	}
	public void setTurno(String turno) {
		this.turno = turno;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
