/*
 * Feeds one page of a share list to an AdapterView. The constructor copies the page's AppInfo
 * entries from the full list into the adapter's own list. getView shows each entry's icon and
 * name, and reuses row views through a ViewHolder stored as the view's tag.
 */
package com.jaldazo.smartpen.t_one_zero_one.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

// 分享列表 adapter，每一页显示一部分数据
public class HorizontalGvAdapter extends BaseAdapter {
    private List<AppInfo> mAppDatas;
    private Context mContext;

    public HorizontalGvAdapter(Context context, List<AppInfo> mAllAppDatas, int curPage) {
        super();
        mAppDatas = new ArrayList<AppInfo>();
        mContext = context;
        int numPerPage = 8;
        // Page curPage covers indexes curPage*8 through curPage*8+7, clipped to the list size. For
        // example, page 1 of a 13-item list takes indexes 8 to 12, and a page past the end gives
        // an empty adapter.
        for (int i = curPage * numPerPage; i < mAllAppDatas.size()
                && i < ((curPage + 1) * numPerPage); i++) {
            mAppDatas.add(mAllAppDatas.get(i));
        }
    }

    @Override
    public int getCount() {

        return mAppDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppDatas.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no recycled view; a recycled view carries its holder in the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_email_item, null);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.share_item_icon);
            holder.appName = (TextView) convertView.findViewById(R.id.share_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.appIcon.setImageDrawable(mAppDatas.get(position).getAppIcon());
        holder.appName.setText(mAppDatas.get(position).getAppName());
        return convertView;
    }

    public final class ViewHolder {
        private ImageView appIcon;
        private TextView appName;

    }

    //设置数据
    public void UpData(List<AppInfo> mAppDatas) {
        // Replaces the page with the given entries as they are, with no eight-per-page slicing,
        // then redraws.
        this .mAppDatas.clear();
        this .mAppDatas.addAll(mAppDatas);
        notifyDataSetChanged();
    }

}
