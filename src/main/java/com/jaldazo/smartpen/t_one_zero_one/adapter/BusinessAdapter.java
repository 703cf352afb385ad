/*
 * Binds Classify notes to one of two row layouts, handwritten notes showing a thumbnail bitmap and
 * keyboard notes showing their text, and adds a long-press edit mode for choosing notes.
 * getItemViewType and onCreateViewHolder pick the layout by input type 1, and the ViewHolder looks
 * up only the content view that layout holds. Selection is kept in each Classify's flag, a
 * position map and a chosen list, with a long press also raising Constants.COUNT. In edit mode
 * taps toggle selection; otherwise they go to the OnItemOnClickListener. After each edit-mode bind
 * the SetMyTextContent callback learns whether every note is chosen.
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
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.SetMyTextContent;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessAdapter extends RecyclerView.Adapter<BusinessAdapter.ViewHolder> {
    private static final String TAG = BusinessAdapter.class.getSimpleName();
    private Context mContext;
    private OnItemOnClickListener mOnItemOnClickListener;
    private SetMyTextContent mTextContent;
    /**
     * Only a long press on the row at this position selects it; it defaults to 0 until setPosition
     * runs.
     */
    private int mCurrentPosition = 0;
    private Map<Integer, Boolean> isCheckMap = new HashMap<>();
    private List<Classify> checkClassifyList = new ArrayList<Classify>();
    /**
     * Edit-mode flag read at bind time, so a change shows only after the caller refreshes the
     * rows.
     */
    private boolean isLongClick = false;
    private List<Classify> notesList;
    private static final int VIEW_TYPE_SMARTPEN = 1;
    private static final int VIEW_TYPE_KEYBOARD = 2;

    /**
     * Static, so one value is shared by every BusinessAdapter instance; ViewHolder.onClick is its
     * only reader here.
     */
    private static ClickListener clickListener;

    /**
     * The list is kept by reference and must be non-null, since getItemCount reads its size
     * directly and updateData refills this same object.
     */
    public BusinessAdapter(Context context, List<Classify> notebookList) {
        this.notesList = notebookList;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemOnClickListener listener) {
        this.mOnItemOnClickListener = listener;
    }

    public void setMyTextContent(SetMyTextContent textContent) {
        this.mTextContent = textContent;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = null;
        // Any view type other than VIEW_TYPE_SMARTPEN gets the keyboard layout.
        if (viewType == VIEW_TYPE_SMARTPEN) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.business_smartpen_item_layout, parent, false);
        } else {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.business_keyboard_item_layout, parent, false);
        }
        ViewHolder mViewHolder = new ViewHolder(rootView, viewType);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Classify classify = notesList.get(position);
        // Input type 1 uses thumbImage, which exists only on smartpen holders; this test must
        // match getItemViewType, or thumbImage or thumbContent would be null on this holder.
        if (classify.getInputType() == 1) {
            holder.noteType.setImageResource(R.mipmap.shouxieshuru);
            holder.thumbImage.setImageBitmap(Utils.Bytes2Bimap(classify.getShotCut()));
        } else {
            holder.noteType.setImageResource(R.mipmap.jianpanshuru);
            holder.thumbContent.setText(classify.getContext());

        }

        // A note created today shows its time with the clock icon; an older one shows its date
        // with the calendar icon. getCreateDate must not be null, since equals is called on it.
        if (classify.getCreateDate().equals(Utils.getCurDate())) {
            holder.createDate.setText(classify.getCreateTime());
            holder.createDateIcon.setImageResource(R.mipmap.shijian);

        } else {
            holder.createDate.setText(classify.getCreateDate());
            holder.createDateIcon.setImageResource(R.mipmap.riqi);

        }

        holder.checkBox.setVisibility(isLongClick ? View.VISIBLE : View.GONE);
        if (isLongClick) {
            if (classify.isSeleted()) {
                holder.checkBox.setImageResource(R.mipmap.ic_checked);
                isCheckMap.put(position, true);
            } else {
                holder.checkBox.setImageResource(R.mipmap.ic_uncheck);
                isCheckMap.put(position, false);
            }
        }

        // All row click wiring depends on this listener; with none set, rows get neither
        // long-press nor tap handlers.
        if (mOnItemOnClickListener != null) {
            holder.mLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemOnClickListener.onItemLongOnClick(v, position);
                    // The listener runs before this test, so a setPosition call inside
                    // onItemLongOnClick already counts for this press.
                    if (mCurrentPosition == position && !classify.isSeleted()) {
                        classify.setSeleted(true);
                        isCheckMap.put(position, classify.isSeleted());
                        // A row that is already selected is not added or counted again.
                        checkClassifyList.add(classify);
                        Constants.COUNT++;
                    }

                    return true;
                }
            });

            if (isLongClick) {
                /**
                 * 如果是长按状态，则不再是跳转页面
                 */
                holder.mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling adds or removes the note from checkClassifyList without
                        // touching Constants.COUNT, then notifyDataSetChanged rebinds all rows so
                        // check images and the select-all text update.
                        boolean isSelect = classify.isSeleted();
                        if (!isSelect) {
                            classify.setSeleted(true);
                            checkClassifyList.add(classify);
                        } else {
                            classify.setSeleted(false);
                            checkClassifyList.remove(classify);
                        }
                        isCheckMap.put(position, classify.isSeleted());
                        notifyDataSetChanged();
                    }
                });

            } else {
                /**
                 * 如果没有长按说明不是处于编辑状态，点击交给监听处理
                 */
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
        // bound outside edit mode and not yet long-pressed; it resets that note's selected flag.
        if (isCheckMap.get(position) == null) {
            isCheckMap.put(position, false);
            notesList.get(position).setSeleted(false);
        }


        // mTextContent is called without a null check, so setMyTextContent must run before edit
        // mode is turned on.
        if (isLongClick) {
            // Equal sizes mean everything is picked, so the button offers cancel.
            if (checkClassifyList.size() == notesList.size()) {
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
     * Only sets the flag; rows show or hide check images and switch tap behaviour after the caller
     * refreshes them.
     */
    public void setLongClick(boolean flag) {
        isLongClick = flag;
    }

    public boolean isLongClick() {
        return isLongClick;
    }

    @Override
    public int getItemCount() {
        return notesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only input type 1 maps to the smartpen layout; every other value falls to the keyboard
        // layout.
        if (notesList.get(position).getInputType() == 1) {
            return VIEW_TYPE_SMARTPEN;
        } else {
            return VIEW_TYPE_KEYBOARD;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
            // Only the view matching the layout is looked up; the other field stays null for this
            // holder.
            if (viewType == VIEW_TYPE_SMARTPEN) {
                thumbImage = (ImageView) v.findViewById(R.id.thumb_imageView_id);

            } else {
                thumbContent = (TextView) v.findViewById(R.id.business_content_id);

            }


        }


        /**
         * Forwards the current adapter position to the static clickListener.
         */
        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v);


        }

    }


    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }

    public List<Classify> getCheckNumberList() {
        return checkClassifyList;
    }

    /**
     * Clears and refills the list given to the constructor; the check map and chosen list are not
     * reset.
     */
    public void updateData(List<Classify> list) {
        notesList.clear();
        notesList.addAll(list);
        notifyDataSetChanged();
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
    }
}
