/*
 * Remote-control screen that turns touches, on-screen keys, accelerometer readings and typed text
 * into messages sent over one static ControlClient to a selected device. Lifecycle callbacks
 * attach and detach that client, and connectTo replaces it when another host is chosen. The mode
 * menu sets the static mInputType and calls onMenuAction, which applies the input mode,
 * orientation and menu icons; setSensorEnabled and applyInputMode keep gyroscope mode and
 * accelerometer streaming from running together. Text in the slide-out panel is sent on each edit,
 * and a timer task resends it when only the selection moves.
 */
package com.gartalin.aircontrol;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartalin.airshare2.ServiceInfo;
import com.gartalin.airshare2.AShareClient;
import com.gartalin.remote.ControlClient;
import com.gartalin.aircontrol.ime.BounceInterpolator;
import com.gartalin.aircontrol.ime.BounceInterpolator.Type;
import com.gartalin.aircontrol.ime.Panel;
import com.gartalin.aircontrol.ime.PanelListener;
import com.gartalin.aircontrol.view.KeyBoardLayer;
import com.gartalin.aircontrol.view.MouseWheelView;
import com.gartalin.aircontrol.view.TouchCallback;
import com.gartalin.aircontrol.view.TouchPadView;
import com.gartalin.airshare.DeviceListener;
import com.gartalin.airshare.view.ASTopbar;

import java.util.Timer;

