/*
 * Adapter that shows each ActionItem in its list as a menu_item row with a title and an icon.
 */
package com.gartalin.aircontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ActionListAdapter extends ArrayAdapter {
	protected LayoutInflater mInflater;

	public ActionListAdapter(Context context, List items) {
		super(context, R.layout.menu_item, items);
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused and only refilled, so each row needs one inflation at
		// most; every item must be an ActionItem or the casts below fail.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.menu_item, parent, false);
		}

		((TextView) convertView.findViewById(R.id.item_title)).setText(((ActionItem)getItem(position)).getTitle());
		((ImageView) convertView.findViewById(R.id.item_icon)).setImageResource(((ActionItem)getItem(position)).getIconResource());
		
		return convertView;
	}
}
