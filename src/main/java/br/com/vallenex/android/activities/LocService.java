package br.com.vallenex.android.activities;

import android.content.Context;
import android.content.Intent;

/**
 * The GPS logging service started when Google Play services are available. It logs as
 * MaxlineGPSLoggerService does, for the user login hands it.
 */
public class LocService extends MaxlineGPSLoggerService {
	public static String FUNC_ID;
	public static String USER_ID;
	public static String HASH;
	public static Context context;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		setUserId(USER_ID);
		return super.onStartCommand(intent, flags, startId);
	}
}
