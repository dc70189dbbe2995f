/*
 * Shows one node's details and builds a column of tappable action rows for it. onCreate loads the
 * node from the local database by the "node_id" extra, fills name, rating, text and thumbnail,
 * then calls addActionItem once per action whose data is present. Each row opens another screen, a
 * browser, the dialer, a mail app or maps. addActionItem shares the actions container and
 * countOfItems with onCreate, so the container must be looked up before the first row is added,
 * and rows appear in the order the calls are made.
 */
package sk.nordenor.zocmax;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orm.androrm.Filter;

import java.util.List;

import sk.nordenor.zocmax.model.Node;

public class DetailActivity extends MyListActivity {

	protected String TAG = "DetailActivity";
	Node node;
	protected Node center;
	LinearLayout actions;
	/**
	 * Number of rows already in actions; addActionItem uses it to put a divider before every row
	 * except the first.
	 */
	int countOfItems = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailactivity);
		initSearchForm();

		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), IndexActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP returns to a running IndexActivity and closes every
				// activity above it, including nested detail screens opened from business rows.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});		
		
		center = ((MyApplication) getApplication()).getCenter();
		if(center != null){
			TextView header = (TextView) findViewById(R.id.header);
			header.setText(center.getNameShort());
		}

		
		int node_id = getIntent().getIntExtra("node_id", 0);	
		
		Filter filter = new Filter().is("node_id", node_id);		
		node = Node.objects(getApplicationContext()).all().filter(filter).iterator().next();			
		
		Log.d("Alarm","Node_id: " + node_id + " node " +node);
		
		aq.id(R.id.name).text(node.getName());
		aq.id(R.id.rating).rating(node.getRating());
		trackPageView((center != null ? "/" + center.getName() : "") + "/" + node.getType() + "/" + node.getName());

		// The node's text wins, and description is used only when text is null or empty. Only a
		// non-null string goes through Html.fromHtml; null is set directly. The LinkMovementMethod
		// set afterwards makes links in the rendered HTML tappable.
		String text = node.getText(); 
		if(text == null || text.length() == 0)
			text = node.getDescription();		
		if(text != null){
			aq.id(R.id.text).text(Html.fromHtml(text));	
		}else{
			aq.id(R.id.text).text(text);
		}
		
		((TextView) findViewById(R.id.text)).setMovementMethod(LinkMovementMethod.getInstance());
		
		aq.id(R.id.image).image(node.getThumbnail(), false, true);							
		findViewById(R.id.image).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), DetailImageActivity.class);
				i.putExtra("node_id", node.getNodeId());
				startActivity(i);	
			}
		});

		// Must be assigned before the first addActionItem call, which adds views to this
		// container.
		actions = ((LinearLayout) findViewById(R.id.actions));

		// Only discounts and news nodes get a poster row; the image tap above opens the same
		// screen for every type.
		if( node.getType().equals("discounts") || node.getType().equals("news") ){
			addActionItem(R.drawable.ic_info, "Zobraziť plagát", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), DetailImageActivity.class);
					i.putExtra("node_id", node.getNodeId());
					startActivity(i);
				}
			});
		}
		
		addActionItem(R.drawable.ic_star, "Hodnotenia a komentáre", new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), CommentsActivity.class);
					i.putExtra("node_id", node.getNodeId());
					startActivity(i);
				}
			});
		
		// Only the count is used here. With 3 discounts the row reads "Akcie a zľavy (3)", and
		// with none the row is left out. DiscountsActivity loads the list itself from the same
		// node id.
		int discounts = Node.getDiscounts(this, center, node.getNodeId()).size();
		if (discounts > 0) {			
			addActionItem(R.drawable.ic_discount, "Akcie a zľavy (" + discounts + ")", new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), DiscountsActivity.class);
					i.putExtra("node_id", node.getNodeId());
					startActivity(i);
				}
			});
		}

		List<Node> business = Node.getJoinBusiness(this, center, node.getNodeId());		
		if (business.size() > 0) {
			// Each joined business gets its own row that opens another DetailActivity for that
			// node; the loop variable is final so the listener can capture it.
			for (final Node businessItem : business) {				
				addActionItem(R.drawable.ic_discount, businessItem.getName(), new OnClickListener() {				
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getApplicationContext(), DetailActivity.class);
						i.putExtra("node_id", businessItem.getNodeId());
						startActivity(i);
					}
				});
			}
		}
				
		if (node.getUrl() != null && node.getUrl().length() > 0) {
			addActionItem(R.drawable.ic_arrow, node.getUrl().replace("http://", ""), new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(node.getUrl()));
					startActivity(myIntent);				
				}
			});
		}

		if (node.getLink() != null && node.getLink().length() > 0) {
			addActionItem(R.drawable.ic_arrow, "Otvoriť v prehliadači", new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(node.getLink()));					
					startActivity(myIntent);
				}
			});
		}
		
		
		if (node.getFacebook() != null && node.getFacebook().length() > 0) {
			addActionItem(R.drawable.ic_facebook, "Facebook", new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(node.getFacebook()));					
					startActivity(myIntent);
				}
			});
		}

		if (node.getTwitter() != null && node.getTwitter().length() > 0) {
			addActionItem(R.drawable.ic_twitter, "Twitter", new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(node.getTwitter()));					
					startActivity(myIntent);
				}
			});
		}

		if (node.getGoogleplus() != null && node.getGoogleplus().length() > 0) {
			addActionItem(R.drawable.ic_googleplus, "Google+", new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(node.getGoogleplus()));					
					startActivity(myIntent);
				}
			});
		}

		
		if (node.getPhone() != null && node.getPhone().length() > 0) {
			addActionItem(R.drawable.ic_phone, "Zavolať", new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// ACTION_VIEW with a "tel:" URI opens the dialer with the number filled in
					// rather than placing the call.
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + node.getPhone()));					
					startActivity(myIntent);
				}
			});
		}	
		
		if (node.getEmail() != null && node.getEmail().length() > 0) {
			addActionItem(R.drawable.ic_info, "E-mail", new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + node.getEmail()));
					startActivity(i);
				}
			});
		}
		
		// Only latitude is checked; the map and navigation rows both rely on the node also having
		// a longitude.
		if (node.getLatitude() != null && node.getLatitude().length() > 0) {
			
			addActionItem(R.drawable.ic_location, "Zobraziť na mape", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), MyMapActivity.class);
					i.putExtra("node_id", node.getNodeId());
					// The floor is passed as an int only when present, so a non-null floor must
					// hold an integer string for parseInt.
					if(node.getFloor() != null){
						i.putExtra("activeFloor", Integer.parseInt(node.getFloor()));
					}
					startActivity(i);
				}
			});

			addActionItem(R.drawable.ic_navigate, "Navigovať do centra", new OnClickListener() {				
				@Override
				public void onClick(View v) {
					String geoLatLng = node.getLatitude() + "," + node.getLongitude();
					// Builds a maps directions URL with an empty start address and the node's
					// "lat,lng" as destination, e.g. daddr=48.1,17.1.
					String geoUri = "http://maps.google.com/maps?saddr=&daddr=" + geoLatLng;
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));					
					startActivity(myIntent);
	
				}
			});
		}		

	}
	
	/**
	 * Inflates one detailactivity_item row with the given icon, label and listener and appends it
	 * to actions, after a divider when a row already exists: three calls give row, divider, row,
	 * divider, row.
	 */
	void addActionItem(int icon, String itemLabel, OnClickListener onclick){
		if(countOfItems > 0){
			View divider = getLayoutInflater().inflate(R.layout.indexactivity_divider, null);
			actions.addView(divider);
		}
		
		View item = getLayoutInflater().inflate(R.layout.detailactivity_item, null);
				
		ImageView image = (ImageView) item.findViewById(R.id.icon);
		image.setImageResource(icon);
		
		TextView label = (TextView) item.findViewById(R.id.label);
		label.setText(itemLabel);
		item.setOnClickListener(onclick);							
		actions.addView(item);

		countOfItems++;			
	}
	

}
