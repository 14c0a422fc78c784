/*
 * Shows one schedule record per list row through five text fields of a custom row layout. The
 * constructor passes the list to the base adapter and also copies it into doList, and getView
 * reads rows only from that copy. A row view is inflated once with its TextViews cached in a
 * holder stored as the view's tag, then recycled views are refilled for each position.
 */
package br.com.vallenex.android.escala;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;

import java.util.ArrayList;

public class ListaDOAdapter extends ArrayAdapter<EscalaDO> 
{
    private LayoutInflater mInflater;
    Context ct;
    public ArrayList<EscalaDO> doList = new ArrayList<EscalaDO>();
    
    int selected=0;
 
    public ListaDOAdapter(Context context, int textViewResourceId,
            ArrayList<EscalaDO> doList) {
        super(context, textViewResourceId, doList);
        // Copies the items at construction; later changes to the caller's list do not reach
        // doList.
        this.doList.addAll(doList);
        mInflater = LayoutInflater.from(context);
        ct = context;
    }
    
    
 
    public ArrayList<EscalaDO> getList()
    {
    	return doList;
    }


 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
    	Log.v("ConvertView", String.valueOf(position));
 
        // Only a new row is inflated and searched with findViewById; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lista_do_custom_row, null);
 
            holder = new ViewHolder();
            holder.solicitacao = (TextView) convertView.findViewById(R.id.txtSolicitacao);
            holder.matricula = (TextView) convertView.findViewById(R.id.txtTecnico);
            holder.disp = (TextView) convertView.findViewById(R.id.txtStatus);
            holder.status = (TextView) convertView.findViewById(R.id.txtStatusP);
            holder.subs = (TextView) convertView.findViewById(R.id.txtSubs);
            convertView.setTag(holder);
           
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
 
        EscalaDO tec = doList.get(position);
        // Concatenating with an empty string hands setText a String whatever type getSolicitacao
        // returns.
        holder.solicitacao.setText("" + tec.getSolicitacao()); 
        holder.matricula.setText(tec.getMatricula()); 
        holder.disp.setText(tec.getDisp()); 
        holder.status.setText(tec.getStatus());
        holder.subs.setText(tec.getSubs()); 
        // Keeps the shown record on the request field so code holding the view can get back to its
        // data.
        holder.solicitacao.setTag(tec);
 
        return convertView;
    }
 
    private class ViewHolder {
        TextView solicitacao;
        TextView matricula;
        TextView status;
        TextView subs;
        TextView disp;
    }
 
}
