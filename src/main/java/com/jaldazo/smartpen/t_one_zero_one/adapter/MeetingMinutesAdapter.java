/*
 * Lists meeting notes (Classify) in a RecyclerView with two row layouts. Notes with inputType 1
 * show a thumbnail decoded from their shortcut bytes, and the others show their text.
 * getItemViewType picks the type, onCreateViewHolder inflates the matching layout, and the holder
 * finds only that layout's views. In multi-choice mode rows show check icons, and clicks toggle
 * the note's flag, isCheckMap and checkClassifyList; otherwise clicks go to the
 * OnItemOnClickListener. Each bind in multi-choice mode tells the SetMyTextContent callback
 * whether every note is chosen, so setMyTextContent must be called before that mode is used.
 */
package com.jaldazo.smartpen.t_one_zero_one.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.SetMyTextContent;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingMinutesAdapter extends RecyclerView.Adapter<MeetingMinutesAdapter.MeetingMinutesHolder>{

    private static final String TAG = "MeetingMinutesAdapter";
    /**
     * View types returned by getItemViewType and passed on to onCreateViewHolder and the holder.
     */
    private static final int VIEW_TYPE_SMARTPEN = 1;
    private static final int VIEW_TYPE_KEYBOARD = 2;
    private List<Classify> notesList;
    private Context mContext;
    private OnItemOnClickListener mOnItemOnClickListener;
    private SetMyTextContent mTextContent; // 设置文本框内容
    private boolean isMulChoice = false; // 是否为多选
    /**
     * Compared with the pressed position in the long-press handler; only a match selects the row.
     */
    private int mCurrentPosition = 0; // 选中的position

    private Map<Integer, Boolean> isCheckMap = new HashMap<>(); // 记录每个位置的选中状态
    /**
     * Chosen notes in click order; its size against notesList decides which text SetMyTextContent
     * is asked to show.
     */
    private List<Classify> checkClassifyList = new ArrayList<>();

    public MeetingMinutesAdapter(Context context, List<Classify> notesList) {
        this.notesList = notesList;
        this.mContext = context;
    }
    public void setMyTextContent(SetMyTextContent textContent){
        this.mTextContent = textContent;
    }

    public void setOnItemClickListener(OnItemOnClickListener onItemClickListener) {
        this.mOnItemOnClickListener = onItemClickListener;
    }

    @Override
    public MeetingMinutesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        // viewType comes from getItemViewType, so inputType 1 maps to the smartpen layout and any
        // other value to the keyboard layout.
        if(viewType == VIEW_TYPE_SMARTPEN) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.meeting_smartpen_item_layout,parent,false);
        }else {
            rootView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.meeting_keyboard_item_layout,parent,false);
        }
        // The holder needs viewType to know which thumbnail view exists in this layout.
        return new MeetingMinutesHolder(rootView,viewType);

    }

    @Override
    public void onBindViewHolder( final MeetingMinutesHolder holder, final int position) {

        // 绑定数据，加载监听器等
        final Classify classify = notesList.get(position);

        holder.meetingCheckBox.setVisibility(isMulChoice ? View.VISIBLE : View.GONE);
        Log.i(TAG, "onBindViewHolder: isMulChoice = " + isMulChoice);

        // Uses the same inputType test as getItemViewType, so only smartpen rows touch thumbImage
        // and only keyboard rows touch thumbContent; the other field is null in each holder.
        if(classify.getInputType() == 1){
            holder.thumbImage.setBackground(new BitmapDrawable(Utils.Bytes2Bimap(classify.getShotCut())));
        }else {
            holder.thumbContent.setText(classify.getContext());
        }

        // A note created today shows its time with R.mipmap.shijian. An older note shows its date
        // with R.mipmap.riqi.
        if(classify.getCreateDate().equals(Utils.getCurDate())){
            holder.createDate.setText(classify.getCreateTime());
            holder.createDateIcon.setImageResource(R.mipmap.shijian);
        }else{
            holder.createDate.setText(classify.getCreateDate());
            holder.createDateIcon.setImageResource(R.mipmap.riqi);
        }


        // In multi-choice mode each bind copies the note's flag into isCheckMap, so the map
        // follows the flags for every row bound.
        if(isMulChoice){
            if(classify.isSeleted()){
                holder.meetingCheckBox.setImageResource(R.mipmap.ic_checked);
                isCheckMap.put(position,true);
            }else{
                holder.meetingCheckBox.setImageResource(R.mipmap.ic_uncheck);
                isCheckMap.put(position,false);
            }
        }

        if (null != mOnItemOnClickListener) {
            holder.mLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The listener runs before the comparison, so a setPosition call inside it
                    // applies to this press.
                    mOnItemOnClickListener.onItemLongOnClick(view,position);

                    // Selects the row only when mCurrentPosition equals it; the contains check
                    // stops a repeated long press from adding the note twice.
                    if (mCurrentPosition == position){
                        classify.setSeleted(true);
                        isCheckMap.put(position, classify.isSeleted());
                        if (!checkClassifyList.contains(classify)) checkClassifyList.add(classify);
                    }
                    // Consuming the long press stops the click handler from also firing.
                    return true;
                }
            });

            // Listeners are attached at bind time, so after setMulChoice the rows must be rebound
            // before clicks start toggling.
            if(isMulChoice){
                holder.mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isSelect = classify.isSeleted();
                        if(!isSelect){
                            // Unselected notes are appended and flagged, and selected ones are
                            // unflagged and removed, keeping the list and the flags in step.
                            checkClassifyList.add(classify);
                            classify.setSeleted(true);
                        }else{
                            classify.setSeleted(false);
                            checkClassifyList.remove(classify);
                        }
                        isCheckMap.put(position, classify.isSeleted());
                        // Rebinding all rows redraws the icons and also refreshes the
                        // all-or-cancel text below.
                        notifyDataSetChanged();
                    }
                });

            }else {
                holder.mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemOnClickListener.onItemOnClick(view,position);
                    }
                });

            }
        }
        // Only the first bind of a position outside multi-choice mode gets here with no entry. It
        // records false and clears the note's flag.
        if(isCheckMap.get(position) == null){
            isCheckMap.put(position, false);
            notesList.get(position).setSeleted(false);// 表示  取消选中状态。
        }

        if(isMulChoice){
            // Compares counts. With 5 notes and 5 chosen the cancel text is shown; with 4 chosen
            // the select-all text is shown.
            if(checkClassifyList.size() == notesList.size()){
                mTextContent.setMyCancelText(); // 取消
            }else{
                mTextContent.setMyAllText();// 全部
            }
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Called before onCreateViewHolder for each position, so it must agree with the inputType
        // test in onBindViewHolder.
        Classify classify = notesList.get(position);
        return classify.getInputType() == 1 ? VIEW_TYPE_SMARTPEN : VIEW_TYPE_KEYBOARD;
    }

    @Override
    public int getItemCount() {
        return notesList == null ? 0 : notesList.size();
    }



    class MeetingMinutesHolder extends RecyclerView.ViewHolder {

        private LinearLayout mLayout;
        private ImageView thumbImage;
        private TextView createDate;
        private ImageView meetingCheckBox;
        private ImageView createDateIcon;
        private ImageView tapeIcon;
        private TextView thumbContent;


        public MeetingMinutesHolder(View itemView, int viewType) {
            super(itemView);
            mLayout = (LinearLayout) itemView.findViewById(R.id.meeting_linearLayout_id);
            createDate = (TextView)itemView.findViewById(R.id.meeting_time_id);
            createDateIcon = (ImageView)itemView.findViewById(R.id.meeting_icon_time_id);
            meetingCheckBox = (ImageView)itemView.findViewById(R.id.meeting_events_checkBox);
            if(viewType == VIEW_TYPE_SMARTPEN){
                thumbImage = (ImageView)itemView.findViewById(R.id.meeting_thumb_imageView_id);
            }else{
                thumbContent = (TextView)itemView.findViewById(R.id.meeting_content_id);
            }

        }
    }


    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }
    public void setPosition(int position){
        mCurrentPosition = position;
    }

    /**
     * Refills the list given to the constructor in place. Selection state in isCheckMap and
     * checkClassifyList is kept.
     */
    public void UpData(List<Classify> mAppDatas) {
        this .notesList.clear();
        this .notesList.addAll(mAppDatas);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list of chosen notes, in the order they were chosen.
     */
    public List<Classify> getCheckClassifyList() {
        return checkClassifyList;
    }

    public void setMulChoice(boolean mulChoice) {
        isMulChoice = mulChoice;
    }

    public boolean isMulChoice() {
        return isMulChoice;
    }

}
