/*
 * Renders ServiceInfo entries for AppPopupMenu as rows holding the device name and a remote
 * marker, reusing convertView when one is given.
 */
package com.gartalin.airshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gartalin.airshare2.ServiceInfo;

import java.util.List;

final class FileItemAdapter extends ArrayAdapter {

    final AppPopupMenu owner;

    public FileItemAdapter(AppPopupMenu outer, Context context, List items) {
        super(context, 0, items);
        owner = outer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled row is reused as is; only its text and marker are reset below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) owner.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.file_popup, null);
        } else {
            view = convertView;
        }
        String name = ((ServiceInfo)getItem(position)).name;
        TextView text = (TextView) view.findViewById(R.id.name);
        text.setText(name);
        // The marker shows only when the owner has a callback and that callback reports the device
        // available; otherwise it is GONE, which also clears a recycled row's marker.
        if (owner.callback != null && owner.callback.isDeviceAvailable((ServiceInfo) getItem(position))) {
            view.findViewById(R.id.remote).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.remote).setVisibility(View.GONE);
        }
        return view;
    }

}
