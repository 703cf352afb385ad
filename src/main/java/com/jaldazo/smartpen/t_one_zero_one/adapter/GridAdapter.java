/*
 * Shows a grid of color swatches from ChangeColor items and marks at most one default position by
 * filling its row background with that swatch's color. setDefSelect picks the position. On bind,
 * that row is colored only if its item is in the selected state, while every other row is painted
 * white and has its selected state cleared. Taps and long presses on a swatch image go straight to
 * the OnItemOnClickListener with the row position.
 */
package com.jaldazo.smartpen.t_one_zero_one.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.ChangeColor;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.MyViewHolder> {
    private static final String TAG = GridAdapter.class.getSimpleName();
    private Context mContext;
    private List<ChangeColor> mColorList;
    private OnItemOnClickListener mOnClickListener;
    /**
     * -1 means no default; while it holds, binding leaves row backgrounds and select states
     * untouched.
     */
    private int defItem = -1;

    public GridAdapter(Context context, List<ChangeColor> colorList) {
        this.mContext = context;
        this.mColorList = colorList;


    }

    public void setOnClickListener(OnItemOnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;

    }

    /**
     * Does not refresh the grid; the caller must notify the adapter for backgrounds to change.
     */
    public void setDefSelect(int position) {
        this.defItem = position;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.color_layout, parent, false);

        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        ChangeColor mColor = mColorList.get(position);
        //设置颜色
        holder.iv.setImageResource(mColor.getColorID());

        // With defItem 2, row 2 gets its own color if its selectState is true and white otherwise,
        // while rows 0, 1 and 3 turn white and have selectState cleared as they bind.
        if (defItem != -1) {
            if (defItem == position) {

                if (mColor.isSelectState()) {
                    Log.i(TAG, "==============position===========" + position);
                    holder.mLayout.setBackgroundResource(mColor.getColorID());
                } else {
                    holder.mLayout.setBackgroundResource(R.color.color_view_white);
                }
            } else {
                holder.mLayout.setBackgroundResource(R.color.color_view_white);
                mColorList.get(position).setSelectState(false);
            }
        }


        // mOnClickListener is called without a null check, so setOnClickListener must run before
        // any swatch is tapped.
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickListener.onItemOnClick(v, position);
            }
        });


        holder.iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnClickListener.onItemLongOnClick(v, position);
                // Returning false leaves the long press unconsumed, so Android still delivers a
                // click to onItemOnClick when the finger lifts.
                return false;
            }
        });


    }

    @Override
    public int getItemCount() {
        return mColorList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv;
        public LinearLayout mLayout;

        public MyViewHolder(View view) {
            super(view);
            iv = (ImageView) view.findViewById(R.id.color_id);
            mLayout = (LinearLayout) view.findViewById(R.id.background_color_id);
        }
    }

}
