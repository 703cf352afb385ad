/*
 * Binds CommonBean entries, each wrapping a Classify note, to the same two row layouts used for
 * business notes, with a long-press edit mode for choosing rows. It keeps no list of chosen notes.
 * Selection is each Classify's flag plus a position map, while the shared Constants.COUNT is
 * raised by long presses and raised or lowered by edit-mode taps. The select-all or cancel text
 * comes from comparing Constants.COUNT with the row count, so it depends on whatever that global
 * holds when edit mode starts. getType on the CommonBean picks the layout, while binding reads the
 * inner Classify's input type.
 */
package com.jaldazo.smartpen.t_one_zero_one.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.CommonBean;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.SetMyTextContent;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private static final String TAG = HistoryAdapter.class.getSimpleName();
    private Context mContext;
    private OnItemOnClickListener mOnItemOnClickListener;
    private SetMyTextContent mTextContent;
    /**
     * Only a long press on the row at this position selects it; it defaults to 0 until setPosition
     * runs.
     */
    private int mCurrentPosition = 0;
    private Map<Integer, Boolean> isCheckMap = new HashMap<>();
    private List<CommonBean> commonBeanList;
    private boolean historyIsLongClick = false;

    private static ClickListener clickListener;
    private static final int VIEW_TYPE_SMARTPEN = 1;
    private static final int VIEW_TYPE_KEYBOARD = 2;

    /**
     * The list is kept by reference and must be non-null; updateData refills this same object.
     */
    public HistoryAdapter(Context context, List<CommonBean> commonBeanList) {
        this.commonBeanList = commonBeanList;
        this.mContext = context;
    }

    public void setMyTextContent(SetMyTextContent textContent) {
        this.mTextContent = textContent;
    }

    public void setOnItemClickListener(OnItemOnClickListener listener) {
        this.mOnItemOnClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        if (viewType == VIEW_TYPE_SMARTPEN) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.business_smartpen_item_layout, parent, false);
        } else {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.business_keyboard_item_layout, parent, false);
        }

        ViewHolder viewHolder = new ViewHolder(rootView, viewType);
        return viewHolder;


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The layout was chosen from CommonBean.getType, but this branch tests the Classify input
        // type; both must agree, or thumbImage or thumbContent is null on this holder.
        final Classify classify = commonBeanList.get(position).getClassify();
        if (classify.getInputType() == 1) {
            holder.noteType.setImageResource(R.mipmap.shouxieshuru);
            holder.thumbImage.setImageBitmap(Utils.Bytes2Bimap(classify.getShotCut()));
        } else {
            holder.noteType.setImageResource(R.mipmap.jianpanshuru);
            holder.thumbContent.setText(classify.getContext());
        }

        // Today's notes show their time with the clock icon and older ones show their date with
        // the calendar icon; getCreateDate must not be null.
        if (classify.getCreateDate().equals(Utils.getCurDate())) {
            holder.createDate.setText(classify.getCreateTime());
            holder.createDateIcon.setImageResource(R.mipmap.shijian);

        } else {
            holder.createDate.setText(classify.getCreateDate());
            holder.createDateIcon.setImageResource(R.mipmap.riqi);

        }

        holder.checkBox.setVisibility(historyIsLongClick ? View.VISIBLE : View.GONE);
        if (historyIsLongClick) {
            if (classify.isSeleted()) {
                holder.checkBox.setImageResource(R.mipmap.ic_checked);
                isCheckMap.put(position, true);
            } else {
                holder.checkBox.setImageResource(R.mipmap.ic_uncheck);
                isCheckMap.put(position, false);
            }
        }

        // With no listener set, rows get neither long-press nor tap handlers.
        if (mOnItemOnClickListener != null) {
            holder.mLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemOnClickListener.onItemLongOnClick(v, position);
                    // The listener runs first, so a setPosition call made inside onItemLongOnClick
                    // already counts here.
                    if (mCurrentPosition == position) {
                        boolean wasSelected = classify.isSeleted();
                        classify.setSeleted(true);
                        isCheckMap.put(position, classify.isSeleted());
                        // Long-press selection only increments the global counter, and only when
                        // the row was not already selected.
                        if (!wasSelected) {
                            Constants.COUNT++;
                        }
                    }

                    return true;
                }
            });

            if (historyIsLongClick) {
                holder.mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The counter follows each toggle: with 3 rows and COUNT at 2, tapping an
                        // unselected row makes COUNT 3, and the rebind from notifyDataSetChanged
                        // then shows the cancel text.
                        boolean isSelect = classify.isSeleted();
                        if (!isSelect) {
                            Constants.COUNT++;
                            classify.setSeleted(true);

                        } else {
                            classify.setSeleted(false);
                            Constants.COUNT--;

                        }
                        isCheckMap.put(position, classify.isSeleted());
                        notifyDataSetChanged();
                    }
                });
            } else {
                if (mOnItemOnClickListener != null) {
                    holder.mLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemOnClickListener.onItemOnClick(v, position);
                        }
                    });
                }
            }

        }


        // In edit mode the entry was just written above, so this fires only for a position first
        // bound outside edit mode and not yet long-pressed; it clears that note's flag.
        if (isCheckMap.get(position) == null) {
            isCheckMap.put(position, false);
            commonBeanList.get(position).getClassify().setSeleted(false);
        }


        // mTextContent is called without a null check, so setMyTextContent must run before edit
        // mode is turned on.
        if (historyIsLongClick) {
            if (Constants.COUNT == commonBeanList.size()) {
                mTextContent.setMyCancelText();
            } else {
                mTextContent.setMyAllText();
            }
        }

    }

    public void setPosition(int position) {
        mCurrentPosition = position;
    }

    /**
     * 先长按，改变状态，然后点击列表的item
     * @param flag
     */
    public void setLongClick(boolean flag) {
        // Only sets the flag; the caller must refresh the rows for check images and tap handling
        // to switch.
        historyIsLongClick = flag;
    }

    public boolean getIsLongClick() {
        return historyIsLongClick;
    }

    @Override
    public int getItemCount() {
        return commonBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 selects the smartpen layout; every other type gets the keyboard layout.
        int type = commonBeanList.get(position).getType();

        if (type == 1) {
            return VIEW_TYPE_SMARTPEN;
        } else {
            return VIEW_TYPE_KEYBOARD;
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLayout;
        public ImageView noteType;
        public TextView createDate;
        private ImageView createDateIcon;
        public ImageView checkBox;
        public ImageView thumbImage;
        public TextView thumbContent;

        public ViewHolder(View v, int viewType) {
            super(v);
            mLayout = (LinearLayout) v.findViewById(R.id.linearLayout_id);
            noteType = (ImageView) v.findViewById(R.id.business_type_id);
            createDate = (TextView) v.findViewById(R.id.business_time_id);
            createDateIcon = (ImageView) v.findViewById(R.id.business_icon_time_id);
            checkBox = (ImageView) v.findViewById(R.id.upcoming_events_checkBox);

            // Only the view matching the layout is looked up; the other field stays null.
            if (viewType == VIEW_TYPE_SMARTPEN) {
                thumbImage = (ImageView) v.findViewById(R.id.thumb_imageView_id);

            } else {
                thumbContent = (TextView) v.findViewById(R.id.business_content_id);

            }


        }

    }

    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }

    /**
     * Replaces the rows but resets neither the check map nor Constants.COUNT.
     */
    public void updateData(List<CommonBean> list) {
        commonBeanList.clear();
        commonBeanList.addAll(list);
        notifyDataSetChanged();
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
    }
}
