/*
 * Builds the mode popup: a ListView backed by a ModeListAdapter inside a focusable PopupWindow,
 * with MenuItemClickListener forwarding taps to the activity. show refreshes the list and resizes
 * the window before dropping it below its anchor.
 */
package com.gartalin.aircontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

final class ModePopupMenu {
	
    ListView listView;
    PopupWindow mPopupWindow;
    final AirControlActivity activity;
    
    Context mContext;
    
    ModeListAdapter modeAdapter;
	
    ModePopupMenu(AirControlActivity activity, Context context) {
    	this.activity = activity;
    	this.mContext = context;
    	
    	LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	listView = (ListView) inflater.inflate(R.layout.mode_popup, null);
    	
    	modeAdapter = new ModeListAdapter(mContext, 0);
    	
    	listView.setAdapter(modeAdapter);
    	listView.setOnItemClickListener(new MenuItemClickListener(this, activity));
    	
    	mPopupWindow = new PopupWindow(listView, 190, WindowManager.LayoutParams.WRAP_CONTENT, true);
    	mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    
    public void show(View anchor) {
    	// Refreshes the rows so title and icon changes made through the activity are shown.
    	modeAdapter.notifyDataSetChanged();
    	
    	int width = getPopupWidth();
    	mPopupWindow.setWidth(width);
    	mPopupWindow.update();
    	// Shown below the anchor, shifted right by the anchor's own width.
    	mPopupWindow.showAsDropDown(anchor, anchor.getWidth(), 0);
    }
    
    private int getPopupWidth() {
    	DisplayMetrics metrics = new DisplayMetrics();
    	activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	
    	// Converts 190 density-independent pixels to pixels; density 2.0 gives 380.
    	return (int) (metrics.density * 190);
    }
}
