/*
 * Lists discount nodes from the local database: either all discounts of the current center, sorted
 * by name, or only those tied to the node from the "node_id" extra. The cached list is shown at
 * once. downloadList then runs the sync on a new thread, run reports the result to the handler,
 * and on success the handler reloads the same list on the main thread. The spinner is hidden
 * whichever result arrives.
 */
package sk.nordenor.zocmax;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.orm.androrm.Filter;

import java.util.List;

import sk.nordenor.zocmax.adapter.NewsAdapter;
import sk.nordenor.zocmax.model.Node;

public class DiscountsActivity extends MyListActivity   implements Runnable  {

	Node center;	
	NewsAdapter mAdapter;
	List<Node> nodes;
	Filter filter;
	private int node_id;

	/**
	 * Created on the main thread with the default constructor, so handleMessage runs on the UI
	 * thread and may touch views and the adapter.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	// 2 = sync succeeded, 1 = sync failed
	    	if(msg.what == 2)
	    		reloadList();
	    	
			aq.id(R.id.emptyviewProgressBar).gone();
	    }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessactivity);
		initSearchForm();
		
		filter = new Filter().is("node_type", "discounts");		
		center = ((MyApplication) getApplication()).getCenter();
		if(center != null){
			TextView header = (TextView) findViewById(R.id.header);
			header.setText(center.getNameShort());
			// The parent filter is added only when a center is set; without one, discounts of
			// every parent are listed.
			filter.is("node_pid", center.getNodeId());		
		}
		
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});				
		
		node_id = getIntent().getIntExtra("node_id", 0);					
		
		if (node_id > 0) {
			nodes = Node.getDiscounts(this, center, node_id);
		}else{
			nodes = Node.objects(getApplicationContext()).all().filter(filter).orderBy("node_name").toList();
		}
		
		mAdapter = new NewsAdapter(this, R.layout.newsactivity_item, nodes, aq);
		
		getListView().setEmptyView(findViewById(R.id.emptyview));
		
		aq.id(R.id.emptyviewProgressBar).visible();	
		
		getListView().setAdapter(mAdapter);
		
		downloadList();
		trackPageView((center != null ? "/" + center.getName() : "") + "/discounts");
	}
	

	public void downloadList() {	
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		Intent i = new Intent(getApplicationContext(), DetailActivity.class);
		// The list has no header view, so position indexes the adapter directly.
		i.putExtra("node_id", mAdapter.getItem(position).getNodeId());
		startActivity(i);		
	}
	
	@Override
	public void run() {
		// Runs on the worker thread; the result is posted to the handler rather than touching
		// views here.
		Synchronisation synchronisation = new Synchronisation(getApplicationContext(), aq );
		if(synchronisation.syncDiscounts(center)){
			handler.sendEmptyMessage(2);
		}else{
			handler.sendEmptyMessage(1);
		}
	}
	
	void reloadList() {
		// Refills the same list object given to the adapter instead of replacing it, then notifies
		// the adapter.
		nodes.clear();
		if (node_id > 0) {
			nodes.addAll(Node.getDiscounts(this, center, node_id));
		}else{
			nodes.addAll(Node.objects(getApplicationContext()).all().filter(filter).orderBy("node_name").toList());
		}
		mAdapter.notifyDataSetChanged();	
	}	

}
