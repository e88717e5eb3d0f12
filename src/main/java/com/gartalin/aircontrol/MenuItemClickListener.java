/*
 * Handles a tap in the mode popup: closes the popup, stores a mode choice in the activity's static
 * mInputType, then passes the tapped item's command to onMenuAction.
 */
package com.gartalin.aircontrol;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final ModePopupMenu popupMenu;
	final AirControlActivity activity;
	
	MenuItemClickListener(ModePopupMenu popupMenu, AirControlActivity activity) {
		this.popupMenu = popupMenu;
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		popupMenu.mPopupWindow.dismiss();
		
		ActionItem item = (ActionItem)parent.getAdapter().getItem(position);
		int command = ((ModeListAdapter)parent.getAdapter()).getCommand(position);
		
    	// Commands 0 to 2 must be stored before onMenuAction, whose applyInputMode reads
    	// mInputType.
    	if(command == 0) {
    		AirControlActivity.mInputType = 0;
    	} else if(command == 1) {
    		AirControlActivity.mInputType = 1;
    	}else if(command == 2) {
    		AirControlActivity.mInputType = 2;
    	}
    	
		popupMenu.activity.onMenuAction(item, command);
	}
}
