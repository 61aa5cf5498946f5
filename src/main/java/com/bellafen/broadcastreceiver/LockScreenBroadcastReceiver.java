/*
 * Runs at each minute-tick broadcast and acts as a keep-alive for PlayFileService. It scans the
 * services the ActivityManager reports as running and matches them by class name. If none matches,
 * it starts the service. Any other action is ignored.
 */
package com.bellafen.broadcastreceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calberio.service.play.PlayFileService;

public class LockScreenBroadcastReceiver extends BroadcastReceiver
{

    /**
     * Reset to false at the start of each tick, so an earlier scan never carries over.
     */
    boolean isServiceRunning = false;


    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        String action = intent.getAction();

        // equals is called on the action, so an intent with no action would throw here.
        if (action.equals(Intent.ACTION_TIME_TICK))
        {
            isServiceRunning = false;
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // Integer.MAX_VALUE asks for every running service; after a match, further matches
            // only set the flag again.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            {
                if ("com.calberio.service.play.PlayFileService".equals(service.service.getClassName()))
                {
                    isServiceRunning = true;
                }
            }
            if (!isServiceRunning)
            {
                Intent i = new Intent(context, PlayFileService.class);
                context.startService(i);
            }

        }
    }
}
