/*
 * Holds the time text, name text and clickable layout of one record row, looked up once by id when
 * the holder is built so RecordListAdapter can rebind them without searching the view tree again.
 */
package com.jaldazo.smartpen.t_one_zero_one.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;

public class RecordViewHolder extends RecyclerView.ViewHolder{
    public  TextView    recordTime;
    public  TextView    recordName;
    public  LinearLayout recordListLayout;

    public RecordViewHolder(View itemView) {
        super(itemView);
        recordTime = (TextView) itemView.findViewById(R.id.record_time_id);
        recordName = (TextView) itemView.findViewById(R.id.record_name_id);
        recordListLayout = (LinearLayout) itemView.findViewById(R.id.list_layout);
    }
}
