/*
 * Renders attendance rows for EscalaEntry records: name, turno, a presence line, status, a
 * checkbox or an ok/nok image, and a call button. Checking or unchecking writes the selected flag
 * to the tagged entry and to the matching entry in the EscalasMaxline singleton. That entry is
 * found by idEscala or, when idEscala is 0, by idTecnico. Unchecking then opens a dialog that
 * stores the chosen motivo id on that singleton entry. The field selected carries the dialog's
 * chosen index from item taps to the OK handler.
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
import android.widget.TextView;

import br.com.vallenex.android.activities.R;

import java.util.ArrayList;

public class ListaPresencaAdapter extends ArrayAdapter<EscalaEntry> {

	Context ct;
    int selected = 0;
	public ArrayList<EscalaEntry> tecList = new ArrayList<EscalaEntry>();
    private LayoutInflater mInflater;

	public ListaPresencaAdapter(Context context, int textViewResourceId, ArrayList<EscalaEntry> tecList) {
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
            holder.code1 = (TextView) convertView.findViewById(R.id.code1);
            holder.code2 = (TextView) convertView.findViewById(R.id.code2);
            holder.code3 = (TextView) convertView.findViewById(R.id.code3);
            holder.code4 = (TextView) convertView.findViewById(R.id.code4);
            holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
            holder.image = (ImageView) convertView.findViewById(R.id.imageCheck);
            holder.imageButton = (ImageButton) convertView.findViewById(R.id.call);
            holder.disponibilidade = (TextView) convertView.findViewById(R.id.tvDsPlanejada);
            convertView.setTag(holder);

            holder.name.setOnClickListener( new View.OnClickListener() {  
                public void onClick(View v) {

                  CheckBox cb = (CheckBox) v;
                  EscalaEntry tec = (EscalaEntry) cb.getTag();
                  tec.setSelected(cb.isChecked());

                  // An idEscala of 0 switches the singleton lookup to the technician id; the OK
                  // handler below picks its entry the same way.
                  if( tec.getIdEscala() != 0) {
                      EscalasMaxline.GetInstance().getEntry(tec.getIdEscala()).setSelected(cb.isChecked());
                  } else {
                      EscalasMaxline.GetInstance().getEntryIdTecnico(tec.getIdTecnico()).setSelected( cb.isChecked() );
                  }

                    // Only unchecking asks for a motivo; checking again just updates the flags.
                    if (!cb.isChecked()) {
                        showDialogButtonClick(tec, ct);
                    }

                }
              });

            // ACTION_DIAL opens the dialer with the entry's terminal filled in and places no call
            // itself, so it needs no call permission.
            holder.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ImageButton cb = (ImageButton) v;
                    EscalaEntry tec = (EscalaEntry) cb.getTag();

                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + tec.getTerminal() ));
                    ct.startActivity(callIntent);

                }
            });

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // code4 is hidden on every bind, so rows from this adapter never show it.
        holder.code4.setVisibility(View.GONE);

        EscalaEntry tec = tecList.get(position);
        // Present entries show the login value in amber, absent ones show Ausente in red; both
        // branches set the colour so recycled rows don't carry it over.
        if (tec.isPresente()) {
            holder.code3.setText("Presente - Login:" + tec.getDataLogin());
            holder.code3.setTextColor(Color.parseColor("#FFCC33"));
        } else {
            holder.code3.setText("Ausente");
            holder.code3.setTextColor(Color.RED);
        }
        // Concatenating with an empty string turns the turno into text before setText.
        holder.code2.setText("" + tec.getTurno());
        holder.code1.setText(tec.getNome());
        holder.disponibilidade.setText( tec.getStatus());
        // setChecked does not fire the OnClickListener, so restoring the stored state here opens
        // no dialog and writes nothing back.
        holder.name.setChecked(tec.isSelected());
        holder.name.setTag(tec);
        holder.imageButton.setTag(tec);

        // Once presence is recorded the checkbox is replaced by an image: ok when isPresenteLista
        // holds, nok otherwise.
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
            // Rows without recorded presence stay tickable only for a status of exactly DS or PE;
            // getStatus must not be null.
            if( tec.getStatus().equals("DS") || tec.getStatus().equals("PE") ) {
                holder.name.setEnabled(true);
            }else{
               holder.name.setEnabled(false);
            }
        }

        return convertView;

	}

    private class ViewHolder {
        TextView code1;
        TextView code2;
        TextView code3;
        TextView code4;
        CheckBox name;
        ImageView image;
        ImageButton imageButton;
        TextView disponibilidade;
    }

    private void showDialogButtonClick( final EscalaEntry tec, Context mContext) {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(mContext);

        builder.setTitle("Selecione o Motivo");
        final CharSequence[] choiceList = EscalasMaxline.GetInstance().getMotivosCharSequence();

        // The initial checked item is the current selected value, which this method does not
        // reset, so the list opens on the index chosen in the last dialog from this adapter; with
        // setCancelable(false) the back key cannot close it.
        builder.setSingleChoiceItems(choiceList, selected,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A tap only records the index; nothing is stored until OK.
                        selected = which;
                    }

                })
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The chosen label is mapped back to its id through getIdMotivo and
                        // written to the singleton entry, found by idEscala or, when that is 0, by
                        // idTecnico.
                        int idMotivo = EscalasMaxline.GetInstance().getIdMotivo(choiceList[selected].toString());
                        if( tec.getIdEscala() != 0) {
                            EscalasMaxline.GetInstance().getEntry(tec.getIdEscala()).setMotivo(idMotivo);
                        } else {
                            EscalasMaxline.GetInstance().getEntryIdTecnico(tec.getIdTecnico()).setMotivo(idMotivo);
                        }
                        dialog.cancel();
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }

}
