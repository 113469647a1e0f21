/*
 * Builds the collapsed rows of an item list: a 1-based number, the item title on one line, share
 * and favorite icons, and a striped background. A null category marks the favorites list, where
 * every number is drawn as read and the favorite icon gets no listener.
 */
package com.zenvoto.app.hindijokes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemListArrayAdapter extends ArrayAdapter<Item> {
	private final Context context;
	private final ArrayList<Item> values;
	private View.OnClickListener shareClickListener;
	private View.OnClickListener favClickListener;
	/**
	 * Key for the read and favorite lookups; null for the favorites list, whose positions are list
	 * indexes rather than category positions.
	 */
	private String cat;
	
	public ItemListArrayAdapter(String cat, Context context, ArrayList<Item> values,
			View.OnClickListener shareClickListener,
			View.OnClickListener favClickListener) {
		super(context, R.layout.item_list_row, values);
		this.context = context;
		this.values = values;
		this.shareClickListener = shareClickListener;
		this.favClickListener = favClickListener;
		this.cat = cat;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so an expansion done on an earlier row view is not
		// carried over.
		View rowView = inflater.inflate(R.layout.item_list_row, parent, false);
		TextView numberView = (TextView) rowView.findViewById(R.id.number);
		numberView.setText("" + (position + 1));
		
		// read
		if (cat == null || MainActivity.isRead(cat, position)) {
			numberView.setBackgroundResource(R.drawable.read_message);
		}
		
		TextView smsView = (TextView) rowView.findViewById(R.id.label);
		smsView.setSingleLine(true);
		// Line breaks become spaces so a multi-line title still fits the single line.
		smsView.setText(values.get(position).getTitle().replace('\n', ' '));
		if (cat != null) {
			ImageView imgFavView = (ImageView) rowView.findViewById(R.id.fav);
	    	imgFavView.setOnClickListener(favClickListener);
	    	// fav
			if (MainActivity.isFavorite(cat, position)) {
				imgFavView.setBackgroundResource(R.drawable.ic_action_important);
			}
		}
		ImageView imgShareView = (ImageView) rowView.findViewById(R.id.share);
		imgShareView.setOnClickListener(shareClickListener);
		
		// Odd positions get the alternate shade and even ones white. ItemListFragment restores the
		// same colours when it collapses a row.
		if ((position % 2) == 1) {
			rowView.setBackgroundColor(0xfff3f6fb);
		} else {
			rowView.setBackgroundColor(0xffffffff);
		}

		return rowView;
	}
}
