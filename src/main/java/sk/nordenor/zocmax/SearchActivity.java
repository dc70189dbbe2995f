/*
 * Lists Node records whose node_name contains the query, ordered by node_name and limited to
 * children of the current center when one is set. onCreate puts the intent's "query" extra into
 * the inherited search field. showSearchActivity then builds the Filter and either creates the
 * adapter or refills its list. Tapping a row opens DetailActivity for that node. run() syncs
 * discounts, and on success the handler rereads the list with the last filter.
 */
package sk.nordenor.zocmax;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orm.androrm.Filter;

import java.util.List;

import sk.nordenor.zocmax.adapter.NewsAdapter;
import sk.nordenor.zocmax.model.Node;

public class SearchActivity extends MyListActivity implements Runnable {
	Filter filter;
	NewsAdapter mAdapter;
	Node center;
	List<Node> nodes;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Search","SearchActivity");
		setContentView(R.layout.searchactivity);
		initSearchForm();
		showSearchForm();
		getListView().setEmptyView(findViewById(R.id.emptyview));
		String text = getIntent().getStringExtra("query");
		searchActive = false;
		searchText.setText(text);
		searchActive = true;
		searchTextFocus(false);
		showSearchActivity();
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {

				finish();



			}
		});
		// center is only assigned inside showSearchActivity, so this path must be built after that
		// call; with no center the path is just "/search/" plus the query.
		trackPageView((center != null ? "/"+center.getName() : "")+"/search/"+text);
	}

	/**
	 * Zobrazenie výsledkov vyhľadávania
	 */
	@Override
	public void showSearchActivity() {
		filter = new Filter();
		center = ((MyApplication) getApplication()).getCenter();
		if(center != null) {
			TextView header = (TextView) findViewById(R.id.header);
			header.setText(center.getNameShort());
			filter.is("node_pid",center.getNodeId());
		}
		String text = searchText.getText().toString();
		Log.d("Search","showSearchActivity 2");
		Log.d("Search","Výraz: "+text);
		filter.contains("node_name", text);

		if (mAdapter != null) { // already existing - just update

			Log.d("Search","reload");

			// The adapter was built over this same nodes list, so the list is emptied and refilled
			// in place rather than replaced before the adapter is notified.
			nodes.clear();
			nodes.addAll(Node.objects(this.getApplicationContext()).all().filter(filter).orderBy("node_name").toList());
			mAdapter.notifyDataSetChanged();

			this.getListView().invalidateViews();
		} else { // first load of search activity
			Log.d("Search","build");
			nodes = Node.objects(this.getApplicationContext()).all().filter(filter).orderBy("node_name").toList();

			mAdapter = new NewsAdapter(this, R.layout.newsactivity_item, nodes, aq);
			getListView().setAdapter(mAdapter);
		}
	}




	/**
	 * Zobrazenie prehliadača na kliknutie zo zoznamu
	 */
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {

		Intent i = new Intent(this.getApplicationContext(), DetailActivity.class);
		i.putExtra("node_id", mAdapter.getItem(position).getNodeId());
		startActivity(i);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage( Message msg ){
			// run() sends 2 when syncDiscounts reports success and 1 otherwise; only success
			// reloads the list, while the progress bar is hidden in both cases.
			if(msg.what == 2)
				reloadList();
			aq.id(R.id.emptyviewProgressBar).gone();
		}
	};

	@Override
	public void run() {
		Synchronisation synchronisation = new Synchronisation(getApplicationContext(), aq);
		if(synchronisation.syncDiscounts(center)) {
			this.handler.sendEmptyMessage(2);
		} else
			this.handler.sendEmptyMessage(1);
	}

	/**
	 * Relies on filter, nodes and mAdapter set by showSearchActivity, so it must not run before
	 * that method has.
	 */
	void reloadList() {
		nodes.clear();
		nodes.addAll(Node.objects(this.getApplicationContext()).all().filter(filter).orderBy("node_name").toList());
		mAdapter.notifyDataSetChanged();
	}
}
