/*
 * Dialog button handler that stores the checkbox state under the key_auto_start preference of the
 * main activity, then dismisses the dialog.
 */
package com.gartalin.airshare;

import android.content.DialogInterface;
import android.widget.CheckBox;

class AutoStartListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final CheckBox checkBox;

    AutoStartListener(MainActivity mainActivity, CheckBox checkBox) {
        this.activity = mainActivity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        boolean checked = this.checkBox.isChecked();
        // commit writes the preference synchronously, before the dismiss.
        this.activity.prefs.edit().putBoolean("key_auto_start", checked).commit();
        dialog.dismiss();
    }
}
