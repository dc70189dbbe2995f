/*
 * Starts an analytics session and records a page view, runs the application's database sync, and
 * then shows centers from the local database while a worker thread downloads fresh ones. The
 * worker syncs centers and signals the handler (what 2 on success), so the UI thread rereads the
 * list and hides the progress bar. It then syncs categories. Picking a center stores it in the
 * application and opens IndexActivity.
 */
package sk.nordenor.zocmax;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.orm.androrm.Filter;

import java.util.List;

import sk.nordenor.zocmax.adapter.CenterAdapter;
import sk.nordenor.zocmax.model.Node;

public class CenterActivity extends ListActivity implements Runnable {

    CenterAdapter mAdapter;
    Filter filter;
    List<Node> nodes;
    private AQuery aq;
    private GoogleAnalyticsTracker tracker;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                reloadList();
            }

            aq.id(R.id.emptyviewProgressBar).gone();
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The session is started here and stopped in onDestroy. dispatch sends the queued page
        // view right away.
        tracker = GoogleAnalyticsTracker.getInstance();

        // Start the tracker session
        tracker.startNewSession(Constants.GA_CODE, this);

        tracker.trackPageView("/centers");
        tracker.dispatch();

        ((MyApplication) getApplication()).dbSync();

        setContentView(R.layout.centeractivity);

        aq = new AQuery(this);

        filter = new Filter().is("node_type", "center");
        
        nodes = Node.objects(getApplicationContext()).all().filter(filter).orderBy("node_name")
                .toList();
        mAdapter = new CenterAdapter(this, R.layout.centeractivity_item, nodes, aq);
        // The empty view with its progress bar shows while the first sync runs. The handler hides
        // the bar when the worker reports.
        getListView().setEmptyView(findViewById(R.id.emptyview));
        aq.id(R.id.emptyviewProgressBar).visible();
        getListView().setAdapter(mAdapter);
        downloadList();

        aq.id(R.id.header).text(getString(R.string.header_center));
        aq.id(R.id.backIcon).gone();
        aq.id(R.id.menu).gone();

    }

    protected void onDestroy() {
        super.onDestroy();
        tracker.stopSession();
    }

    /**
     * The chosen center is stored in the application before IndexActivity starts. The other
     * activities read it back through getCenter.
     */
    public void onListItemClick(ListView parent, View v, int position, long id) {
        ((MyApplication) getApplication()).setCenter(mAdapter.getItem(position));
        Intent i = new Intent(getApplicationContext(), IndexActivity.class);
        startActivity(i);
    }

    public void downloadList() {
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        // sync centers

        Synchronisation synchronisation = new Synchronisation(getApplicationContext(), aq);

        if (synchronisation.syncCenters()) {
            handler.sendEmptyMessage(2);
        } else {
            handler.sendEmptyMessage(1);
        }

        // Categories are synced after the handler message and regardless of the center result, so
        // this does not delay the list refresh.
        synchronisation.syncCategories();

    }

    void reloadList() {
        nodes.clear();
        nodes.addAll(Node.objects(getApplicationContext()).all().filter(filter).orderBy("node_name")
                .toList());
        mAdapter.notifyDataSetChanged();
    }
}
