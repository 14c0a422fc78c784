/*
 * Keeps an in-memory schedule of technician entries and a list of reason records in static lists
 * behind a lazily created single instance, and answers queries and bulk updates over them. Callers
 * fill the lists with inserir, inserirLista and inserirListaMotivos, then read filtered views or
 * change status, selection and presence flags on the shared entry objects in place. Entry dates
 * are "dd/MM/yyyy HH:mm" text: day lookups match by prefix, while period updates reorder the day
 * into "yyyy/MM/dd" so text comparison follows calendar order. Entries carry two separate
 * selection flags, isSelecionado for the status updates and isSelected for getEscalasSelecionadas
 * and setSelecionados.
 */
package br.com.vallenex.android.escalamaxline;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public final class EscalasMaxline {
    private static EscalasMaxline escala = null;
    /**
     * Static, so every caller shares it; limparLista swaps in a new list instead of emptying this
     * one, so a list obtained earlier from getEscalas keeps the old entries.
     */
    private static LinkedList<EscalaEntry> entries = new LinkedList<EscalaEntry>();
    /**
     * Static and shared like entries; limparListaMotivos also replaces the list object rather than
     * clearing it.
     */
    private static LinkedList<EscalaMotivo> motivos = new LinkedList<EscalaMotivo>();

    private EscalasMaxline(){
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; the data
     * itself lives in the static fields.
     */
    public static EscalasMaxline GetInstance() {
        if (escala == null)
            escala = new EscalasMaxline();
        return escala;
    }

    /**
     * The day is matched as a prefix of the entry text, so passing "dd/MM/yyyy" selects every time
     * on that day; entries of technician id and any status other than exactly "DS" are left out.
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

    /**
     * Returns the first entry, in insertion order, of technician id on the prefix-matched day, or
     * null when there is none.
     */
    public EscalaEntry getSubstituto(String data, int id) {
        for (EscalaEntry et:this.entries) {
            if ((et.getData().startsWith(data)) && (et.getIdTecnico()==id)) {
                return et;
            }
        }
        return null;
    }

    /**
     * Only isSelecionado counts here; the isSelected flag plays no part.
     */
    public List<EscalaEntry> getEscalasSelecionadasIndisponibilidade() {
        List<EscalaEntry> lt = new ArrayList<EscalaEntry>();
        for (EscalaEntry et: this.entries)
            if (et.isSelecionado())
                lt.add(et);
        return lt;
    }

    /**
     * Changes the status of flagged entries only; the flags stay set until
     * limparSelecionadosIndisponibilidade clears them.
     */
    public void atualizarIndisponibilidade(String status) {
        for (EscalaEntry et: this.entries)
            if (et.isSelecionado()) {
                et.setStatus(status);
            }
    }

    /**
     * Updates every entry of each technician who has at least one entry flagged by isSelecionado,
     * not only the flagged entries. Both bounds are inclusive. Only the days are compared, in
     * calendar order; the time parts are ignored.
     */
    public void atualizarIndisponibilidadePeriodo(String status, String dataIni, String dataFim) {
        for (EscalaEntry et: entries) {
            // tecnicoEstaSelecionado scans the whole list, so each entry here costs a full pass
            // over the entries.
            if (tecnicoEstaSelecionado(et)) {
                if (dia(et.getData()).compareTo(dia(dataIni))>=0 && dia(et.getData()).compareTo(dia(dataFim))<=0)
                    et.setStatus(status);
            }
        }
    }

    /**
     * Parsing is strict with lenient off; text that does not fit the pattern, or names an
     * impossible day or time, yields null because the ParseException is swallowed.
     */
    public Date stringToDate(String data1) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        f.setLenient(false);
        Date d1 = null;
        try {
            d1 = f.parse(data1);
        } catch (ParseException e) {}
        return d1;
    }

    /**
     * dataIni and dataFim carry a time part. Only the day, in calendar order, decides which entries
     * are in range, but today's entry also checks the current time.
     */
    public void atualizarIndisponibilidadePeriodo(int tec, String status, String dataIni, String dataFim) {
        // The current time is formatted with the entries' pattern so that its day part can be
        // compared as text with each entry's day part.
        Calendar d = Calendar.getInstance();
        DateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String data = f.format(d.getTime());
        for (EscalaEntry et: entries) {
            if (et.getIdTecnico()==tec)
                if (dia(et.getData()).compareTo(dia(dataIni))>=0 && dia(et.getData()).compareTo(dia(dataFim))<=0) {
                    // For today's entry, only apply when the current time lies inside the period
                    if (et.getData().split(" ")[0].equals(data.split(" ")[0])) {
                        // Compares to the minute: for a period starting today at 08:00 with the
                        // time now 07:30, today's entry keeps its status while later days in range
                        // still change.
                        if ((stringToDate(dataIni).compareTo(stringToDate(data)) <= 0) && (stringToDate(dataFim).compareTo(stringToDate(data)) >= 0))
                            et.setStatus(status);
                    } else
                        et.setStatus(status);
                }
        }
    }

    /**
     * The day of a "dd/MM/yyyy ..." text as "yyyy/MM/dd", so that days compare in calendar order.
     */
    private static String dia(String data) {
        // Takes the text before the first space and splits it on "/"; the input needs three parts,
        // or reading d[2] throws.
        String[] d = data.split(" ")[0].split("/");
        // In dd/MM order, day 31 of one month would sort after day 1 of the next; putting year,
        // then month, then day first makes String.compareTo follow the calendar.
        return d[2] + "/" + d[1] + "/" + d[0];
    }

    /**
     * True when any isSelecionado entry belongs to the same technician as eet, so one flagged day
     * brings in all of that technician's entries.
     */
    public boolean tecnicoEstaSelecionado(EscalaEntry eet) {
        for (EscalaEntry et:this.entries) {
            if (et.isSelecionado()) {
                if (eet.getIdTecnico()==et.getIdTecnico())
                    return true;
            }
        }
        return false;
    }

    /**
     * Clears only isSelecionado; isSelected keeps its value.
     */
    public void limparSelecionadosIndisponibilidade() {
        for (EscalaEntry entry:this.entries)
            entry.setSelecionado(false);
    }

    public void marcarPresenca() {
        for (EscalaEntry et: this.entries) {
            et.setPresencaFeita(true);
            // Present only when the status is exactly "DS"; with the constant first, a null status
            // gives false instead of throwing.
            et.setPresenteLista("DS".equals(et.getStatus()));
        }
    }

    /**
     * Returns the live stored list, not a copy, so changes made through it alter the store.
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

    public List<String> getMotivosListStatus(String status) {
        List<String> listItems = new ArrayList<String>();
        for (EscalaMotivo t : motivos) {
            // && binds tighter than ||, so there are two separate tests: "DS" keeps reasons whose
            // type is "DS", "IN" keeps every reason whose type is not "DS", and any other status
            // gives an empty list.
            if (((status.equals("DS")) && (t.getTipo().equals(status))) || (status.equals("IN")) && (!t.getTipo().equals("DS"))) {
                listItems.add(t.getNome());
            }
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
        // Today formatted as "dd/MM/yyyy" matches entry dates by prefix; names of all today's
        // entries except technician idExcluir are kept, whatever their status.
        String data = df.format(Calendar.getInstance().getTime());
        List<String> listItems = new ArrayList<String>();
        List<EscalaEntry> et = EscalasMaxline.GetInstance().getEscalasData(data);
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
        List<EscalaEntry> et = EscalasMaxline.GetInstance().getEscalasData(data);
        for (EscalaEntry t:et) {
            if (t.getIdTecnico() != idExcluir) {
                // Unlike getTecnicosCharSequence, only today's entries with status "DS" are
                // returned, as entries rather than names.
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

    /**
     * Uses isSelected, a flag separate from the isSelecionado flag read by the status updates.
     */
    public List<EscalaEntry> getEscalasSelecionadas() {
        List<EscalaEntry> lt = new ArrayList<EscalaEntry>();
        for (EscalaEntry et: this.entries)
            if (et.isSelected())
                lt.add(et);
        return lt;
    }

    /**
     * Only ever sets isSelected to true, on every entry of each listed technician on any day;
     * nothing is cleared, and a null list changes nothing.
     */
    public void setSelecionados(List<Integer> list) {
        if (list==null)
            list = new ArrayList<Integer>();
        for (EscalaEntry et: this.entries) {
            if (list.contains(et.getIdTecnico()))
                et.setSelected(true);
        }
    }


    /**
     * A technician with several matching entries on the day appears once per entry, in list order.
     */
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
     * Sets the substitute on every entry carrying this schedule id, not just the first, and always
     * returns null.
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

    public EscalaEntry getEntryIdTecnico(int idTecnico, String data) {
        for (EscalaEntry et:this.entries) {
            if ((et.getIdTecnico()==idTecnico) && (et.getData().startsWith(data))) {
                return et;
            }
        }
        return null;
    }

    /**
     * Ignores the date and returns the technician's first entry in insertion order, whichever day
     * it belongs to.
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
     * Wraps only the entries of the prefix-matched day, using the two-argument EscalaTecnico
     * constructor; the overload above wraps every entry with the one-argument constructor.
     */
    public List<EscalaTecnico> getEscalasSalvar(String data) {
        List<EscalaTecnico> lt = new ArrayList<EscalaTecnico>();
        for (EscalaEntry et:this.entries) {
            if (et.getData().startsWith(data)) {
                lt.add(new EscalaTecnico(et, true));
            }
        }
        return lt;
    }

    public boolean temSR(String data) {
        for (EscalaEntry et:this.entries) {
            // Prefix test on the status, so any status that begins with "SR" counts.
            if ((et.getData().startsWith(data)) && (et.getStatus().startsWith("SR")))
                return true;
        }
        return false;
    }

    /**
     * Trims both names before comparing, unlike getIdTecnico; returns 0 when nothing matches,
     * which looks the same as a technician whose id is 0.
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

    /**
     * Exact, case-sensitive name match, giving 0 when no reason has that name.
     */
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

    public ArrayList<String> getMotivosTipoString(String tipo) {
        ArrayList<String> lt = new ArrayList<String>();
        for (EscalaMotivo et:this.motivos) {
            if (et.getTipo().equals(tipo))
                lt.add(et.getNome());
        }
        return lt;
    }
}
