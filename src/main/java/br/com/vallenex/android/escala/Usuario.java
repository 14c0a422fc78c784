package br.com.vallenex.android.escala;

/**
 * Logged-in user, filled by Gson from LoginMaxline (and LoginEscalaMaxline for the schedule user)
 * and kept as JSON in the preferences.
 */
public class Usuario {
	private int idUsuario;
	public int idFuncionario;
	private String nome;
	private String empresa;
	private String funcao;
	private boolean acessoEscala;

	public int getIdUsuario() {
		return idUsuario;
	}
	public int getIdFuncionario() {
		return idFuncionario;
	}
	public String getNome() {
		return nome;
	}
	public String getEmpresa() {
		return empresa;
	}
	public String getFuncao() {
		return funcao;
	}
	public boolean getAcessoEscala() {
		return acessoEscala;
	}
}
