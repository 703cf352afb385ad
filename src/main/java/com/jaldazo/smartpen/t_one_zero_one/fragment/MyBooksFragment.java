/*
 * Lists the books stored in the database in a reversed RecyclerView and shows a prompt dialog when
 * the table gives none. Tapping a book sets the app-wide current book and class type from the
 * database. The business memo and custom books then replace the base layout with
 * BusinessNotesFragment. The to-do list and meeting minutes start BaseFragmentActivity with a tag
 * naming the fragment to show. Built-in books are recognized by comparing the book name with
 * localized string resources. onResume reloads the list into the same instance the adapter holds
 * and repeats the dialog handling from initData.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.adapter.MyBooksAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.Book;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.CommonDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentCallBackBaseFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课本页面
 */

public class MyBooksFragment extends Fragment {
    private static final String TAG = MyBooksFragment.class.getSimpleName();
    private FragmentCallBackBaseFragment fragmentCallBack;
    private RecyclerView myBooksRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private MyBooksAdapter myBooksAdapter;

    private List<Book> mDatas;
    private Context context;
    private CommonDialog mCommonDialog;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement FragmentCallBackBaseFragment.
        // onResume uses it to set the title and menu.
        fragmentCallBack = (FragmentCallBackBaseFragment) context;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_books_ragment, container, false);
        ApplicationResources.gCurFragment = this;
        // Created here, before onViewCreated calls initData, because initData may show it right
        // away.
        mCommonDialog = new CommonDialog(getActivity(), R.style.DialogStyle, mCommonDialogListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myBooksRecyclerView = (RecyclerView) view.findViewById(R.id.my_books_recycler_view);
        // Must run before the adapter is built, since it assigns mDatas.
        initData();
        // The adapter keeps this list instance; onResume refills it, so clicks index the rows shown.
        myBooksAdapter = new MyBooksAdapter(context, mDatas);
        mLinearLayoutManager = new LinearLayoutManager(context);
        // Same reversed, end-stacked layout as the message list: position 0 is drawn at the
        // bottom.
        mLinearLayoutManager.setStackFromEnd(true);
        mLinearLayoutManager.setReverseLayout(true);
        myBooksRecyclerView.setLayoutManager(mLinearLayoutManager);
        myBooksRecyclerView.setAdapter(myBooksAdapter);
        myBooksAdapter.setOnMyBooksClickListener(new MyBooksAdapter.onMyBooksClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The click position indexes mDatas directly, so it must be the list the adapter
                // displays.
                Book book = mDatas.get(position);
                Log.i(TAG, "gCurBook = " + book.toString());
                String gCurName = book.getBookName();
                // Matched by display name. A custom book whose name equals this localized label
                // would take this branch too.
                if (gCurName.equals(getString(R.string.business_memo))) {//商务便签
                    int businessBookID = Constants.businessBookID;
                    // Each built-in branch loads its book by a fixed ID from Constants before
                    // picking its class table.
                    ApplicationResources.setCurBook(ApplicationResources.myDataBaseSQliteService.IsBookExist(businessBookID));
                    Log.i(TAG, "gCurBook = " + ApplicationResources.getCurBook().toString());
                    // The three built-in branches select their class table with getCustomerId(1),
                    // (2) and (3) respectively.
                    ApplicationResources.getInstance().setCurClassType(ApplicationResources.myDataBaseSQliteService.getClassifyByTable("class_table_name=?", new String[]{Constants.getClassTableName(Constants.getCustomerId(1))}));
                    BusinessNotesFragment fragment = new BusinessNotesFragment();
                    // Added to the back stack so Back returns to this list inside the same
                    // activity.
                    getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.activity_base_layout, fragment).commit();
                } else if (gCurName.equals(getString(R.string.to_do_list))) {//待办事项
                    int scheduleBookID = Constants.scheduleBookID;
                    ApplicationResources.setCurBook(ApplicationResources.myDataBaseSQliteService.IsBookExist(scheduleBookID));
                    Log.i(TAG, "gCurBook = " + ApplicationResources.getCurBook().toString());
                    ApplicationResources.getInstance().setCurClassType(ApplicationResources.myDataBaseSQliteService.getClassifyByTable("class_table_name=?", new String[]{Constants.getClassTableName(Constants.getCustomerId(2))}));
                    Intent intents = new Intent(getActivity(), BaseFragmentActivity.class);
                    // The receiving BaseFragmentActivity reads the "tag" extra to choose the
                    // fragment. "intentFlag" is passed as "old".
                    String fragmentName = "UpcomingEventsFragment";
                    intents.putExtra("tag", fragmentName);
                    intents.putExtra("intentFlag", "old");
                    startActivity(intents);
                } else if (gCurName.equals(getString(R.string.meeting_minutes))) {//会议纪要
                    int meetingsummaryBookID = Constants.meetingsummaryBookID;
                    ApplicationResources.setCurBook(ApplicationResources.myDataBaseSQliteService.IsBookExist(meetingsummaryBookID));
                    Log.i(TAG, "gCurBook = " + ApplicationResources.getCurBook().toString());
                    ApplicationResources.getInstance().setCurClassType(ApplicationResources.myDataBaseSQliteService.getClassifyByTable("class_table_name=?", new String[]{Constants.getClassTableName(Constants.getCustomerId(3))}));
                    Intent intents = new Intent(getActivity(), BaseFragmentActivity.class);
                    String fragmentName = "MeetingMinutesFragment";
                    intents.putExtra("tag", fragmentName);
                    intents.putExtra("intentFlag", "old");
                    startActivity(intents);
                } else {//自定义
                    // A custom book is loaded by its own number. Its class type is then looked up
                    // by a class_name equal to that book's name.
                    ApplicationResources.setCurBook(ApplicationResources.myDataBaseSQliteService.IsBookExist(book.getBookNO()));
                    ClassType classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable("class_name=?", new String[]{ApplicationResources.getCurBook().getBookName()});
                    ApplicationResources.getInstance().setCurClassType(classType);
                    Log.i(TAG, "classType = " + classType.toString());
                    BusinessNotesFragment fragment = new BusinessNotesFragment();
                    getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.activity_base_layout, fragment).commit();
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        List<Book> bookList = ApplicationResources.myDataBaseSQliteService.getBooksListFromTable();
        // A new list on each call. It is called only from onViewCreated, so this becomes the
        // adapter's instance.
        mDatas = new ArrayList<>();
        if (bookList != null && bookList.size() > 0) {
            // Every book is listed, the built-in ones (20181-20183) too: onItemClick opens them.
            mDatas.addAll(bookList);
            // An empty list and an empty table both show the create-book prompt.
            // isShowing guards keep the dialog from being shown twice.
            if (mDatas.size() == 0) {//无自定义的
                Log.i(TAG, "mDatas length = " + mDatas.size());
                if (!mCommonDialog.isShowing()) {
                    mCommonDialog.show();
                    mCommonDialog.setShowMsg(getString(R.string.no_create_book_info), getString(R.string.create_book_info));
                }
            } else {
                if (mCommonDialog.isShowing())
                    mCommonDialog.dismiss();
            }
        } else {
            // A null or empty table shows the create-book prompt, unless the dialog is already up.
            if (!mCommonDialog.isShowing()) {
                mCommonDialog.show();
                mCommonDialog.setShowMsg(getString(R.string.no_create_book_info), getString(R.string.create_book_info));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "====================MyBooksFragment================");
        // Set again here because returning from an activity started by this list reaches onResume
        // without running onCreateView.
        ApplicationResources.gCurFragment = this;
        fragmentCallBack.getBaseFragmentActivity().isShowTitle(R.string.my_book, true);
        fragmentCallBack.getBaseFragmentActivity().isShowFunctionKey(false, false, R.mipmap.dian_xuanze);
        fragmentCallBack.getBaseFragmentActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        List<Book> bookList = ApplicationResources.myDataBaseSQliteService.getBooksListFromTable();
        // Cleared and refilled rather than reassigned, because the adapter keeps a reference to
        // this instance.
        mDatas.clear();
        if (bookList != null && bookList.size() > 0) {
            mDatas.addAll(bookList);
            if (mDatas.size() == 0) {//无自定义的
                Log.i(TAG, "mDatas length = " + mDatas.size());
                if (!mCommonDialog.isShowing()) {
                    mCommonDialog.show();
                    mCommonDialog.setShowMsg(getString(R.string.no_create_book_info), getString(R.string.create_book_info));
                }
            } else {
                if (mCommonDialog.isShowing())
                    mCommonDialog.dismiss();
            }
        } else {
            if (!mCommonDialog.isShowing()) {
                mCommonDialog.show();
                mCommonDialog.setShowMsg(getString(R.string.no_create_book_info), getString(R.string.create_book_info));
            }
        }
        // Redraws with the reloaded books.
        myBooksAdapter.notifyDataSetChanged();
    }

    /**
     * 点击事件事件监听
     */
    private LeaveMyDialogListener mCommonDialogListener = new LeaveMyDialogListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Only this dialog button is handled; it just dismisses the prompt.
                case R.id.dialog_business1_button_03:
                    mCommonDialog.dismiss();
                    break;
            }
        }
    };
}
