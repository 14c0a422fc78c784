/*
 * Binds EscalaDO records to rows of lista_do_custom_row. Each row is inflated once, and its child
 * views are kept in a ViewHolder stored as the row's tag, so recycled rows skip the lookups. The
 * constructor copies the entries into doList; getView indexes that list by position and getList
 * hands it out. Each row shows the ARS number, matricula, disp, status and subs. The motivo pair
 * and the image appear only when those fields hold text, and the status text is coloured by its
 * value.
 */
package br.com.vallenex.android.escalamaxline;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;

import java.util.ArrayList;

public class ListaDOAdapter extends ArrayAdapter<EscalaDO> {

    Context ct;
    int selected = 0;
    public ArrayList<EscalaDO> doList = new ArrayList<EscalaDO>();
    private LayoutInflater mInflater;

    public ListaDOAdapter(Context context, int textViewResourceId, ArrayList<EscalaDO> doList) {
        // ArrayAdapter keeps the caller's list and takes its item count from it, while getView
        // reads doList, so both lists must hold the same entries in the same order.
        super(context, textViewResourceId, doList);
        this.doList.addAll(doList);
        mInflater = LayoutInflater.from(context);
        this.ct = context;
    }

    /**
     * Returns the adapter's own list object, not a new one, so changes made through it alter what
     * later getView calls bind.
     */
    public ArrayList<EscalaDO> getList() {
        return doList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.v("ConvertView", String.valueOf(position));

        ViewHolder holder;

        // A null convertView means there is no row to reuse; otherwise the holder is read back
        // from the tag set below instead of searching the view tree again.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.lista_do_custom_row, null);

            holder = new ViewHolder();
            holder.tvSolicitacao = (TextView) convertView.findViewById(R.id.tvSolicitacao);
            holder.solicitacao = (TextView) convertView.findViewById(R.id.txtSolicitacao);
            holder.matricula = (TextView) convertView.findViewById(R.id.txtTecnico);
            holder.disp = (TextView) convertView.findViewById(R.id.txtStatus);
            holder.status = (TextView) convertView.findViewById(R.id.txtStatusP);
            holder.subs = (TextView) convertView.findViewById(R.id.txtSubs);
            holder.motivo = (TextView) convertView.findViewById(R.id.txtMotivo);
            holder.tvMotivo = (TextView) convertView.findViewById(R.id.tvMotivo);
            holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
            holder.iv = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EscalaDO tec = doList.get(position);
        holder.tvSolicitacao.setText("Num. ARS:");
        // Concatenating with an empty string turns the ARS value into text before setText.
        holder.solicitacao.setText("" + tec.getArs());
        holder.matricula.setText(tec.getMatricula());
        holder.disp.setText(tec.getDisp());
        holder.status.setText(tec.getStatus());
        holder.subs.setText(tec.getSubs());

        holder.solicitacao.setTag(tec);

        // Both branches set the image visibility because a recycled row would otherwise keep the
        // previous entry's state; only a non-null, non-empty obs shows it.
        if( tec.getObs() != null && !tec.getObs().isEmpty()) {
            holder.rl.setBackgroundColor(Color.BLACK);
            holder.iv.setVisibility(View.VISIBLE);
        }else{
            holder.rl.setBackgroundColor(Color.BLACK);
            holder.iv.setVisibility(View.GONE);
        }

        // The motivo label and value are shown or hidden together, and both are set on every bind
        // for the same recycling reason.
        if( (tec.getMotivo() != null) && !tec.getMotivo().isEmpty()) {
            holder.tvMotivo.setVisibility(View.VISIBLE);
            holder.motivo.setVisibility(View.VISIBLE);
            holder.motivo.setText(tec.getMotivo());
        }else{
            holder.motivo.setVisibility(View.GONE);
            holder.tvMotivo.setVisibility(View.GONE);
        }

        // getStatus must not be null here. Any status containing Aprovado turns green, only the
        // exact values Cancelado or Reprovado SOC turn red, and anything else is yellow.
        if(( tec.getStatus().contains("Aprovado") ) ) {
            holder.solicitacao.setTextColor(Color.GREEN);
            holder.matricula.setTextColor(Color.GREEN);
            holder.disp.setTextColor(Color.GREEN);
            holder.status.setTextColor(Color.GREEN);
            holder.subs.setTextColor(Color.GREEN);
        }else if( tec.getStatus().equals("Cancelado") || tec.getStatus().equals("Reprovado SOC")) {
            holder.solicitacao.setTextColor(Color.RED);
            holder.matricula.setTextColor(Color.RED);
            holder.disp.setTextColor(Color.RED);
            holder.status.setTextColor(Color.RED);
            holder.subs.setTextColor(Color.RED);
        }else{
            holder.solicitacao.setTextColor(Color.YELLOW);
            holder.matricula.setTextColor(Color.YELLOW);
            holder.disp.setTextColor(Color.YELLOW);
            holder.status.setTextColor(Color.YELLOW);
            holder.subs.setTextColor(Color.YELLOW);
        }

        // These run after the status branch, so every field except the status text ends white; a
        // Cancelado entry, for example, shows red status text beside white ARS, matricula, disp
        // and subs.
        holder.solicitacao.setTextColor(Color.WHITE);
        holder.matricula.setTextColor(Color.WHITE);
        holder.disp.setTextColor(Color.WHITE);
        holder.subs.setTextColor(Color.WHITE);
        holder.motivo.setTextColor(Color.WHITE);

        return convertView;

    }

    private class ViewHolder {
        TextView tvSolicitacao;
        TextView solicitacao;
        TextView matricula;
        TextView subs;
        TextView disp;
        TextView status;
        TextView motivo;
        TextView tvMotivo;
        RelativeLayout rl;
        ImageView iv;
    }



}
