/*
 * Push messages are received here and passed on, with all their extras, to the service that
 * handles them.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands each push broadcast to GcmIntentService under a wake lock, which the service releases.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// setClass retargets the received intent itself.
		startWakefulService(context, intent.setClass(context, GcmIntentService.class));
	}
}
