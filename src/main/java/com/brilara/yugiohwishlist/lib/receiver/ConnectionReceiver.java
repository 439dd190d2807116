/*
 * Reacts to network connectivity broadcasts by logging the current online state and the
 * broadcast's extras, then starting a refresh. The work only runs when the receiver is enabled for
 * the context, and any exception is caught and logged as a warning.
 */
package com.brilara.yugiohwishlist.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.yugiohwishlist.lib.model.utils.ActivityUtils;
import com.brilara.yugiohwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

public class ConnectionReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Other actions delivered here are ignored, so only a connectivity change leads to a
            // refresh.
            if (intent != null && TCGActivityUtils.isReceiverEnabled(context))
            {
                final String action = intent.getAction();

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
                {
                    // The online flag is only written to the debug log and does not decide whether
                    // the refresh runs.
                    boolean isOnline = MTGURLHelper.isOnline();
                    Bundle extras = intent.getExtras();
                    String log = "";
                    // Builds one string such as "-networkInfo,value-noConnectivity,true" from the
                    // extras; a null bundle makes this loop throw, which ends in the warning below
                    // without a refresh.
                    for (String key : extras.keySet())
                    {
                        log += "-" + key + "," + String.valueOf(extras.get(key));
                    }
                    LoggerYuGiOhWishlist.debug("ConnectionReceiver: " + isOnline + " log: " + log);
                    // Runs on every connectivity broadcast, whether the device went online or
                    // offline.
                    ActivityUtils.startRefreshIntent(context);
                }
            }

        } catch (Exception e)
        {
            LoggerYuGiOhWishlist.warning("Error on ConnectionReceiver: " + e.getMessage(), e);
        }
    }
}
