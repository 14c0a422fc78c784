package br.com.vallenex.android;

/**
 * Alarm row. Every field is public, and the accessors add no checks or conversions.
 */
public class AlarmeC {

	public int Sev;
	public int Min;  //minutos parados
	public String Mat;
	public String Pro;
	public String Term; //(idParts - Aparelho, Slot, Porta)
	public String Name;
	public String Beg;  //(IBME formatada)
	/**
	 * Dsc is stored as given. Changing Pro or Term never updates it.
	 */
	public String Dsc;  //A concatenacao de pro e term
	public String End;  //data FIM formatada
	/**
	 * Id is a long, while Sev, Min and Qty are ints that read 0 until set.
	 */
	public long Id;     //idLalert
	public String Type;  //tipo de alarme A ou T
	public String SOTp; //em caso de OM, tipo de ordem do tecnico
	public String SOTm; //em caso de OM, informacao da ordem do tecnico
	public int Qty;     //quantidade de alarmes no AlarmAgreggation
	
	public int getQty() {
		return Qty;
	}
	public void setQty(int qty) {
		Qty = qty;
	}
	public String getDsc() {
		return Dsc;
	}
	public void setDsc(String dsc) {
		Dsc = dsc;
	}
	public String getMat() {
		return Mat;
	}
	public void setMat(String mat) {
		Mat = mat;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getBeg() {
		return Beg;
	}
	public void setBeg(String beg) {
		Beg = beg;
	}
	public String getEnd() {
		return End;
	}
	public void setEnd(String end) {
		End = end;
	}
	public String getPro() {
		return Pro;
	}
	public void setPro(String pro) {
		Pro = pro;
	}
	public String getTerm() {
		return Term;
	}
	public void setTerm(String term) {
		Term = term;
	}
	public int getMin() {
		return Min;
	}
	public void setMin(int min) {
		Min = min;
	}
	
	public long getId() {
		return Id;
	}
	public void setId(long id) {
		Id = id;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public int getSev() {
		return Sev;
	}
	public void setSev(int sev) {
		Sev = sev;
	}
	public String getSOTp() {
		return SOTp;
	}
	public void setSOTp(String sOTp) {
		SOTp = sOTp;
	}
	public String getSOTm() {
		return SOTm;
	}
	public void setSOTm(String sOTm) {
		SOTm = sOTm;
	}
	
}
