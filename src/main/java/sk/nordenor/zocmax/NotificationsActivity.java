/*
 * Shows the notifications for the current center that a background check returns. The list begins
 * with local rows of type "xxx", and on success it is refilled from
 * synchronisation.notificationsNodes. The header back button and the system back key both return
 * to IndexActivity with CLEAR_TOP and skip the default back behavior.
 */
package sk.nordenor.zocmax;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.orm.androrm.Filter;

import java.util.List;

import sk.nordenor.zocmax.adapter.NewsAdapter;
import sk.nordenor.zocmax.model.Node;

public class NotificationsActivity extends MyListActivity implements Runnable{
	Filter filter;
	Node center;
	List<Node> nodes;
	NewsAdapter mAdapter;
	private Synchronisation synchronisation;

	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	if (msg.what==2) {
	    		// The check may succeed without leaving a list, so the rows are only replaced when
	    		// one exists.
	    		if (synchronisation.notificationsNodes!=null) {
			    	nodes.clear();
			    	nodes.addAll(synchronisation.notificationsNodes);
			        mAdapter.notifyDataSetChanged();
	    		}
	    	} 
	    	
	    	aq.id(R.id.emptyviewProgressBar).gone();
	    }
	  };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificationsactivity);
        
        getListView().setEmptyView(findViewById(R.id.emptyview));

        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), IndexActivity.class);
				// CLEAR_TOP brings the existing IndexActivity forward and closes the activities
				// above it, this one included.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i); 
			}
		});
		center = ((MyApplication)getApplication()).getCenter();
		synchronisation = new Synchronisation(this, aq);
   		// The adapter wraps nodes; the handler later clears and refills this same list.
   		filter = new Filter().is("node_type", "xxx");
        nodes = Node.objects(getApplicationContext()).all().filter(filter).orderBy("node_name").toList();
        mAdapter = new NewsAdapter(this,  R.layout.newsactivity_item, nodes, aq);
        getListView().setEmptyView(findViewById(R.id.emptyview));
		aq.id(R.id.emptyviewProgressBar).visible();
		getListView().setAdapter(mAdapter);
        Thread thread = new Thread(this);
        thread.start();
        trackPageView((center!=null ? "/"+center.getName() : "")+"/notifications");
    }
    
	
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
    	Log.d("Alarm", "ID:"+mAdapter.getItem(position).getNodeId()+" "+mAdapter.getItem(position).getName() );
    	
    	Intent i = new Intent(getApplicationContext(), DetailActivity.class);
	 	i.putExtra("node_id", mAdapter.getItem(position).getNodeId());
	 	startActivity(i);
    }


	public void run() {
		
		// Runs on the worker thread; message 2 means success, and either message hides the
		// spinner.
		if (synchronisation.checkNotifications(center, true)) {
    		handler.sendEmptyMessage(2);
    	} else {
    		handler.sendEmptyMessage(1);
      	}
	}
	
    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
		Intent i = new Intent(getApplicationContext(), IndexActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i); 
    }

}
