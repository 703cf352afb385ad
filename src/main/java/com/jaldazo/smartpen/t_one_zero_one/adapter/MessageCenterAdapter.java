/*
 * Shows Messages in a RecyclerView. Each row has the content text, plus the creation time for
 * messages created today or the creation date otherwise. Rows work in two modes: plain clicks go
 * to the OnItemOnClickListener, while in multi-choice mode clicks toggle the message's selected
 * flag, isCheckMap and checkMessagesList. A long press selects its row when setPosition already
 * stored that position. Every bind in multi-choice mode reports to SetMyTextContent whether all
 * messages are chosen, so that callback must be set before the mode is turned on.
 */
package com.jaldazo.smartpen.t_one_zero_one.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Messages;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.SetMyTextContent;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCenterAdapter extends RecyclerView.Adapter<MessageCenterAdapter.ViewHolder> {


    private Context context;

    private List<Messages> lists;

    private OnItemOnClickListener clickListener;
    private SetMyTextContent mTextContent;
    private int mCurrentPosition = 0; // 选中的position
    private boolean isMulChoice = false; // 是否为多选
    private Map<Integer, Boolean> isCheckMap = new HashMap<>(); // 记录每个位置的选中状态
    /**
     * Chosen messages in click order; its size against lists decides the all-or-cancel text.
     */
    private List<Messages> checkMessagesList = new ArrayList<>();



    /**
     * Keeps the caller's list itself; updateData clears and refills that same list.
     */
    public MessageCenterAdapter(Context context, List list) {
        this.context = context;
        this.lists = list;
    }
    public void setOnItemClickListener(OnItemOnClickListener onItemClickListener){
        this.clickListener = onItemClickListener;
    }
    public void setMyTextContent(SetMyTextContent textContent){
        this.mTextContent = textContent;
    }

    public void setPosition(int position){
        mCurrentPosition = position;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.message_center_item,parent,false);
        ViewHolder viewHolder = new ViewHolder(layout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder( final ViewHolder holder, final int position) {

        final Messages messages = lists.get(position);
        holder.messgaeContent.setText(messages.getMessageContent());

        // Today's messages show only their time, and older ones their date.
        if(messages.getCreateDate().equals(Utils.getCurDate())){
            holder.messageTime.setText(messages.getCreateTime());
        }else{
            holder.messageTime.setText(messages.getCreateDate());
        }

        holder.messageCheckBox.setVisibility(isMulChoice ? View.VISIBLE : View.GONE);

        // In multi-choice mode the bind writes each message's flag into isCheckMap, keeping the
        // map in step with the flags.
        if(isMulChoice){
            if(messages.isSeleted()){
                holder.messageCheckBox.setImageResource(R.mipmap.ic_checked);
                isCheckMap.put(position,true);
            }else{
                holder.messageCheckBox.setImageResource(R.mipmap.ic_uncheck);
                isCheckMap.put(position,false);
            }
        }
        // With no listener set, rows get no handlers and cannot be toggled even in multi-choice
        // mode.
        if (null != clickListener) {
            holder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The listener runs first, so a setPosition call inside it applies to the
                    // check below.
                    clickListener.onItemLongOnClick(view,position);

                    // The long press selects this row only when mCurrentPosition already equals
                    // it. A row that is already selected is not added again.
                    if (mCurrentPosition == position){
                        if (!messages.isSeleted()) {
                            checkMessagesList.add(messages);
                        }
                        messages.setSeleted(true);
                        isCheckMap.put(position, messages.isSeleted());
                    }
                    return true;
                }
            });
            // Which click handler a row gets is fixed at bind time, so setMulChoice needs a rebind
            // to take effect.
            if(isMulChoice){
                holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isSelect = messages.isSeleted();
                        // Toggles selection, adding the message to checkMessagesList when it is
                        // chosen and removing it when it is unchosen.
                        if(!isSelect){
                            messages.setSeleted(true);
                            checkMessagesList.add(messages);
                        }else{
                            messages.setSeleted(false);
                            checkMessagesList.remove(messages);
                        }
                        isCheckMap.put(position, messages.isSeleted());
                        // Rebinding all rows redraws every icon and refreshes the all-or-cancel
                        // text.
                        notifyDataSetChanged();
                    }
                });

            }else {
                holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onItemOnClick(view, position);
                    }
                });
            }
        }
        // First bind of a position with no entry records false and clears the message's flag;
        // later binds leave it alone.
        if(isCheckMap.get(position) == null){
            isCheckMap.put(position, false);
            lists.get(position).setSeleted(false);// 表示  取消选中状态。
        }

        if(isMulChoice){
            // Compares counts. With 3 messages and 3 chosen the cancel text is shown; otherwise
            // the select-all text is shown.
            if(checkMessagesList.size() == lists.size()){
                mTextContent.setMyCancelText(); // 取消
            }else{
                mTextContent.setMyAllText();// 全部
            }
        }
    }


    @Override
    public int getItemCount() {
        // 集合容器 长度
        return lists == null ? 0 : lists.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout messageLayout;
        private ImageView messageCheckBox;
        private TextView messgaeContent;
        private TextView messageTime;

        public ViewHolder(View itemView) {
            super(itemView);
            messageLayout = (RelativeLayout) itemView.findViewById(R.id.message_item_relative_layout);

            messageCheckBox = (ImageView)itemView.findViewById(R.id.message_item_checkBox);


            messgaeContent = (TextView)itemView.findViewById(R.id.message_item_content_text);

            messageTime = (TextView)itemView.findViewById(R.id.message_item_time_text);
        }
    }


    /**
     * Replaces the contents in place without clearing isCheckMap or checkMessagesList.
     */
    public void updateData(List<Messages> labels){
        lists.clear();
        lists.addAll(labels);
        notifyDataSetChanged();
    }

    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }

    /**
     * Returns the live list of chosen messages, not a copy.
     */
    public List<Messages> getCheckNumberList() {
        return checkMessagesList;
    }

    public void setMulChoice(boolean mulChoice) {
        isMulChoice = mulChoice;
    }

    public boolean isMulChoice() {
        return isMulChoice;
    }
}
