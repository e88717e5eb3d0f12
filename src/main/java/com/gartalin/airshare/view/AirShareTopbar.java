/*
 * Drives a top bar whose status icon shows whether AShareClient reports a connected device, with a
 * spinner shown while a connection attempt is pending. Tapping the status icon opens the device
 * popup, and tapping the options button opens the options popup; init builds both, along with the
 * device list dialog. While the view is attached to a window, a StatusListener registered with
 * AShareClient sends events back here through setStatus, checkVersion and the subclass hooks. The
 * pendingUpdate flag, set from the options menu, makes the next player status message run a
 * version check, which ends in a toast or an update dialog.
 */
package com.gartalin.airshare.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gartalin.airshare.AppPopupMenu;
import com.gartalin.airshare.DeviceListener;
import com.gartalin.airshare.R;
import com.gartalin.airshare2.PlayerStatus;
import com.gartalin.airshare2.ServiceInfo;
import com.gartalin.airshare2.AShareClient;

/**
 * Top bar with a connection status icon and an options menu. It listens to AShareClient only while
 * attached to a window.
 */
public class AirShareTopbar extends RelativeLayout implements View.OnClickListener,
		DeviceListener {

	/**
	 * Holds the DeviceListener callback, which is this view after init; DeviceListDialog and
	 * DeviceItemClickListener read it through getCallback.
	 */
	AppPopupMenu devicePopup;

	protected ImageView statusIcon;
	protected ProgressBar progressBar;
	private ImageView optionsButton;

	/**
	 * Set by OptionsItemClickListener when the update item is chosen while a device is connected;
	 * StatusListener clears it and runs checkVersion on the next status message.
	 */
	boolean pendingUpdate = false;
	/**
	 * While true, setStatus ignores every call, so the icon and spinner keep whatever state they
	 * had.
	 */
	protected boolean disabled = false;

	private Dialog confirmDialog;

	OptionsPopup optionsPopup;

	/**
	 * Static and reassigned in every init, so StatusListener reaches the dialog of the most
	 * recently constructed top bar.
	 */
	static DeviceListDialog deviceDialog;

	public AirShareTopbar(Context context) {
		super(context);
		init(context);
	}

	public AirShareTopbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public AirShareTopbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Runs from each constructor. It registers this view as the device popup's callback, so device
	 * picks come back to onDeviceSelected and hasDevices.
	 */
	private void init(Context context) {
		devicePopup = new AppPopupMenu(context);
		this.setConnectionListener(this);
		optionsPopup = new OptionsPopup(this, context);
		deviceDialog = new DeviceListDialog(this, context);
	}

	public void setConnectionListener(DeviceListener listener) {
		devicePopup.setCallback(listener);
	}

	public void refreshStatus() {
		if (statusIcon != null) {
			if (AShareClient.getConnectedDevice() != null) {
				setStatus(true, View.GONE);
			} else {
				setStatus(false, View.GONE);
			}
		}
	}

	/**
	 * progress is a View visibility constant for the spinner. Calls made before onFinishInflate
	 * has found both views do nothing.
	 */
	final void setStatus(boolean connected, int progress) {
		if (disabled || this.statusIcon == null || this.progressBar == null) {
			return;
		}

		this.statusIcon.setSelected(connected);
		this.progressBar.setVisibility(progress);
	}

	/**
	 * Connects only when there is no session device or its serviceId differs from the picked one;
	 * this comparison is case-sensitive, unlike the one in isDeviceAvailable. Picking the current
	 * device does nothing. Until a state event arrives, the icon shows disconnected and the
	 * spinner stays visible.
	 */
	public void onDeviceSelected(ServiceInfo device) {
		if (device != null) {
			ServiceInfo current = AShareClient.getSessionDevice();
			if (current == null
					|| !(current.serviceId != null && current.serviceId
							.equals(device.serviceId))) {
				this.setStatus(false, View.VISIBLE);
				AShareClient.connectDevice(device.serviceId);
			}
		}
	}

	@Override
	public boolean isDeviceAvailable(ServiceInfo device) {
		// True only when both ids are non-null and match ignoring case; a null device or no
		// session gives false.
		ServiceInfo current = AShareClient.getSessionDevice();
		boolean available = device != null && current != null
				&& current.serviceId != null && device.serviceId != null
				&& current.serviceId.equalsIgnoreCase(device.serviceId);

		return available;
	}

	/**
	 * Reports whether a device is connected, not whether any devices were found; when this is
	 * true, DeviceListDialog.show dismisses instead of listing.
	 */
	public boolean hasDevices() {
		return AShareClient.getConnectedDevice() != null;
	}

	public void openControlActivity() {
		try {
			Intent intent = new Intent();
			intent.setClassName("com.gartalin.airshare",
					"com.gartalin.aircontrol.AirControlActivity");
			getContext().startActivity(intent);
		} catch (Exception e) {
			Log.w("BaseTopbar", "can not start activity ");

		}
	}

	/**
	 * Compares this app's versionCode with the apkVersion in the message. An equal or newer
	 * install shows a toast, and an older one opens the update dialog; for example, installed 12
	 * with message 13 gives the dialog.
	 */
	final void checkVersion(PlayerStatus msg) {
		try {
			PackageInfo info = getContext().getPackageManager()
					.getPackageInfo(getContext().getPackageName(), 0);
			if (info.versionCode >= msg.apkVersion) {
				Toast.makeText(
						getContext(),
						this.getResources().getString(
								R.string.no_update_available), Toast.LENGTH_LONG)
						.show();
			} else {

				showUpdateDialog();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	private void showUpdateDialog() {
		// Dismisses any earlier confirm dialog first, so only one stays open.
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
		Resources rs = this.getResources();
		String message = rs.getString(R.string.if_open_web);

		AlertBuilder builder = new AlertBuilder(getContext());
		builder.setTitle(
				rs.getString(R.string.updateSoftware)).setMessage(message)
				.setPositiveButton(rs.getString(android.R.string.ok),
						new PositiveDismissListener(this))
				.setNegativeButton(
						rs.getString(android.R.string.cancel),
						new DismissClickListener(this));

		confirmDialog = builder.create();
		confirmDialog.show();
	}

	/**
	 * Opens the connected device's host address over http in a browser, or shows a toast when no
	 * device is connected. Any exception, for example when no activity can handle the intent, is
	 * dropped without notice.
	 */
	final void openWebPage() {
		try {
			ServiceInfo info = AShareClient.getConnectedDevice();
			if (info != null) {
				String ipaddr = info.address.getHostAddress();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + ipaddr));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			} else {
				Toast.makeText(getContext(),
						this.getResources().getString(R.string.noDevice),
						Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
		}
	}

	// Hook for subclasses; called on every connection state change.
	protected void onStatus(String udn, int status) {
	}

	// Hook for subclasses; called on every status message.
	protected void onUpdate(PlayerStatus msg) {
	}

	// Hook for subclasses; called from the settings menu item.
	protected void openSettings() {
	}

	/**
	 * A single listener object per view, so the add in registerListener and the remove in
	 * unregisterListener act on the same instance.
	 */
	private StatusListener statusListener = new StatusListener(this);

	/**
	 * Syncs the icon right after registering, so events missed while the view was detached do not
	 * leave it stale.
	 */
	private void registerListener() {
		AShareClient.addListener(statusListener);
		if (statusIcon != null) {
			if (AShareClient.getConnectedDevice() != null) {
				setStatus(true, View.GONE);
			} else {
				setStatus(false, View.GONE);
			}
		}
	}

	private void unregisterListener() {
		AShareClient.removeListener(statusListener);
	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();
		registerListener();
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		unregisterListener();
	}

	@Override
	protected void onFinishInflate() {
		// The inflated layout must contain these ids; a missing status icon or options button
		// throws a NullPointerException at the setOnClickListener calls.
		progressBar = (ProgressBar) findViewById(R.id.main_progress_bar);
		statusIcon = (ImageView) findViewById(R.id.main_status_icon);
		optionsButton = (ImageView) findViewById(R.id.main_options_button);

		statusIcon.setOnClickListener(this);
		optionsButton.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		// Routes clicks by view id; any other id is ignored.
		switch (v.getId()) {
		case R.id.main_options_button:
			optionsPopup.show(this);
			break;

		case R.id.main_status_icon:
			devicePopup.show(this);
			break;
		}

	}

}
