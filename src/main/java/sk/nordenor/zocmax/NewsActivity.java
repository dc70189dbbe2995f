/*
 * Lists the current center's news from the local database right away, then runs a background sync
 * and reloads the list once the sync succeeds. The handler runs on the main thread and hides the
 * empty-view spinner whatever the result.
 */
package sk.nordenor.zocmax;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.orm.androrm.Filter;

import java.util.List;

import sk.nordenor.zocmax.adapter.NewsAdapter;
import sk.nordenor.zocmax.model.Node;

public class NewsActivity extends MyListActivity implements Runnable {
	Filter filter;
	Node center;
	List<Node> nodes;
	NewsAdapter mAdapter;
	private AQuery aq;

	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	// 2 means the sync succeeded; 1 only hides the spinner, so the old rows stay.
	    	if (msg.what==2) {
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
        // Only nodes of type "news"; with a center the rows are further limited to its children by
        // "node_pid".
        filter = new Filter().is("node_type", "news");
		center = ((MyApplication)getApplication()).getCenter();
		if (center!=null) {
	    	TextView header = (TextView) findViewById(R.id.header);
	    	header.setText(center.getNameShort());
	    	filter.is("node_pid", center.getNodeId());
		}
	    
		View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
    	aq = new AQuery(this);
        nodes = Node.objects(getApplicationContext()).all().filter(filter).orderBy("node_name").toList();
        // The adapter wraps this same list, which reloadList refills in place.
        mAdapter = new NewsAdapter(this,  R.layout.newsactivity_item, nodes, aq);
        getListView().setEmptyView(findViewById(R.id.emptyview));
		aq.id(R.id.emptyviewProgressBar).visible();
		getListView().setAdapter(mAdapter);
        downloadList();
        trackPageView((center!=null ? "/"+center.getName() : "")+"/news");
    }

    public void downloadList() {
        Thread thread = new Thread(this);
        thread.start();
    }
    
    
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
    	Intent i = new Intent(getApplicationContext(), DetailActivity.class);
	 	i.putExtra("node_id", mAdapter.getItem(position).getNodeId());
	 	startActivity(i);
    }


	public void run() {
		// Runs off the main thread and reports only through handler messages.
		Synchronisation synchronisation = new Synchronisation(getApplicationContext(), aq);
		
		
		if (synchronisation.syncNews(center)) {
    		handler.sendEmptyMessage(2);
    	} else {
    		handler.sendEmptyMessage(1);
      	}
	}
    
	void reloadList() {
        nodes.clear();
        // Uses the same filter as onCreate, so the refreshed list keeps the center limit and name
        // order.
        nodes.addAll(Node.objects(getApplicationContext()).all().filter(filter).orderBy("node_name").toList());
        mAdapter.notifyDataSetChanged();
	}
}
