/*
 * Help screen that shows the app's version name, help-desk phone numbers and the current battery
 * charge. onCreate reads the version from the package manager and builds the layout. It fills in
 * the labels, then calls batteryLevel, which registers a receiver for the battery-changed
 * broadcast. That receiver turns the first reading it gets into a percentage, writes it to the
 * label and has changeImgBateria pick a matching icon.
 */
package br.com.vallenex.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class Ajuda extends MaxlineActivity
{
	private TextView txtNumeroHelpDesk;
	private TextView txtCargaBateria;
	private TextView lblVersao;
	private ImageView imgStatusBateria;
	String versaoApp = null;
	
	@Override
	public void onCreate(Bundle icicle) 
	{			
		super.onCreate(icicle);
		try
		{
			// If the lookup throws NameNotFoundException, the empty catch leaves versaoApp null,
			// and that null is what the version label receives.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versaoApp = pInfo.versionName;
		}catch(PackageManager.NameNotFoundException e){}
		
		// The layout must be set before the findViewById calls below, or they would find no views.
		changeToMaxlineTitle( R.layout.ajuda, R.string.custom_title_tela_ajuda);
		txtNumeroHelpDesk = (TextView) findViewById(R.id.lblNumTelHD);
		txtCargaBateria = (TextView) findViewById( R.id.txtCargaBateria );
		lblVersao =  (TextView) findViewById( R.id.lblVersao );
		lblVersao.setText( versaoApp );
		txtNumeroHelpDesk.setText("    (31) 5555-0100 \n\r(21) 5555-0199");
		
		// The icon view must be assigned before batteryLevel, because the receiver's callback
		// writes to it.
		imgStatusBateria = (ImageView) findViewById(R.id.imgStatusBateria);
		batteryLevel();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();		
	}		
	
	private void batteryLevel() 
	{
	    BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() 
	    {
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				// The receiver unregisters itself first, so only one reading is handled and the
				// label and icon do not follow later changes.
				context.unregisterReceiver(this);				
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int level = -1;
				// Missing extras leave level at -1, shown as "-1%" with the lowest icon. Integer
				// division truncates: raw 199, scale 200 gives 99.
				if (rawlevel >= 0 && scale > 0) 
				{
					level = (rawlevel * 100) / scale;
				}  	
				txtCargaBateria.setText(level + "%");
				changeImgBateria(level);
			}
	    };
	    
	    IntentFilter batteryLevelFilter =  new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    registerReceiver(batteryLevelReceiver, batteryLevelFilter);
	}
	
	private void changeImgBateria(int level)
	{
		// Each band is checked in order: -1 to 9 gives bat0, 55 gives bat40, 99 gives bat80, and
		// only 100 or more reaches bat100.
		if (level < 10)
		{
			imgStatusBateria.setImageDrawable( getResources().getDrawable(R.drawable.bat0) );
		} 
		else if (level >= 10 && level < 20)
		{
			imgStatusBateria.setImageDrawable( getResources().getDrawable(R.drawable.bat10) );
		}
		else if (level >= 20 && level < 40)
		{
			imgStatusBateria.setImageDrawable( getResources().getDrawable(R.drawable.bat20) );
		}
		else if (level >= 40 && level < 60)
		{
			imgStatusBateria.setImageDrawable( getResources().getDrawable(R.drawable.bat40) );
		}
		else if (level >= 60 && level < 80)
		{
			imgStatusBateria.setImageDrawable( getResources().getDrawable(R.drawable.bat60) );
		}
		else if (level >= 80 && level < 100)
		{
			imgStatusBateria.setImageDrawable( getResources().getDrawable(R.drawable.bat80) );
		}
		else
		{
			imgStatusBateria.setImageDrawable( getResources().getDrawable(R.drawable.bat100) );
		}
	}
}
