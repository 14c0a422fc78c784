/*
 * Holds a static list of AreasEx built by parsing one web service string per area with
 * tratarAreaEx, and answers queries by level, by parent id and for the deepest level. The list and
 * MAX_LEVEL are static, so every caller shares them. Within this class MAX_LEVEL is only reset to
 * 0 by clear.
 */
package br.com.vallenex.android.generatedclasses;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GetAreasEx {
	private static GetAreasEx instance;

	public static List<AreasEx> areas = new ArrayList<AreasEx>();
	public static int MAX_LEVEL = 0;
	
	private GetAreasEx() {
	}

	public void clear() {
		areas.clear();
		MAX_LEVEL=0;
	}
	
	public static GetAreasEx getInstance() {
		if(instance == null) {
			instance = new GetAreasEx();
		}
		return instance;
	}

	public List<AreasEx> getAreas() {
		return areas;
	}

	public List<AreasEx> getAreasPorNivel(int nivel) {
		List<AreasEx> retorno = new ArrayList<AreasEx>();
		for (AreasEx ae : areas) {
			if(ae.getLevel() == nivel) {
				retorno.add(ae);
			}
		}
		return retorno;
	}
	
	public List<AreasEx> getFilhos(int upId) {
		List<AreasEx> retorno = new ArrayList<AreasEx>();
		for (AreasEx ae : areas) {
			if(ae.getUpId() == upId) {
				retorno.add(ae);
			}
		}
		return retorno;
	}
	
	/**
	 * Returns the last area in list order whose level equals MAX_LEVEL, or null if none matches.
	 */
	public AreasEx getUltimaArea() {
		AreasEx retorno = null;
		for (AreasEx ae : areas) {
			if(ae.getLevel() == MAX_LEVEL) {
				retorno=ae;
			}
		}
		return retorno;
	}
	
	/**
	 * Replaces the shared static list, so later tratarAreaEx calls append to the list passed in.
	 */
	public void setAreas(List<AreasEx> areas) {
		GetAreasEx.areas = areas;
	}

	// Parses "anyType{Id=..; UpId=..; Code=..; Name=..; Level=..; IdArea=..; }"
	public void tratarAreaEx(String area) {
		Log.i("RECEBEU",area.toString());
		// Example: "anyType{Id=5; UpId=1; Code=A; Name=X; Level=2; IdArea=9; }" becomes pieces
		// "{Id=5", " UpId=1", ... and each value is the text after "=". Fields must come in this
		// order; a missing field throws ArrayIndexOutOfBoundsException and a non-integer number
		// throws NumberFormatException.
		String[] ids = area.replace("anyType", "").replace("}", "").split(";");

		AreasEx ae = new AreasEx();
		ae.setId( Integer.parseInt(ids[0].split("=")[1]) );
		ae.setUpId( Integer.parseInt(ids[1].split("=")[1]) );
		ae.setCode( ids[2].split("=")[1] );
		ae.setName( ids[3].split("=")[1] );
		ae.setLevel( Integer.parseInt(ids[4].split("=")[1]) );
		ae.setIdArea( Integer.parseInt(ids[5].split("=")[1]) );
		areas.add(ae);
	}
	
	
	
	@Override
	public String toString() {
		return "GetAreasEx [areas=" + areas.toString() + "]";
	}

}
