/*
 * Top bar for the media screen that shows a title and an action icon, sends the exit button to the
 * player and toggles a MediaControl menu from the icon. The icon is visible only when a menu has
 * been set and AShareClient reports a connected device. updateIconState applies that rule on
 * attach and on status 3, while status 2 shows the icon whenever a menu is set.
 */
package com.gartalin.airshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.gartalin.airshare.PlayerControl;
import com.gartalin.airshare.R;
import com.gartalin.airshare2.AShareClient;

public class MediaTopBar extends AirShareTopbar {

    private ImageView iconView;
    private TextView titleView;
    
    private MediaControl menu;
	private PlayerControl player;
	private ActionListener listener;
	/**
	 * Set to true by setMenu even when the menu passed is null, and never cleared here.
	 */
	private boolean menuEnabled = false;
	
	public MediaTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
	public MediaTopBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
    
	public MediaTopBar(Context context) {
		this(context, null);
	}
	
    public void setTitle(String title) {
    	titleView.setText(title);
    }
    
    public void setPlayer(PlayerControl player) {
    	this.player = player;
    }
    
    public void setMenu(MediaControl menuPopup) {
    	menuEnabled = true;
    	this.menu = menuPopup;
	}
    
	public void setListener(ActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onStatus(String udn, int state) {
		switch (state) {
		// Status 2 shows the icon without checking for a connected device; status 3 reruns the
		// full check. Other states change nothing.
		case 2:
			if (menuEnabled) iconView.setVisibility(View.VISIBLE);
			break;
		case 3:
			updateIconState(false);
			break;
		}
	}

	@Override
	protected void openSettings() {
		if (listener!=null) {
			listener.onActionRequested();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		iconView = (ImageView) findViewById(R.id.act_ico);
		titleView = (TextView) findViewById(R.id.title);
		
		findViewById(R.id.exit).setOnClickListener(this);
		iconView.setOnClickListener(this);		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateIconState(false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.exit:
			if (player != null) player.exit();
			break;
		case R.id.act_ico:
			// Opens or hides the menu based on whether it is showing now; with no menu set the tap
			// does nothing.
			if (menu != null)
				if (menu.isShowing()) {
					menu.onHide();					
				}else{
					menu.onShow();
				}
			break;
		}
	}

	public void updateIconState(boolean flag) {
		if (AShareClient.getConnectedDevice()!=null && menuEnabled) {
			iconView.setVisibility(View.VISIBLE);
			iconView.setSelected(flag);
		}else{
			iconView.setVisibility(View.GONE);
			iconView.setSelected(false);
		}
	}
}
