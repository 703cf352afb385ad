/*
 * Backs a list or grid view with Classify items, drawing each as its screenshot bitmap plus a
 * layout that is visible only when the item's offline flag is 1. getView inflates a row once,
 * keeps its two child views in a CacheView set as the row's tag, and rebinds those cached views on
 * every later call. refresh swaps in a whole new list and asks the view to redraw.
 */
package com.jaldazo.smartpen.t_one_zero_one.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.List;

public class PageAdapter extends BaseAdapter {
	private List<Classify> list;
	LayoutInflater inflater;

	public PageAdapter(Context context, List<Classify> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever refresh reorders the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CacheView cacheView;
		// A recycled view already carries its CacheView tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.onebook_smartpen_item_layout, null);
			cacheView = new CacheView();
			cacheView.imgv_img = (ImageView) convertView.findViewById(R.id.page_image_id);
			cacheView.linear_layout = (LinearLayout) convertView.findViewById(R.id.page_linear_layout_id);
			convertView.setTag(cacheView);
		} else {
			cacheView = (CacheView) convertView.getTag();
		}
		Log.i("TAG", "classify = " + list.get(position).getOffLineFlag());
		cacheView.imgv_img.setImageBitmap(Utils.Bytes2Bimap(list.get(position).getScreenShot()));
		if (1 == list.get(position).getOffLineFlag()) {
			cacheView.linear_layout.setVisibility(View.VISIBLE);
		} else {
			cacheView.linear_layout.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void refresh(List<Classify> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private static class CacheView {
		ImageView imgv_img;
		LinearLayout linear_layout;
	}

}
