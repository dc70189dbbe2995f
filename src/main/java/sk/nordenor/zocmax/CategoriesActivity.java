/*
 * Lists category nodes from the local database plus a final "all" entry, then refreshes after a
 * background sync. The handler, created on the UI thread, rereads the list when the worker reports
 * success (what 2) and hides the progress bar either way. The worker syncs categories first and
 * then syncs joins for the current center. Choosing a row opens BusinessActivity with that node's
 * id as the category.
 */
package sk.nordenor.zocmax;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.orm.androrm.Filter;

import java.util.List;

import sk.nordenor.zocmax.adapter.CategoriesAdapter;
import sk.nordenor.zocmax.model.Node;

public class CategoriesActivity extends MyListActivity implements Runnable {

    CategoriesAdapter mAdapter;
    Filter filter;
    Node center;
    List<Node> nodes;
    Node all;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                reloadList();
            }

            aq.id(R.id.emptyviewProgressBar).gone();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indexactivity);
        initSearchForm();

        filter = new Filter().is("node_type", "category");

        center = ((MyApplication) getApplication()).getCenter();

        if (center != null) {
            aq.id(R.id.header).text(center.getNameShort());
        }

        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }

        });

        nodes = Node.objects(getApplicationContext()).all().filter(filter).orderBy("node_name")
                .toList();

        // This placeholder row has node id 0. Passed as the category, 0 makes BusinessActivity
        // skip the category lookup and list every business.
        all = new Node();
        all.setNodeId(0);
        all.setName("V\u0161etky predajne");

        // The entry is added after the sorted query, so it sits last. reloadList re-adds it after
        // clearing to keep it there.
        nodes.add(all);
        mAdapter = new CategoriesAdapter(this, R.layout.indexactivity_item, nodes, aq);

        getListView().setAdapter(mAdapter);
        getListView().setEmptyView(findViewById(R.id.emptyview));

        aq.id(R.id.emptyviewProgressBar).visible();
        downloadList();

        trackPageView((center != null ? "/" + center.getName() : "") + "/categories");
    }

    public void downloadList() {
        Thread thread = new Thread(this);
        thread.start();
    }

    public void onListItemClick(ListView parent, View v, int position, long id) {
        Intent i = new Intent(getApplicationContext(), BusinessActivity.class);
        i.putExtra("category", mAdapter.getItem(position).getNodeId());
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    public void run() {
        // sync categories

        Synchronisation synchronisation = new Synchronisation(getApplicationContext(), aq);
        if (synchronisation.syncCategories()) {
            handler.sendEmptyMessage(2);
        } else {
            handler.sendEmptyMessage(1);
        }
        
        // This runs whatever the category result was and after the handler message, so the list
        // may reload before the joins finish.
        synchronisation.syncJoins(center);

    }

    void reloadList() {
        // The adapter shares this list, so it is refilled in place instead of being replaced.
        nodes.clear();
        nodes.addAll(Node.objects(getApplicationContext()).all().filter(filter).orderBy("node_name")
                .toList());
        nodes.add(all);
        mAdapter.notifyDataSetChanged();
    }
}
