package br.com.vallenex.android.generatedclasses;

/**
 * One technician of a BA (GetSOTechs): curr is "true" for the current one, time yyyy-MM-ddTHH:mm:ss.
 */
public class GetSoTechs {
	private String curr;
	private String tec;
	private String time;

	public String getCurr() {
		return curr;
	}
	public void setCurr(String curr) {
		this.curr = curr;
	}
	public String getTec() {
		return tec;
	}
	public void setTec(String tec) {
		this.tec = tec;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
