/*
 * Home screen fragment with a two-page swipeable book area and shortcuts to a business memo and a
 * to-do list. When its view is created it makes sure three default books (20181, 20183, 20182) and
 * the two pen books (0 and 21) exist in the SQLite store held by ApplicationResources. For each
 * missing book it creates a group row, a book row, a class record and a per-class table. Each such
 * call also publishes its book and class type as the global current ones, so the last call decides
 * which book is current. Clicks switch pages, or re-select a book and launch another activity,
 * while the lifecycle methods reconfigure the host activity's title bar and handwriting layout.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.BusinessNotesActivity;
import com.jaldazo.smartpen.t_one_zero_one.adapter.ViewPagerAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.Book;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.bean.Group;
import com.jaldazo.smartpen.t_one_zero_one.bean.Item;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;
import com.jaldazo.smartpen.t_one_zero_one.view.CustomViewPager;
import com.jaldazo.smartpen.t_one_zero_one.view.FancyCoverFlow;

import java.util.ArrayList;
import java.util.List;

public class HomeView extends GeneralFragment implements View.OnClickListener {
    private static final String TAG = HomeView.class.getSimpleName();
    /**
     * Set in onAttach; used to inflate the pager pages and passed to utils on every resume.
     */
    private Context mContext;
    /**
     * The host activity seen through its callback interface; every lifecycle method below reaches
     * the main activity through it.
     */
    private FragmentCallBack mFragmentCallBack;
    private RadioGroup mDotRadioGroup;
    private RadioButton mDotRadioButton1, mDotRadioButton2;
    private List<Item> mFancyCoverFlows = new ArrayList<>();
    /**
     * Pages handed to the pager adapter. Index 0 is the ai xue page and index 1 is the xiao lan
     * ben page, matching the dot buttons and the setCurrentItem indexes in onClick.
     */
    private List<View> mViewPagers = new ArrayList<>();
    private CustomViewPager mBodyViewPager;
    private Utils utils;
    private FancyCoverFlow mfancyCoverFlow;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement FragmentCallBack, the cast throws and is rethrown
            // with the activity's name, so the failure shows at attach time and not at first use.
            mFragmentCallBack = (FragmentCallBack) activity;
            mContext = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homepage_layout, container, false);
        // Registers this fragment as the globally current one whenever its view is built.
        ApplicationResources.gCurGeneralFragment=this;
        // Created here because onResume calls it, and onResume runs after onCreateView.
        utils = new Utils();
        // initData runs before initView, so the three default books exist first. The openBookByID
        // calls in initView then replace the current book, leaving book 21 current once the view
        // is built.
        initData();
        initView(view);
        return view;
    }

    private void initView(View view) {
        RelativeLayout mHomeLeft = (RelativeLayout) view.findViewById(R.id.home_main_body_left_layout);
        Button leftButton = (Button) view.findViewById(R.id.home_main_body_left_button);
        RelativeLayout mHomeRight = (RelativeLayout) view.findViewById(R.id.home_main_body_right_layout);
        Button rightButton = (Button) view.findViewById(R.id.home_main_body_right_button);
        RelativeLayout businessMemo = (RelativeLayout) view.findViewById(R.id.home_bottom_business_memo);
        RelativeLayout toDoList = (RelativeLayout) view.findViewById(R.id.home_bottom_to_do_list);
        mDotRadioGroup = (RadioGroup) view.findViewById(R.id.home_main_body_dot_radio_group);
        mDotRadioButton1 = (RadioButton) view.findViewById(R.id.home_main_body_dot_1);
        mDotRadioButton2 = (RadioButton) view.findViewById(R.id.home_main_body_dot_2);
        mBodyViewPager = (CustomViewPager) view.findViewById(R.id.home_main_body_view_pager);

        // The pager starts on page 0, so the first dot is checked by hand; onPageSelected keeps
        // the dots in step after that.
        mDotRadioButton1.setChecked(true);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View aiXue = inflater.inflate(R.layout.viewpager_item_ai_xue, null);
        View xiaoLanBen = inflater.inflate(R.layout.viewpager_item_xiao_lan_ben, null);
        // The list is a field that outlives the view. Clearing it stops a rebuilt view from
        // appending the two pages again, which would give four pages.
        mViewPagers.clear();
        mViewPagers.add(aiXue);
        // Passing false makes book 0 exist and become current without starting any activity. The
        // adds around these calls fix the page order.
        openBookByID(0, false);
        mViewPagers.add(xiaoLanBen);
        openBookByID(21, false);

        leftButton.setOnClickListener(this);
        mHomeLeft.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        mHomeRight.setOnClickListener(this);

        businessMemo.setOnClickListener(this);
        toDoList.setOnClickListener(this);

        //ViewPager的Adapter
        mBodyViewPager.setAdapter(new ViewPagerAdapter(mViewPagers));
        setChangeListeners();
        // The dots only show which page is active; they do not drive the pager.
        mDotRadioGroup.setClickable(false);

        // Click handling for the view pager pages
        RelativeLayout aiXueLayout = (RelativeLayout) aiXue.findViewById(R.id.viewPager_ai_xue);
        RelativeLayout xiaoLanBenLayout = (RelativeLayout) xiaoLanBen.findViewById(R.id.viewPager_xiao_lan_ben);

        aiXueLayout.setOnClickListener(this);
        xiaoLanBenLayout.setOnClickListener(this);
    }


    /**
     * Puts the fragment name under the "tag" extra and launches. The caller supplies the target
     * activity class.
     */
    private void startIntentActivity(Intent intents, String string) {
        intents.putExtra("tag", string);
        startActivity(intents);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks the connected or disconnected title icon from the global Bluetooth flag each time
        // the screen returns.
        if (!ApplicationResources.isBluetoothConnected) {
            mFragmentCallBack.getMainActivity().isShowTitle(R.mipmap.home_icon_disconnected,false);
        } else {
            mFragmentCallBack.getMainActivity().isShowTitle(R.mipmap.home_icon_connected,false);
        }
        mFragmentCallBack.getMainActivity().isShowFunctionKey(false, false, R.string.history);
        mFragmentCallBack.getMainActivity().isShowXiaLa(false);
        mFragmentCallBack.getMainActivity().setShowFunctionKeyLayout(true);
        utils.getBitmapFromSQlite(mContext);
        mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.caidan, null);
        // The preference defaults to "" when it is absent. The layout is shown only when the value
        // is exactly "notification" and the offline data count is above zero; for example,
        // "notification" with a count of 0 still hides it.
        String notification = Constants.getData(getActivity().getApplicationContext(), "notification", "");
        Log.i(TAG, "notification = " + notification + ", mPenOfflineDataList = " + ApplicationResources.mPenOfflineDataList);
        if (notification.equals("notification") && ApplicationResources.mPenOfflineDataList > 0) {
            mFragmentCallBack.getMainActivity().HideHandWritingLayout(false);
        } else {
            mFragmentCallBack.getMainActivity().HideHandWritingLayout(true);
        }

    }

    /**
     * The loop and switch amount to three calls in the order 20181, 20183, 20182. Each call sets
     * the current book, so after this method meeting minutes (20182) is current.
     */
    private void initData() {
        for (int i = 0; i < 3; i++) {
            switch (i) {
                case 0:
                    CreateDefaultBook(20181, getString(R.string.business_memo));
                    break;
                case 1:
                    CreateDefaultBook(20183, getString(R.string.to_do_list));
                    break;
                case 2:
                    CreateDefaultBook(20182, getString(R.string.meeting_minutes));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Get-or-create for a default book whose group is looked up by a description equal to the book
     * name. Ends by publishing the book and its class type as current, whether they were just
     * created or already existed.
     */
    private void CreateDefaultBook(int bookID, String defaultBookName) {
        Book mBook;
        ClassType classType;
        mBook = ApplicationResources.myDataBaseSQliteService.IsBookExist(bookID);
        if (mBook == null) {// 书不存在，创建新的书
            Group mGroup;
            mGroup = ApplicationResources.myDataBaseSQliteService.getGroupFromTable("g_describe=?", new String[]{defaultBookName});
            // A new group row is inserted, then read back to get the id the database assigned. Its
            // derived g_id is written back, and the row is read once more so mGroup holds the
            // final values.
            if (mGroup == null) {
                ApplicationResources.myDataBaseSQliteService.AddGroupToTable("MAC_0001", "B", defaultBookName, 1);
                String g_id = Constants.getCustomerId(ApplicationResources.myDataBaseSQliteService.getGroupFromTable("g_describe=?", new String[]{defaultBookName}).getId());
                ContentValues cv = new ContentValues();
                cv.put("g_id", g_id);
                ApplicationResources.myDataBaseSQliteService.UpDataGroupToTable(cv, "g_describe=?", new String[]{defaultBookName});
                mGroup = ApplicationResources.myDataBaseSQliteService.getGroupFromTable("g_describe=?", new String[]{defaultBookName});
            }
            Log.i(TAG, "mGroup = " + mGroup.toString());
            // The book is built in memory and inserted. It is then read back by bookID because the
            // customer id depends on the row id, which exists only after the insert.
            mBook = ApplicationResources.myDataBaseSQliteService.initBook(bookID, defaultBookName, 1, 1, 110, 154, "", "");
            ApplicationResources.myDataBaseSQliteService.InsertBooK(mBook);
            mBook = ApplicationResources.myDataBaseSQliteService.IsBookExist(bookID);
            // The customer id comes from the book's row id and the group id comes from the group's
            // type and id; both are saved with one update.
            mBook.setCustomerId(Constants.getCustomerId(mBook.getId()));
            mBook.setBookGroupId(Constants.getGroupID(mGroup.getGroupType(), mGroup.getGroupID()));
            ApplicationResources.myDataBaseSQliteService.upDateBookInfo(mBook, "id=?", new String[]{String.valueOf(mBook.getId())});

            // Read again so mBook carries the values just stored.
            mBook = ApplicationResources.myDataBaseSQliteService.IsBookExist(bookID);
            ApplicationResources.myDataBaseSQliteService.InsertClassRecord(Constants.getClassTableName(Constants.getCustomerId(mBook.getId())), defaultBookName, defaultBookName, 0);
            // The class type is fetched by an id equal to the book's row id, so this relies on the
            // class record's id lining up with the book's id.
            classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable("id=?", new String[]{String.valueOf(mBook.getId())});
            ContentValues cv = new ContentValues();
            cv.put("customer_id", Constants.getCustomerId(classType.getId()));
            // The table name is derived again from the class type's own id. That table is created
            // and its name and customer_id are stored on the class row, which is then reloaded.
            String classTableName = Constants.getClassTableName(Constants.getCustomerId(classType.getId()));
            ApplicationResources.myDataBaseSQliteService.createTable(Constants.getCreateClassTableString(classTableName));
            cv.put("class_table_name", classTableName);
            ApplicationResources.myDataBaseSQliteService.UpdataClassType(cv, "id=?", new String[]{String.valueOf(classType.getId())});
            classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable("id=?", new String[]{String.valueOf(classType.getId())});
        } else {
            // For an existing book nothing is created; only its class type is loaded by the book's
            // row id.
            classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable("id=?", new String[]{String.valueOf(mBook.getId())});
        }
        ApplicationResources.setCurBook(mBook);
        Log.i(TAG,"gCurBook = "+mBook.toString());
        ApplicationResources.getInstance().setCurClassType(classType);
        Log.i(TAG, "gCurClassType = " + ApplicationResources.getInstance().getCurClassType().toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFragmentCallBack.getMainActivity().HideHandWritingLayout(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFragmentCallBack.getMainActivity().HideHandWritingLayout(true);
    }

    /**
     * Each left or right layout shares a case with its button, so tapping either one moves the
     * pager to the same page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home_main_body_left_layout:
            case R.id.home_main_body_left_button:
                mBodyViewPager.setCurrentItem(0);
                break;
            case R.id.home_main_body_right_layout:
            case R.id.home_main_body_right_button:
                mBodyViewPager.setCurrentItem(1);
                break;
            case R.id.home_bottom_business_memo:
                openBusinessMemo();
                break;
            case R.id.home_bottom_to_do_list:
                openToDoList();
                break;
            case R.id.viewPager_ai_xue:
                openBookByID(0, true);
                break;
            case R.id.viewPager_xiao_lan_ben:
                Log.i(TAG, "onClick: xiaoLanBen");
                openBookByID(21, true);
                break;
            default:
                break;
        }
    }

    /**
     * Same get-or-create pattern as CreateDefaultBook, but for the pen books. The group
     * description is "g_" plus the id (for example "g_21"). The book is sized to A5, and its name
     * is built from the my_book string. It navigates only when isIntent is true.
     */
    private void openBookByID(int bookID, boolean isIntent) {
        ClassType classType;
        Book mBook;
        mBook = ApplicationResources.myDataBaseSQliteService.IsBookExist(bookID);
        if (mBook == null) {
            Group mGroup = null;
            String mMyBook = getResources().getString(R.string.my_book);
            switch (bookID) {
                // The display scale is set only when the book is first created: 3 for book 0 and 4
                // for book 21. Any other id leaves the scale unchanged.
                case 0:
                    ApplicationResources.setDisplayScale(3);
                    break;
                case 21:
                    ApplicationResources.setDisplayScale(4);
                    break;
                default:
                    break;
            }
            String g_describe = "g_" + bookID;
            mGroup = ApplicationResources.myDataBaseSQliteService.getGroupFromTable("g_describe=?", new String[]{g_describe});
            if (mGroup == null) {
                ApplicationResources.myDataBaseSQliteService.AddGroupToTable("MAC_0001", "B", g_describe, 1);
                String g_id = Constants.getCustomerId(ApplicationResources.myDataBaseSQliteService.getGroupFromTable("g_describe=?", new String[]{g_describe}).getId());
                ContentValues cv = new ContentValues();
                cv.put("g_id", g_id);
                ApplicationResources.myDataBaseSQliteService.UpDataGroupToTable(cv, "g_describe=?", new String[]{g_describe});
                mGroup = ApplicationResources.myDataBaseSQliteService.getGroupFromTable("g_describe=?", new String[]{g_describe});
            }
            // The third argument reuses bookID, where CreateDefaultBook passes 1. The A5
            // dimensions are cast to int.
            mBook = ApplicationResources.myDataBaseSQliteService.initBook(bookID, mMyBook, bookID, 1, (int) ApplicationResources.A5_WIDTH, (int) ApplicationResources.A5_HEIGHT, "", "");
            ApplicationResources.myDataBaseSQliteService.InsertBooK(mBook);
            mBook = ApplicationResources.myDataBaseSQliteService.IsBookExist(bookID);
            // The name suffix is the row id minus 3, padded to two digits below 10. For example,
            // row id 4 gives the suffix "01" and row id 15 gives "12".
            int bookNumber = mBook.getId() - 3;
            if (bookNumber < 10) {
                mBook.setBookName(mMyBook + "0" + bookNumber);
            } else {
                mBook.setBookName(mMyBook + bookNumber);
            }
            mBook.setCustomerId(Constants.getCustomerId(mBook.getId()));
            mBook.setBookGroupId(Constants.getGroupID(mGroup.getGroupType(), mGroup.getGroupID()));
            ApplicationResources.myDataBaseSQliteService.upDateBookInfo(mBook, "id=?", new String[]{String.valueOf(mBook.getId())});

            // Reloaded by the customer id just computed, so the class record below uses the stored
            // name and customer id.
            mBook = ApplicationResources.myDataBaseSQliteService.getBookByID(mBook.getCustomerId());
            //创建book分类
            ApplicationResources.myDataBaseSQliteService.InsertClassRecord(Constants.getClassTableName(mBook.getCustomerId()), mBook.getBookName(), mBook.getBookName(), 0);
            classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable("id=?", new String[]{String.valueOf(mBook.getId())});
            ContentValues cv = new ContentValues();
            cv.put("customer_id", Constants.getCustomerId(classType.getId()));
            String classTableName = Constants.getClassTableName(Constants.getCustomerId(classType.getId()));
            ApplicationResources.myDataBaseSQliteService.createTable(Constants.getCreateClassTableString(classTableName));
            cv.put("class_table_name", classTableName);
            ApplicationResources.myDataBaseSQliteService.UpdataClassType(cv, "id=?", new String[]{String.valueOf(classType.getId())});
            classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable("id=?", new String[]{String.valueOf(classType.getId())});
        } else {
            classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable("id=?", new String[]{String.valueOf(mBook.getId())});
        }
        ApplicationResources.setCurBook(mBook);
        Log.i(TAG,"gCurBook = "+ApplicationResources.getCurBook().toString());
        ApplicationResources.getInstance().setCurClassType(classType);
        Log.i(TAG, "gCurClassType = " + ApplicationResources.getInstance().getCurClassType().toString());
        //页面跳转

        if (isIntent) {
            String string = "MyBookListFragment";
            Intent intents = new Intent(getActivity(), BaseFragmentActivity.class);
            startIntentActivity(intents, string);
        }
    }

    /**
     * Makes book 20183 current again before launching, because earlier calls may have left a
     * different book current. The "intentFlag" extra is set to "new".
     */
    private void openToDoList() {
        CreateDefaultBook(20183, getString(R.string.to_do_list));
        Intent intents = new Intent(getActivity(), BaseFragmentActivity.class);
        String string = "UpcomingEventsFragment";
        intents.putExtra("tag", string);
        intents.putExtra("intentFlag","new");
        startActivity(intents);
    }

    /**
     * Re-selects book 20181 as current, then opens the notes activity with no extras.
     */
    private void openBusinessMemo() {
        CreateDefaultBook(20181, getString(R.string.business_memo));
        Intent mIntent = new Intent(getActivity(), BusinessNotesActivity.class);
        startActivity(mIntent);
    }

    private void setChangeListeners() {
        mBodyViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the selected page onto the dots; positions other than 0 and 1 are
                // ignored.
                switch (position) {
                    case 0:
                        mDotRadioButton1.setChecked(true);
                        break;
                    case 1:
                        mDotRadioButton2.setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
