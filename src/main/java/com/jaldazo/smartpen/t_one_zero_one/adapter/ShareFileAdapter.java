/*
 * Shows Share notes in a RecyclerView with two row layouts chosen by input type: type 1 shows a
 * handwriting icon and a screenshot bitmap, and any other type shows a keyboard icon and the note
 * text. A note created on the current date shows its time, and any other note shows its date. In
 * normal mode taps go to an OnItemOnClickListener. In the multi-select mode switched by
 * setLongClick, taps toggle each Share's selected flag and keep mShareList, isCheckMap and the
 * select-all or cancel text of a SetMyTextContent in step.
 */
package com.jaldazo.smartpen.t_one_zero_one.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Share;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.SetMyTextContent;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareFileAdapter extends RecyclerView.Adapter<ShareFileAdapter.ViewHolder> {
	private static final String TAG = ShareFileAdapter.class.getSimpleName().toString();
	private Context mContext;
	private List<Share> notesList;
	private OnItemOnClickListener mOnItemOnClickListener;
	private SetMyTextContent mTextContent;
	private static ClickListener clickListener;
	private static final int VIEW_TYPE_SMARTPEN = 1;
	private static final int VIEW_TYPE_KEYBOARD = 2;
	/**
	 * Position whose long press also selects its Share, set from outside through
	 * setCurrentPosition.
	 */
	private int mCurrentPosition = 0;
	private boolean isLongClick = false;
	/**
	 * Selected state keyed by bound position, not by Share.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	/**
	 * Shares selected in multi-select mode. Its size compared with notesList's size picks the
	 * cancel or select-all text.
	 */
	private List<Share> mShareList = new ArrayList<>();


	/**
	 * 点击接口
	 */
	public interface ClickListener {
		public void onItemClick(int position, View v);
	}

	public ShareFileAdapter(Context mContext, List<Share> notebookList) {
		this.notesList = notebookList;
		this.mContext = mContext;

	}

	public void setOnItemClickListener(OnItemOnClickListener mOnItemOnClickListener) {
		this.mOnItemOnClickListener = mOnItemOnClickListener;
	}

	public void setMyTextContent(SetMyTextContent textContent) {
		mTextContent = textContent;
	}
	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = null;
		if (viewType == VIEW_TYPE_SMARTPEN) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.business_smartpen_item_layout, parent, false);
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.business_keyboard_item_layout, parent, false);
		}
		return new ViewHolder(view, viewType);
	}


	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
		final Share mShare = notesList.get(position);
		if (mShare.getInputType() == 1) {
			holder.noteType.setImageResource(R.mipmap.shouxieshuru);
			holder.thumbImage.setImageBitmap(Utils.Bytes2Bimap(notesList.get(position).getShotCut()));


		} else {
			holder.noteType.setImageResource(R.mipmap.jianpanshuru);
			Log.i(TAG, "============================ getMsg == " + notesList.get(position).getContext());
			holder.thumbContent.setText(notesList.get(position).getContext());
		}

		if (notesList.get(position).getCreateData().equals(Utils.getCurDate())) {
			holder.createDate.setText(notesList.get(position).getCreateTime());
			holder.createDateIcon.setImageResource(R.mipmap.shijian);
		} else {
			holder.createDate.setText(notesList.get(position).getCreateData());
			holder.createDateIcon.setImageResource(R.mipmap.riqi);
		}

		holder.checkBox.setVisibility(isLongClick ? View.VISIBLE : View.GONE);

		if (isLongClick) {
			if (mShare.isSeleted()) {
				holder.checkBox.setImageResource(R.mipmap.ic_checked);
				isCheckMap.put(position, true);
			} else {
				holder.checkBox.setImageResource(R.mipmap.ic_uncheck);
				isCheckMap.put(position, false);
			}
		}

		// Until setOnItemClickListener has been called, no listeners are attached here, so a
		// recycled row keeps the ones it already had.
		if (mOnItemOnClickListener != null) {
			holder.mLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					mOnItemOnClickListener.onItemLongOnClick(v, position);
					// The long press selects the Share only when its position equals
					// mCurrentPosition, and contains keeps the same Share from being added twice.
					if (mCurrentPosition == position) {
						mShare.setSeleted(true);
						isCheckMap.put(position, mShare.isSeleted());
						if (!mShareList.contains(mShare)) {
							mShareList.add(mShare);
						}
					}
					return true;
				}
			});
			// The tap listener is chosen by the mode at bind time, and setLongClick does not
			// notify, so rows must be rebound before a mode change takes effect.
			if (isLongClick) {
				holder.mLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isSelect = mShare.isSeleted();
						if (!isSelect) {
							mShare.setSeleted(true);
							mShareList.add(mShare);
						} else {
							mShare.setSeleted(false);
							mShareList.remove(mShare);
						}
						isCheckMap.put(position, mShare.isSeleted());
						notifyDataSetChanged();
					}
				});

			} else {
				holder.mLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mOnItemOnClickListener.onItemOnClick(v, position);
					}
				});
			}
		}

		// Outside multi-select mode, the first bind of a position finds no map entry, so it stores
		// false and clears that Share's selected flag.
		if (isCheckMap.get(position) == null) {
			isCheckMap.put(position, false);
			notesList.get(position).setSeleted(false);
		}
		// Example: 5 notes with 5 selected Shares set the cancel text, and 4 set select-all.
		// mTextContent must be set before multi-select rows bind.
		if (isLongClick) {
			if (mShareList.size() == notesList.size()) {
				mTextContent.setMyCancelText();
			} else {
				mTextContent.setMyAllText();
			}
		}
	}

	@Override
	public int getItemCount() {
		return notesList.size();
	}


	@Override
	public int getItemViewType(int position) {
		return notesList.get(position).getInputType() == 1 ? VIEW_TYPE_SMARTPEN : VIEW_TYPE_KEYBOARD;
	}


	/**
	 * Looks up only the views of its own layout type, so thumbImage and tapeIcon stay null in
	 * keyboard rows and thumbContent stays null in handwriting rows.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private LinearLayout mLayout;
		private ImageView noteType;
		private TextView createDate;
		private ImageView createDateIcon;
		private ImageView tapeIcon;
		private ImageView checkBox;
		private ImageView thumbImage;
		private TextView thumbContent;


		public ViewHolder(View itemView, int viewType) {
			super(itemView);
			mLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout_id);
			noteType = (ImageView) itemView.findViewById(R.id.business_type_id);
			createDate = (TextView) itemView.findViewById(R.id.business_time_id);
			createDateIcon = (ImageView) itemView.findViewById(R.id.business_icon_time_id);
			checkBox = (ImageView) itemView.findViewById(R.id.upcoming_events_checkBox);
			if (viewType == VIEW_TYPE_SMARTPEN) {
				thumbImage = (ImageView) itemView.findViewById(R.id.thumb_imageView_id);
				tapeIcon = (ImageView) itemView.findViewById(R.id.tape_image_id);
			} else {
				thumbContent = (TextView) itemView.findViewById(R.id.business_content_id);
			}

			// Clicking the item view calls the static clickListener when one has been set.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onItemClick(getAdapterPosition(), v);
			}
		}

	}


	public void setCurrentPosition(int currentPosition) {
		this.mCurrentPosition = currentPosition;
	}

	public boolean isLongClick() {
		return isLongClick;
	}

	public void setLongClick(boolean isLongClick) {
		this.isLongClick = isLongClick;
	}

	public Map<Integer, Boolean> getIsCheckMap() {
		return isCheckMap;
	}
	public List<Share> getShareList() {
		return mShareList;
	}

	/**
	 * Clears and refills the list passed to the constructor, so the caller's list changes too.
	 * isCheckMap and mShareList are not cleared here.
	 */
	public void updateData(List<Share> list) {
		notesList.clear();
		notesList.addAll(list);
		this.notifyDataSetChanged();
	}

}
