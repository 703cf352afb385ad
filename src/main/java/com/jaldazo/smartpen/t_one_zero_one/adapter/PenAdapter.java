/*
 * Lists PenBean entries as rows of three texts: a fixed name string from resources, the text
 * Utils.getMacAddressMsg builds from the entry's Bluetooth device address, and the entry's last
 * time. Rows with a non-empty last time are drawn in cyan and the rest in gray. Rows are recycled
 * through a ViewHolder tag. setPenList replaces the list reference and triggers a redraw.
 */
package com.jaldazo.smartpen.t_one_zero_one.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.PenBean;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.List;

public class PenAdapter extends BaseAdapter {

    private List<PenBean>  penList;

    private LayoutInflater inflater;

    private Context        context;

    public PenAdapter(Context context, List<PenBean> penList) {
        this.context = context;
        this.penList = penList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The adapter holds the caller's list itself, not a copy, so later edits to that list are read
     * on the next redraw.
     */
    public void setPenList(List<PenBean> penList) {
        this.penList = penList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return penList.size();
    }

    @Override
    public Object getItem(int position) {
        return penList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.pen_item, null);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.pen_name);
            viewHolder.addrTV = (TextView) convertView.findViewById(R.id.pen_address);
            viewHolder.timeTV = (TextView) convertView.findViewById(R.id.pen_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameTV.setText(context.getResources().getText(R.string.pen_name));
        viewHolder.addrTV.setText(Utils.getMacAddressMsg(penList.get(position).getBluetoothDevice().getAddress()));
        viewHolder.timeTV.setText(penList.get(position).getLastTime());

        // Both branches set all three colors because a recycled row may still carry the colors of
        // the row it showed before. An empty last time means gray.
        if (!penList.get(position).getLastTime().equals("")) {
            Log.i("TAG", "set color blue position--->" + position);
            viewHolder.nameTV.setTextColor(Color.CYAN);
            viewHolder.addrTV.setTextColor(Color.CYAN);
            viewHolder.timeTV.setTextColor(Color.CYAN);
        } else {
            viewHolder.nameTV.setTextColor(Color.GRAY);
            viewHolder.addrTV.setTextColor(Color.GRAY);
            viewHolder.timeTV.setTextColor(Color.GRAY);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView nameTV;
        private TextView addrTV;
        private TextView timeTV;
    }

}
