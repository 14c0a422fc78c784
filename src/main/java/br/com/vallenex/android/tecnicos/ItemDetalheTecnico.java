package br.com.vallenex.android.tecnicos;

/**
 * One row of the status, alarm or event lists of a technician or a BA.
 */
public class ItemDetalheTecnico {
	private String desc;
	private String header;
	private String hora;
	private String time;

	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public String getHora() {
		return hora;
	}
	public void setHora(String hora) {
		this.hora = hora;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
