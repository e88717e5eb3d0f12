/*
 * Adapter for the options popup that shows each ActionItem's title and icon. Items whose icon is
 * the unsupported-music drawable depend on AShareClient's connected device. With none they are
 * disabled with grey text, and with one they are enabled with the disabled-music icon. All other
 * items are enabled with white text.
 */
package com.gartalin.airshare.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartalin.aircontrol.ActionItem;
import com.gartalin.aircontrol.ActionListAdapter;
import com.gartalin.airshare.R;
import com.gartalin.airshare2.AShareClient;

import java.util.List;

final class ShareItemAdapter extends ActionListAdapter {

    final OptionsPopup parent;

    public ShareItemAdapter(OptionsPopup popup, Context context, List<ActionItem> list) {
        super(context, list);
        parent = popup;
    }

    /**
     * The parent argument is the list view and hides the popup field of the same name.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with false applies its layout parameters without attaching the
            // row.
            convertView =
                mInflater.inflate(R.layout.action_list_item, parent, false);
        }
        TextView tv;
        tv = (TextView)convertView.findViewById(R.id.action_title);
        tv.setText(((ActionItem)getItem(position)).getTitle());
        ImageView iv = (ImageView)convertView.findViewById(R.id.action_icon);
        iv.setImageResource(((ActionItem)getItem(position)).getIconResource());
        if (R.drawable.action_music_unsupported != ((ActionItem)getItem(position)).getIconResource() &&
            R.drawable.action_music_unsupported != ((ActionItem)getItem(position)).getIconResource())
        {
            convertView.setEnabled(true);
            // Colors are ARGB: opaque white here, opaque dark grey for the disabled case.
            tv.setTextColor(0xffffffff);
        } else {
            // Rows are recycled, so each branch sets enabled state, color and icon again.
            if (AShareClient.getConnectedDevice() == null) {
                convertView.setEnabled(false);
                tv.setTextColor(0xff444444);
                iv.setImageResource(R.drawable.action_music_unsupported);
            } else {
                convertView.setEnabled(true);
                tv.setTextColor(0xffffffff);
                iv.setImageResource(R.drawable.action_music_disable);
            }
        }
        return convertView;
    }
}
