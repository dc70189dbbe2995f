/*
 * Shows the ratings and comments for one node and lets the user post a new one. onCreate finds the
 * node in the local database from the "node_id" extra, fills the header card and calls
 * downloadList, which clears the comment list and requests it from the comments API; jsonCallback
 * then appends the parsed entries and refreshes the adapter. The add dialog is built once and
 * reused by the list header row and the add button. A successful post closes it and reloads the
 * list through downloadList, so both request paths depend on the node field set in onCreate.
 */
package sk.nordenor.zocmax;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.orm.androrm.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.nordenor.zocmax.adapter.CommentsAdapter;
import sk.nordenor.zocmax.model.Comment;
import sk.nordenor.zocmax.model.Node;

public class CommentsActivity extends MyListActivity {

	protected Node node;
	Node center;	
	CommentsAdapter mAdapter;
	List<Comment> comments;
	Filter filter;
	int category;
	private View dialogView;
	private AlertDialog addDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentsactivity);
		AQUtility.setDebug(true);		
		initSearchForm();
		center = ((MyApplication) getApplication()).getCenter();
		if(center != null){
			aq.id(R.id.header).text(center.getNameShort());
		}
		
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
		comments = new ArrayList<Comment>();
		mAdapter = new CommentsAdapter(this, R.layout.commentsactivity_item, comments, aq);

		// The dialog view is inflated once and kept in a field, so the positive button reads the
		// text, rating, name and email typed into this same view.
		dialogView = getLayoutInflater().inflate(R.layout.commentsactivity_adddialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pridať hodnotenie");
		builder.setView(dialogView);
		builder.setNegativeButton("Zrušiť", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        dialog.cancel();
		    }
		});
		builder.setPositiveButton("Odoslať", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), "Odosielam hodnotenie...", Toast.LENGTH_SHORT).show();
				String url = Constants.API_URL + Constants.API_URL_COMMENTS +  node.getNodeId();
				Map<String, Object> params = new HashMap<String, Object>();
				// getText() puts the Editable itself into the map and getRating() a float; passing
				// a params map makes AQuery send the request as a POST.
				params.put("text", ((EditText) dialogView.findViewById(R.id.dialog_text)).getText());
				params.put("rating", ((RatingBar) dialogView.findViewById(R.id.dialog_rating)).getRating());
				params.put("name", ((EditText) dialogView.findViewById(R.id.dialog_name)).getText());
				params.put("email", ((EditText) dialogView.findViewById(R.id.dialog_email)).getText());

		        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						// no response body on a failed request
						if (json == null) {
							return;
						}
						try {
							// A status above 0 means the comment was accepted: the dialog closes
							// and the list reloads. The message is shown for any status; if
							// "message" is missing, the JSONException skips the toast, but the
							// close and reload have already run.
							if(json.getInt("status") > 0){
								addDialog.cancel();
								downloadList();
							}
							Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		        });
			}
		});
		addDialog = builder .create();		
		
		LayoutInflater inflater = getLayoutInflater();
		View headerView = inflater.inflate(R.layout.indexactivity_item, null);
		((ImageView) headerView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_star);
		((TextView) headerView.findViewById(R.id.label)).setText("Napísať hodnotenie");
		headerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addDialog.show();
			}
		});
		// ListView on platform versions before 4.4 accepts header views only before setAdapter, so
		// this call must stay above the setAdapter call.
		getListView().addHeaderView(headerView);
		
		getListView().setAdapter(mAdapter);
		getListView().setEmptyView(findViewById(R.id.emptyview));
		aq.id(R.id.emptyviewProgressBar).visible();	

		// 0 is the default for a missing extra; then node stays null, and neither the download nor
		// the add-button listener is set up.
		int node_id = getIntent().getIntExtra("node_id", 0);	
		if (node_id > 0) {
			Filter filter = new Filter().is("node_id", node_id);		
			node = Node.objects(getApplicationContext()).all().filter(filter).iterator().next();								
			aq.id(R.id.name).text(node.getName());
			aq.id(R.id.rating).rating(node.getRating());
			aq.id(R.id.image).image(node.getThumbnail(), false, true);
			trackPageView((center != null ? "/" + center.getName() : "") + "/" + node.getType() + "/" + node.getName() + "/comments");
			aq.id(R.id.emptyviewProgressBar).visible();
			downloadList();
		
			findViewById(R.id.addbtn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addDialog.show();
				}
			});
		}	
	}
	
	public void downloadList() {	
		aq.id(R.id.emptyviewProgressBar).visible();	
		// Both the list and the adapter are cleared before the request, so an empty or failed
		// response leaves no stale comments on screen.
		comments.clear();
		mAdapter.clear();
		String url = Constants.API_URL + Constants.API_URL_COMMENTS +  node.getNodeId();
		// AQuery calls the method named "jsonCallback" on this activity by reflection, so that
		// method must stay public with the (String, JSONObject, AjaxStatus) signature.
		aq.ajax(url, JSONObject.class, this, "jsonCallback");
	}

	public void jsonCallback(String url, JSONObject json, AjaxStatus status) {
		if (json != null) {
			try {
				// Expects a body like {"data":[...]}; each array entry becomes one Comment, so
				// three entries add three rows. The adapter is notified only when at least one
				// entry arrived.
				JSONArray data = json.getJSONArray("data");				
				if (data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						JSONObject jsonObject = (JSONObject) data.get(i);
						comments.add(new Comment(jsonObject));

					}
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs for success, empty data, parse errors and a null body alike, so the spinner does
		// not stay up after any response.
		aq.id(R.id.emptyviewProgressBar).gone();
	}
}
