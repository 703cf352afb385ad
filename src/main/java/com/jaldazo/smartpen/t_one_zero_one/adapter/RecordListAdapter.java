/*
 * Binds Record items to RecyclerView rows that show the record time formatted as HH:mm:ss and the
 * record's show name. Taps and long presses are forwarded with the bound position to an
 * OnItemOnClickListener. One default-selected position, set through setDefSelect, decides the row
 * backgrounds: that row is highlighted while its Record is flagged selected, and every other bound
 * row is reset to the plain background and unflagged. While that position is -1, backgrounds are
 * left as inflated.
 */
package com.jaldazo.smartpen.t_one_zero_one.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Record;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecordListAdapter extends RecyclerView.Adapter<RecordViewHolder> {
    private List<Record> data;
    private int defItem = -1;
    private Context mContext;
    /**
     * Holds only the most recently created holder. getHolder returns it, and it need not belong to
     * any particular position.
     */
    private RecordViewHolder holder  = null;
    private OnItemOnClickListener mOnItemOnClickListener;

    public RecordListAdapter(Context context, List<Record> data) {
        mContext = context;
        this.data = data;
    }

    public void setOnItemClickListener(OnItemOnClickListener mOnItemOnClickListener) {
        this.mOnItemOnClickListener = mOnItemOnClickListener;
    }

    /**
     * Takes effect at the next bind; this method does not notify the adapter itself.
     */
    public void setDefSelect(int position) {
        defItem = position;
    }

    public Record getRecord(int position) {
        return data.get(position);
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_item_layout, parent, false);
        holder = new RecordViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecordViewHolder holder, final int position) {
        Log.i("TAG", "=================" + data.get(position).toString());
            holder.recordTime.setText(Utils.LongToTime(data.get(position).getRecordTime(), "HH:mm:ss"));
            holder.recordName.setText(data.get(position).getShowName());
            // Example: with defItem 2, binding position 5 clears that Record's selected flag,
            // while position 2 gets bg_center_button only if its flag is already true.
            if (defItem != -1) {
                if (defItem == position) {
                    if (data.get(position).isSeleted()) {
                        Log.i("TAG", "==============position===========" + position);
                        holder.recordListLayout.setBackgroundResource(R.drawable.bg_center_button);
                    } else {
                        holder.recordListLayout.setBackgroundResource(R.drawable.bg_center_button_1);
                    }

                } else {
                    holder.recordListLayout.setBackgroundResource(R.drawable.bg_center_button_1);
                    data.get(position).setSeleted(false);
                }
            }
            // The listeners capture the position given at bind time and call
            // mOnItemOnClickListener directly, so setOnItemClickListener must have been called
            // before any row is tapped.
            holder.recordListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemOnClickListener.onItemOnClick(v, position);
                }

            });
            holder.recordListLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemOnClickListener.onItemLongOnClick(v, position);
                    return true;
                }
            });
    }



    @Override
    public int getItemCount() {
        return data.size();
    }

    public RecordViewHolder getHolder(){
        return holder;
    }

    /**
     * Clears and refills the list passed to the constructor, so the caller's list changes too;
     * the new content is copied first, so passing that same list keeps it.
     */
    public void updateData(List<Record> labels) {
        labels = new ArrayList<Record>(labels);
        data.clear();
        data.addAll(labels);
        notifyDataSetChanged();
    }

}
