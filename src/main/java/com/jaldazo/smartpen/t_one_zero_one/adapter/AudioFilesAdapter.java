/*
 * Binds a list of Record objects to audio rows in a RecyclerView, showing each row's name and
 * duration, and switches between a play mode and a multi-select mode. Selection is held in three
 * places that the bind and click code keep in step: each Record's selected flag, a
 * position-to-Boolean map and a list of chosen records. A long press also raises the shared
 * Constants.COUNT. Callers set the listeners and current position, turn multi-select on with
 * setMulChoice and then refresh. Each multi-select bind reports back through SetMyTextContent
 * whether every row is chosen.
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
import com.jaldazo.smartpen.t_one_zero_one.bean.Record;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.SetMyTextContent;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioFilesAdapter extends RecyclerView.Adapter<AudioFilesAdapter.AudioViewHolder> {
    private static final String TAG = "AudioFilesAdapter";
    private Context context;
    private List<Record> lists;
    private OnItemOnClickListener clickListener;
    private SetMyTextContent mTextContent;
    /**
     * Only a long press on the row whose position equals this value selects that row; it defaults
     * to 0, so until setPosition is called only the first row can be picked that way.
     */
    private int mCurrentPosition = 0;
    private boolean isMulChoice = false;
    /**
     * Keyed by adapter position rather than by record, and updateData does not clear it, so
     * entries carry over to whatever rows later occupy the same positions.
     */
    private Map<Integer, Boolean> isCheckMap = new HashMap<>();
    /**
     * Its size is compared with the row count to choose between the select-all and cancel texts.
     */
    private List<Record> checkRecordList = new ArrayList<Record>();

    /**
     * The list is kept by reference, so updateData's clear and addAll change the caller's list
     * object as well.
     */
    public AudioFilesAdapter(Context mContext, List list) {
        this.context = mContext;
        this.lists = list;
    }

    public void setOnItemClickListener(OnItemOnClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    public void setMyTextContent(SetMyTextContent textContent) {
        mTextContent = textContent;
    }

    public void setPosition(int mPostion) {
        mCurrentPosition = mPostion;
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_files_item, parent, false);
        AudioViewHolder audioViewHolder = new AudioViewHolder(layout);
        return audioViewHolder;
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, final int position) {
        final Record record = lists.get(position);
        holder.audioFilesName.setText(record.getShowName());
        holder.audioDuration.setText(Utils.LongToTime(record.getRecordTime(), "HH:mm:ss"));

        // The play button uses INVISIBLE rather than GONE, so it keeps its space and the row
        // content does not shift when the check image appears.
        holder.audioCheckBox.setVisibility(isMulChoice ? View.VISIBLE : View.GONE);
        holder.mAudioPlay.setVisibility(isMulChoice ? View.INVISIBLE : View.VISIBLE);

        // In multi-select the map entry is rewritten from the record's flag on every bind, so the
        // Record flag decides the check image.
        if (isMulChoice) {
            if (record.isSeleted()) {
                holder.audioCheckBox.setImageResource(R.mipmap.ic_checked);
                isCheckMap.put(position, true);
            } else {
                holder.audioCheckBox.setImageResource(R.mipmap.ic_uncheck);
                isCheckMap.put(position, false);
            }

        }

        // Handlers are attached only at bind time, so the click listener must be set before rows
        // bind or they get no handlers at all.
        if (clickListener != null) {
            holder.audioLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickListener.onItemLongOnClick(v, position);
                    // The listener runs before this test, so a setPosition call made inside
                    // onItemLongOnClick already takes effect for this press.
                    if (mCurrentPosition == position && !record.isSeleted()) {
                        record.setSeleted(true);
                        isCheckMap.put(position, record.isSeleted());
                        // A row that is already selected is not added or counted again.
                        checkRecordList.add(record);
                        Constants.COUNT++;
                    }

                    return true;
                }
            });

            holder.mAudioPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemOnClick(v, position);
                }
            });


            // Row taps toggle selection only in multi-select; unlike a long press they leave
            // Constants.COUNT alone, and notifyDataSetChanged rebinds every row so check images
            // and the all/cancel text refresh.
            if (isMulChoice) {
                holder.audioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isSelect = record.isSeleted();
                        if (!isSelect) {
                            record.setSeleted(true);
                            checkRecordList.add(record);
                        } else {
                            record.setSeleted(false);
                            checkRecordList.remove(record);

                        }

                        isCheckMap.put(position, record.isSeleted());
                        notifyDataSetChanged();
                    }
                });
            }
        }

        // In multi-select the entry was written just above, so this fires only for a position
        // first bound outside multi-select and not yet long-pressed; it clears that record's
        // selected flag.
        if (isCheckMap.get(position) == null) {
            isCheckMap.put(position, false);
            lists.get(position).setSeleted(false);
        }


        if (isMulChoice) {
            // With 3 rows and 3 chosen the cancel text is shown; with 2 chosen the select-all text
            // is shown. mTextContent is called without a null check, so it must be set before
            // multi-select binds.
            if (checkRecordList.size() == lists.size()) {
                mTextContent.setMyCancelText();
            } else {
                mTextContent.setMyAllText();
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a crash.
        return lists == null ? 0 : lists.size();
    }


    class AudioViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout audioLayout, mAudioPlay;
        private ImageView audioCheckBox;
        private TextView audioFilesName, audioDuration;


        public AudioViewHolder(View itemView) {
            super(itemView);
            audioLayout = (RelativeLayout) itemView.findViewById(R.id.audio_files_relative_layout);
            mAudioPlay = (RelativeLayout) itemView.findViewById(R.id.audio_files_play_id);
            audioCheckBox = (ImageView) itemView.findViewById(R.id.audio_files_checkBox);
            audioFilesName = (TextView) itemView.findViewById(R.id.audio_files_name_text);
            audioDuration = (TextView) itemView.findViewById(R.id.audio_duration_text);
        }

    }


    /**
     * If labels is the adapter's own list, clear empties it before addAll, leaving no rows.
     */
    public void updateData(List<Record> labels) {
        lists.clear();
        lists.addAll(labels);
        notifyDataSetChanged();

    }

    /**
     * Returns the live map, not a copy, so caller changes affect later binds.
     */
    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }

    public List<Record> getCheckNumberList() {
        return checkRecordList;
    }

    public void setMulChoice(boolean mulChoice) {
        isMulChoice = mulChoice;
    }

    public boolean isMulChoice() {
        return isMulChoice;
    }
}
