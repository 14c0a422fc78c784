package br.com.vallenex.android;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Robolectric's location manager refuses the GpsStatus listener on SDK 31 and later, as Android
 * does only for apps built for those SDKs; this app is built for SDK 22, where Android keeps it.
 */
@Implements(LocationManager.class)
public class ShadowLocationManagerSdk22 extends ShadowLocationManager {

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return true;
	}
}
