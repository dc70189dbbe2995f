/*
 * Renders each Node as a news row. The row shows the node's name, a thumbnail fetched from its URL
 * with memory and file caching and a fade-in, its description text, and its rating. getView reuses
 * a recycled row or inflates the constructor's layout resource into a new LinearLayout before
 * filling it.
 */
package sk.nordenor.zocmax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;

import sk.nordenor.zocmax.R;
import sk.nordenor.zocmax.model.Node;

public class NewsAdapter extends ArrayAdapter<Node> {

	private int mResource;
	private Context mContext;
	private AQuery listAq;
	
	public NewsAdapter(Context context, int textViewResourceId,
			List<Node> objects, AQuery aq) {
		super(context, textViewResourceId, objects);
		mResource = textViewResourceId;
		mContext = context;
		this.listAq = aq;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LinearLayout childView;
		Node node = getItem(position);
		
		if (convertView == null) {
            childView = new LinearLayout(mContext);
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(mResource, childView, true);            
        } else {
            childView = (LinearLayout) convertView;
        }
		
        TextView title = (TextView)childView.findViewById(R.id.label);
        title.setText(node.getName());
        
		// The AQuery from the constructor is rebound to this row, so the image load and the later
		// setters act on this row's views and not on a previous one.
		AQuery aq = listAq.recycle(childView);
		
		aq.id(R.id.icon).image(node.getThumbnail(), true, true, 0, 0, null,
				AQuery.FADE_IN,	1.0f);
		
		aq.id(R.id.description).text(node.getDescription());
		
		aq.id(R.id.rating).rating(node.getRating());
		
		return childView;
	}
	
}
