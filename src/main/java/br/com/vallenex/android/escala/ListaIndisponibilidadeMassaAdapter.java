/*
 * Lists technicians' schedule entries with a checkbox each, for marking many entries unavailable
 * at once. Ticking a box sets the selecionado flag on the row's entry and, for entries that
 * already have a schedule id, on the matching entry in the shared Escalas store, which
 * atualizarIndisponibilidade later reads. Rows are recycled with a ViewHolder, and the checkbox
 * tag always points at the entry currently bound.
 */
package br.com.vallenex.android.escala;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;

import java.util.ArrayList;

public class ListaIndisponibilidadeMassaAdapter extends ArrayAdapter<EscalaEntry> 
{
    private LayoutInflater mInflater;
    Context ct;
    public ArrayList<EscalaEntry> tecList = new ArrayList<EscalaEntry>();
    
    int selected=0;
 
    public ListaIndisponibilidadeMassaAdapter(Context context, int textViewResourceId,
            ArrayList<EscalaEntry> tecList) {
        super(context, textViewResourceId, tecList);
        this.tecList.addAll(tecList);
        mInflater = LayoutInflater.from(context);
        ct = context;
    }
    
    public ArrayList<EscalaEntry> getList()
    {
    	return tecList;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
    	Log.v("ConvertView", String.valueOf(position));
 
        if (convertView == null) {
            // The click listener is attached only here, once per inflated row; it finds its entry
            // through the checkbox tag, so recycled rows act on whatever entry was last bound.
            convertView = mInflater.inflate(R.layout.lista_indisponibilidade_custom_row, null);
 
            holder = new ViewHolder();
            holder.code1 = (TextView) convertView.findViewById(R.id.code1);
            holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
            holder.disponibilidade = (TextView) convertView.findViewById(R.id.tvDsPlanejada);
            convertView.setTag(holder);
            
            holder.name.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v ;  
                     EscalaEntry tec = (EscalaEntry) cb.getTag();
                    tec.setSelecionado(cb.isChecked());
                    // A schedule id of 0 means the entry has no counterpart in the store, so only
                    // the row object is updated.
                    if(tec.getIdEscala() != 0)
                    {
                    	//é um escala ja salva, podem surgir alterações nessa escala
                    	Escalas.GetInstance().getEntry(tec.getIdEscala()).setSelecionado(cb.isChecked());
                    	
                    }
                 }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
 
        EscalaEntry tec = tecList.get(position);
        holder.code1.setText(tec.getNome());
        holder.disponibilidade.setText(tec.getStatus());
        // setChecked does not trigger the click listener, so rebinding a row changes no flags.
        holder.name.setChecked(tec.isSelecionado());
        holder.name.setTag(tec);
       	holder.name.setVisibility(View.VISIBLE);
            
    	holder.name.setEnabled(true);
        return convertView;
    }
 
    private class ViewHolder {
        TextView code1;
        CheckBox name;
        TextView disponibilidade;
    }
 
}
