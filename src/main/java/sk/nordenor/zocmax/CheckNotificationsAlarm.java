/*
 * Alarm receiver that, when notifications are enabled, checks notifications for the stored center
 * on a new thread. The context and preferences live in fields that the thread reads after
 * onReceive has returned.
 */
package sk.nordenor.zocmax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.androidquery.AQuery;

public class CheckNotificationsAlarm extends BroadcastReceiver {

    private SharedPreferences p;
    private Context appContext;
    Thread th;

    @Override
    public void onReceive(Context context, Intent intent) {

        appContext = context;

        p = PreferenceManager.getDefaultSharedPreferences(appContext);

        // The default is 1, so checks run unless 0 or less is stored.
        if (p.getInt("notificationEnabled", 1) > 0) {
            th = new Thread(new Runnable() {

                public void run() {
                    Log.d("Alarm", "Alarm fired");
                    // Falls back from "notificationCenter" to "center" to 0. A value of 0 skips
                    // the check.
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
