/*
 * Backs a list of checkboxes, one per EscalaEntry, each labelled with the entry's matOI and name
 * and shown beside its matRM. The constructor copies the entries; getView inflates a row once,
 * keeps its two widgets in a ViewHolder and rebinds them on reuse. Clicking a checkbox writes the
 * checked state to the row's entry and to the entry with the same escala id held by the
 * EscalasMaxline singleton, so both stay in step.
 */
package br.com.vallenex.android.escalamaxline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;
import br.com.vallenex.android.tecnicos.Tecnico;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TecnicosSubstitutosAdapter extends BaseAdapter {  
	   
    private List<EscalaEntry> entries;  
       
    private LayoutInflater mInflater;  
    private Context ctx;

	private static List<Tecnico> tecList;  
       
    /**
     * Copies the caller's list so later changes to it don't change the rows. A null list becomes
     * an immutable empty list, so getCount returns 0.
     */
    public TecnicosSubstitutosAdapter(Context context, List<EscalaEntry> results){  
        if( results != null ) {
        	entries = new ArrayList<EscalaEntry>();
        	for(EscalaEntry t : results) {
        		entries.add(t);
        	}
        } else {
        	entries = Collections.emptyList();
        }
        
        ctx = context;  
        mInflater = LayoutInflater.from(context);  
    }  
       
    public int getCount() {  
        return entries.size();  
    }  
   
    public Object getItem(int position) {  
        return entries.get(position);  
    }  
   
    public long getItemId(int position) {  
        return position;  
    }  
   
    public View getView(final int position, View convertView, ViewGroup parent) {  
        final ViewHolder holder;
        
        if(convertView==null){  
            convertView = mInflater.inflate(R.layout.country_info, null);  
      
            holder = new ViewHolder();   
            holder.code = (TextView)convertView.findViewById(R.id.code);  
            holder.name = (CheckBox)convertView.findViewById(R.id.checkBox1);  
              
            convertView.setTag(holder);
            
            // The listener is attached only when a row is first inflated. It finds its entry
            // through the checkbox tag, which is reset on every bind, so a recycled row updates
            // the entry it currently shows.
            holder.name.setOnClickListener(new View.OnClickListener() {  
                public void onClick(View v) {  
                	CheckBox cb = (CheckBox)v;  
                	
                	EscalaEntry entry = (EscalaEntry) cb.getTag();  
                	entry.setSelected(cb.isChecked());
                	
                	EscalasMaxline.GetInstance().getEntry(entry.getIdEscala()).setSelected(cb.isChecked());
                	
                }  
            });
              
        }else {  
            holder = (ViewHolder) convertView.getTag();  
        }  
              
        EscalaEntry entry = entries.get(position);  
        
        // The label is cut to 50 characters: a 62-character "matOI - nome" shows its first 50
        // characters plus "...", and a 20-character one is shown whole.
        int realLen = (entry.getMatOI() + " - " + entry.getNome()).length();
        int len = realLen>50?50:realLen;
        
        holder.code.setText(" (" + entry.getMatRM() + ")");  
        holder.name.setText((entry.getMatOI() + " - " + entry.getNome()).substring(0,len) + (realLen>50?"...":""));  
        // The checked state is set on every bind, so a recycled checkbox doesn't keep the state of
        // the entry it showed before.
        holder.name.setChecked(entry.isSelected());  
        holder.name.setTag(entry);  
        
        return convertView;  
    }  
   
    static class ViewHolder {  

        TextView code;  
        CheckBox name;  

    }   
}
