/*
 * Renders each Node as a row with its name, its address in the description field, and a thumbnail
 * loaded from its URL with a fade-in. A recycled row is reused when given; otherwise the
 * constructor's layout resource is inflated into a new LinearLayout.
 */
package sk.nordenor.zocmax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import java.util.List;

import sk.nordenor.zocmax.R;
import sk.nordenor.zocmax.model.Node;

public class CenterAdapter extends ArrayAdapter<Node> {

	private int mResource;
	private Context mContext;
	private AQuery listAq;
	
	public CenterAdapter(Context context, int textViewResourceId,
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
		
        // All three fields are set through the shared AQuery rebound to this row, so each call
        // here targets only the views inside childView.
        AQuery aq = listAq.recycle(childView);
        aq.id(R.id.label).text(node.getName());
        aq.id(R.id.description).text(node.getAddress());
        
		aq.id(R.id.icon).image(node.getThumbnail(), true, true, 0, 0, null,
				AQuery.FADE_IN,	1.0f);
		
		return childView;
	}
	
}
