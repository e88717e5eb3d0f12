/*
 * Runs one send-then-open flow per file. The button either requests the selected file with
 * AShareClient.getPhoto, keeping the packet in currentTask, or in state 3 asks the receiver to
 * open it. mServerListener receives replies only while the screen is resumed. setMediaState keeps
 * the button's text and enabled state in step with mMediaState, and subclasses supply
 * loadMediaList and defaultButtonTextRes.
 */
package com.gartalin.airshare;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.gartalin.airshare2.AShareClient;
import com.gartalin.airshare2.Packet;

import java.util.ArrayList;

/**
 * Base of the screens that show one file (an APK or a document). Its button sends the selected file
 * to the connected receiver, and once the receiver reports that it can open the file, opens it there.
 */
public abstract class MediaBaseActivity extends BaseActivity {

	/** The final request of the file being sent; ServerEventListener matches replies against it. */
	Packet currentTask;
	protected int defaultButtonTextRes;
	protected int errorTextRes;

	private Button sendButton;
	private int mMediaState;
	private ServerEventListener mServerListener = new ServerEventListener(this);

	/** Fills the screen from the item at mSelectedIndex. */
	protected abstract void loadMediaList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity finishes when the intent brings no usable item.
		if (isFinishing()) {
			return;
		}
		// The index into mItems used by the send button and onListUpdated; it is 0 when the
		// launcher gave no start_position.
		mSelectedIndex = getIntent().getIntExtra("start_position", 0);
		initViews();
		loadMediaList();
		// Must come last: it needs sendButton from initViews and reads defaultButtonTextRes, which
		// subclasses have set by this point.
		setMediaState(0);
	}

	public void initViews() {
		sendButton = (Button) findViewById(R.id.send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 4 is the type the launcher opens in ASApkView; every other type is sent as a
				// document.
				String type = getMediaType() == 4 ? "APK" : "DOCUMENT";
				// State 3: the receiver holds the file and can open it.
				if (mMediaState == 3) {
					AShareClient.openFile(type);
				} else {
					String path = ((MediaItem) mItems.get(mSelectedIndex)).getFullPath();
					// A second click while still in state 0 replaces currentTask, so replies to
					// the earlier request stop matching.
					currentTask = AShareClient.getPhoto(path, type);
				}
			}
		});
		// Subclasses set defaultButtonTextRes after this.
		errorTextRes = R.string.error_loading_file;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the removal in onPause, so replies that arrive while paused never reach this
		// listener.
		AShareClient.addListener(mServerListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AShareClient.removeListener(mServerListener);
	}

	/**
	 * The folder's files merged into the list keep the selection on the file shown.
	 */
	@Override
	public void onListUpdated(ArrayList oldList, ArrayList newList) {
		// The selected path is read from oldList first. If several entries of newList match, the
		// last one wins; if none does, the index is left unchanged. For example, selection 2
		// becomes 5 when the same path sits at index 5 of newList.
		String path = ((MediaItem) oldList.get(mSelectedIndex)).getFullPath();
		for (int i = 0; i < newList.size(); i++) {
			if (path.equals(((MediaItem) newList.get(i)).getFullPath())) {
				mSelectedIndex = i;
			}
		}
	}

	/**
	 * true when the receiver took the whole file, false when sending it failed.
	 */
	protected void onFileSent(boolean sent) {
		// Only a failure is reported, as a short toast of errorTextRes.
		if (!sent) {
			Toast.makeText(this, errorTextRes, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * An event about a file of this type from the receiver; canOpen is true for FileRecvedCanOpen.
	 */
	protected void onItemChanged(String type, boolean canOpen) {
	}

	/**
	 * 0 ready to send, 2 and 4 sent (waiting for the receiver), 3 the receiver can open the file.
	 */
	void setMediaState(int state) {
		// Any other value is stored but changes neither the text nor the button.
		mMediaState = state;
		switch (state) {
		case 0:
			sendButton.setText(defaultButtonTextRes);
			updateButtonState(true);
			break;
		case 2:
		case 4:
			sendButton.setText(R.string.file_sent);
			updateButtonState(false);
			break;
		case 3:
			sendButton.setText(R.string.open_file);
			updateButtonState(true);
			break;
		}
	}

	void updateButtonState(boolean enabled) {
		sendButton.setEnabled(enabled);
	}
}
