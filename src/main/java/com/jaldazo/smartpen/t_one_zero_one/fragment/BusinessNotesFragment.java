/*
 * Shows the pages (Classify rows) of the current notebook in a Gallery, sorted by page number, and
 * opens an entry screen when one is tapped. Data comes from the shared ApplicationResources state
 * and its database service: the current Book leads to a ClassType, and that ClassType's table name
 * lists the Classify rows. onViewCreated builds the list and the adapter, and onResume reloads the
 * list from the database and hands it to that adapter. A tap stores the chosen page in shared
 * state, then starts SmartPenEnterActivity for input type 1 or KeyBoardEnterActivity for input
 * type 2. When the notebook has no pages, a message dialog is shown instead.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BusinessNotesActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.KeyBoardEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.adapter.PageAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.Book;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.Page;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.CommonDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentCallBackBaseFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BusinessNotesFragment extends Fragment {
    /**
     * The log tag is taken from BusinessNotesActivity's simple name, so this fragment logs under
     * that activity's tag.
     */
    private static final String TAG = BusinessNotesActivity.class.getSimpleName();
    private Gallery myGallery;
    /**
     * The sorted page list behind the gallery. It is replaced by whatever list the database
     * service returns, so the adapter must be given the new reference each time.
     */
    private List<Classify> mDatas = new ArrayList<>();
    private PageAdapter mAdapter;
    private FragmentCallBackBaseFragment fragmentCallBack;
    /**
     * The table holding the current notebook's Classify rows. It is set whenever a ClassType is
     * found, and the click handler reuses it for the off-line flag update.
     */
    private String tableName = null;
    private CommonDialog mCommonDialog;
    /**
     * The gallery position to select. It is the index, in the sorted list, of the page number
     * stored as the book's last table name, or 0 when that string is empty.
     */
    private int key = 0;

    /**
     * Only the dialog button dialog_business1_button_03 is handled; it closes the dialog, and
     * other clicks do nothing.
     */
    private LeaveMyDialogListener mCommonDialogListener = new LeaveMyDialogListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_business1_button_03:
                    mCommonDialog.dismiss();
                    break;
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {//上下文
        super.onAttach(activity);
        // The host activity must implement FragmentCallBackBaseFragment. onResume sets the title
        // bar through it, and a host of another type fails this cast with a ClassCastException.
        fragmentCallBack = (FragmentCallBackBaseFragment) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_one_books_ragment, container, false);
        // The dialog is created with the view so that both onViewCreated and onResume can show or
        // dismiss it.
        mCommonDialog = new CommonDialog(getActivity(), R.style.DialogStyle, mCommonDialogListener);
        // Registers this fragment as the current one in shared state; onResume does the same on
        // every return.
        ApplicationResources.gCurFragment = this;
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        myGallery = (Gallery) view.findViewById(R.id.gallery1);

        //检测当前笔记本
        Book book = ApplicationResources.getCurBook();
        if (book != null) {
            // A ClassType already chosen in shared state wins, and the lookup by book id is only a
            // fallback. onResume, by contrast, always queries the database.
            ClassType classType = ApplicationResources.getInstance().getCurClassType();
            if (classType == null) {
                classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable("id=?",
                        new String[]{String.valueOf(ApplicationResources.getCurBook().getId())});
            }
            if (classType != null) {
                tableName = classType.getClassTableName();
                mDatas.clear();
                // Replaces the list reference; the clear above only empties the old list object.
                mDatas = ApplicationResources.myDataBaseSQliteService.getClassifyList(tableName);
            } else {
                mDatas.clear();
            }
        } else {
            mDatas.clear();
        }

        //排序
        if (mDatas != null && mDatas.size() > 0) {
            // Sorts by page number ascending, so pages 5, 2, 9 become 2, 5, 9.
            Collections.sort(mDatas, comparator);
            List<Integer> keyList = new ArrayList<>();
            for (Classify mclassify : mDatas) {
                keyList.add(mclassify.getPageNO());
            }
            // The last table name holds a page number as text. For example, "5" with sorted pages
            // 2, 5, 9 gives key 1. A non-empty list is only reached when a book exists, so book is
            // set here.
            String ret = book.getLastTableName();
            if (!ret.equals("")) {
                int pageNO = Integer.parseInt(ret);
                key = keyList.indexOf(pageNO);
                Log.i(TAG, "pageNO = " + pageNO + ", key = " + key);
            } else {
                key = 0;
            }
            myGallery.setSelection(key);

            // A page list now exists, so any earlier empty-notebook message is closed.
            if (mCommonDialog.isShowing() == true) {
                mCommonDialog.dismiss();
            }
        } else {
            //笔记为空提示小写点
            if (!mCommonDialog.isShowing()) {
                mCommonDialog.show();
                mCommonDialog.setShowMsg(getString(R.string.book_msg_info), getString(R.string.writing_info));
            }
        }
        // The adapter takes the current list object; onResume later passes it the reloaded list
        // through refresh.
        mAdapter = new PageAdapter(getActivity(), mDatas);
        myGallery.setAdapter(mAdapter);

        myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApplicationResources.isClick = true;

                Intent mIntent = null;
                // The position indexes the sorted mDatas, which is the order the adapter was built
                // from.
                final Classify classify = mDatas.get(position);

                Book book = ApplicationResources.getCurBook();
                if (book != null) {
                    // This resolves the ClassType the same way onViewCreated does. It also stores
                    // the result as current so the entry screens can read it.
                    ClassType classType = ApplicationResources.getInstance().getCurClassType();
                    if (classType == null) {
                        classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable("id=?",
                                new String[]{String.valueOf(ApplicationResources.getCurBook().getId())});
                    }
                    //进入此笔记中
                    if (classType != null) {
                        tableName = classType.getClassTableName();
                        ApplicationResources.getInstance().setCurClassType(classType);
                    }
                }

                // Clears off_line_flag on this row of tableName before the page is opened.
                ContentValues cv = new ContentValues();
                cv.put("off_line_flag", 0);
                ApplicationResources.myDataBaseSQliteService.upDateClassifyInfo(tableName, classify.getId(), cv);

                //设置当前本为逻辑值：classify
                ApplicationResources.getInstance().setCurClassify(classify);
                Log.i(TAG, "==============gCurClassify = " + classify.toString());
                Log.i(TAG, "==============gCurBook = " + book.toString());
                // Input type 1 is handwriting and 2 is keyboard. Any other type returns without
                // starting an activity, but the flag update and the current classify are already
                // stored by then.
                if (classify.getInputType() == 1) {//手写数据输入
                    // The page table is chosen per customer, and the page is then found by this
                    // classify's page number.
                    ApplicationResources.gCurPageTableName = Constants.getPageTableName(book.getCustomerId());
                    ApplicationResources.gCurPointTableName = classify.getPointTableName();
                    Log.i(TAG, "==============gCurPageTableName = " + ApplicationResources.gCurPageTableName + ", gCurPointTableName = " + ApplicationResources.gCurPointTableName);
                    Page mPage = ApplicationResources.myDataBaseSQliteService.getPageFromTableName(ApplicationResources.gCurPageTableName,
                            "page_no=?",
                            new String[]{String.valueOf(classify.getPageNO())});//当前页

                    ApplicationResources.getInstance().setCurPage(mPage);

                    mIntent = new Intent(getActivity(), SmartPenEnterActivity.class);
                    if (ApplicationResources.getInstance().getCurPage() != null)
                        Log.i(TAG, "==============gCurPage = " + mPage.toString());
                    int bookID = book.getBookNO();
                    // Book number 0 sets display scale 3 and 21 sets 4; any other number leaves
                    // the previous scale in place.
                    switch (bookID) {
                        case 0:
                            ApplicationResources.setDisplayScale(3);
                            break;
                        case 21:
                            ApplicationResources.setDisplayScale(4);
                            break;
                        default:
                            break;
                    }

                    mIntent.putExtra("pageNO", classify.getPageNO());
                    mIntent.putExtra("bookID", bookID);
                } else if (ApplicationResources.getInstance().getCurClassify().getInputType() == 2) {//键盘输入

                    // The branch condition reads the current classify, which was just set to the
                    // tapped item, so it tests that item's input type. Its child file name is the
                    // key for the InputData lookup.
                    ApplicationResources.gCurChildFileName = ApplicationResources.getInstance().getCurClassify().getChildFileName();
                    Log.i(TAG, "==============gCurChildFileName = " + ApplicationResources.gCurChildFileName);
                    ApplicationResources.getInstance().setCurInputData(ApplicationResources.myDataBaseSQliteService.getInputDataByChildFileName(ApplicationResources.gCurChildFileName));
                    Log.i(TAG, "==============gCurInputData = " + ApplicationResources.getInstance().getCurInputData().toString());
                    mIntent = new Intent(getActivity(), KeyBoardEnterActivity.class);
                } else {
                    return;
                }
                // Both entry activities receive intent_flag "old_flag"; the handwriting screen
                // also gets pageNO and bookID.
                mIntent.putExtra("intent_flag", "old_flag");
                startActivity(mIntent);
            }
        });
    }

    @Override
    public void onResume() {
        //更新数据库操作
        super.onResume();
        Log.i(TAG, "====================BusinessNotesFragment================");
        ApplicationResources.gCurFragment = this;
        // When no book is current, the book returned by IsBookExist(0) becomes current; the title
        // line below reads its name.
        if (ApplicationResources.getCurBook() == null) {
            ApplicationResources.setCurBook(ApplicationResources.myDataBaseSQliteService.IsBookExist(0));
        }

        // Through the host callback, the title bar is shown, the book name becomes the title text,
        // the function key is hidden and the left menu button gets the back-arrow image.
        fragmentCallBack.getBaseFragmentActivity().isShowTitle(R.string.my_book, true);//title
        String tilTemp = ApplicationResources.getCurBook().getBookName();
        fragmentCallBack.getBaseFragmentActivity().setTitleText(tilTemp);

        fragmentCallBack.getBaseFragmentActivity().isShowFunctionKey(false, false, R.mipmap.dian_xuanze);//设置按钮

        fragmentCallBack.getBaseFragmentActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);//设置左键

        //检测当前笔记本
        mDatas.clear();
        Book book = ApplicationResources.getCurBook();
        if (book != null) {

            ClassType classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable("id=?",
                    new String[]{String.valueOf(ApplicationResources.getCurBook().getId())});
            if (classType != null) {
                tableName = classType.getClassTableName();
                mDatas.clear();
                mDatas = ApplicationResources.myDataBaseSQliteService.getClassifyList(tableName);
            } else {
                mDatas.clear();
            }
        } else {
            mDatas.clear();
        }

        //排序
        if (mDatas != null && mDatas.size() > 0) {
            Collections.sort(mDatas, comparator);
            List<Integer> keyList = new ArrayList<>();
            for (Classify mclassify : mDatas) {
                keyList.add(mclassify.getPageNO());
            }
            String ret = book.getLastTableName();
            if (!ret.equals("")) {
                int pageNO = Integer.parseInt(ret);
                key = keyList.indexOf(pageNO);
                Log.i(TAG, "pageNO = " + pageNO + ", key = " + key);
            } else {
                key = 0;
            }
            // Uses the same selection rule as onViewCreated.
            myGallery.setSelection(key);


            // Pages exist, so any empty-notebook dialog still showing is dismissed.
            if (mCommonDialog.isShowing()) {
                mCommonDialog.dismiss();
            }
        } else {
            //笔记为空提示小写点
            if (!mCommonDialog.isShowing()) {
                mCommonDialog.show();
                mCommonDialog.setShowMsg(getString(R.string.book_msg_info), getString(R.string.writing_info));
            }
        }
        // Hands the reloaded list to the adapter made in onViewCreated, which has already run by
        // the time the fragment resumes.
        mAdapter.refresh(mDatas);

    }

    /**
     * Orders Classify rows by page number ascending by subtraction. For example, pages 2 and 5
     * give -3, so page 2 comes first.
     */
    private Comparator comparator = new Comparator<Classify>() {
        @Override
        public int compare(Classify lhs, Classify rhs) {
            return lhs.getPageNO() - rhs.getPageNO();
        }
    };
}
