/*
 * Renders each Node as a row with its name and a fixed default icon; no image is fetched from the
 * network. A row is reused when the list passes one back; otherwise the layout resource given to
 * the constructor is inflated into a new LinearLayout.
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

public class CategoriesAdapter extends ArrayAdapter<Node> {

	private int mResource;
	private Context mContext;
	private AQuery listAq;
	
	public CategoriesAdapter(Context context, int textViewResourceId,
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
        
		AQuery aq = listAq.recycle(childView);
		
		// The icon is reset on every call, so a recycled row never keeps an image from its earlier
		// position.
		aq.id(R.id.icon).image(R.drawable.listview_item_icon_default);
		
		return childView;
		
	}
	
}
