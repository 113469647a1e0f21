package com.zenvoto.app.hindijokes;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Row adapter for the category list: one row per category name.
 */
public class CatListArrayAdapter extends ArrayAdapter<String> {
	public CatListArrayAdapter(Context context, String[] values) {
		super(context, android.R.layout.simple_list_item_1, values);
	}
}
