package com.jaldazo.smartpen.t_one_zero_one.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.List;

/**
 * Scan list of the pairing screen: one row per scanned pen, showing the pen name and its MAC
 * address. The list belongs to the caller, which adds devices and calls notifyDataSetChanged.
 */
public class BluetAdapter extends BaseAdapter {

    private List<BluetoothDevice> deviceList;

    private LayoutInflater inflater;

    private Context context;

    /**
     * The list is kept as given, so the caller's later additions show after notifyDataSetChanged.
     */
    public BluetAdapter(Context context, List<BluetoothDevice> deviceList) {
        this.context = context;
        this.deviceList = deviceList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id no longer matches its device once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are reused, and the holder kept in the tag saves the lookups on later binds.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.pen_item, parent, false);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.pen_name);
            viewHolder.addrTV = (TextView) convertView.findViewById(R.id.pen_address);
            viewHolder.timeTV = (TextView) convertView.findViewById(R.id.pen_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The name the pen advertises, beside its address.
        viewHolder.nameTV.setText(deviceList.get(position).getName());
        // The raw address goes through Utils.getMacAddressMsg before display.
        viewHolder.addrTV.setText(Utils.getMacAddressMsg(deviceList.get(position).getAddress()));
        // A fresh scan hit has no last connection time.
        viewHolder.timeTV.setVisibility(View.GONE);
        return convertView;
    }

    private class ViewHolder {
        private TextView nameTV;
        private TextView addrTV;
        private TextView timeTV;
    }
}
