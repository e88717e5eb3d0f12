/*
 * Shows an about dialog when an action is requested: onActionRequested asks for dialog id 0, and
 * onCreateDialog builds that dialog from string resources, the app's version name and a close
 * button. Any other id falls back to the platform's default handling.
 */
package com.gartalin.airshare;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;

import com.gartalin.airshare.view.ActionListener;
import com.gartalin.airshare.view.AlertBuilder;

public class AboutActivity extends Activity implements ActionListener {

    @Override
    public void onActionRequested() {
        // Id 0 must match the case in onCreateDialog; with showDialog the platform creates the
        // dialog on first use and reuses it on later calls.
        showDialog(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        switch (id) {
        case 0:
            Resources resources = this.getResources();

            StringBuilder buffer = new StringBuilder();
            buffer.append(resources.getString(R.string.about_descript));
            buffer.append("\r\n");
            buffer.append(resources.getString(R.string.about_version));
            buffer.append(AppUtils.getVersionName(this));
            buffer.append("\r\n");
            buffer.append(resources.getString(R.string.about_copyright));

            AlertBuilder acBuilder = new AlertBuilder(this);
            acBuilder.setTitle(resources.getString(R.string.aboutLink))
                    .setMessage(buffer.toString())
                    .setPositiveButton(resources.getString(R.string.btnClose), new DismissClickListener(this));
            d = acBuilder.create();
            break;
        default:
            d = super.onCreateDialog(id);
            break;
        }
        return d;
    }
}
