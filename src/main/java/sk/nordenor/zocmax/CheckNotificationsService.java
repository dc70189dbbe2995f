/*
 * On each start, runs the application's database sync and then, on a worker thread, looks up the
 * notification center in the local database and checks its notifications. Unlike the receivers, it
 * passes the Node itself to checkNotifications, which needs the id to match exactly one node.
 * onBind returns null, so clients get no binder.
 */
package sk.nordenor.zocmax;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.orm.androrm.Filter;
import com.orm.androrm.QuerySet;

import sk.nordenor.zocmax.model.Node;

public class CheckNotificationsService extends Service implements Runnable {

    @Override
    public void onCreate() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        ((MyApplication) getApplication()).dbSync();
        // Each start creates a new thread, so repeated starts can run overlapping checks.
        Thread t = new Thread(this);
        t.start();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Toast.makeText(this, "MyAlarmService.onUnbind()", Toast.LENGTH_LONG).show();
        return super.onUnbind(intent);
    }

    public void run() {
        Context context = getApplicationContext();
        // Gives the worker thread a message queue; it is quit before Looper.loop at the end, so
        // the loop returns and the thread ends.
        Looper.prepare();

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses the same fallback as the receivers: "notificationCenter", then "center", then 0,
        // which skips everything.
        int centerId = p.getInt("notificationCenter", p.getInt("center", 0));

        if (centerId > 0) {

            QuerySet<Node> nodes = Node.objects(context).all()
                    .filter(new Filter().is("node_id", centerId));

            // Zero or several matches skip the check, so iterator().next() below always has an
            // element.
            if (nodes != null && nodes.count() == 1) {
                Node center = nodes.iterator().next();
                Synchronisation synchronisation = new Synchronisation(context, new AQuery(context));
                synchronisation.checkNotifications(center, false);
            }

        }

        Looper.myLooper().quit();
        Looper.loop();

    }
}
