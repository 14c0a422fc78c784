/*
 * Holds a second in-memory schedule and reason list in static lists of its own, behind a lazily
 * created single instance, so data inserted here is not seen by EscalasMaxline, and data inserted
 * there is not seen here. Callers load entries and reasons with the inserir methods, then use
 * day-prefix lookups, status updates and name or id searches that act on the shared entry objects
 * in place. There are no period updates, and presence is taken from each entry's isSelected flag
 * rather than from its status.
 */
package br.com.vallenex.android.escalamaxline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public final class EscalasMaxlineLP {
    private static EscalasMaxlineLP escala = null;
    /**
     * Static and shared; limparLista replaces this list object, so a list returned earlier by
     * getEscalas still holds the old entries.
     */
    private static LinkedList<EscalaEntry> entries = new LinkedList<EscalaEntry>();
    private static LinkedList<EscalaMotivo> motivos = new LinkedList<EscalaMotivo>();

    private EscalasMaxlineLP(){
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static EscalasMaxlineLP GetInstance() {
        if (escala == null)
            escala = new EscalasMaxlineLP();
        return escala;
    }

    /**
     * Entries on the prefix-matched day, excluding technician id, whose status is exactly "DS".
     */
    public List<EscalaEntry> getSubstitutos(String data, int id) {
        List<EscalaEntry> lt = new ArrayList<EscalaEntry>();
        for (EscalaEntry et:this.entries) {
            if ((et.getData().startsWith(data)) && (et.getIdTecnico()!=id) && (et.getStatus().equals("DS"))) {
                lt.add(et);
            }
        }
        return lt;
    }

    public EscalaEntry getSubstituto(String data, int id) {
        for (EscalaEntry et:this.entries) {
            if ((et.getData().startsWith(data)) && (et.getIdTecnico()==id)) {
                return et;
            }
        }
        return null;
    }

    public List<EscalaEntry> getEscalasSelecionadasIndisponibilidade() {
        List<EscalaEntry> lt = new ArrayList<EscalaEntry>();
        for (EscalaEntry et: this.entries)
            if (et.isSelecionado())
                lt.add(et);
        return lt;
    }

    /**
     * Changes the status of isSelecionado entries only, and leaves their flags set.
     */
    public void atualizarIndisponibilidade(String status) {
        for (EscalaEntry et: this.entries)
            if (et.isSelecionado()) {
                et.setStatus(status);
            }
    }

    public void limparSelecionadosIndisponibilidade() {
        for (EscalaEntry entry:this.entries)
            entry.setSelecionado(false);
    }

    public void marcarPresenca() {
        for (EscalaEntry et: this.entries) {
            et.setPresencaFeita(true);
            // Presence copies isSelected, so entries never selected through setSelecionados are
            // recorded as absent.
            et.setPresenteLista((et.isSelected()));
        }
    }

    /**
     * Returns the live stored list, not a copy.
     */
    public List<EscalaEntry> getEscalas() {
        return this.entries;
    }

    public List<EscalaMotivo> getMotivos() {
        return this.motivos;
    }


    public List<String> getMotivosList() {
        List<String> listItems = new ArrayList<String>();
        for (EscalaMotivo t:motivos) {
            listItems.add(t.getNome());
        }
        return listItems;
    }

    public CharSequence[] getMotivosCharSequence() {
        List<String> listItems = new ArrayList<String>();
        for (EscalaMotivo t:motivos) {
            listItems.add(t.getNome());
        }
        return listItems.toArray(new CharSequence[listItems.size()]);
    }

    public CharSequence[] getTecnicosCharSequence(int idExcluir) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        // Today formatted as "dd/MM/yyyy" matches entry dates by prefix; every status is kept and
        // only technician idExcluir is left out.
        String data = df.format(Calendar.getInstance().getTime());
        List<String> listItems = new ArrayList<String>();
        List<EscalaEntry> et = EscalasMaxlineLP.GetInstance().getEscalasData(data);
        for (EscalaEntry t:et) {
            if (t.getIdTecnico()!=idExcluir)
                listItems.add(t.getNome());
        }
        return listItems.toArray(new CharSequence[listItems.size()]);
    }

    public List<EscalaEntry> getTecnicosDisponiveis(int idExcluir) {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String data = df.format(Calendar.getInstance().getTime());
        List<EscalaEntry> listItems = new ArrayList<EscalaEntry>();
        List<EscalaEntry> et = EscalasMaxlineLP.GetInstance().getEscalasData(data);
        for (EscalaEntry t:et) {
            if (t.getIdTecnico() != idExcluir) {
                // Only today's entries with status exactly "DS" are returned.
                if (t.getStatus().equals("DS"))
                    listItems.add(t);
            }
        }
        return listItems;
    }

    public List<EscalaEntry> getEscalasData(String data) {
        List<EscalaEntry> lt = new ArrayList<EscalaEntry>();
        for (EscalaEntry et:this.entries) {
            if (et.getData().startsWith(data)) {
                lt.add(et);
            }
        }
        return lt;
    }

    public List<EscalaEntry> getEscalasSelecionadas() {
        List<EscalaEntry> lt = new ArrayList<EscalaEntry>();
        for (EscalaEntry et: this.entries)
            if (et.isSelected())
                lt.add(et);
        return lt;
    }

    /**
     * Only sets isSelected to true, on all days of each listed technician; nothing is cleared, and
     * a null list changes nothing.
     */
    public void setSelecionados(List<Integer> list) {
        if (list==null)
            list = new ArrayList<Integer>();
        for (EscalaEntry et: this.entries) {
            if (list.contains(et.getIdTecnico()))
                et.setSelected(true);
        }
    }


    public ArrayList<String> getTecnicosDisponiveis(String data) {
        ArrayList<String> lt = new ArrayList<String>();
        for (EscalaEntry et:this.entries) {
            if ((et.getData().startsWith(data)) && (et.getStatus().equals("DS"))) {
                lt.add(et.getNome());
            }
        }
        return lt;
    }

    /**
     * Updates every entry with this schedule id and always returns null.
     */
    public EscalaEntry setSubs(int id, int id_subs) {
        for (EscalaEntry et:this.entries) {
            if (et.getIdEscala()==id) {
                et.setIdSubstituto(id_subs);
            }
        }
        return null;
    }


    public EscalaEntry getEntry(int id) {
        for (EscalaEntry et:this.entries) {
            if (et.getIdEscala()==id) {
                return et;
            }
        }
        return null;
    }

    /**
     * Returns the technician's first entry in insertion order, whatever its date.
     */
    public EscalaEntry getEntryIdTecnico(int idTecnico) {
        for (EscalaEntry et:this.entries) {
            if (et.getIdTecnico()==idTecnico) {
                return et;
            }
        }
        return null;
    }

    public List<EscalaTecnico> getEscalasSalvar() {
        List<EscalaTecnico> lt = new ArrayList<EscalaTecnico>();
        for (EscalaEntry et:this.entries) {
            lt.add(new EscalaTecnico(et));
        }
        return lt;
    }

    /**
     * Compares trimmed names; 0 means no entry matched.
     */
    public int getIdTecnicoNome(String nome) {
        for (EscalaEntry et:this.entries) {
            if (et.getNome().trim().equals(nome.trim()))
                return et.getIdTecnico();
        }
        return 0;
    }

    public void inserir(EscalaEntry entry) {
        this.entries.add(entry);
    }

    public void inserirLista(List<EscalaEntry> list) {
        this.entries.addAll(list);
    }

    public void limparLista() {
        this.entries = new LinkedList<EscalaEntry>();
    }

    public void inserirListaMotivos(List<EscalaMotivo> list) {
        this.motivos.addAll(list);
    }

    public void inserir(EscalaMotivo entry) {
        this.motivos.add(entry);
    }

    public void limparListaMotivos() {
        this.motivos = new LinkedList<EscalaMotivo>();
    }

    /**
     * False when the reason list is null or empty.
     */
    public boolean existeMotivo() {
        if ((this.motivos==null) || (this.motivos.size()<=0))
            return false;
        return true;
    }

    public String getMotivoId(int id) {
        for (EscalaMotivo et:this.motivos) {
            if (et.getIdMotivo()==id)
                return et.getNome();
        }
        return null;
    }

    public int getIdMotivo(String nome) {
        for (EscalaMotivo et:this.motivos) {
            if (et.getNome().equals(nome))
                return et.getIdMotivo();
        }
        return 0;
    }

    public EscalaMotivo getMotivo(String nome) {
        for (EscalaMotivo et:this.motivos) {
            if (et.getNome().equals(nome))
                return et;
        }
        return null;
    }

    /**
     * Exact match without trimming, giving 0 when no entry has that name.
     */
    public int getIdTecnico(String nome) {
        for (EscalaEntry et:this.entries) {
            if (et.getNome().equals(nome))
                return et.getIdTecnico();
        }
        return 0;
    }

    public ArrayList<String> getMotivosString() {
        ArrayList<String> lt = new ArrayList<String>();
        for (EscalaMotivo et:this.motivos) {
            lt.add(et.getNome());
        }
        return lt;
    }

    /**
     * Names of reasons whose type equals tipo exactly, in insertion order.
     */
    public ArrayList<String> getMotivosTipoString(String tipo) {
        ArrayList<String> lt = new ArrayList<String>();
        for (EscalaMotivo et:this.motivos) {
            if (et.getTipo().equals(tipo))
                lt.add(et.getNome());
        }
        return lt;
    }
}
