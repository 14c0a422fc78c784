/*
 * Lets the user walk the area hierarchy from GetAreasEx one level at a time and choose an area for
 * the alarm screen. The static levelAtual and the public AREA_ATUAL hold the level being shown and
 * the area whose children are listed, and both carry over to later instances. Tapping an area
 * moves down into it and the up control climbs one level. Choosing an area with no children, or
 * one at the deepest level, stores its code and hierarchy id in the parameters, sets the
 * area-selected flag and closes the screen.
 */
package br.com.vallenex.android.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.generatedclasses.AreasEx;
import br.com.vallenex.android.generatedclasses.GetAreasEx;

import java.util.ArrayList;
import java.util.List;

public class Area extends MaxlineActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private static final String TAG = "Area";
	private static int levelAtual;
	private ListView lstAreas;
	private ImageView imgSubirArea;
	private TextView txtAreaSuperior;
	
	/**
	 * When this is null on create it becomes GetAreasEx's last area; listing level 1 sets it back
	 * to null.
	 */
	public static AreasEx AREA_ATUAL;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);  
		changeToMaxlineAreaTitle( R.layout.selecao_area, R.string.custom_title_tela_area );
		instanciar();
		txtAreaSuperior.setOnClickListener(this);
		imgSubirArea.setOnClickListener(this);
		lstAreas.setOnItemClickListener(this);
		lstAreas.setItemsCanFocus( false );
		if ( AREA_ATUAL == null ) {
			AREA_ATUAL = GetAreasEx.getInstance().getUltimaArea();
		} 
		txtAreaSuperior.setText( AREA_ATUAL.getName() );
		// With one area or fewer, the level stays at MAX_LEVEL and no list is loaded.
		levelAtual = GetAreasEx.MAX_LEVEL;
		Log.i(TAG, "num areas : "+GetAreasEx.getInstance().getAreas().size());
		if ( GetAreasEx.getInstance().getAreas().size() > 1 ) {
			levelAtual = 1;
			carregaListaLevelAtual();
		}
		
		
	}
		
	private void instanciar() {
		txtAreaSuperior = (TextView) findViewById( R.id.txtAreaSuperior );
		lstAreas = (ListView) findViewById(R.id.lstAreas);
		imgSubirArea = (ImageView) findViewById(R.id.imgSubirArea);
	}
	
	/**
	 * Shows the area's name, or a blank for null, and makes that area current.
	 */
	private void setAreaSuperior( AreasEx area ) {
		try {
			if ( area != null ) {
				txtAreaSuperior.setText( area.getName() );
			} else {
				txtAreaSuperior.setText( " " );
			}
			AREA_ATUAL = area;
		} catch ( IndexOutOfBoundsException e ) {
			Log.i( TAG, "Nivel superior maximo" );
		}
	}
	
	private void carregaListaLevelAtual() {
		Log.i(TAG, "Procurando áreas por nível : " +  levelAtual );
		List<AreasEx> areas = GetAreasEx.getInstance().getAreasPorNivel( levelAtual > 1 ? levelAtual - 1 : levelAtual );
		List<String> areasLevel = new ArrayList<String>();
		// Level 1 lists every root and clears the current area. Deeper levels look for the current
		// area's parent one level up (found after the up control) and move up to it.
		for ( AreasEx ae : areas ) {
			Log.i(TAG, "Area = " + ae.getCode() );
			if ( levelAtual == 1 ) {
				areasLevel.add( ae.getName() );
				setAreaSuperior( null );
			} else {
				if ( ae.getId() == AREA_ATUAL.getUpId() ) {
					setAreaSuperior( ae );
					break;
				}
			}
		}
		// Lists the children of whatever area is current after the loop.
		if ( levelAtual != 1 ) {
			for ( AreasEx ae : GetAreasEx.getInstance().getAreas() ) {
				if ( ae.getUpId() == AREA_ATUAL.getId() )
					areasLevel.add( ae.getName() );
			}
		}
		ArrayAdapter<String> areaAdapter =  new ArrayAdapter<String>( this, android.R.layout.simple_list_item_single_choice, areasLevel );
		lstAreas.setAdapter( areaAdapter );

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list holds only names, so the area has to be looked up again by its name.
		String selecionado = (String) lstAreas.getItemAtPosition( position );
		Log.i(TAG, "Selecionado = " + selecionado );
		AreasEx selecionada = getAreaSelecionada(selecionado);
		Log.i(TAG, "Selecionada = " + selecionada.getCode() );
		
		setAreaSuperior( selecionada );
		// The level shown next is one below the tapped area, or 1 when no area is current.
		if ( AREA_ATUAL != null )
			levelAtual = AREA_ATUAL.getLevel() + 1;
		else levelAtual = 1;
		
		Log.i(TAG, "Level Atual = " + levelAtual );
		
		
		//Se o usuario já selecionou o último nivel ou se essa clicada é terminal,o aplicativo já selecionará a area
		if ( ( (levelAtual-1) >= GetAreasEx.MAX_LEVEL ) || ( GetAreasEx.getInstance().getFilhos( selecionada.getId() ).size() == 0 ) ) {
			getParameters().setCodArea( selecionada.getCode() );
			getParameters().setId_hierarquia( selecionada.getIdArea() );
			Parameters.setAreaSelecionada( true );
			finish();
		}
				
		// finish() does not return, so this reload still runs for the closing screen.
		carregaListaLevelAtual();
	}

	/**
	 * Returns the first area at levelAtual whose name equals the text, or the current area when
	 * none matches, so equal names at one level resolve to the first.
	 */
	private AreasEx getAreaSelecionada(String selecionado) {
		AreasEx retorno = AREA_ATUAL;
		List<AreasEx> areasLevelAtual = GetAreasEx.getInstance().getAreasPorNivel( levelAtual );
		for( AreasEx area : areasLevelAtual ) {
			String comparar = area.getName();
			if ( comparar.equals( selecionado ) ) {
				Log.i( TAG, "Comparar " + comparar + " com " + selecionado );
				retorno = area;
				break;
			}
		}
		return retorno;
	}

	@Override
	public void onClick(View v) {
		// Sobe um nível (sem passar do primeiro) e recarrega a lista
		if ( levelAtual > 0 ) {
			// At level 1 the level stays as it is and the roots are listed again.
			if ( levelAtual == 1 ) {
			} else {
				levelAtual--;
			}
			carregaListaLevelAtual();
		}
	}

}
