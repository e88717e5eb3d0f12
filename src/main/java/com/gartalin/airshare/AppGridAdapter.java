/*
 * Backs ASAppView's grid with its static pathList and thumbnailCache. A position indexes pathList,
 * the key found there looks up the AppInfo, and getView binds that info's icon and name into a new
 * or recycled cell.
 */
package com.gartalin.airshare;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The grid of ASAppView: one cell per key of pathList, showing that app's icon and name from
 * thumbnailCache.
 */
class AppGridAdapter extends BaseAdapter {
	final ASAppView appView;

	AppGridAdapter(ASAppView appView) {
		this.appView = appView;
	}

	@Override
	public int getCount() {
		return ASAppView.pathList.size();
	}

	@Override
	public Object getItem(int position) {
		return ASAppView.thumbnailCache.get(ASAppView.pathList.get(position));
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and are not stable when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		AppViewHolder viewHolder;
		// A cell is inflated only when the grid offers none to reuse. Its views are looked up once
		// and kept in the tag, so reused cells skip findViewById.
		if (rowView == null) {
			rowView = appView.mInflater.inflate(R.layout.file_list_item, null);
			viewHolder = new AppViewHolder();
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
			viewHolder.title = (TextView) rowView.findViewById(R.id.title);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (AppViewHolder) rowView.getTag();
		}
		AppInfo info = (AppInfo) getItem(position);
		viewHolder.icon.setImageBitmap(info.icon);
		viewHolder.title.setText(info.appName);
		return rowView;
	}
}
