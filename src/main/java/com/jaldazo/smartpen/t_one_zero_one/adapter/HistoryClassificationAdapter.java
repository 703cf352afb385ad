/*
 * Shows ClassType folders in a RecyclerView that has two modes: plain clicks, and a check-box
 * selection mode chosen with setLongClick. onBindViewHolder sets each row's name and check icon.
 * It also attaches listeners that either forward clicks to the OnItemOnClickListener or toggle the
 * row's selection. Selection is kept in step in three places: the selected flag on each ClassType,
 * isCheckMap keyed by adapter position, and changeItemList. A long press selects its row only when
 * setPosition has already stored that same position.
 */
package com.jaldazo.smartpen.t_one_zero_one.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryClassificationAdapter extends RecyclerView.Adapter<HistoryClassificationAdapter.ViewHolder> {

    private static final String TAG = "HistoryClassificationAd";
    private Context context;
    private List<ClassType> lists;
    private OnItemOnClickListener mOnItemOnClickListener;
    public int adapterDataType;
    /**
     * Compared with the pressed position in the long-press handler; a long press only selects a
     * row when the two match.
     */
    private int mCurrentPosition = 0; // 选中的position

    /**
     * Gets a false entry the first time each position is bound, and is updated on every toggle or
     * long-press selection.
     */
    private Map<Integer, Boolean> isCheckMap = new HashMap<>(); // 记录每个位置的选中状态
    /**
     * Kept in click order; a long press does not add a ClassType that is already in the list.
     */
    private List<ClassType> changeItemList = new ArrayList<>(); //存放已经选中的数据
    /**
     * Read only while binding: it decides check-box visibility and which click listener is
     * attached. Changing it through setLongClick has no effect until the rows are bound again.
     */
    private boolean isLongClick = false;

    /**
     * Keeps the caller's list itself, so updateData's clear and addAll also change the list the
     * caller holds.
     */
    public HistoryClassificationAdapter(Context context, List lists) {
        this.context = context;
        this.lists = lists;
    }
    public void setOnItemClickListener(OnItemOnClickListener onItemClickListener) {
        this.mOnItemOnClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.history_classification_item,parent,false);
        ViewHolder viewHolder = new ViewHolder(layout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder( final ViewHolder holder, final int position) {
        // 绑定数据，加载监听器等
        final ClassType classType = lists.get(position);
        if(lists.size() != 0){
            holder.mFolderName.setText(classType.getClassName());
            // Check boxes show only in selection mode.
            holder.mFolderCheckBox.setVisibility(isLongClick ? View.VISIBLE : View.GONE);

        }

        // Icons are refreshed only in selection mode; outside it the check box is hidden, so its
        // image is left as it was.
        if(isLongClick){
            if(classType.isSeleted()){
                holder.mFolderCheckBox.setImageResource(R.mipmap.ic_checked);
            }else{
                holder.mFolderCheckBox.setImageResource(R.mipmap.ic_uncheck);
            }
        }
        // Without a listener no click or long-press handler is attached, even in selection mode,
        // so rows cannot be toggled.
        if (null != mOnItemOnClickListener) {
            holder.mReLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The listener runs before the comparison below, so a setPosition call made
                    // inside it already counts for this press.
                    mOnItemOnClickListener.onItemLongOnClick(view,position);

                    // If mCurrentPosition still holds another row, for example 0 while row 3 is
                    // pressed, this press selects nothing.
                    if (mCurrentPosition == position){
                        classType.setSeleted(true);
                        isCheckMap.put(position, classType.isSeleted());
                        if (!changeItemList.contains(classType)) {
                            changeItemList.add(classType);
                        }
                    }
                    // Returning true consumes the long press, so the row's click handler does not
                    // also fire.
                    return true;
                }
            });
            if(isLongClick){
                // Toggles the row: an unselected item is appended to changeItemList and flagged,
                // and a selected one is unflagged and removed.
                holder.mReLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isSelect = classType.isSeleted();
                        if(isSelect == false){
                            changeItemList.add(classType);
                            classType.setSeleted(true);
                        }else{
                            classType.setSeleted(false);
                            changeItemList.remove(classType);
                        }
                        isCheckMap.put(position, classType.isSeleted());
                        // Rebinding every row redraws the check icons from the updated flags.
                        notifyDataSetChanged();

                        Log.i(TAG, "onClick: 已选择 "+changeItemList.size());
                    }
                });

            }else {
                if (null != mOnItemOnClickListener) {
                    holder.mReLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mOnItemOnClickListener.onItemOnClick(view, position);
                        }
                    });
                }
            }
        }
        // Runs only on the first bind of a position. It stores false and clears the item's flag,
        // so row 2 first bound gives {2=false}. Later binds skip it, so selections made by clicks
        // survive.
        if(isCheckMap.get(position) == null){
            isCheckMap.put(position, false);
            lists.get(position).setSeleted(false);// 表示  取消选中状态。
        }

    }


    public void setPosition(int position){
        mCurrentPosition = position;
    }





    @Override
    public int getItemCount() {
        return lists.size() == 0 ? 0 : lists.size();
    }

    /**
     * Replaces the contents in place. isCheckMap and changeItemList keep their entries, so a
     * position already in the map is not reset to unselected when it is next bound.
     */
    public void updateData(List<ClassType> labels){
        lists.clear();
        lists.addAll(labels);
        notifyDataSetChanged();
    }
    /**
     * Looks up the row's views once per inflated layout so binding only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mReLayout;
        private ImageView mFolderImage;
        private ImageView mFolderCheckBox;
        private ImageView mFolderJiantouId;
        private TextView mFolderName;

        public ViewHolder(View itemView) {
            super(itemView);
            mReLayout = (RelativeLayout)itemView.findViewById(R.id.history_Folder_layout);
            mFolderCheckBox = (ImageView)itemView.findViewById(R.id.history_Folder_checkBox);
            mFolderName = (TextView)itemView.findViewById(R.id.history_folder_name_text);
            mFolderImage = (ImageView) itemView.findViewById(R.id.history_Folder_image);
            mFolderJiantouId = (ImageView)itemView.findViewById(R.id.history_folder_jiantou_id);

        }
    }
    /**
     * Returns the live map, so callers see later changes and can alter it.
     */
    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }
    /**
     * Returns the live selection list in the order items were chosen.
     */
    public List<ClassType> getChangeItemList() {
        return changeItemList;
    }

    public boolean isLongClick() {
        return isLongClick;
    }

    public void setLongClick(boolean longClick) {
        isLongClick = longClick;
    }

}
