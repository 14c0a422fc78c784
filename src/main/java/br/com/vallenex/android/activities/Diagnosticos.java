/*
 * Builds the diagnostics tab screen with two tabs: "GPS", which hosts RoutePath, and "Rede", which
 * hosts DiagnosticoRede. After the tabs are added, setTabColor gives every tab header the same
 * background colour.
 */
package br.com.vallenex.android.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TabHost;

public class Diagnosticos extends TabMaxlineActivity {
    
	
	@Override
    public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		
		changeToMaxlineTitle(R.layout.diagnosticos, R.string.custom_title_tela_diagnosticos);

		final TabHost tabHost = getTabHost();

		// Tab para GPS
		TabHost.TabSpec gpsspec = tabHost.newTabSpec("GPS");
		// Setando titulo e icone para o Tab
		gpsspec.setIndicator("GPS", getResources().getDrawable(R.drawable.icon_gps_tab));
		// The GPS tab opens RoutePath directly, not DiagnosticoGps.
		Intent gpsIntent = new Intent(this, RoutePath.class);
		gpsspec.setContent(gpsIntent);
		
		// Tab para Rede
		TabHost.TabSpec redespec = tabHost.newTabSpec("Rede");
		// fazendo o mesmo dos outros :)
		redespec.setIndicator("Rede", getResources().getDrawable(R.drawable.icon_rede_tab));
		Intent redeIntent = new Intent(this, DiagnosticoRede.class);
		redespec.setContent(redeIntent);

		// Adiciona os Tabs
		tabHost.addTab(gpsspec);
		tabHost.addTab(redespec);   
		
		// Must run after addTab, because it colours the tab widget's existing children.
		setTabColor(tabHost);
	 }
	
	
	/**
	 * Gives every tab header the same grey, and the selected tab gets that same shade. It needs at
	 * least one tab, because with none getCurrentTab returns -1 and getChildAt(-1) has no view to
	 * colour.
	 */
	public static void setTabColor(TabHost tabhost) {    
		for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)    
		{    
			tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#dedede")); //unselected    
		}    
		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor("#dedede")); // selected         
	} 
}
