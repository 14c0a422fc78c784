/*
 * Flat copy of an EscalaEntry with public fields, holding a technician's presence record. Both
 * copying constructors read the same ten values from the entry and differ only in how presente is
 * set. idEscala is widened from the entry's int to a long.
 */
package br.com.vallenex.android.escalamaxline;

public class EscalaTecnico {

	public int idTecnico;
	public long idEscala;
	public String data;
	public String turno;
	public String nome;
	public String status;
	public boolean presente;
	public String dataLogin;
	public int idMotivo;
	public int idSubstituto;
	
	public int getIdSubstituto() {
		return idSubstituto;
	}

	public void setIdSubstituto(int idSubstituto) {
		this.idSubstituto = idSubstituto;
	}

	
	public EscalaTecnico() {		
	}
	/**
	 * presente is true only when status is exactly "DS", so "PE" or "ds" give false. A null status
	 * throws NullPointerException before the remaining fields are copied.
	 */
	public EscalaTecnico(EscalaEntry et,Boolean ds) {
		this.idTecnico = et.getIdTecnico();
		this.idEscala = et.getIdEscala();
		this.data = et.getData();
		this.turno = et.getTurno();
		this.nome = et.getNome();
		this.status = et.getStatus();
		this.presente = (et.getStatus().equals("DS")?true:false);
		this.dataLogin = et.getDataLogin();
		this.idMotivo = et.getMotivo();
		this.idSubstituto = et.getIdSubstituto();
	}

	/**
	 * presente takes the entry's selected flag. obterEscalas(int, boolean) sets that flag true for
	 * DS and PE rows, so those rows arrive here as present.
	 */
	public EscalaTecnico(EscalaEntry et) {
		this.idTecnico = et.getIdTecnico();
		this.idEscala = et.getIdEscala();
		this.data = et.getData();
		this.turno = et.getTurno();
		this.nome = et.getNome();
		this.status = et.getStatus();
		this.presente = et.isSelected();
		this.dataLogin = et.getDataLogin();
		this.idMotivo = et.getMotivo();
		this.idSubstituto = et.getIdSubstituto();
	}
	
	public int getIdMotivo() {
		return idMotivo;
	}

	public void setIdMotivo(int idMotivo) {
		this.idMotivo = idMotivo;
	}

	public int getIdTecnico() {
		return idTecnico;
	}
	public void setIdTecnico(int idTecnico) {
		this.idTecnico = idTecnico;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getTurno() {
		return turno;
	}
	public void setTurno(String turno) {
		this.turno = turno;
	}
	public long getIdEscala() {
		return idEscala;
	}
	public void setIdEscala(long idEscala) {
		this.idEscala = idEscala;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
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
	
}
