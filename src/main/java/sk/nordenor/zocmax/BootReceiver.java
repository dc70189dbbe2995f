/*
 * On a broadcast, checks whether notifications are enabled and, if so, runs a notification check
 * for the stored center on a new thread. The context and preferences are kept in fields that the
 * thread reads after onReceive returns.
 */
package sk.nordenor.zocmax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.androidquery.AQuery;

public class BootReceiver extends BroadcastReceiver {

    private SharedPreferences p;
    private static final String TAG = "BootReceiver";
    private Context appContext;
    Thread th;

    @Override
    public void onReceive(Context context, Intent intent) {

        appContext = context;

        p = PreferenceManager.getDefaultSharedPreferences(appContext);

        // The default is 1, so notifications count as enabled until a value of 0 or less is
        // stored.
        if (p.getInt("notificationEnabled", 1) > 0) {

            Log.d("Alarm", "boot started");

            th = new Thread(new Runnable() {

                public void run() {
                    Log.d("Alarm", "Alarm fired");
                    // Prefers "notificationCenter", then "center", then 0. With 0, no sync is
                    // made.
                    int centerId = p.getInt("notificationCenter", p.getInt("center", 0));

                    if (centerId > 0) {

                        Synchronisation synchronisation = new Synchronisation(appContext, new AQuery(
                                appContext));
                        synchronisation.checkNotifications(centerId, false);
                    }

                }
            });

            th.start();

        }

    }

}
