/*
 * Timer task that notices selection moves in the activity's input field and sends the text with
 * the new selection, covering cursor moves that fire no text change.
 */
package com.gartalin.aircontrol;

import java.util.TimerTask;

class TextSelectionPollTask extends TimerTask {
	final AirControlActivity activity;

	TextSelectionPollTask(AirControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int start = activity.inputEditText.getSelectionStart();
    	int end = activity.inputEditText.getSelectionEnd();
    	if(activity.lastSelectionStart != start || activity.lastSelectionEnd != end) {//detect selection change
    		if(AirControlActivity.connection != null && activity.keyboardVisible){
    			String content = activity.inputEditText.getText().toString() + "com.gartalin.remotectrlime.text.changed" + String.valueOf(start) + ";" + String.valueOf(end);
    			activity.sendText(content);
    		}
    		// Stored even when nothing is sent, so each change is handled once.
    		activity.lastSelectionStart = start;
            activity.lastSelectionEnd = end;
    	}
	}
}
