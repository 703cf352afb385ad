/*
 * Shows the stored schedules in a list, opens one on tap, and lets the user select several by
 * long-pressing and delete them after a confirmation dialog. onViewCreated loads the list from the
 * database service into UpcomingEventsAdapter, and onResume reloads it and registers the back and
 * top-left delete callbacks with the host activity. A long press puts the adapter into long-click
 * mode, shows the bottom bar and turns on the activity's button interception. Back (only while in
 * that mode), the top-left callback, the dialog's cancel button, mDeletes and onPause each leave
 * the mode by hiding the bar, clearing the flag and emptying the adapter's check list and check
 * map. Selection is held both in each Schedule's selected flag and in those adapter structures,
 * and the host must implement BaseFragmentCallBack and be a BaseFragmentActivity.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.adapter.UpcomingEventsAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.bean.Schedule;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.ExitWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BaseFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DeleteCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentBackListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.SetMyTextContent;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class UpcomingEventsFragment extends Fragment implements View.OnClickListener {
    private RecyclerView eventsRecycler;
    private UpcomingEventsAdapter mAdapter = null;
    /**
     * Replaced with a freshly loaded list on each resume and shrunk in place by mDeletes; the same
     * list is handed to the adapter through updateData.
     */
    public  List<Schedule> mScheduleList = null;
    private View commonBottomLayout;
    private RelativeLayout mCommonDelete,mCommonAll;
    private ImageView mCommonAllIcon;
    private TextView mCommonAllText;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Taken from mAdapter.getCheckMap() in onViewCreated; keys are list positions and a true value
     * marks a checked row, as written by the select-all handler.
     */
    private Map<Integer,Boolean> map;
    private Context context;
    /**
     * The attaching activity cast in onAttach; every toolbar and menu change goes through its
     * getMainActivity().
     */
    private BaseFragmentCallBack mFragmentCallBack;
    /**
     * Built once in onCreate and reused for every delete confirmation.
     */
    private ExitWarningDialog exitWarningDialog;
    private static final String TAG = UpcomingEventsFragment.class.getSimpleName();
    /**
     * Overwritten in onCreateView with the activity intent's "intentFlag" extra, which is null
     * when that extra is absent.
     */
    private String intentFlag = "new";
    //定义点击返回按钮
    private FragmentBackListener mBackListener = new FragmentBackListener() {
        // Registered with the activity in onResume; it acts only while the adapter is in
        // long-click mode, restoring the back-arrow menu and the add-schedule key before clearing
        // selections, and otherwise does nothing here.
        @Override
        public void onBackForward() {
            if (mAdapter.isLongClick()){
                mFragmentCallBack.getMainActivity().setMenuBackground(true,R.mipmap.fanhui_jiantou, null);
                mFragmentCallBack.getMainActivity().isShowFunctionKey(true,true,R.mipmap.add_schedule_icon);
                setExitItem();
                off();
            }
        }
    };
    /**
     * 开启long状态之后 点击返回修改UI
     */
    private void off(){
        commonBottomLayout.setVisibility(View.GONE);
        mAdapter.setLongClick(false);
        // false 不拦截  true 拦截按钮
        ((BaseFragmentActivity)getActivity()).setInterception(false);
        // Both the check list and the check map are emptied so the select-all handler's size
        // comparison starts from zero on the next long press.
        mAdapter.getCheckNumberList().clear();
        mAdapter.getCheckMap().clear();
        // updateData redraws the rows with the long-click flag now off.
        mAdapter.updateData(mScheduleList);
    }
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Both are taken here because onCreate builds the dialog from context, and onAttach runs
        // before onCreate; the cast throws ClassCastException if the activity does not implement
        // BaseFragmentCallBack.
        this.context = context;
        mFragmentCallBack = (BaseFragmentCallBack) context;
    }

    /** 左上角删除事件回调 */
    private DeleteCallBack mDeleteCallBack = new DeleteCallBack() {
        @Override
        public void onDeleteCallBack() {
            // Same restore sequence as the back listener but without the long-click check, so it
            // runs whenever the activity fires this callback.
            mFragmentCallBack.getMainActivity().setMenuBackground(true,R.mipmap.fanhui_jiantou, null);
            mFragmentCallBack.getMainActivity().isShowFunctionKey(true,true,R.mipmap.add_schedule_icon);
            setExitItem();
            off();
        }
    };

    /**取消选中状态时让所有的日程回到未选中状态 */
    private void setExitItem(){
        // Clears the selected flag on each schedule; the loop order does not matter and an empty
        // list makes no passes, but mScheduleList must already have been loaded by onViewCreated.
        int count = mScheduleList.size();

            for (int i = count - 1; i >= 0 ; i--){
                mScheduleList.get(i).setSeleted(false);
            }


    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // leaveMyDialogListener is declared below, yet as a field initializer it is already set
        // when onCreate runs.
        exitWarningDialog = new ExitWarningDialog(context,R.style.DialogStyle,leaveMyDialogListener);

    }

    private LeaveMyDialogListener leaveMyDialogListener =
            new LeaveMyDialogListener() {
                @Override
                public void onClick(View v) {
                    // Only the dialog's OK and cancel button ids are handled; any other id passes
                    // through the switch with no effect.
                    switch (v.getId()){
                        case R.id.bt_dialog_ok:
                            // OK deletes every checked schedule, and mDeletes itself leaves
                            // long-click mode before the dialog closes.
                            mDeletes();
                            exitWarningDialog.dismiss();
                            break;
                        case R.id.bt_dialog_off:
                            // Cancel leaves long-click mode without deleting anything, keeping the
                            // current list.
                            off();
                            setExitItem();
                            mFragmentCallBack.getMainActivity().setMenuBackground(true,R.mipmap.fanhui_jiantou, null);
                            mFragmentCallBack.getMainActivity().isShowFunctionKey(true,true,R.mipmap.add_schedule_icon);
                            exitWarningDialog.dismiss();
                            break;
                    }

                }
            };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eventsRecycler = (RecyclerView) view.findViewById(R.id.upcoming_events_recyclerView);
        commonBottomLayout = view.findViewById(R.id.upcoming_common_bottom_id);
        mCommonDelete = (RelativeLayout) view.findViewById(R.id.common_footer_delete_relative_layout);
        mCommonAll = (RelativeLayout) view.findViewById(R.id.common_footer_delete_all_id);
        mCommonAllIcon = (ImageView) view.findViewById(R.id.common_footer_delete_all_icon_id);
        mCommonAllText = (TextView) view.findViewById(R.id.common_footer_delete_all_text_id);
        // The first list comes straight from the database service; onResume loads it again in a
        // posted task.
        mScheduleList = ApplicationResources.myDataBaseSQliteService.getScheduleList();
        mAdapter = new UpcomingEventsAdapter(getActivity(), mScheduleList);
        mLinearLayoutManager = new LinearLayoutManager(context);
        // reverseLayout reverses the on-screen order relative to adapter positions, and
        // stackFromEnd is set with it; moveToPosition and smoothMoveToPosition still take adapter
        // positions.
        mLinearLayoutManager.setStackFromEnd(true);
        mLinearLayoutManager.setReverseLayout(true);
        eventsRecycler.setLayoutManager(mLinearLayoutManager);
        eventsRecycler.setAdapter(mAdapter);
        // Kept so onClick can fill and clear the adapter's check map directly.
        map = mAdapter.getCheckMap();
        mAdapter.setOnItemClickListener(new OnItemOnClickListener() {

            @Override
            public void onItemOnClick(View view, int pos) {
                // The tapped schedule is stored in ApplicationResources before the transaction;
                // addToBackStack lets back return to this list, which then reloads in onResume.
                ApplicationResources.getInstance().setCurSchedule(mScheduleList.get(pos));
                Log.i(TAG, "gCurSchedule = " + ApplicationResources.getInstance().getCurSchedule().toString());
                Fragment fragment = new ScheduleFragment();
                getFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.activity_base_layout, fragment)
                        .commit();
            }

            @Override
            public void onItemLongOnClick(View view, int pos) {
                // Long press enters multi-select: the adapter records the pressed position, the
                // bottom bar appears, the menu shows the exit-edit icon, the function key is
                // hidden, and setInterception(true) turns on the activity's button interception;
                // notifyDataSetChanged redraws every row in select mode.
                mAdapter.setLongClick(true);
                mAdapter.setPosition(pos);
                commonBottomLayout.setVisibility(View.VISIBLE);
                mFragmentCallBack.getMainActivity().setMenuBackground(true,R.mipmap.exit_edit, null);
                mFragmentCallBack.getMainActivity().isShowFunctionKey(false,false,R.mipmap.add_schedule_icon);
                ((BaseFragmentActivity)getActivity()).setInterception(true);
                mAdapter.notifyDataSetChanged();
            }
        });


        mCommonAll.setOnClickListener(this);
        mCommonDelete.setOnClickListener(this);

        // The adapter calls these to switch the select-all footer between its check-all and cancel
        // icon and label.
        mAdapter.setMyTextContent(new SetMyTextContent() {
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

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upcoming_events_fragment, container, false);
        // Registers this fragment as the app-wide current fragment; onResume sets it again each
        // time the fragment comes to the front.
        ApplicationResources.gCurFragment = this;
        intentFlag = getActivity().getIntent().getStringExtra("intentFlag");
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        ApplicationResources.gCurFragment = this;
        mFragmentCallBack.getMainActivity().isShowTitle(R.string.to_do_list,true);
        mFragmentCallBack.getMainActivity().isShowFunctionKey(true,true,R.mipmap.add_schedule_icon);
        mFragmentCallBack.getMainActivity().setMenuBackground(true,R.mipmap.fanhui_jiantou, null);
        // 隐藏下拉按钮
        mFragmentCallBack.getMainActivity().isShowXiaLa(false);
        //回调事件
        mFragmentCallBack.getMainActivity().setDeleteCallBack(mDeleteCallBack);
        ((BaseFragmentActivity)getActivity()).setBackListener(mBackListener);

        // n is the item count, one past the last index, so the call always reaches
        // moveToPosition's final branch and calls scrollToPosition: the last visible position is
        // at most count - 1, and with no rows laid out both visible positions are -1
        // (RecyclerView.NO_POSITION), e.g. count 0 gives scrollToPosition(0).
        moveToPosition(mAdapter.getItemCount());
        // The list is reloaded into the adapter once this resume is done: popping back from
        // CreateScheduleFragment resumes this list before that fragment saves in its onPause.
        eventsRecycler.post(new Runnable() {
            @Override
            public void run() {
                mScheduleList = ApplicationResources.myDataBaseSQliteService.getScheduleList();
                Log.i(TAG, "onResume: mScheduleList = " + mScheduleList.size());
                mAdapter.updateData(mScheduleList);
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter.setLongClick(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_footer_delete_all_id:
                // All-selected is detected by comparing counts: with 3 schedules and 3 checked it
                // deselects, with 1 checked it selects all 3; an empty list gives 0 == 0 and takes
                // the deselect branch, which then has nothing to clear.
                if (mAdapter.getCheckNumberList().size() == mScheduleList.size()) {
                    mCommonAllText.setText(getString(R.string.check_all));
                    for (int i = mScheduleList.size() - 1; i >= 0; i--) {
                        mScheduleList.get(i).setSeleted(false);
                        map.clear();
                    }
                    mAdapter.getCheckNumberList().clear();

                } else {
                    mCommonAllText.setText(getString(R.string.cancel));
                    // The check list is emptied first so already-checked rows are not added twice;
                    // the map keys 0 to size - 1 match the positions mDeletes reads.
                    mAdapter.getCheckNumberList().clear();
                    for (int i = 0; i < mScheduleList.size(); i++) {
                        mScheduleList.get(i).setSeleted(true);
                        map.put(i, true);
                        mAdapter.getCheckNumberList().add(mScheduleList.get(i));
                    }
                }
                mAdapter.updateData(mScheduleList);
                break;
            case R.id.common_footer_delete_relative_layout:
                // With nothing checked the user only gets a toast; otherwise deletion waits for
                // the dialog's OK button.
                if(mAdapter.getCheckNumberList().size() <=0 ){
                    Utils.showToast(getActivity(),getString(R.string.at_least_change_one_data),Toast.LENGTH_SHORT);
                }else{
                    exitWarningDialog.show();
                    TextView mTextShow = (TextView) exitWarningDialog.findViewById(R.id.tv_dialog_content);
                    // The shared warning dialog is given the delete-meeting message each time it
                    // is shown here.
                    mTextShow.setText(getResources().getString(R.string.delete_meeting));
                }
                break;
        }
    }

    /**
     * 判断该分类在分享关联表中是否没有关联记录
     */
    private boolean isOnlyMainClassify(Classify classify){
        // Queries share_link_table for rows whose main_class_id is this classify's id and whose
        // main_class_table is the current class type's table name, returning true when the result
        // is null or empty; classify must be non-null and ApplicationResources must already hold a
        // current class type.
        boolean isOnly = true;
        int mainClassID = classify.getId();
        String mainClassTableName = ApplicationResources.getInstance().getCurClassType().getClassTableName();
        List<Relevance> relevanceList = ApplicationResources.myDataBaseSQliteService
                .getRelevanceList("share_link_table", "main_class_id=? AND main_class_table=?",
                new String[]{String.valueOf(mainClassID)
                        , mainClassTableName});
        if(relevanceList != null && relevanceList.size() > 0){
            isOnly = false;
        }
        return isOnly;
    }

    private void mDeletes(){
        // This local map hides the field of the same name; its keys are the positions rows had
        // before any removal in this call.
        Map<Integer,Boolean> map = mAdapter.getCheckMap();
        // count is fixed before the loop while getItemCount() falls as rows are removed, so
        // position subtracts the number already removed: with 5 rows and 1 and 3 checked, i=1
        // gives position 1, the count drops to 4, and i=3 gives 3 - (5 - 4) = 2, the old row 3
        // after the shift.
        int count = mAdapter.getItemCount();
        for (int i = 0 ; i < count; i++) {
            int position = i - (count - mAdapter.getItemCount());
            if(map.get(i) != null && map.get(i)){
                mAdapter.getCheckMap().remove(i);
                Schedule schedule = mScheduleList.get(position);
                // The matching classify record is looked up by the schedule's id in the class
                // table for customer id 2.
                Classify classify = ApplicationResources.myDataBaseSQliteService.getClassifyFromTable(Constants.getClassTableName(Constants.getCustomerId(2)),
                        "id=?",
                        new String[]{String.valueOf(schedule.getId())});
                // Files, input data and the class-table row are removed only when no share link
                // names this classify as its main class; the row in table_name is removed in
                // either case.
                if(isOnlyMainClassify(classify)) {
                    // For input type 2 the child text file in the schedule path is always deleted,
                    // and the source text file in the input path only when child and main names
                    // match, e.g. child "a" and main "a" delete both a.txt files.
                    if (schedule.getInputType() == 2) {
                        String childFileName = schedule.getChildFileName();
                        String mainFileName = schedule.getMainFileName();
                        if (childFileName.equals(mainFileName)) {
                            File saveFile = new File(Constants.getScheduleFilePath(), childFileName + ".txt");
                            FileHelper.delete(saveFile);
                            File sourceFile = new File(Constants.getInputFilePath(), mainFileName + ".txt");
                            FileHelper.delete(sourceFile);
                        } else {
                            File saveFile = new File(Constants.getScheduleFilePath(), childFileName + ".txt");
                            FileHelper.delete(saveFile);
                        }
                        ApplicationResources.myDataBaseSQliteService.DeleteInputData("main_file_name=? AND child_file_name=?",
                                new String[]{mainFileName, childFileName});
                    }
                    ApplicationResources.myDataBaseSQliteService.DeleteSchedule(Constants.getClassTableName(Constants.getCustomerId(2)), schedule);
                }
                ApplicationResources.myDataBaseSQliteService.DeleteSchedule("table_name",schedule);
                //一定不能随意移除
                mScheduleList.remove(schedule);
                // Removing the schedule and calling updateData is what lowers getItemCount(),
                // which the position offset above depends on.
                mAdapter.updateData(mScheduleList);
            }
        }
        // Leaves long-click mode as off() does and restores the back arrow and add-schedule key;
        // notifyDataSetChanged redraws the shortened list.
        commonBottomLayout.setVisibility(View.GONE);
        mAdapter.setLongClick(false);
        // false 不拦截  true 拦截按钮
        ((BaseFragmentActivity)getActivity()).setInterception(false);
        mFragmentCallBack.getMainActivity().setMenuBackground(true,R.mipmap.fanhui_jiantou, null);
        mFragmentCallBack.getMainActivity().isShowFunctionKey(true,true,R.mipmap.add_schedule_icon);

        mAdapter.getCheckNumberList().clear();
        mAdapter.getCheckMap().clear();
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDetach() {
        // Unregisters the back listener and releases button interception so the activity no longer
        // holds this fragment's handler.
        super.onDetach();
        ((BaseFragmentActivity)getActivity()).setBackListener(null);
        ((BaseFragmentActivity)getActivity()).setInterception(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always clears selections and exits long-click mode, so a return from
        // another fragment starts in normal mode.
        mFragmentCallBack.getMainActivity().setMenuBackground(true,R.mipmap.fanhui_jiantou, null);
        setExitItem();
        off();
    }

    /**
     * 将制定条目滚动到屏幕上
     * 它通过调用smoothScrollBy(int dx, int dy)来实现
     */
    private void smoothMoveToPosition(int n) {
        // 先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        // firstItem and lastItem are the adapter positions of the first and last visible rows,
        // used to pick one of three scroll cases.
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        // 然后区分情况
        if (n <= firstItem) {
            // 当要置顶的项在当前显示的第一个项的前面时
            eventsRecycler.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            // 当要置顶的项已经在屏幕上显示时
            int top = eventsRecycler.getChildAt(n - firstItem).getTop();
            // n - firstItem turns the adapter position into a visible child index, e.g. firstItem
            // 4 and n 6 give child 2; scrolling by that child's top offset moves it by its
            // distance from the RecyclerView's top.
            eventsRecycler.smoothScrollBy(0, top);
        } else {
            // 当要置顶的项在当前显示的最后一项的后面时
            eventsRecycler.smoothScrollToPosition(n);
        }
    }


    /**
     * Same three cases as smoothMoveToPosition but jumps without animation; scrollToPosition only
     * brings n into view, while the middle branch scrolls by the child's exact top offset.
     */
    private void moveToPosition(int n){
        // 先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();
        // 然后区分情况
        if (n <= firstItem) {
            // 当要置顶的项在当前显示的第一个项的前面时
            eventsRecycler.scrollToPosition(n);
        } else if (n <= lastItem) {
            // 当要置顶的项已经在屏幕上显示时
            int top = eventsRecycler.getChildAt(n - firstItem).getTop();

            eventsRecycler.scrollBy(0, top);
        } else {
            // 当要置顶的项在当前显示的最后一项的后面时
            eventsRecycler.scrollToPosition(n);

        }
    }
}
