/*
 * Lists business nodes from the local database, narrowed to one category when the intent carries
 * one, and refreshes the list after a background sync. onCreate fills the list from the database
 * and starts run() on a worker thread. run() syncs businesses and posts a message to the handler,
 * which on the UI thread rereads the same list object and hides the progress bar. Tapping a row
 * opens DetailActivity for that node.
 */
package sk.nordenor.zocmax;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.orm.androrm.Filter;

import java.util.List;

import sk.nordenor.zocmax.adapter.BusinessAdapter;
import sk.nordenor.zocmax.model.Node;

public class BusinessActivity extends MyListActivity implements Runnable {

    BusinessAdapter mAdapter;
    Filter filter;
    Node center;
    List<Node> nodes;
    int category;

    /**
     * The handler is created on the UI thread, so handleMessage runs there. A what of 2 means the
     * sync succeeded and the list is reread; any other value only hides the spinner.
     */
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
        setContentView(R.layout.businessactivity);
        initSearchForm();

        filter = new Filter().is("node_type", "business");

        center = ((MyApplication) getApplication()).getCenter();

        if (center != null) {
            aq.id(R.id.header).text(center.getNameShort());
            // Without a center, the filter keeps only the node type, so businesses of every center
            // are listed.
            filter.is("node_pid", center.getNodeId());
        }

        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }

        });
        
        // 0 is the default and also the id of the "all" entry in CategoriesActivity. Both lead to
        // the unfiltered query in the else branch.
        category = getIntent().getIntExtra("category", 0);

        if (category > 0) {
            nodes = Node.getNodesByCategory(this, center, category);
            trackPageView((center != null ? "/" + center.getName() : "") + "/business/" + category);
        } else {
            nodes = Node.objects(getApplicationContext()).all().filter(filter)
                    .orderBy("node_name").toList();
            
            trackPageView((center != null ? "/" + center.getName() : "") + "/business/all");
        }

        mAdapter = new BusinessAdapter(this, R.layout.businessactivity_item, nodes, aq);
        getListView().setAdapter(mAdapter);
        getListView().setEmptyView(findViewById(R.id.emptyview));

        aq.id(R.id.emptyviewProgressBar).visible();

        downloadList();

    }

    public void downloadList() {
        Thread thread = new Thread(this);
        thread.start();
    }

    public void onListItemClick(ListView parent, View v, int position, long id) {
        Intent i = new Intent(getApplicationContext(), DetailActivity.class);
        i.putExtra("node_id", mAdapter.getItem(position).getNodeId());
        startActivity(i);
    }

    public void run() {
        // sync businesses

        Synchronisation synchronisation = new Synchronisation(getApplicationContext(), aq);

        if (synchronisation.syncBusiness(center)) {
            handler.sendEmptyMessage(2);
        } else {
            handler.sendEmptyMessage(1);
        }

    }

    void reloadList() {

        // The adapter holds this same list, so it is emptied and refilled in place rather than
        // replaced. notifyDataSetChanged then redraws it.
        nodes.clear();

        if (category > 0) {
            nodes.addAll(Node.getNodesByCategory(this, center, category));
        } else {
            nodes.addAll(Node.objects(getApplicationContext()).all().filter(filter)
                    .orderBy("node_name").toList());
        }

        mAdapter.notifyDataSetChanged();
    }
}
