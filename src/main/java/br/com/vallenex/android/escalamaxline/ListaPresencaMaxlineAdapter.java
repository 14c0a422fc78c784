/*
 * Renders attendance rows for EscalaEntry records against the EscalasMaxlineLP singleton: name,
 * turno, presence line, status, supervisor, a checkbox or an ok/nok image, and a call button, with
 * a dark green background for substitutes. Checkbox clicks write the selected flag to the tagged
 * entry and to the singleton entry found by idEscala or, when idEscala is 0, by idTecnico.
 * Unchecking starts a chain of two dialogs: the motivo dialog's OK stores the motivo id and then
 * opens the substitute dialog, whose OK stores idSubstituto. Both dialogs use the selected field
 * to pass the index from item taps to their OK handler.
 */
package br.com.vallenex.android.escalamaxline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;

import java.util.ArrayList;

public class ListaPresencaMaxlineAdapter extends ArrayAdapter<EscalaEntry> {

    Context ct;
    int selected = 0;
    public ArrayList<EscalaEntry> tecList = new ArrayList<EscalaEntry>();
    private LayoutInflater mInflater;

    public ListaPresencaMaxlineAdapter(Context context, int textViewResourceId,  ArrayList<EscalaEntry> tecList) {
        super(context, textViewResourceId, tecList);
        this.tecList.addAll(tecList);
        mInflater = LayoutInflater.from(context);
        this.ct = context;
    }

    public ArrayList<EscalaEntry> getList(){
        return tecList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.v("ConvertView", String.valueOf(position));

        ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.lista_presenca_custom_row, null);

            holder = new ViewHolder();
            // The background container is cached here so the substitute tint can be set on every
            // bind without a lookup.
            holder.back = (RelativeLayout) convertView.findViewById(R.id.back);
            holder.code1 = (TextView) convertView.findViewById(R.id.code1);
            holder.code2 = (TextView) convertView.findViewById(R.id.code2);
            holder.code3 = (TextView) convertView.findViewById(R.id.code3);
            holder.code4 = (TextView) convertView.findViewById(R.id.code4);
            holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
            holder.image = (ImageView) convertView.findViewById(R.id.imageCheck);
            holder.imageButton = (ImageButton) convertView.findViewById(R.id.call);
            holder.disponibilidade = (TextView) convertView.findViewById(R.id.tvDsPlanejada);
            convertView.setTag(holder);

