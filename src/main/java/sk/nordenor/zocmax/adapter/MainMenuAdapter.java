/*
 * Renders each MainMenuItem as a row with its label text and its icon drawable, using plain view
 * lookups with no image loading. getView reuses a recycled row or inflates the constructor's
 * layout resource into a new LinearLayout.
 */
package sk.nordenor.zocmax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sk.nordenor.zocmax.R;
import sk.nordenor.zocmax.model.MainMenuItem;

public class MainMenuAdapter extends ArrayAdapter<MainMenuItem> {

	private int mResource;
	private Context mContext;
	
	public MainMenuAdapter(Context context, int textViewResourceId,
			ArrayList<MainMenuItem> objects) {
		super(context, textViewResourceId, objects);
		mResource = textViewResourceId;
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LinearLayout childView;
		MainMenuItem item = getItem(position);
		
		if (convertView == null) {
            childView = new LinearLayout(mContext);
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(mResource, childView, true);            
        } else {
            childView = (LinearLayout) convertView;
        }
		
        TextView label = (TextView)childView.findViewById(R.id.label);
        label.setText(item.label);
		
		// item.icon is used as a drawable resource id, so it must name a valid resource. The label
		// and icon are both reset on every call, which clears what a recycled row showed.
		ImageView icon = (ImageView)childView.findViewById(R.id.icon);
		icon.setImageResource(item.icon);
		
		return childView;
		
	}
}
