/*
 * Adapter for the device list dialog that shows each ServiceInfo as its name followed by its host
 * address in parentheses. Rows are inflated through the owning dialog's inflater.
 */
package com.gartalin.airshare.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gartalin.airshare.R;
import com.gartalin.airshare2.ServiceInfo;

import java.util.List;

final class DeviceAdapter extends ArrayAdapter<ServiceInfo> {

    final DeviceListDialog owner;

    public DeviceAdapter(DeviceListDialog dialog, Context pContext, List<ServiceInfo> objects) {
        super(pContext, 0, objects);
        owner = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused; a new row is inflated only when none is given.
            convertView = owner.mInflater.inflate(R.layout.dialog_device_list_row, null);
        }

        TextView deviceText = (TextView)convertView.findViewById(R.id.device_item_text);

        ServiceInfo item = getItem(position);
        // Both name and address must be set; address is dereferenced without a check.
        deviceText.setText(item.name + " (" + item.address.getHostAddress() + ")");

        return convertView;
    }
}
