/*
 * Shows Book entries in a RecyclerView. Each row gets the book name and a cover image, whose
 * resource id ApplicationResources maps from the book's cover value. It also shows the creation
 * time for books created today, or the creation date otherwise. Clicks are passed to the
 * onMyBooksClickListener with the bound position.
 */
package com.jaldazo.smartpen.t_one_zero_one.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.Book;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.List;

public class MyBooksAdapter extends RecyclerView.Adapter<MyBooksAdapter.ViewHolder> {



    private List<Book> lists;
    private Context context;
    private onMyBooksClickListener onClickListener;
    /**
     * Keeps the caller's list itself, so upDataList changes the list the caller holds.
     */
    public MyBooksAdapter(Context context, List lists) {
        this.context = context;
        this.lists = lists;
    }

    public void setOnMyBooksClickListener(onMyBooksClickListener onClickListener){
        this.onClickListener = onClickListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.my_books_item,parent,false);
        ViewHolder viewHolder = new ViewHolder(layout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder( final ViewHolder holder, final int position) {

        Book book = lists.get(position);

        holder.booksTitle.setText(book.getBookName());

        // The cover field is turned into a drawable resource id by ApplicationResources before it
        // is set.
        holder.booksImage.setImageResource(ApplicationResources.getBookBackgroundResoucesID(book.getBookCover()));

        // Compares creation date with today's date: today shows the time, any other day shows the
        // date.
        if(book.getCreateDate().equals(Utils.getCurDate())){
            holder.booksBusinessTime.setText(book.getCreateTime());
        }else{
            holder.booksBusinessTime.setText(book.getCreateDate());
        }


        // The click handler is attached only at bind time, so a listener set after rows are bound
        // needs a rebind.
        if (null != onClickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickListener.onItemClick(position, view);
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        // 集合容器 长度
        return lists.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView booksImage;
        private TextView booksTitle;
        private TextView booksBusinessTime;

        public ViewHolder(View itemView) {
            super(itemView);
            booksBusinessTime = (TextView)itemView.findViewById(R.id.books_business_time_id);
            booksTitle = (TextView)itemView.findViewById(R.id.books_title_textView_id);
            booksImage = (ImageView)itemView.findViewById(R.id.books_imageView_id);
        }
    }


    public void upDataList(List<Book> bookList){
        // When the adapter's own list is passed back, clearing it first would leave nothing to
        // add, so that case only rebinds.
        if (bookList != lists) {
            lists.clear();
            lists.addAll(bookList);
        }
        notifyDataSetChanged();
    }


    /**
     * Receives the adapter position first, then the clicked row view.
     */
    public interface onMyBooksClickListener{
        public void onItemClick(int Position, View view);
    }


}
