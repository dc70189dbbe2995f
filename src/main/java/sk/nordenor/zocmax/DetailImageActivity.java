/*
 * Shows a node's full picture in a standalone screen and records one analytics page view for it.
 * onCreate closes the screen when no active network is reported. It then looks the node up in the
 * local database by the "node_id" extra, titles the header with its name and loads its picture
 * from the web with a progress indicator.
 */
package sk.nordenor.zocmax;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.orm.androrm.Filter;

import sk.nordenor.zocmax.model.Node;

public class DetailImageActivity extends Activity {

	Node node;
	protected Node center;	
	private GoogleAnalyticsTracker tracker;
	LinearLayout actions;
	AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailimageactivity);

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which is the only case
		// checked here.
		if( activeNetworkInfo == null){
			Toast.makeText(this, getString(R.string.noConnectionsAndAccess), Toast.LENGTH_LONG).show();
			finish();
		}

		aq = new AQuery(this);
		
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		
		int node_id = getIntent().getIntExtra("node_id", 0);	
		if(node_id == 0){
			// 0 is the default for a missing extra: the screen closes without a lookup.
			finish();
			return;
		}
		
		Filter filter = new Filter().is("node_id", node_id);		
		node = Node.objects(getApplicationContext()).all().filter(filter).iterator().next();			
		TextView header = (TextView) findViewById(R.id.header);
		header.setText(node.getName());
			
		Log.d("Node","Picture:" + node.getPicture());
		// An empty picture address shows a notice and closes the screen.
		if(node.getPicture().length() == 0){
			Toast.makeText(this, getString(R.string.noDetailPicture), Toast.LENGTH_LONG).show();
			finish();
		}
		
		// The progress view is shown while AQuery downloads the picture and hidden when it
		// arrives.
		aq.id(R.id.image).progress(R.id.progress).webImage(node.getPicture());
		
		aq.id(R.id.menu).gone();
		
		center = ((MyApplication) getApplication()).getCenter();
		tracker = GoogleAnalyticsTracker.getInstance();
		// Each instance starts its own analytics session and dispatches the page view at once.
		// onDestroy stops the session, when one was started.
		tracker.startNewSession(Constants.GA_CODE, this);		
		tracker.trackPageView((center != null ? "/" + center.getName() : "") + "/" + node.getType() + "/" + node.getName()+ "/image");
		tracker.dispatch();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tracker != null) tracker.stopSession();
	}

	
}
