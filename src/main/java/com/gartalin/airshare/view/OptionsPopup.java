/*
 * Builds a focusable dropdown PopupWindow around a ListView of ActionItems for the top bar's
 * options menu, starting with remote, update and settings entries. Each added item notifies the
 * adapter. show recomputes the width in pixels and anchors the popup to the right edge of the
 * given view, and OptionsItemClickListener handles taps.
 */
package com.gartalin.airshare.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gartalin.aircontrol.ActionItem;
import com.gartalin.airshare.R;

import java.util.ArrayList;

final class OptionsPopup {
	final AirShareTopbar owner;

	PopupWindow mPopupWindow;
	ShareItemAdapter adapter;

	ListView listView;
	Context mContext;
	ArrayList items;

	OptionsPopup(AirShareTopbar owner, Context context) {
		this.owner = owner;
		items = new ArrayList();
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (ListView) inflater.inflate(R.layout.options_menu, null);

		adapter = new ShareItemAdapter(this, context,
				items);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OptionsItemClickListener(this,
				owner));

		// The 190 given here is raw pixels; show replaces it with the density-scaled width before
		// each display.
		mPopupWindow = new PopupWindow(listView, 190,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));

		addDefaultItems();
	}

	private void addDefaultItems() {
		addItem(new ActionItem(owner.getContext().getString(R.string.goToRemote),
				R.drawable.remote_icon));

		addItem(new ActionItem(owner.getContext().getString(
				R.string.updateSoftware), R.drawable.settings_icon));

		addItem(new ActionItem(owner.getContext().getString(
				R.string.AirshareSetting), R.drawable.settings_icon_black));
	}

	public void addItem(ActionItem action) {
		items.add(action);
		adapter.notifyDataSetChanged();
	}

	public void update() {
		adapter.notifyDataSetChanged();
		mPopupWindow.update();
	}

	public void show(View anchor) {
		adapter.notifyDataSetChanged();

		mPopupWindow.setWidth(getPopupWidth());
		mPopupWindow.update();
		// An x offset of the anchor's width moves the popup's left edge to the anchor's right
		// edge.
		mPopupWindow.showAsDropDown(anchor, anchor.getWidth(), 0);
	}

	/**
	 * Converts 190 dp to pixels; for example, density 1.5 gives 285.
	 */
	private int getPopupWidth() {
		float scale = owner.getContext().getResources().getDisplayMetrics().density;

		return (int) (190 * scale);
	}

}
