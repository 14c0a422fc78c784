/*
 * Holds one process-wide store of schedule entries, reasons (motivos) and on-call shifts in static
 * lists, reached through the lazily created instance from GetInstance. Screens fill it with the
 * insert methods and then query it by date prefix, technician id or entry id. Two separate
 * selection flags live on each entry: the selected flag is set by setSelecionados and feeds the
 * divider and substitute logic, while the selecionado flag drives bulk unavailability updates. The
 * limpar methods swap in fresh lists, so lists returned earlier keep the old contents.
 */
package br.com.vallenex.android.escala;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class Escalas 
{
	private static Escalas escala;
	private static LinkedList<EscalaEntry> entries = new LinkedList<EscalaEntry>();
	private static LinkedList<EscalaMotivo> motivos = new LinkedList<EscalaMotivo>();
	private static List<EscalaTurnoSobreaviso> turnoSobreaviso = new LinkedList<EscalaTurnoSobreaviso>();
	private Escalas()
	{
		
	}
	
	/**
	 * Creates the instance on first call; all instances would share the same static lists anyway.
	 */
	public static Escalas GetInstance()
	{
		if(escala == null)
			escala = new Escalas();
		
		return escala;
	}
	
	public List<EscalaEntry> getEscalas()
	{
		return entries;
	}
	
	public List<EscalaMotivo> getMotivos()
	{
		return motivos;
	}
	
	/**
	 * Matches when the entry's date string starts with the argument, so a shorter argument matches
	 * a wider range of entries.
	 */
	public List<EscalaEntry> getEscalasData(String data)
	{
		List<EscalaEntry> lt = new ArrayList<EscalaEntry>();
		for(EscalaEntry et : entries)
		{
			if(et.getData().startsWith(data))
			{
				lt.add(et);
			}
		}
		return lt;
	}
	/**
	 * Candidates are entries on the date prefix that belong to another technician and whose status
	 * is exactly "DS".
	 */
	public List<EscalaEntry> getSubstitutos(String data, int id)
	{
		List<EscalaEntry> lt = new ArrayList<EscalaEntry>();
		for(EscalaEntry et : entries)
		{
			if(et.getData().startsWith(data) && et.getIdTecnico() != id && et.getStatus().equals("DS"))
			{
				lt.add(et);
			}
		}
		return lt;
	}
	
	/**
	 * Returns the first entry of technician id whose date starts with data, or null when none
	 * matches.
	 */
	public EscalaEntry getSubstituto(String data, int id)
	{
		EscalaEntry et = new EscalaEntry();
		for(Iterator<EscalaEntry> it = entries.iterator();it.hasNext();)
		{
			et=it.next();
			if(et.getData().startsWith(data) &&  et.getIdTecnico() == id )
			{
				return et;
			}
		}
		return null;
	}
	
	public List<EscalaEntry> getEscalasSelecionadas()
	{
		List<EscalaEntry> lt = new ArrayList<EscalaEntry>();
		for(EscalaEntry et : entries)
		{
			if(et.isSelected())
			{
				lt.add(et);
			}
		}
		return lt;
	}
	
	public List<EscalaEntry> getEscalasSelecionadasIndisponibilidade()
	{
		List<EscalaEntry> lt = new ArrayList<EscalaEntry>();
		for(EscalaEntry et : entries)
		{
			if(et.isSelecionado())
			{
				lt.add(et);
			}
		}
		return lt;
	}
	
	/**
	 * Only entries flagged by the unavailability checkboxes change; their He value is blanked
	 * together with the new status.
	 */
	public void atualizarIndisponibilidade(String status)
	{
		for(EscalaEntry et : entries)
		{
			if(et.isSelecionado())
			{
				et.setStatus(status);
				et.setHe("");
			}
		}
	}
	
	public void limparSelecionadosIndisponibilidade()
	{
		for(EscalaEntry et : entries)
		{
				et.setSelecionado(false);
		}
	}
	
	/**
	 * Collects the technician ids of every selected entry on the date prefix, duplicates included,
	 * and gives that same list instance to each entry whose schedule id equals id; getIds reads it
	 * back.
	 */
	public void AtualizaDivisoresTecnico(int id,String data)
	{
		List<Integer> list = new ArrayList<Integer>();
		for(EscalaEntry et:entries)
		{
			if(et.isSelected() && et.getData().startsWith(data))
			{
				list.add(et.getIdTecnico());
			}
		}
		for(EscalaEntry et: entries)
		{
			if(et.getIdEscala() == id)
			{
				et.setDivisores(list);
			}
		}
		
	}
	
	/**
	 * Joins the dividers of the first entry with this schedule id: [3, 7] builds ",3,7", and
	 * removing the first comma gives "3,7"; no match or no dividers gives "".
	 */
	public String getIds(int id)
	{
		String ret ="";
		for(EscalaEntry et: entries)
		{
			if(et.getIdEscala() == id)
			{
				for(int e : et.getDivisores())
				{
					ret+=","+e;
				}
				break;
			}
		}
		return ret.replaceFirst(",", "");
	}
	
	/**
	 * A null list counts as empty, so every entry is deselected; selection goes by technician id,
	 * so all entries of one technician get the same flag.
	 */
	public void setSelecionados(List<Integer> list)
	{
		if(list == null)
			list = new ArrayList<Integer>();
		for(EscalaEntry et : entries)
		{
			if(list.contains(et.getIdTecnico()))
				et.setSelected(true);
			else
				et.setSelected(false);
		}
	}
	
	public ArrayList<String> getTecnicosDisponiveis(String data)
	{
		ArrayList<String> lt = new ArrayList<String>();
		for(EscalaEntry et : entries)
		{
			if(et.getData().startsWith(data) && et.getStatus().equals("DS"))
			{
				lt.add(et.getNome());
			}
		}
		return lt;
	
	}
	
	/**
	 * The prefix tests keep entries whose date string is longer than a bound: if dataFim is "X",
	 * an entry dated "X 10:00" compares greater than "X" and fails the range test, but startsWith
	 * still includes it.
	 */
	public List<EscalaEntry> getEscalasEntreDatas(String dataIni,String dataFim, int idFuncionario)
	{
		List<EscalaEntry> lt = new ArrayList<EscalaEntry>();
		for(EscalaEntry et : entries)
		{
			if(((et.getData().compareTo(dataIni)>=0 && et.getData().compareTo(dataFim)<=0) || et.getData().startsWith(dataFim) || et.getData().startsWith(dataIni)) && et.getIdTecnico() == idFuncionario )
			{
				lt.add(et);
			}
		}
		return lt;
	}

	public EscalaEntry getEntry(int id)
	{
		for(Iterator<EscalaEntry> it = entries.iterator();it.hasNext();)
		{
			EscalaEntry et = it.next();
			if(et.getIdEscala()==id)
				return et;
		}
		return null;
	}
	
	/**
	 * Both names are trimmed before comparing; 0 is returned when no entry matches.
	 */
	public int getIdTecnicoNome(String nome)
	{
		for(EscalaEntry et : entries)
		{
			if(et.getNome().trim().equals(nome.trim()))
				return et.getIdTecnico();
		}
		return 0;
	}
	
	public void inserir(EscalaEntry entry)
	{
		entries.add(entry);
	}
	
	public void inserirLista(List<EscalaEntry> list)
	{
		entries.addAll(list);
	}
	
	public void limparLista()
	{
		entries = new LinkedList<EscalaEntry>();
	}
	
	public void inserirListaMotivos(List<EscalaMotivo> list)
	{
		motivos.addAll(list);
	}
	
	public void inserir(EscalaMotivo entry)
	{
		motivos.add(entry);
	}
	
	public void limparListaMotivos()
	{
		motivos = new LinkedList<EscalaMotivo>();
	}
	
	public boolean existeMotivo()
	{
		if(motivos != null && motivos.size()>0)
			return true;
		else return false;
	}
	
	/**
	 * Returns null for an unknown id, while getIdMotivo returns 0 for an unknown name.
	 */
	public String getMotivoId(int id)
	{
		for(EscalaMotivo et : motivos)
		{
			if(et.getIdMotivo() == id)
				return et.getNome();
		}
		return null;
	}
	
	public int getIdMotivo(String nome)
	{
		for(EscalaMotivo et : motivos)
		{
			if(et.getNome().equals(nome))
				return et.getIdMotivo();
		}
		return 0;
	}
	
	public ArrayList<String> getMotivosString()
	{
		ArrayList<String> lt = new ArrayList<String>();
		for(EscalaMotivo et:motivos){
			lt.add(et.getNome());
		}
		
		return lt;
	}
	
	public ArrayList<String> getMotivosTipoString(String tipo)
	{
		ArrayList<String> lt = new ArrayList<String>();
		for(EscalaMotivo et:motivos){
			if(et.getTipo().equals(tipo))
				lt.add(et.getNome());
		}
		
		return lt;
	}

	public List<EscalaTurnoSobreaviso> getTurnoSobreaviso() {
		return turnoSobreaviso;
	}

	/**
	 * Replaces the shared list itself rather than copying into it, and it is the only way this
	 * store sets it.
	 */
	public static void setTurnoSobreaviso(
			List<EscalaTurnoSobreaviso> turnoSobreaviso) {
		Escalas.turnoSobreaviso = turnoSobreaviso;
	}
	
	public boolean existeSobreaviso(){
		if(turnoSobreaviso != null && turnoSobreaviso.size()>0)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns null when there are no on-call shifts at all, but an empty list when shifts exist
	 * and none has this FILIAL.
	 */
	public List<EscalaTurnoSobreaviso> getTurnoSobreavisoFilial(String filial){
		
		if(existeSobreaviso()){
		List<EscalaTurnoSobreaviso> list = new LinkedList<EscalaTurnoSobreaviso>();
		
		for(EscalaTurnoSobreaviso i : turnoSobreaviso){
			if(i.FILIAL.equals(filial)){
				list.add(i);
			}
		}
		
		return list;
		}else{
			return null;
		}
	}
	
	
}
