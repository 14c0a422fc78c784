/*
 * Binds EscalaEntry records to checkbox rows that show the name, status and supervisor, with a
 * dark green background for substitutes. The checkbox listener is attached once per inflated row
 * and finds its entry through the checkbox tag. getView rebinds that tag on every call, so a
 * recycled row acts on the entry it currently shows. A click copies the checked state to that
 * entry and, when the entry has a non-zero idEscala, to the matching entry held by the
 * EscalasMaxline singleton.
 */
package br.com.vallenex.android.escalamaxline;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;

import java.util.ArrayList;

public class ListaIndisponibilidadeMassaAdapter extends ArrayAdapter<EscalaEntry> {

    Context ct;
    int selected = 0;
    public ArrayList<EscalaEntry> tecList = new ArrayList<EscalaEntry>();
    private LayoutInflater mInflater;

    public ListaIndisponibilidadeMassaAdapter(Context context, int textViewResourceId, ArrayList<EscalaEntry> tecList) {
        super(context, textViewResourceId, tecList);
        this.tecList.addAll(tecList);
        mInflater = LayoutInflater.from(context);
        this.ct = context;
    }

    public ArrayList<EscalaEntry> getList() {
        return tecList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.v("ConvertView", String.valueOf(position));

        ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.lista_indisponibilidade_maxline_custom_row, null);

            holder = new ViewHolder();
            holder.code1 = (TextView) convertView.findViewById(R.id.code1);
            holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
            holder.disponibilidade = (TextView) convertView.findViewById(R.id.tvDsPlanejada);
            convertView.setTag(holder);

            holder.name.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {

                    CheckBox cb = (CheckBox) v;
                    EscalaEntry tec = (EscalaEntry) cb.getTag();
                    tec.setSelecionado(cb.isChecked());
                    // An idEscala of 0 leaves the singleton untouched, so only this adapter's
                    // entry changes.
                    if( tec.getIdEscala() != 0) {
                        EscalasMaxline.GetInstance().getEntry(tec.getIdEscala()).setSelecionado(cb.isChecked());
                    }
                }
            });

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EscalaEntry tec = tecList.get(position);
        holder.code1.setText(tec.getNome());
        holder.disponibilidade.setText(tec.getStatus());
        // setChecked does not fire the OnClickListener, so restoring the stored state here writes
        // nothing back.
        holder.name.setChecked(tec.isSelecionado());
        holder.name.setTag(tec);
        // The supervisor view is found on each bind instead of being cached in the holder.
        TextView txt = (TextView) convertView.findViewById(R.id.txtSupervisor);
        txt.setText("Sup: "+tec.getSup());

        // Both branches set the colour so a recycled row never keeps the previous entry's tint.
        if( tec.isSubs() ) {
            RelativeLayout back = (RelativeLayout)convertView.findViewById(R.id.back);
            back.setBackgroundColor(Color.parseColor("#0A2A0A") );
        }
        else{
            RelativeLayout back = (RelativeLayout)convertView.findViewById(R.id.back);
            back.setBackgroundColor(Color.BLACK);
        }

        // Visibility and the enabled state are reset on every bind.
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
