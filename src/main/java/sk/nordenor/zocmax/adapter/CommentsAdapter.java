/*
 * Renders each Comment as a row showing its rating, text, author and formatted creation time.
 * getView reuses a recycled row when one is passed, or else inflates the layout resource given to
 * the constructor into a new LinearLayout. It then writes every field through the shared AQuery,
 * rebound to that row.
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
import sk.nordenor.zocmax.model.Comment;

public class CommentsAdapter extends ArrayAdapter<Comment> {

	private int mResource;
	private Context mContext;
	private AQuery listAq;
	
	public CommentsAdapter(Context context, int textViewResourceId, List<Comment> objects, AQuery aq) {
		super(context, textViewResourceId, objects);
		mResource = textViewResourceId;
		mContext = context;
		this.listAq = aq;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LinearLayout childView;
		Comment comment = getItem(position);
		
		if (convertView == null) {
            childView = new LinearLayout(mContext);
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(mResource, childView, true);            
        } else {
            childView = (LinearLayout) convertView;
        }
		
        // Every field is written on each call, so a recycled row shows nothing left over from the
        // comment it held before.
        AQuery aq = listAq.recycle(childView);
        aq.id(R.id.rating).rating(comment.getRating());
		aq.id(R.id.text).text(comment.getText());
		aq.id(R.id.author).text(comment.getAuthor());
		aq.id(R.id.created).text(comment.getCreatedFormat());
		
		return childView;
	}
	
}