public class AirControlActivity extends Activity implements TextWatcher,
		View.OnClickListener, View.OnKeyListener, View.OnTouchListener, TextView.OnEditorActionListener, PanelListener,
		TouchCallback, DeviceListener {

	/**
	 * Static, so the connection outlives this activity instance; onResume hands it this instance's
	 * listener, and onDestroy only clears its callback.
	 */
	static ControlClient connection;
	TouchPadView touchPadView;
	MouseWheelView mouseWheelView;
	
	private ImageView upKey;
	private ImageView downKey;
	private ImageView leftKey;
	private ImageView rightKey;
	private ImageView okKey;
	private ImageView btnReturnKey;
	
	// input mode: 0 single touch, 1 gyroscope, 2 multi touch in landscape
	static int mInputType = 0; 
	/**
	 * True while the multi-touch mode requests landscape; setBackgroundMode reads it to decide
	 * whether to switch modes.
	 */
	private boolean landscape = false;
	private View rootView;
	private KeyBoardLayer keyBoardLayer;
	private Panel panel;
    EditText inputEditText;
    int imeOptions;
    
    private InputMethodManager inputMethodManager;
    
    private ASTopbar topbar;
    private ModePopupMenu modePopupMenu;
    
    /**
     * Current periodic task on mTimer; replaced, not rescheduled, each time polling starts.
     */
    private TextSelectionPollTask textPollTask;
	private Timer mTimer;
    
	private ImageView connectButton, backButton, menuButton;
	private SensorManager sensorManager;
	/**
	 * Wanted state of accelerometer streaming, changed only through setSensorEnabled; onResume
	 * re-registers the listener when it is set.
	 */
	boolean sensorEnabled;
	
	private Toast toast;
	private int lastTextLength;
	/**
	 * Selection last sent to the device; afterTextChanged writes it on the UI thread, and
	 * TextSelectionPollTask compares and updates it on the timer thread.
	 */
	int lastSelectionStart, lastSelectionEnd;
	
	boolean ignoreTextChange;
	/**
	 * Gates text sending; setKeyboardVisible sets it before clearing the field, so the clear
	 * itself sends nothing.
	 */
	boolean keyboardVisible = false;
	
	Bitmap mBitmap;
    
	private ConnectionListener connectionListener = new ConnectionListener(this);
	private SensorEventListener sensorListener = new AccelerometerListener(this);

	private void showToastResource(int resId) {
		showToast(this.getString(resId));
	}
	
	/**
	 * Cancels a toast still showing so a quick run of messages replaces it instead of queueing; a
	 * failure from cancel is ignored.
	 */
	private void showToast(String msg) {
		if (toast != null) {
			
			try {
				toast.cancel();
			} catch (Exception e) {
				
			}
			toast = null;
		}

		toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Does nothing when no connection exists; afterwards hasDevices reports false and onResume may
	 * open a new client.
	 */
	public static void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection.clearCallback();
			connection = null;
		}
	}
	
	private static void refreshConnection() {
		if (connection != null) {
			connection.sendHandshake();
		}
	}
	
	/**
	 * The menu lookup runs before the null check; without a sensor service the method returns and
	 * sensorEnabled keeps its old value.
	 */
	private void setSensorEnabled(boolean enabled, int rate) {
		ActionItem menuItem = getMenuItem(4);
		if (sensorManager == null)
			return;
		sensorEnabled = enabled;
		if (sensorEnabled) {
			// Gyroscope mode and accelerometer streaming don't run together: enabling the sensor
			// in mode 1 moves to multi-touch mode 2, which also requests landscape.
			if(mInputType == 1) {
				mInputType = 2;
				applyInputMode();
			}
			menuItem.setTitle(getResources().getString(R.string.menu_text_gyro_on));
			// Unregistering first means a repeat call, such as the one from onResume, re-registers
			// at the new rate instead of adding to the earlier registration.
			sensorManager.unregisterListener(sensorListener);
			sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					rate);
		} else {
			menuItem.setTitle(getResources().getString(R.string.menu_text_gyro_off));
			sensorManager.unregisterListener(sensorListener);
		}
	}
	
	/**
	 * Swaps the refresh entry (command 3) and the background entry (command 5). Inserting before
	 * removing matters because ensureCommandAt puts a command at the index equal to its number:
	 * from [0,1,2,3,4] landscape inserts 5 at index 5 and then removes 3, giving [0,1,2,4,5]; back
	 * in portrait index 3 holds 4, so 3 is inserted there and 5 removed, giving [0,1,2,3,4].
	 */
	private void setLeftPanelVisible(boolean visible) {
		if(visible) {
			findViewById(R.id.jLeftPanel).setVisibility(View.VISIBLE);
			modePopupMenu.modeAdapter.ensureCommandAt(5);
			modePopupMenu.modeAdapter.removeCommand(3);
			
		} else {
			findViewById(R.id.jLeftPanel).setVisibility(View.GONE);
			modePopupMenu.modeAdapter.ensureCommandAt(3);
			modePopupMenu.modeAdapter.removeCommand(5);
		}
	}
	
	/**
	 * applyInputMode uses this to refuse mode 1 on devices without the feature.
	 */
	private boolean hasGyroscope() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("AirControlActivity", "onCreate");
		
		// From API 14 on, the main thread's policy is rebuilt to allow network calls while keeping
		// its other rules.
		if (android.os.Build.VERSION.SDK_INT > 13) {
			StrictMode.ThreadPolicy policy = android.os.StrictMode.getThreadPolicy();
			policy = new StrictMode.ThreadPolicy.Builder(policy).permitNetwork().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		setContentView(R.layout.remote_main);
		initViews();
		
		// Daemon timer whose own background thread runs the selection poll; onDestroy cancels it.
		mTimer = new Timer(true);
		
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorEnabled = false;
	}

	/**
	 * Order matters: modePopupMenu must exist before updateLayoutForOrientation edits its adapter,
	 * and the key layer, pad and wheel must be looked up before the layout and mode calls at the
	 * end use them.
	 */
	private void initViews() {
    	modePopupMenu = new ModePopupMenu(this, this);
    	
    	// Same view as touchPadView below, so backgrounds set through rootView show behind the
    	// pad.
    	rootView = findViewById(R.id.touch_pad);
		rootView.setBackgroundResource(R.drawable.background_texture);
		
		// top bar
		topbar = (ASTopbar) findViewById(R.id.jTopBar);
		topbar.setActivity(this);
		topbar.setConnectionListener(this);

		TextView titleView = (TextView) topbar.findViewById(R.id.jCenterView);
		titleView.setText(R.string.control_hint);
		backButton = (ImageView) topbar.findViewById(R.id.jLeftButton);
		menuButton = (ImageView) topbar.findViewById(R.id.jRightButton);
		// The topbar's jLeftPanel view acts as the refresh button; onClick routes it to
		// onConnectClick.
		connectButton = (ImageView) topbar.findViewById(R.id.jLeftPanel);
		
		backButton.setImageResource(R.drawable.quit);
		backButton.setOnClickListener(this);
		connectButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);

		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);     
        
        panel = (Panel)findViewById(R.id.panel);
        panel.setOnPanelListener(this);
        
        BounceInterpolator bounce = new BounceInterpolator(Type.OUT); 
        panel.setInterpolator(bounce);
        
        inputEditText = (EditText)findViewById(R.id.panel_input);
        inputEditText.addTextChangedListener(this);
        inputEditText.setOnKeyListener(this);
        inputEditText.setOnEditorActionListener(this);
        
		upKey = (ImageView) this.findViewById(R.id.up_key);
		downKey = (ImageView) this.findViewById(R.id.down_key);
		leftKey = (ImageView) this.findViewById(R.id.left_key);
		rightKey = (ImageView) this.findViewById(R.id.right_key);
		okKey = (ImageView) this.findViewById(R.id.enter_key);
		btnReturnKey = (ImageView) this.findViewById(R.id.return_key);
		
		
		// Touches on these six keys send key events from onTouch.
		upKey.setOnTouchListener(this);
		downKey.setOnTouchListener(this);
		leftKey.setOnTouchListener(this);
		rightKey.setOnTouchListener(this);
		okKey.setOnTouchListener(this);
		btnReturnKey.setOnTouchListener(this);
		
		upKey.setOnClickListener(this);
		downKey.setOnClickListener(this);
		leftKey.setOnClickListener(this);
		rightKey.setOnClickListener(this);
		okKey.setOnClickListener(this);
		btnReturnKey.setOnClickListener(this);
    	
    	
    	keyBoardLayer = (KeyBoardLayer) findViewById(R.id.jKeyBoardLayer);
    	keyBoardLayer.setListener(this);
    	
    	
    	touchPadView = (TouchPadView) findViewById(R.id.touch_pad);
    	// Starts in single-touch mode; applyInputMode below then applies the static mInputType,
    	// which can still hold a choice made in an earlier instance.
    	touchPadView.setMode(0);
    	mouseWheelView = (MouseWheelView) findViewById(R.id.jMouseWheel);    	
    	

    	updateLayoutForOrientation();
    	
    	applyInputMode();
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d("AirControlActivity", "onResume");
		
		// A live connection is reused and only rebound to this instance's listener; a dead one is
		// closed and streaming stopped, which also clears sensorEnabled, so the restart at the end
		// is skipped.
		if (connection != null && connection.isAlive()) {
			connection.setCallback(connectionListener);
			setControlsVisible(true, false);
		} else {
			if (connection != null) {
				setSensorEnabled(false, SensorManager.SENSOR_DELAY_FASTEST);
				connection.clearCallback();
				connection.disconnect();
				connection = null;
			}
			setControlsVisible(false, false);
		}

		// Passes the current client, or null when there is none, so the pad and wheel drop a
		// closed one.
		touchPadView.setControlClient(connection);
		mouseWheelView.setControlClient(connection);

		// Reconnects to the device AShareClient reports as connected when this activity holds no
		// client.
		if (connection == null && AShareClient.getConnectedDevice() != null) {
			connectTo(AShareClient.getConnectedDevice());
		}

		// Motion input that onPause stopped streams again.
		if (sensorEnabled) {
			setSensorEnabled(true, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The sensor streams only while the screen is in front; sensorEnabled stays set.
		if (sensorEnabled) {
			sensorManager.unregisterListener(sensorListener);
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutForOrientation();
    }

    /**
     * Only landscape and portrait change anything; any other orientation value leaves the views as
     * they are. Portrait also resets the background to the texture and shows the wheel only when a
     * client with a host exists.
     */
    private void updateLayoutForOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			keyBoardLayer.setLayerVisibility(View.GONE);
			mouseWheelView.setVisibility(View.GONE);
			setLeftPanelVisible(true);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			keyBoardLayer.setLayerVisibility(View.VISIBLE);
			if (hasDevices()) {
				mouseWheelView.setVisibility(View.VISIBLE);
			} else {
				mouseWheelView.setVisibility(View.GONE);
			}
			
			setBackgroundMode(2);
			setLeftPanelVisible(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.d("AirControlActivity", "onDestroy");
		
		// The static connection stays open for a later instance; only this instance's listener is
		// detached.
		if (connection != null) {
			connection.clearCallback();
		}

		// Turning the sensor off here also clears sensorEnabled.
		if (sensorEnabled) {
			setSensorEnabled(false, SensorManager.SENSOR_DELAY_FASTEST);
		}

		// Cancelling the timer also discards any scheduled selection poll task.
		touchPadView.release();
		mTimer.cancel();
		
		System.setProperty("java.net.preferIPv6Addresses", "true");
	}
	
	/**
	 * enabled turns the keys on and shows the wheel only outside landscape; showProgress sets the
	 * topbar progress indicator's visibility. Example: connectTo calls (false, true) to disable
	 * the keys and show progress while connecting.
	 */
	void setControlsVisible(boolean enabled, boolean showProgress) {
		int progressBarVisibility = showProgress ? View.VISIBLE : View.GONE;
		topbar.setSelectedState(enabled, progressBarVisibility);

		if (enabled == false) {
			keyBoardLayer.setKeysEnabled(false);
			mouseWheelView.setVisibility(View.GONE);
		} else {
			keyBoardLayer.setKeysEnabled(true);
			
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mouseWheelView.setVisibility(View.GONE);
			} else {
				mouseWheelView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Mode 1 without a gyroscope only shows a toast and returns, leaving pad mode, orientation and
	 * icons unchanged. Otherwise the pad gets the mode; 0 requests portrait, 1 stops streaming and
	 * requests portrait, and any other value is treated as landscape multi-touch with icon 2
	 * selected.
	 */
	private void applyInputMode() {
		boolean hasGyro = hasGyroscope();
		if(mInputType == 1 && !hasGyro) {
			showToastResource(R.string.toast_text_gyro_unsupport);
			return;
		}
		
		touchPadView.setMode(mInputType);
		if (mInputType != 1) {
			if (mInputType == 0) {
				landscape = false;
			} else {
				landscape = true;
			}
			if(landscape) {
				showToastResource(R.string.menu_text_multitouch_pad);
				updateModeIcons(2);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				showToastResource(R.string.menu_text_singletouch_pad);
				updateModeIcons(0);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			landscape = false;
			// Stops accelerometer streaming, since gyroscope mode and streaming exclude each
			// other.
			if(sensorEnabled) {
				setSensorEnabled(false, SensorManager.SENSOR_DELAY_FASTEST);
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			showToastResource(R.string.toast_text_gyro_supported);
			updateModeIcons(1);
		}
	}
	
	/**
	 * Without a connection only a toast is shown; otherwise the handshake is resent on the
	 * existing client.
	 */
	private void onConnectClick() {
		if(connection == null) {
			showToastResource(R.string.toast_text_need_connect);
			return;
		}
		
		showToastResource(R.string.toast_text_refresh_connection);
		refreshConnection();
	}
	
	/**
	 * Looks up by command number, not list position, so it finds items even while they are removed
	 * from the visible menu; an unknown command gives null.
	 */
	private ActionItem getMenuItem(int command) {
		return modePopupMenu.modeAdapter.getItemByCommand(command);
	}

	/**
	 * Marks one of the three mode entries (commands 0, 1, 2) as selected; any other value changes
	 * nothing. The icons appear when show calls notifyDataSetChanged.
	 */
	private void updateModeIcons(int mode) {
		switch(mode) {
		case 0:
			getMenuItem(0).setResource(R.drawable.selected);
			getMenuItem(1).setResource(R.drawable.notselect);
			getMenuItem(2).setResource(R.drawable.notselect);
			break;
		case 1:
			getMenuItem(0).setResource(R.drawable.notselect);
			getMenuItem(1).setResource(R.drawable.selected);
			getMenuItem(2).setResource(R.drawable.notselect);
			break;
		case 2:
			getMenuItem(0).setResource(R.drawable.notselect);
			getMenuItem(1).setResource(R.drawable.notselect);
			getMenuItem(2).setResource(R.drawable.selected);
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onClick(View v) {
		// Only the three topbar buttons are handled; other clicks fall through.
		switch(v.getId()) {
			case R.id.jLeftButton:
				finish();
				break;
			case R.id.jRightButton:
				modePopupMenu.show(v);
				break;
			case R.id.jLeftPanel:
				onConnectClick();
				break;
		}
	}
    
    void onMenuAction(ActionItem item, int command) {
    	// Commands 0 to 2 arrive with mInputType already set by MenuItemClickListener; without a
    	// connection a toast warns, but the mode and sensor changes still apply locally.
    	switch(command) {
    		case 0:
    		case 1:
    		case 2:
    			if(connection == null) {
    				showToastResource(R.string.toast_text_need_connect);
    			}
    			applyInputMode();
    			
    			break;
    		case 3:
    			onConnectClick();
    			break;
    		case 4:
    			if(connection == null) {
    				showToastResource(R.string.toast_text_need_connect);
    			}
    			// Toggles streaming at the UI rate; setSensorEnabled also updates the title of
    			// menu entry 4.
    			setSensorEnabled(!sensorEnabled, SensorManager.SENSOR_DELAY_UI);
    			break;
    		case 5:
    			setBackgroundMode(2);
    			break;
    	}
    }
    
    // 1: show mBitmap as background, 2: default texture
    public void setBackgroundMode(int mode) {
    	switch(mode) {
    	case 2:
    		rootView.setBackgroundResource(R.drawable.background_texture);
    		break;
    	case 1:
    		// Showing the bitmap needs landscape multi-touch: if not already landscape, it
    		// switches to mode 2, and applyInputMode requests landscape and updates the icons.
    		rootView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
    		if(!landscape) {
    			landscape = !landscape;
    			mInputType = 2;
    			applyInputMode();
    		}
    		break;
    	default:
    		break;
    	}
    }
    
    @Override       
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	// Back first closes the text panel if open and only otherwise leaves; either way the key
    	// is consumed.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		if(panel.isOpen()) {
    			setKeyboardVisible(false);
    		}else {
        		finish();
    		}
        	return true;
    	}
        return super.onKeyDown(keyCode, event);
    }

	// maps key indexes to Linux input key codes
	@Override
	public void dispatch(MotionEvent event, int keyIndex) {
		// Indexes outside 0 to 11 keep keyCode 0, which sendKey drops. Example: a press on index 1
		// sends code 103 with value 1.
		int keyCode = 0;
		switch (keyIndex) {
		case 0:
			keyCode = 28; // enter
			break;
		case 1:
			keyCode = 103; // up
			break;
		case 2:
			keyCode = 108; // down
			break;
		case 3:
			keyCode = 105; // left
			break;
		case 4:
			keyCode = 106; // right
			break;
		case 5:
			keyCode = 115; // volume up
			break;
		case 6:
			keyCode = 114; // volume down
			break;
		case 7:
			keyCode = 177; // scroll up
			break; 
		case 8:
			keyCode = 178; // scroll down
			break; 
		case 9:
			keyCode = 102; // home
			break;
		case 10:
			keyCode = 158; // back
			break;
		case 11:
			keyCode = 139; // menu
			break;
		default:
			break;
		}
		sendKey(event, keyCode);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key to the EditText's own handling.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Ids other than the six keys keep keyCode 0, so nothing is sent for them.
		int keyCode = 0;
		
		switch(v.getId()) {
    		case R.id.up_key:
    			keyCode = 103;
    			break;
    		case R.id.down_key:
    			keyCode = 108;
    			break;
    		case R.id.left_key:
    			keyCode = 105;
    			break;
    		case R.id.right_key:
    			keyCode = 106;
    			break;
    		case R.id.enter_key:
    			keyCode = 28;
    			break;
    		case R.id.return_key:
    			keyCode = 158;
    			break;
    		default:
    			break;
		}
		sendKey(event, keyCode);
		
    	return super.onTouchEvent(event);
	}

	// sends 1 while the key is pressed, 0 otherwise
	public void sendKey(MotionEvent event, int keyCode) {
		// Nothing is sent for key code 0 or without a connection; any action other than
		// ACTION_DOWN, ACTION_MOVE included, counts as 0.
		if (keyCode != 0 && connection != null) {
			connection.sendKeyEvent(keyCode, event.getAction() == MotionEvent.ACTION_DOWN ? 1 : 0);
		}
	}


	
	public void setKeyboardVisible(boolean visible) {
		// Set first: clearing the field below fires afterTextChanged, which then sends nothing
		// because the flag is already false. Hiding restores the key layer only in portrait,
		// matching updateLayoutForOrientation; the panel's animated open or close is followed by
		// starting or stopping the selection poll.
		keyboardVisible = visible;
		
		if(visible) {
			keyBoardLayer.setLayerVisibility(View.GONE);
			
			inputMethodManager.showSoftInput(inputEditText, 0);
		}else {
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				keyBoardLayer.setLayerVisibility(View.VISIBLE);
			}
			inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
			inputEditText.setText("");
			inputEditText.clearComposingText();
		}
		

		panel.setOpen(visible, true);
		scheduleTextPoll(visible);
	}
	
	@Override
	public void onPanelClosed(Panel panel) {
		// A close from the panel's handle hides the input as the back key does.
		if (keyboardVisible) {
			// keyboardVisible is already false when setKeyboardVisible itself closes the panel, so
			// a callback from that close does not call it again.
			setKeyboardVisible(false);
		}
		inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
	}

	@Override
	public void onPanelOpened(Panel panel) {
		// An open from the panel's handle turns on sending the text.
		if (!keyboardVisible) {
			// keyboardVisible is already true when setKeyboardVisible itself opens the panel, so a
			// callback from that open does not call it again.
			setKeyboardVisible(true);
		}
		inputEditText.requestFocus(0);
		inputMethodManager.showSoftInput(inputEditText, 0);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter needs an action when IME_FLAG_NO_ENTER_ACTION is clear and the action bits are not
		// IME_ACTION_NONE. Example: imeOptions 0 has the flag clear and action bits 0,
		// IME_ACTION_UNSPECIFIED, which differs from IME_ACTION_NONE (1), so the enter marker is
		// sent and the event consumed.
		boolean enterNeedAction = ((imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) && ((imeOptions & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_ACTION_NONE);
		if(connection != null && enterNeedAction) {
	        sendText("com.gartalin.remotectrlime.enter.clicked");
	        return true;
		}
		return false;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		lastTextLength = s.length();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// sends the text and its selection to the connected device
        if(connection != null && keyboardVisible) {
        	ignoreTextChange = false;
        	// The message is the whole text, the text-changed marker, then start;end of the
        	// selection; for "hi" with the cursor at the end it is hi, the marker, then 2;2.
        	int start = inputEditText.getSelectionStart();
        	int end = inputEditText.getSelectionEnd();
        	String content = s.toString() + "com.gartalin.remotectrlime.text.changed" + String.valueOf(start) + ";" + String.valueOf(end);
            sendText(content);
            // Recording the sent selection keeps TextSelectionPollTask from resending the same
            // state.
            lastSelectionStart = start;
            lastSelectionEnd = end;
        }
	}
	private void scheduleTextPoll(boolean schedule) {
		// A cancelled TimerTask cannot be scheduled again, so each start creates a new task; the
		// old one is cancelled first so only the newest keeps polling.
		if (mTimer != null && textPollTask != null)
			textPollTask.cancel();

		if (schedule) {
			textPollTask = new TextSelectionPollTask(this);
			// First run at once, then every 1000 ms.
			mTimer.schedule(textPollTask, 0L, 1000L);
		}
	}

	void sendText(String text) {
		if (connection != null) {
			connection.sendText(text);
		}
	}

	private void connectTo(ServiceInfo info) {
		// A missing device or host address ends here without touching the current client.
		if (info == null) {
			return;
		}

		String address = info.address.getHostAddress();
		if (address == null) {
			return;
		}

		// A client for another host is closed, with streaming off and the background reset; a
		// client for the same host is kept, so selecting that device again does nothing.
		if (connection != null && connection.host.equals(address) == false) {
			setBackgroundMode(2);
			setSensorEnabled(false, SensorManager.SENSOR_DELAY_FASTEST);
			connection.clearCallback();
			connection.disconnect();
			connection = null;
		}

		if (connection == null) {
			// Disables the controls and shows the topbar progress indicator while connecting.
			setControlsVisible(false, true);

			connection = new ControlClient(address);
			// The callback is set before connect so events from the connect attempt reach the
			// listener.
			connection.setCallback(connectionListener);
			setSensorEnabled(false, SensorManager.SENSOR_DELAY_FASTEST);
			connection.connect();

			touchPadView.setControlClient(connection);
			mouseWheelView.setControlClient(connection);
		}
	}

	@Override
	public void onDeviceSelected(ServiceInfo info) {
		connectTo(info);
	}
	
	@Override
	public boolean isDeviceAvailable(ServiceInfo info) {
		boolean result = false;
		// True only when a client exists and its host string equals the device's host address
		// string; any null along the way gives false.
		if (connection != null && info != null) {
			if (info.address != null) {
				String address = info.address.getHostAddress();
				String host = connection.host;
				if (host != null && address != null) {
					if (host.equals(address)) {
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	@Override
	public boolean hasDevices() {
		// Means a client with a host exists; whether it is still alive is not checked.
		return (connection != null) && (connection.host != null);
	}
}
