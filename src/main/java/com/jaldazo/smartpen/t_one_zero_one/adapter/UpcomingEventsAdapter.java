/*
 * Lists Schedule items in a RecyclerView, showing a screenshot bitmap for input type 1 and the
 * schedule text for type 2, each with its creation date and time. setLongClick switches it between
 * forwarding taps to an OnItemOnClickListener and toggling each Schedule's selected flag. Each
 * toggle updates checkNumberList, isCheckMap and Constants.COUNT together, and the number of
 * selected items against the list size picks the cancel or select-all text of a SetMyTextContent.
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
import com.jaldazo.smartpen.t_one_zero_one.bean.Schedule;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.SetMyTextContent;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpcomingEventsAdapter extends RecyclerView.Adapter<UpcomingEventsAdapter.UpcomingHolder> {
	private static final String TAG = "UpcomingEventsAdapter";
	private Context context;
	private List<Schedule> lists;
	private OnItemOnClickListener clickListener;
	private static final int VIEW_TYPE_TEXT = 1;
	private static final int VIEW_TYPE_ICON = 2;
	private SetMyTextContent mTextContent;
	private int mCurrentPosition = 0;
	private boolean isLongClick = false;
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	private List<Schedule> checkNumberList = new ArrayList<>();


	public UpcomingEventsAdapter(Context context, List<Schedule> lists) {
		this.context = context;
		this.lists = lists;

	}

	public void setOnItemClickListener(OnItemOnClickListener onItemClickListener) {
		clickListener = onItemClickListener;
	}

	public void setMyTextContent(SetMyTextContent textContent) {
		mTextContent = textContent;
	}
	public void setPosition(final int position) {
		this.mCurrentPosition = position;
	}

	@Override
	public UpcomingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View layout;
		if (viewType == VIEW_TYPE_TEXT) {
			layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_events_text_item, parent, false);
		} else {
			layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_events_icon_item, parent, false);
		}
		return new UpcomingHolder(layout, viewType);
	}

	@Override
	public int getItemViewType(int position) {
		// Input type 1 maps to the icon layout and every other value to the text layout, so the
		// constant numbers are the reverse of the input type numbers: VIEW_TYPE_ICON is 2.
		return 1 == lists.get(position).getInputType() ? VIEW_TYPE_ICON : VIEW_TYPE_TEXT;
	}

	@Override
	public void onBindViewHolder(UpcomingHolder holder, final int position) {
		final Schedule schedule = lists.get(position);
		if (lists.get(position).getInputType() == 1) {
			holder.upcomingcontentIcom.setImageBitmap(Utils.Bytes2Bimap(lists.get(position).getShotCut()));
		} else if (lists.get(position).getInputType() == 2) {
			holder.upcomingContentText.setText(lists.get(position).getContext() + "");
		}

		holder.upcomingTime.setText(lists.get(position).getCreateData() + " " + lists.get(position).getCreateTime());
		holder.upcomingCheckBox.setVisibility(isLongClick ? View.VISIBLE : View.GONE);
		if (isLongClick) {
			if (schedule.isSeleted()) {
				holder.upcomingCheckBox.setImageResource(R.mipmap.ic_checked);
			} else {
				holder.upcomingCheckBox.setImageResource(R.mipmap.ic_uncheck);
			}
		}
		if (clickListener != null) {
			holder.upcomingLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					clickListener.onItemLongOnClick(v, position);
					// The long press only selects, never deselects: it adds the Schedule and
					// raises Constants.COUNT only when the position equals mCurrentPosition and
					// the item is not yet selected, so a repeated long press does not count twice.
					if (mCurrentPosition == position && !schedule.isSeleted()) {
						schedule.setSeleted(true);
						isCheckMap.put(position, schedule.isSeleted());
						checkNumberList.add(schedule);
						Constants.COUNT++;
					}
					return true;
				}
			});
			if (isLongClick) {
				holder.upcomingLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isSelect = schedule.isSeleted();
						// Constants.COUNT changes by one in the same step as checkNumberList.
						if (!isSelect) {
							Constants.COUNT++;
							checkNumberList.add(schedule);
							schedule.setSeleted(true);
						} else {
							schedule.setSeleted(false);
							checkNumberList.remove(schedule);
							Constants.COUNT--;
						}
						isCheckMap.put(position, schedule.isSeleted());
						notifyDataSetChanged();
					}
				});

			} else {
				holder.upcomingLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickListener.onItemOnClick(v, position);
					}
				});
			}
		}

		// The first bind of a position with no map entry stores false and clears that Schedule's
		// flag. A long press or tap adds the entry, after which binds leave the flag alone.
		if (isCheckMap.get(position) == null) {
			isCheckMap.put(position, false);
			lists.get(position).setSeleted(false);
		}
		if (isLongClick) {
			// Example: 3 schedules with 3 in checkNumberList set the cancel text, and 2 set
			// select-all. mTextContent must be set before selection-mode rows bind.
			if (checkNumberList.size() == lists.size()) {
				mTextContent.setMyCancelText();
			} else {
				mTextContent.setMyAllText();
			}
		}
	}

	@Override
	public int getItemCount() {
		// Returns 0 when no list was given.
		return lists == null ? 0 : lists.size();
	}

	class UpcomingHolder extends RecyclerView.ViewHolder {
		private TextView upcomingTime;
		private ImageView upcomingCheckBox;
		private ImageView upcomingcontentIcom;
		private TextView upcomingContentText;
		private LinearLayout upcomingLayout;

		public UpcomingHolder(View itemView, int viewType) {
			super(itemView);
			upcomingLayout = (LinearLayout) itemView.findViewById(R.id.upcoming_enents_item_id);
			upcomingCheckBox = (ImageView) itemView.findViewById(R.id.upcoming_events_checkBox);
			upcomingTime = (TextView) itemView.findViewById(R.id.upcoming_enents_time_text);
			if (viewType == VIEW_TYPE_TEXT) {
				upcomingContentText = (TextView) itemView.findViewById(R.id.upcoming_enents_Content_text);
			} else {
				upcomingcontentIcom = (ImageView) itemView.findViewById(R.id.upcoming_enents_Content_icon);
			}
		}

	}

	/**
	 * Clears and refills the list given to the constructor, so the caller's list changes too.
	 * Selection state is not reset here.
	 */
	public void updateData(List<Schedule> labels) {
		lists.clear();
		lists.addAll(labels);
		this.notifyDataSetChanged();
	}

	public Map<Integer, Boolean> getCheckMap() {
		return isCheckMap;
	}

	public List<Schedule> getCheckNumberList() {
		return checkNumberList;
	}

	public boolean isLongClick() {
		return isLongClick;
	}

	public void setLongClick(boolean isLongClick) {
		this.isLongClick = isLongClick;
	}


}