            // Registered once per inflated row; the entry comes from the checkbox tag at click
            // time, so a recycled row acts on the entry it currently shows.
            holder.name.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {

                    CheckBox cb = (CheckBox) v;
                    EscalaEntry tec = (EscalaEntry) cb.getTag();
                    tec.setSelected(cb.isChecked());

                    // An idEscala of 0 switches the singleton lookup to the technician id; both
                    // dialogs below pick their target entry the same way.
                    if( tec.getIdEscala() != 0) {
                        EscalasMaxlineLP.GetInstance().getEntry(tec.getIdEscala()).setSelected(cb.isChecked());
                    } else {
                        EscalasMaxlineLP.GetInstance().getEntryIdTecnico(tec.getIdTecnico()).setSelected( cb.isChecked() );
                    }

                    // Only unchecking starts the motivo and substitute dialogs; checking again
                    // just updates the flags.
                    if (!cb.isChecked()) {
                        showDialogButtonClick(tec, ct);
                    }

                }
            });

            holder.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ImageButton cb = (ImageButton) v;
                    EscalaEntry tec = (EscalaEntry) cb.getTag();

                    // ACTION_DIAL opens the dialer with the terminal filled in and places no call
                    // itself.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + tec.getTerminal() ));
                    ct.startActivity(callIntent);

                }
            });

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EscalaEntry tec = tecList.get(position);
        // Both branches set text and colour so a recycled row never keeps the previous entry's
        // presence line.
        if (tec.isPresente()) {
            holder.code3.setText("Presente - Login:" + tec.getDataLogin());
            holder.code3.setTextColor( Color.parseColor("#FFCC33") );
        } else {
            holder.code3.setText("Ausente");
            holder.code3.setTextColor(Color.RED);
        }

        holder.code2.setText("" + tec.getTurno());
        holder.code1.setText(tec.getNome());
        holder.disponibilidade.setText( tec.getStatus());
        // setChecked does not fire the OnClickListener, so restoring the stored state opens no
        // dialog.
        holder.name.setChecked(tec.isSelected());
        holder.name.setTag(tec);
        holder.imageButton.setTag(tec);

        // Once presence is recorded, the checkbox gives way to an ok or nok image chosen by
        // isPresenteLista.
        if (tec.isPresencaFeita()){
            holder.name.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            if( tec.isPresenteLista() ) {
                holder.image.setImageDrawable( ct.getResources().getDrawable(R.drawable.ok) );
            }else{
                holder.image.setImageDrawable( ct.getResources().getDrawable(R.drawable.nok) );
            }
        } else {
            holder.name.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            // Rows without recorded presence stay tickable only for a status of exactly DS;
            // getStatus must not be null.
            if( tec.getStatus().equals("DS") ) {
                holder.name.setEnabled(true);
            }else{
                holder.name.setEnabled(false);
            }
        }

        // Substitutes get a dark green background and everyone else a transparent one; the colour
        // is set on every bind because rows are recycled.
        if( tec.isSubs() ) {
            holder.back.setBackgroundColor( Color.parseColor("#0A2A0A") );
        } else {
            holder.back.setBackgroundColor( Color.TRANSPARENT );
        }

        // A null supervisor clears code4 instead of showing the text "SUP: null" or a recycled
        // row's old value.
        if( tec.getSup() != null) {
            holder.code4.setText("SUP: "+tec.getSup());
        } else {
            holder.code4.setText("");
        }


        return convertView;

    }

    private class ViewHolder {
        RelativeLayout back;
        TextView code1;
        TextView code2;
        TextView code3;
        TextView code4;
        CheckBox name;
        ImageView image;
        ImageButton imageButton;
        TextView disponibilidade;
    }

    /**
     * mContext is final because the OK handler passes it on to the substitute dialog.
     */
    private void showDialogButtonClick( final EscalaEntry tec, final Context mContext) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(mContext);

        builder.setTitle("Selecione o Motivo");
        final CharSequence[] choiceList = EscalasMaxlineLP.GetInstance().getMotivosCharSequence();

        // selected is shared with the substitute dialog, so each dialog starts it again on its
        // first item.
        selected = 0;
        builder.setSingleChoiceItems(choiceList, selected,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        selected = which;
                    }

                })
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // selected is read when OK is pressed, so it holds the last tapped index,
                        // or 0 when nothing was tapped; the label maps back to an id through
                        // getIdMotivo.
                        int idMotivo = EscalasMaxlineLP.GetInstance().getIdMotivo(choiceList[selected].toString());
                        if( tec.getIdEscala() != 0) {
                            EscalasMaxlineLP.GetInstance().getEntry(tec.getIdEscala()).setMotivo(idMotivo);
                        } else {
                            EscalasMaxlineLP.GetInstance().getEntryIdTecnico(tec.getIdTecnico()).setMotivo(idMotivo);
                        }
                        dialog.cancel();
                        // The substitute dialog opens only after the motivo is stored and this
                        // dialog is closed; with setCancelable(false) on both, the back key closes
                        // neither, so unchecking ends after two OK presses.
                        showDialogSubsClick(tec, mContext);
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * Lets the user pick the technician stored as idSubstituto on tec's singleton entry.
     */
    private void showDialogSubsClick( final EscalaEntry tec, Context mContext) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(mContext);

        builder.setTitle("Selecione o Substituto");
        // The choices come from the singleton, built with tec's idTecnico.
        final CharSequence[] choiceList = EscalasMaxlineLP.GetInstance().getTecnicosCharSequence(tec.getIdTecnico());

        // It starts on its first item, not on the index left by the motivo dialog. Pressing OK
        // without a tap uses that first item.
        selected = 0;
        builder.setSingleChoiceItems(choiceList, selected,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        selected = which;
                    }

                })
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The chosen label maps back to a technician id through getIdTecnico and
                        // is stored on the singleton entry found by idEscala or, when that is 0,
                        // by idTecnico.
                        int idSubstituto = EscalasMaxlineLP.GetInstance().getIdTecnico(choiceList[selected].toString());

                        if( tec.getIdEscala() != 0) {
                            EscalasMaxlineLP.GetInstance().getEntry(tec.getIdEscala()).setIdSubstituto( idSubstituto );
                        } else {
                            EscalasMaxlineLP.GetInstance().getEntryIdTecnico(tec.getIdTecnico()).setIdSubstituto( idSubstituto );
                        }
                        dialog.cancel();
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();

    }

}
