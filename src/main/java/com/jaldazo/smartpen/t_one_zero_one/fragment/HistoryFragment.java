/*
 * Shows a merged history list of classify records read from three class tables (notebook,
 * calendar, single page), sorted by creation time, and lets the user open a record or bulk-delete
 * several. onResume rebuilds commonBeanList from the database through initData, and the adapter is
 * built on that same list, so each change to it is followed by notifyDataSetChanged. Tapping an
 * item writes the chosen classify, book, page or input data into ApplicationResources globals
 * before starting the matching activity. A long press enters an edit mode that locks the host
 * HistoryActivity's pager and classify button and routes its back key here; off() undoes that and
 * runs on delete, cancel, back and pause. Deletion goes through a confirmation dialog and then
 * removes files, tables and rows for each checked record.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.ChildScheduleActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.HistoryActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.KeyBoardEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.adapter.HistoryAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.CommonBean;
import com.jaldazo.smartpen.t_one_zero_one.bean.InputData;
import com.jaldazo.smartpen.t_one_zero_one.bean.Page;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.bean.Schedule;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.ExitWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DeleteCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentBackListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.SetMyTextContent;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources.myDataBaseSQliteService;

/**
 * 历史记录子界面
 */
public class HistoryFragment extends Fragment {
    private final static String TAG = HistoryFragment.class.getSimpleName();
    /**
     * Set in onAttach and used for the adapter, layout manager, dialog and toasts, so those must
     * be created after attachment.
     */
    private Context context;
    /**
     * Passed by reference to the adapter, so clearing or adding here changes what the list shows;
     * it is emptied and refilled on every resume.
     */
    private List<CommonBean> commonBeanList = new ArrayList<>();
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mHistoryRecyclerView;
    private HistoryAdapter historyAdapter;
    private RelativeLayout mCommonDelete, mCommonAll;
    private TextView mCommonAllText;
    private ImageView mCommonAllIcon;
    private LinearLayout mCommonBottomLayout;
    /**
     * Built once in onCreate; its off and ok buttons arrive in leaveMyDialogListener and drive
     * cancel and delete.
     */
    private ExitWarningDialog exitWarningDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // leaveMyDialogListener is a field initialised at construction, so it is already set here;
        // context comes from onAttach, which runs before onCreate.
        exitWarningDialog = new ExitWarningDialog(context, R.style.DialogStyle, leaveMyDialogListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHistoryRecyclerView = (RecyclerView) view.findViewById(R.id.history_recyclerView);
        mCommonBottomLayout = (LinearLayout) view.findViewById(R.id.history_common_bottom_id);
        mCommonDelete = (RelativeLayout) view.findViewById(R.id.common_footer_delete_relative_layout);
        mCommonAll = (RelativeLayout) view.findViewById(R.id.common_footer_delete_all_id);
        mCommonAllIcon = (ImageView) view.findViewById(R.id.common_footer_delete_all_icon_id);
        mCommonAllText = (TextView) view.findViewById(R.id.common_footer_delete_all_text_id);
        // The adapter starts on an empty list; it gets data in onResume, which runs after
        // onViewCreated.
        historyAdapter = new HistoryAdapter(context, commonBeanList);
        mLinearLayoutManager = new LinearLayoutManager(context);
        // Reverse layout puts position 0 at the bottom, so with the ascending time sort the latest
        // record (last index) is drawn at the top.
        mLinearLayoutManager.setStackFromEnd(true);
        mLinearLayoutManager.setReverseLayout(true);
        mHistoryRecyclerView.setLayoutManager(mLinearLayoutManager);
        mHistoryRecyclerView.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(new OnItemOnClickListener() {
            @Override
            public void onItemOnClick(View view, int position) {
                int inputType;
                // The adapter position indexes commonBeanList directly because the adapter shows
                // this same list.
                CommonBean commonBean = commonBeanList.get(position);
                // 当前的课堂目录
                ApplicationResources.getInstance().setCurClassify(commonBean.getClassify());
                Log.i(TAG, "==============gCurClassify = " + ApplicationResources.getInstance().getCurClassify().toString());
                // 当前课堂目录的类型
                ApplicationResources.getInstance().setCurClassType(myDataBaseSQliteService.getClassifyByTable("class_table_name=?", new String[]{commonBean.getClassName()}));
                Log.i(TAG, "gCurClassType = " + ApplicationResources.getInstance().getCurClassType().toString());
                // Calendar items open ChildScheduleActivity with no intent extra; the schedule is
                // loaded first so that activity can read it from the globals.
                if (commonBean.getClassName().equals(Constants.getClassTableName(Constants.getCustomerId(2)))) {    // 日历
                    // The schedule row is matched on the classify id, so a calendar classify and
                    // its schedule share one id.
                    ApplicationResources.getInstance().setCurSchedule(myDataBaseSQliteService.getScheduleFromTable("id=?",
                            new String[]{String.valueOf(ApplicationResources.getInstance().getCurClassify().getId())}));
                    Log.i(TAG, "==============gCurSchedule = " + ApplicationResources.getInstance().getCurSchedule().toString());
                    Intent mIntent = new Intent(getActivity(), ChildScheduleActivity.class);
                    startActivity(mIntent);
                } else {    // 笔记本、单页
                    // The display scale depends on the book type: 3 for customer id 1 and 2 for
                    // customer id 3, as they were written. Any other type keeps the scale set before.
                    if (commonBean.getClassName().equals(Constants.getClassTableName(Constants.getCustomerId(1)))) {
                        ApplicationResources.setDisplayScale(3);
                    } else if (commonBean.getClassName().equals(Constants.getClassTableName(Constants.getCustomerId(3)))) {
                        ApplicationResources.setDisplayScale(2);
                    }
                    // 当前课堂目录所在的书
                    ApplicationResources.setCurBook(myDataBaseSQliteService.getBookByID(ApplicationResources.getInstance().getCurClassify().getBookCustomerId()));
                    Log.i(TAG, "==============gCurBook = " + ApplicationResources.getCurBook().toString());
                    // Per the branch comments, 1 is handwriting and 2 is keyboard; any other value
                    // returns without starting an activity, though the classify, type, scale and
                    // book globals have already been changed.
                    inputType = ApplicationResources.getInstance().getCurClassify().getInputType();

                    Intent mIntent = null;
                    if (inputType == 1) {                          // 手写输入
                        // 当前课堂目录的所在数据表
                        ApplicationResources.gCurPageTableName = Constants.getPageTableName(ApplicationResources.getCurBook().getCustomerId());
                        ApplicationResources.gCurPointTableName = ApplicationResources.getInstance().getCurClassify().getPointTableName();
                        Log.i(TAG, "==============gCurPageTableName = " + ApplicationResources.gCurPageTableName + ", gCurPointTableName = " + ApplicationResources.gCurPointTableName);
                        // 当前课堂目录所在页码
                        ApplicationResources.getInstance().setCurPage(myDataBaseSQliteService.getPageNOByPointTableName(ApplicationResources.gCurPageTableName, ApplicationResources.gCurPointTableName));
                        Log.i(TAG, "==============gCurPage = " + ApplicationResources.getInstance().getCurPage().toString());
                        mIntent = new Intent(getActivity(), SmartPenEnterActivity.class);
                    } else if (inputType == 2) {            // 键盘输入
                        // The keyboard record is found through the classify's child file name,
                        // which is also stored globally for the editor.
                        ApplicationResources.gCurChildFileName = ApplicationResources.getInstance().getCurClassify().getChildFileName();
                        Log.i(TAG, "==============gCurChildFileName = " + ApplicationResources.gCurChildFileName);
                        ApplicationResources.getInstance().setCurInputData(myDataBaseSQliteService.getInputDataByChildFileName(ApplicationResources.gCurChildFileName));
                        Log.i(TAG, "==============gCurInputData = " + ApplicationResources.getInstance().getCurInputData().toString());
                        mIntent = new Intent(getActivity(), KeyBoardEnterActivity.class);
                    } else {
                        return;
                    }
                    // Both editor activities receive intent_flag set to "old_flag"; only these two
                    // paths set it.
                    mIntent.putExtra("intent_flag", "old_flag");
                    startActivity(mIntent);
                }
            }

            @Override
            public void onItemLongOnClick(View view, int position) {
                // Only a long press on the view with id linearLayout_id enters edit mode; long
                // presses reported for any other view are ignored.
                switch (view.getId()) {
                    case R.id.linearLayout_id:   // 长按事件
                        // Each step in this case (long-click flag, visible footer, locked pager
                        // and classify button, host back image, callbacks and interception) is
                        // reversed by off(), so new edit-mode state must be undone there too.
                        historyAdapter.setLongClick(true);
                        mCommonBottomLayout.setVisibility(View.VISIBLE);    // 可视，删除
                        HistoryActivity.baseHistoryViewPager.setPagingEnabled(false);   // 禁滑
                        HistoryActivity.classifyFile.setClickable(false);               // 禁点
                        // Hands the pressed position to the adapter before the refresh below
                        // redraws the items.
                        historyAdapter.setPosition(position);
                        ((HistoryActivity) getActivity()).setBackImage(R.mipmap.exit_edit);
                        ((HistoryActivity) getActivity()).setDeleteCallBack(mDeleteCallBack);
                        ((HistoryActivity) getActivity()).setBackListener(mHistoryBackListener);
                        ((HistoryActivity) getActivity()).setInterception(true);
                        historyAdapter.notifyDataSetChanged();
                        Log.i(TAG, "onItemOnClick: 长按事件 DataType = ");
                        break;
                    default:
                        break;
                }
            }
        });
        // 接口回调，改变删除的背景图片和文本内容
        historyAdapter.setMyTextContent(new SetMyTextContent() {
            @Override
            public void setMyAllText() {
                mCommonAllIcon.setImageResource(R.mipmap.quanxuan);
                mCommonAllText.setText(getString(R.string.check_all));
            }

            @Override
            public void setMyCancelText() {
                mCommonAllIcon.setImageResource(R.mipmap.quxiaoquanxuan);
                mCommonAllText.setText(getString(R.string.cancel));
            }
        });
        mCommonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The content text is set after show() each time, so the shared dialog always
                // carries the delete message when opened from here.
                exitWarningDialog.show();
                TextView contentTv = (TextView) exitWarningDialog.findViewById(R.id.tv_dialog_content);
                contentTv.setText(getResources().getString(R.string.delete_meeting));
            }
        });
        mCommonAll.setOnClickListener(new View.OnClickListener() {   // 全选列表和取消全选列表选中状态
            @Override
            public void onClick(View view) {
                // Constants.COUNT is the static count of checked items; when it equals the list
                // size everything is checked and the button clears all, otherwise it checks all.
                // With 5 items and 3 checked, 3 differs from 5, so all five become checked and
                // COUNT becomes 5.
                if (Constants.COUNT == commonBeanList.size()) {            // 全部选中的图标

                    mCommonAllText.setText(getString(R.string.check_all));
                    for (int i = commonBeanList.size() - 1; i >= 0; i--) {
                        commonBeanList.get(i).getClassify().setSeleted(false);
                        historyAdapter.getCheckMap().clear();
                        if (commonBeanList.get(i).getClassName().equals(Constants.getClassTableName(Constants.getCustomerId(1)))
                                || commonBeanList.get(i).getClassName().equals(Constants.getClassTableName(Constants.getCustomerId(3)))) {
                        }
                        if (commonBeanList.get(i).getClassName().equals(Constants.getClassTableName(Constants.getCustomerId(2)))) {
                        }
                    }
                    // Resetting COUNT keeps it in step with the now empty check map.
                    Constants.COUNT = 0;
                } else {         // 全部取消的图标
                    // 更改选中条目的状态
                    mCommonAllText.setText(getString(R.string.cancel));
                    for (int i = 0; i < commonBeanList.size(); i++) {
                        commonBeanList.get(i).getClassify().setSeleted(true);
                        // Check map keys are list positions, the same keys mDeletes looks up when
                        // deleting.
                        historyAdapter.getCheckMap().put(i, true);
                        if (commonBeanList.get(i).getClassName().equals(Constants.getClassTableName(Constants.getCustomerId(1)))
                                || commonBeanList.get(i).getClassName().equals(Constants.getClassTableName(Constants.getCustomerId(3)))) {
                        }
                        if (commonBeanList.get(i).getClassName().equals(Constants.getClassTableName(Constants.getCustomerId(2)))) {
                        }
                    }
                    Constants.COUNT = commonBeanList.size();
                }
                historyAdapter.notifyDataSetChanged();
            }
        });
    }

    private LeaveMyDialogListener leaveMyDialogListener = new LeaveMyDialogListener() {
        @Override
        public void onClick(View v) {
            // Off cancels edit mode and clears selection flags; ok deletes only when COUNT is
            // above zero, otherwise a toast is shown and the dialog stays open.
            switch (v.getId()) {
                case R.id.bt_dialog_off:
                    //关闭
                    off();
                    setExitItem();
                    ((HistoryActivity) getActivity()).setBackImage(R.mipmap.fanhui_jiantou);
                    exitWarningDialog.dismiss();
                    break;
                case R.id.bt_dialog_ok:
                    //确定
                    if (Constants.COUNT == 0) {
                        Utils.showToast(context, getString(R.string.at_least_change_one_data));
                    } else {
                        // mDeletes ends with off(), so edit mode is left as part of the deletion.
                        mDeletes();
                        ((HistoryActivity) getActivity()).setBackImage(R.mipmap.fanhui_jiantou);
                        exitWarningDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Registered with the host on long press; when invoked it leaves edit mode the same way the
     * dialog's off button does.
     */
    private DeleteCallBack mDeleteCallBack = new DeleteCallBack() {
        @Override
        public void onDeleteCallBack() {
            ((HistoryActivity) getActivity()).setBackImage(R.mipmap.fanhui_jiantou);
            off();
            setExitItem();
        }
    };

    private FragmentBackListener mHistoryBackListener = new FragmentBackListener() {
        @Override
        public void onBackForward() {
            Log.i(TAG, "onBackForward: 返回按键实现-----------\n" + " isLongClick = " + historyAdapter.getIsLongClick());
            // Back is handled here only while the adapter is in long-click mode; otherwise nothing
            // happens in this listener.
            if (historyAdapter.getIsLongClick()) {
                ((HistoryActivity) getActivity()).setBackImage(R.mipmap.fanhui_jiantou);
                off();
                setExitItem();
            }
        }
    };

    /**
     * Appends one CommonBean per classify from each of the three tables in turn, storing the table
     * name as className so later code can tell notebook, calendar and single-page records apart,
     * then sorts everything by creation time. It only appends, so the caller must clear
     * commonBeanList first.
     */
    private void initData() {
        int inputType;
        // 获取指定表中的数据
        List<Classify> mDatas1 = myDataBaseSQliteService.getClassifyList(Constants.getClassTableName(Constants.getCustomerId(1)));
        for (int i = 0; i < mDatas1.size(); i++) {
            Log.i(TAG, "Classify = " + mDatas1.get(i).toString());
            CommonBean mBean = new CommonBean();
            inputType = mDatas1.get(i).getInputType();
            mBean.setType(inputType);           // 笔记本
            mBean.setClassName(Constants.getClassTableName(Constants.getCustomerId(1)));
            mBean.setClassify(mDatas1.get(i));
            commonBeanList.add(mBean);
        }
        // The beans keep references to the Classify objects themselves, not to this list, so
        // clearing it leaves them intact.
        mDatas1.clear();

        List<Classify> mDatas2 = myDataBaseSQliteService.getClassifyList(Constants.getClassTableName(Constants.getCustomerId(2)));
        for (int i = 0; i < mDatas2.size(); i++) {
            CommonBean mBean = new CommonBean();
            inputType = mDatas2.get(i).getInputType();
            mBean.setType(inputType);           // 日历
            mBean.setClassName(Constants.getClassTableName(Constants.getCustomerId(2)));
            mBean.setClassify(mDatas2.get(i));
            commonBeanList.add(mBean);
        }
        mDatas2.clear();

        List<Classify> mDatas3 = myDataBaseSQliteService.getClassifyList(Constants.getClassTableName(Constants.getCustomerId(3)));
        for (int i = 0; i < mDatas3.size(); i++) {
            CommonBean mBean = new CommonBean();
            inputType = mDatas3.get(i).getInputType();
            mBean.setType(inputType);           // 单页
            mBean.setClassName(Constants.getClassTableName(Constants.getCustomerId(3)));
            mBean.setClassify(mDatas3.get(i));
            commonBeanList.add(mBean);
        }
        mDatas3.clear();

        // ==============按时间来排序
        Collections.sort(commonBeanList, new Comparator<CommonBean>() {
            @Override
            public int compare(CommonBean commonBean1, CommonBean commonBean2) {
                // beginTime  endTime  时间格式
                SimpleDateFormat CurrentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                String date1 = commonBean1.getClassify().getCreateDate() + " " + commonBean1.getClassify().getCreateTime();
                Log.i(TAG, "date1 = " + date1);
                String date2 = commonBean2.getClassify().getCreateDate() + " " + commonBean2.getClassify().getCreateTime();
                Log.i(TAG, "date2 = " + date2);
                //将字符串转换成日期，定义两个时间
                Date beginTime = null, endTime = null;
                try {
                    beginTime = CurrentTime.parse(date1);
                    endTime = CurrentTime.parse(date2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // 比较两个时间对应的毫秒数
                Log.i(TAG, "beginTime = " + beginTime.getTime() + ", endTime = " + endTime.getTime());
                // Long.compare yields ascending order, earliest record first in the list.
                return Long.compare(beginTime.getTime(), endTime.getTime());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData only appends, so without this clear every resume would add another copy of each
        // record.
        commonBeanList.clear();
        initData();
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * 退出编辑时重置条目的选中状态
     */
    private void setExitItem() {
        // Clears the selected flag only on notebook and single-page items; calendar items are left
        // as they are.
        for (int i = commonBeanList.size() - 1; i >= 0; i--) {
            if (commonBeanList.get(i).getClassName().equals(Constants.getClassTableName(Constants.getCustomerId(1)))
                    || commonBeanList.get(i).getClassName().equals(Constants.getClassTableName(Constants.getCustomerId(3)))) {
                commonBeanList.get(i).getClassify().setSeleted(false);
                Log.i(TAG, "=====是否选中 = " + commonBeanList.get(i).getClassify().isSeleted());
            }
            if (commonBeanList.get(i).getClassName().equals(Constants.getClassTableName(Constants.getCustomerId(2)))) {
            }
        }
    }

    /**
     * 删除所选的条目
     */
    private void mDeletes() {
        // count is fixed at the starting item count while items are removed during the loop.
        Map<Integer, Boolean> map = historyAdapter.getCheckMap();
        int count = historyAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            // position subtracts how many items the adapter has lost since the loop began, because
            // each removal shifts later items back by one. With 4 items and keys 1 and 2 checked:
            // i=1 gives position 1, which is removed; i=2 then gives 2-(4-3)=1, the item that was
            // at index 2.
            int position = i - (count - historyAdapter.getItemCount());
            // The map is read with the original index i, not position; unchecked positions may
            // have no entry, hence the null check.
            if (map.get(i) != null && map.get(i)) {
                historyAdapter.getCheckMap().remove(i);
                CommonBean commonBean = commonBeanList.get(position);
                // Files, tables and rows are removed before the bean leaves the list, while its
                // classify is still reachable.
                DeleteClass(commonBean);
                commonBeanList.remove(commonBean);
                historyAdapter.notifyDataSetChanged();
            }
        }
        // off() resets COUNT, clears the check map and leaves edit mode after the loop.
        off();
    }

    /**
     * 判断分享了次课堂目录
     */
    private boolean isOnlyMainClassify(Classify classify, String mainClassTableName) {
        // Returns true when share_link_table has no row naming this classify id and table as the
        // main class, meaning nothing is linked to it; a null or empty result also counts as true.
        boolean isOnly = true;
        // 获取当前课堂目录在当前目录表中的id
        int mainClassID = classify.getId();
        // 获取指定主文件课堂目录的子文件集合
        List<Relevance> relevanceList = myDataBaseSQliteService.getRelevanceList("share_link_table", "main_class_id=? AND main_class_table=?",
                new String[]{String.valueOf(mainClassID), mainClassTableName});
        if (relevanceList != null && relevanceList.size() > 0) {
            isOnly = false;
        }
        return isOnly;
    }

    /**
     * 删除指定课堂目录
     */
    private void DeleteClass(CommonBean commonBean) {
        Classify classify = commonBean.getClassify();
        String classType = commonBean.getClassName();
        commonBean.getType();

        // Unlinked classify: remove its dependent data, then the classify row. Linked classify:
        // only the classify row is removed, leaving tables and files in place.
        if (isOnlyMainClassify(classify, classType)) {         // 此课堂目录没有被分享（删除课堂目录和点阵数据）
            // 删除课堂目录
            if (classify.getInputType() == 1) {    // 手写输入
                // A handwritten calendar record keeps its data in the schedule row with the same
                // id, so deleting that row is enough.
                if (classType.equals(Constants.getClassTableName(Constants.getCustomerId(2)))) {    // 日历，删除课堂目录和日历数据
                    myDataBaseSQliteService.DeleteSchedule("id=?", new String[]{String.valueOf(classify.getId())});
                } else {                                        // 笔记本和单页，删除课堂目录，删除点阵以及删除页码所在数据
                    // 删除数据表
                    String tableName = classify.getPointTableName();
                    // Empty or missing table names are skipped so dropTable is called only with a
                    // real name.
                    if (tableName != null && !tableName.isEmpty()) {
                        // 删除对应的数据表
                        myDataBaseSQliteService.dropTable(tableName);
                    }
                    /** 不分享就取消分享中对应的页码数据 */
                    String recordTableName = classify.getRecordTableName();
                    if (recordTableName != null && !recordTableName.isEmpty()) {
                        myDataBaseSQliteService.dropTable(recordTableName);
                    }
                    // 删除除分享外的页码数据
                    DeletePageData(classify);
                }
            } else if (classify.getInputType() == 2) {  // 键盘输入
                if (classType.equals(Constants.getClassTableName(Constants.getCustomerId(2)))) {    // 日历，删除键盘表
                    Schedule schedule = myDataBaseSQliteService.getScheduleFromTable("id=?", new String[]{String.valueOf(classify.getId())});
                    if (schedule != null) {
                        Log.i(TAG, "schedule = " + schedule.toString());
                        // 获取子文件次名称
                        String childFileName = schedule.getChildFileName();
                        // 获取主文件次名称
                        String mainFileName = schedule.getMainFileName();
                        // 判断主文件和子文件名称相同，删除主文件（分享时自动创建）以及对应的次文件，否则值删除对应的次文件
                        if (childFileName.equals(mainFileName)) { // 次名文件重名删除主文件以及对应的次文件
                            // Child files are stored under the schedule file path and main files
                            // under the input file path, both named with a ".txt" suffix.
                            File saveFile = new File(Constants.getScheduleFilePath(), childFileName + ".txt");
                            FileHelper.delete(saveFile);
                            File sourceFile = new File(Constants.getInputFilePath(), mainFileName + ".txt");
                            FileHelper.delete(sourceFile);
                        } else {    // 次文件不重名仅仅删除次文件
                            File saveFile = new File(Constants.getScheduleFilePath(), childFileName + ".txt");
                            FileHelper.delete(saveFile);
                        }
                        // The input-data row is matched on both the main and child file names.
                        myDataBaseSQliteService.DeleteInputData("main_file_name=? AND child_file_name=?", new String[]{mainFileName, childFileName});
                        // 删除日历数据
                        myDataBaseSQliteService.DeleteSchedule("table_name", schedule);
                    }
                } else {    // 笔记本或者单页，删除键盘或者画笔数据
                    // For keyboard notebook and single-page records, the text file is named by the
                    // classify's child file name under the input file path, and the input-data row
                    // is found by the same name.
                    String fileName = classify.getChildFileName().toString();
                    File file = new File(Constants.getInputFilePath(), fileName + ".txt");
                    FileHelper.delete(file);
                    // 删除数据
                    InputData inputData = myDataBaseSQliteService.getInputDataByChildFileName(fileName);
                    if (inputData != null) {
                        myDataBaseSQliteService.DeleteInputData("id=?", new String[]{String.valueOf(inputData.getId())});
                    }

                    /** 不分享就取消分享中对应的页码数据 */
                    String recordTableName = classify.getRecordTableName();
                    if (recordTableName != null && !recordTableName.isEmpty()) {
                        myDataBaseSQliteService.dropTable(recordTableName);
                    }
                }
            }
            // 最后移除掉课堂目录
            myDataBaseSQliteService.DeleteClassify(classType, classify.getId());
        } else {
            myDataBaseSQliteService.DeleteClassify(classType, classify.getId());
        }
    }

    /**
     * 删除指定页码数据
     */
    private void DeletePageData(Classify classify) {
        // The page table is the one of the classify's own book.
        String pageTableName = Constants.getPageTableName(classify.getBookCustomerId());
        // The page row links the book's page table to this classify's point table; it is deleted
        // by its id and point table name, and nothing is deleted when no such row exists.
        String pointTableName = classify.getPointTableName();
        Log.i(TAG, "==============pageTableName = " + pageTableName + ", pointTableName = " + pointTableName);
        Page page = myDataBaseSQliteService.getPageNOByPointTableName(pageTableName, pointTableName);
        if (page != null)
            myDataBaseSQliteService.DeletePageData(pageTableName, "id=? AND point_table_name=?", new String[]{String.valueOf(page.getId()), pointTableName});
    }

    /**
     * 取消长按事件显示条目
     */
    private void off() {
        // Does the same work whether or not edit mode is on, so delete, cancel, back and pause all
        // call it without checking.
        Log.i(TAG, "off: ---------");
        historyAdapter.setLongClick(false);
        // Resetting COUNT here keeps the select-all button and the dialog's zero check in step
        // with the cleared check map.
        Constants.COUNT = 0;
        HistoryActivity.baseHistoryViewPager.setPagingEnabled(true);
        HistoryActivity.classifyFile.setClickable(true);
        mCommonBottomLayout.setVisibility(View.GONE);
        historyAdapter.getCheckMap().clear();
        ((HistoryActivity) getActivity()).setBackListener(null);
        ((HistoryActivity) getActivity()).setInterception(false);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Leaving the fragment exits edit mode and clears selection flags, so the next resume,
        // which also reloads the list, starts with nothing checked.
        super.onPause();
        ((HistoryActivity) getActivity()).setBackImage(R.mipmap.fanhui_jiantou);
        off();
        setExitItem();
    }

    @Override
    public void onDetach() {
        // Drops the back listener and interception on the host so back presses are no longer
        // routed to this fragment.
        super.onDetach();
        ((HistoryActivity) getActivity()).setBackListener(null);
        ((HistoryActivity) getActivity()).setInterception(false);
    }

}
