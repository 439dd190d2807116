/*
 * Listens for power and battery broadcasts, records the charger and battery-level state in the
 * shared BatteryStatusSingleton, and starts a refresh whenever the device is plugged in. The
 * singleton keeps that state between broadcasts, so each new broadcast sees the last known values.
 * Nothing happens unless the receiver is enabled for the given context.
 */
package com.brilara.yugiohwishlist.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilara.tcgutils.model.BatteryStatusSingleton;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.model.utils.ActivityUtils;

public class BatteryReceiver extends BroadcastReceiver
{

    protected static final String TAG = BatteryReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent)
    {

        try
        {

            // Fetched before the checks so that every branch below updates the same shared state
            // object.
            BatteryStatusSingleton bs = BatteryStatusSingleton.getInstance();

            // A null intent or a disabled receiver skips every update, including the refresh.
            if (intent != null && TCGActivityUtils.isReceiverEnabled(context))
            {

                String action = intent.getAction();

                if (Intent.ACTION_POWER_CONNECTED.equals(action))
                {
                    bs.setBatteryPlugged(true);
                } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action))
                {
                    bs.setBatteryPlugged(false);
                } else if (Intent.ACTION_BATTERY_OKAY.equals(action))
                {
                    bs.setBatteryOK(true);
                } else if (Intent.ACTION_BATTERY_LOW.equals(action))
                {
                    bs.setBatteryOK(false);
                }

                // The check reads the stored state, not the current action, so a battery OK or
                // battery low broadcast also starts a refresh while the charger is still recorded
                // as connected.
                if (bs.isBatteryPlugged())
                {
                    ActivityUtils.startRefreshIntent(context);
                }
            }
        } catch (Exception e)
        {
            // Any failure only logs a warning, so a broken refresh never escapes the broadcast
            // callback.
            UtilsLogger.warning(TAG, "Error on BatteryReceiver: " + e.getMessage());
        }
    }
}
