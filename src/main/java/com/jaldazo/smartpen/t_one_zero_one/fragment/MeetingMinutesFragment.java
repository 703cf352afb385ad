/*
 * Shows the meeting-minutes notes as a list and lets the user open, delete, email or share them.
 * initData loads the notes for customer id 3 from the database and records the class type in
 * ApplicationResources. Tapping a note sets global current-item state there and starts a pen or
 * keyboard editor. A long press enters a multi-select mode, which uses the adapter's check map, a
 * bottom action bar and back-key interception in BaseFragmentActivity. off and setExitItem leave
 * that mode, and they run together after sharing, on pause, on back and on the main menu's delete
 * callback.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.KeyBoardEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.adapter.MeetingMinutesAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.InputData;
import com.jaldazo.smartpen.t_one_zero_one.bean.Page;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.ExitWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BaseFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DeleteCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentBackListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.SetMyTextContent;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.EmailShareCommon;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *@Description:会议纪要
 *
 */
public class MeetingMinutesFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MeetingMinutesFragment";
    /**
     * Supplied by the host activity in onAttach, so that activity must implement
     * BaseFragmentCallBack or the cast there throws ClassCastException.
     */
    private BaseFragmentCallBack mFragmentCallBack;
    private Context mContext;

    //普通编辑界面的底部
    private View commonBottomLayout = null;
    private TextView commonAllText;
    private ImageView commonAllIcon;

    private RecyclerView eventsRecycler;
    private RelativeLayout mNew;
    private ImageView imageView;
    private MeetingMinutesAdapter meetingMinutesAdapter;
    /**
     * Notes shown by the adapter. initData replaces it on every onResume and countDatas removes
     * deleted entries from it.
     */
    private List<Classify> notesList;
    private ExitWarningDialog exitWarningDialog;
    /**
     * Whatever getCheckMap returns, keyed by adapter position with true for a checked row.
     * Select-all writes to it, and countDatas and getSendArrayList read it.
     */
    private Map<Integer, Boolean> map;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Overwritten in onCreateView by the "intentFlag" extra, which becomes null when the launching
     * intent lacks that extra.
     */
    private String intentFlag = "new";

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
        // mContext must be set here before onCreate builds the dialog with it.
        mFragmentCallBack = (BaseFragmentCallBack)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //普通对话框
        exitWarningDialog = new ExitWarningDialog(mContext, R.style.DialogStyle, leaveMyDialogListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meeting_minutes_fragment, container, false);
        // Publishes this fragment as the app-wide current fragment each time its view is built.
        ApplicationResources.gCurFragment = this;
        intentFlag = getActivity().getIntent().getStringExtra("intentFlag");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commonBottomLayout = view.findViewById(R.id.meeting_minutes_common_bottom_id);
        commonBottomLayout.setVisibility(View.GONE);

        eventsRecycler = (RecyclerView)view.findViewById(R.id.meeting_minutes_recyclerView);
        mNew = (RelativeLayout)view.findViewById(R.id.meeting_minutes_new_id);
        imageView = (ImageView)view.findViewById(R.id.id_meeting_bg);
        imageView.setImageResource(R.mipmap.h_001);
        imageView.setTag(R.mipmap.h_001);
        initCommonBottom(view);
        // Must run before the adapter is created because notesList is passed to its constructor.
        initData();
        meetingMinutesAdapter = new MeetingMinutesAdapter(mContext, notesList);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        // reverseLayout draws adapter position 0 at the bottom, and stackFromEnd anchors the list
        // to its end.
        mLinearLayoutManager.setStackFromEnd(true);
        mLinearLayoutManager.setReverseLayout(true);
        eventsRecycler.setLayoutManager(mLinearLayoutManager);
        eventsRecycler.setAdapter(meetingMinutesAdapter);
        // Taken after setAdapter so that select-all and deletion share the adapter's check state.
        map = meetingMinutesAdapter.getCheckMap();

        meetingMinutesAdapter.setOnItemClickListener(new OnItemOnClickListener() {

            @Override
            public void onItemOnClick(View v, int pos) {
                Intent mIntent = null;
                // Before starting an editor, this sets the display scale, the class type, the
                // tapped classify and its page or input record in ApplicationResources. The editor
                // activities read them from there, so the order matters.
                ApplicationResources.setDisplayScale(2);
                //获取分类表中对应的表名信息
                ApplicationResources.getInstance().setCurClassType(ApplicationResources.myDataBaseSQliteService.
                        getClassifyByTable("class_table_name=?", new String[]{Constants.getClassTableName(Constants.getCustomerId(3))}));
                Log.i(TAG, "==============gCurClassType = " + ApplicationResources.getInstance().getCurClassType().toString());

                ApplicationResources.getInstance().setCurClassify(notesList.get(pos));
                Log.i(TAG, "==============gCurClassify = " + ApplicationResources.getInstance().getCurClassify().toString());
                Log.i(TAG, "==============gCurBook = " + ApplicationResources.getCurBook().toString());
                // inputType 1 is a pen note and opens SmartPenEnterActivity with the page found
                // through its point table. inputType 2 is a keyboard note and opens
                // KeyBoardEnterActivity with its input record. Any other value ignores the tap.
                if(ApplicationResources.getInstance().getCurClassify().getInputType() == 1){
                    ApplicationResources.gCurPointTableName = ApplicationResources.getInstance().getCurClassify().getPointTableName();
                    ApplicationResources.gCurPageTableName = Constants.getPageTableName(ApplicationResources.getInstance().getCurClassify().getBookCustomerId());
                    Log.i(TAG, "==============gCurPageTableName = " + ApplicationResources.gCurPageTableName +
                            ", gCurPointTableName = " + ApplicationResources.gCurPointTableName);
                    ApplicationResources.getInstance().setCurPage(ApplicationResources.myDataBaseSQliteService.getPageNOByPointTableName(ApplicationResources.gCurPageTableName, ApplicationResources.gCurPointTableName));
                    Log.i(TAG, "==============gCurPage = " + ApplicationResources.getInstance().getCurPage().toString());
                    mIntent = new Intent(getActivity(), SmartPenEnterActivity.class);
                }else if(ApplicationResources.getInstance().getCurClassify().getInputType() == 2){
                    ApplicationResources.gCurChildFileName = ApplicationResources.getInstance().getCurClassify().getChildFileName();
                    Log.i(TAG, "==============gCurChildFileName = " + ApplicationResources.gCurChildFileName);
                    ApplicationResources.getInstance().setCurInputData(ApplicationResources.myDataBaseSQliteService.getInputDataByChildFileName(ApplicationResources.gCurChildFileName));
                    Log.i(TAG, "==============gCurInputData = " + ApplicationResources.getInstance().getCurInputData());
                    mIntent = new Intent(getActivity(), KeyBoardEnterActivity.class);
                }else{
                    return;
                }
                // Marks the launch as opening an existing note rather than a new one.
                mIntent.putExtra("intent_flag", "old_flag");
                startActivity(mIntent);
            }

            @Override
            public void onItemLongOnClick(View v, int pos) {
                switch (v.getId()){
                    // Only a long press on the card layout enters edit mode. It shows the action
                    // bar, records the pressed position and switches the menu icon to exit-edit.
                    // It also turns on back interception so the back key goes to mBackListener
                    // instead of leaving.
                    case R.id.meeting_linearLayout_id:  //长按卡片则弹出删除编辑框
                        commonBottomLayout.setVisibility(View.VISIBLE);
                        meetingMinutesAdapter.setMulChoice(true);  //长按卡片进入编辑模式
                        meetingMinutesAdapter.setPosition(pos);
                        //当具有删除编辑框时，退出键将不可用
                        mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.exit_edit,null);
                        ((BaseFragmentActivity)getActivity()).setInterception(true);
                        meetingMinutesAdapter.notifyDataSetChanged();
                        break;
                }

            }
        });
        //设置底部标题
        meetingMinutesAdapter.setMyTextContent(new SetMyTextContent() {
            @Override
            public void setMyAllText() {
                commonAllText.setText(getString(R.string.check_all));
                commonAllIcon.setImageResource(R.mipmap.quanxuan);
            }

            @Override
            public void setMyCancelText() {
                commonAllText.setText(getString(R.string.cancel));
                commonAllIcon.setImageResource(R.mipmap.quxiaoquanxuan);
            }
        });
    }

    /**
     * Hooks the footer buttons to onClick. Email is shown and rename is hidden, so only email,
     * share, delete and select-all stay active.
     */
    private void initCommonBottom(View view){

        RelativeLayout commonEmail = (RelativeLayout) view.findViewById(R.id.common_footer_send_email_id);
        RelativeLayout commonShare = (RelativeLayout) view.findViewById(R.id.common_footer_audio_share);
        RelativeLayout commonDelete = (RelativeLayout) view.findViewById(R.id.common_footer_audio_delete);
        RelativeLayout commonAll = (RelativeLayout) view.findViewById(R.id.common_footer_audio_all);
        RelativeLayout commonRenaming = (RelativeLayout) view.findViewById(R.id.common_footer_audio_renaming);
        commonAllText = (TextView)view.findViewById(R.id.common_footer_audio_all_text);
        commonAllIcon = (ImageView)view.findViewById(R.id.common_footer_audio_all_icon);
        //不要重命名按键
        commonEmail.setVisibility(View.VISIBLE);
        commonRenaming.setVisibility(View.GONE);

        commonEmail.setOnClickListener(this);
        commonShare.setOnClickListener(this);
        commonDelete.setOnClickListener(this);
        commonAll.setOnClickListener(this);
    }

    /**
     * 初始化本页面的数据
     */
    private void initData() {
        //获取分类表中对应的表名信息
        ApplicationResources.getInstance().setCurClassType(ApplicationResources.myDataBaseSQliteService.getClassifyByTable("class_table_name=?", new String[]{Constants.getClassTableName(Constants.getCustomerId(3))}));
        notesList = ApplicationResources.myDataBaseSQliteService.getClassifyList(ApplicationResources.getInstance().getCurClassType().getClassTableName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading in onResume makes notes added or removed in the editor activities show up when
        // the user comes back.
        ApplicationResources.tempName = getString(R.string.meeting_minutes);
        mFragmentCallBack.getMainActivity().isShowTitle(R.string.meeting_minutes, true);
        mFragmentCallBack.getMainActivity().isShowFunctionKey(false, false, R.mipmap.dian_xuanze);
        mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou,null);
        mFragmentCallBack.getMainActivity().isShowXiaLa(false);
        //设置委托，让被委托者响应来自MainActivity中的菜单事件
        mFragmentCallBack.getMainActivity().setDeleteCallBack(mDeleteCallBack);
        //回退委托
        ((BaseFragmentActivity)getActivity()).setBackListener(mBackListener);
        initData();
        Log.i(TAG, "onResume: notesList = " + notesList.size());
        // The empty-state picture is shown only when there are no notes. For example, 0 notes
        // shows mNew and 4 notes hides it.
        if (notesList.size() > 0){
            //当数据大于0时将不显示 图片,没有数据时显示图片
            mNew.setVisibility(View.GONE);
        }else {
            mNew.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.h_001);
            imageView.setTag(R.mipmap.h_001);
        }
        // Scrolls using the adapter's count before UpData, which is the size of the previous list.
        moveToPosition(meetingMinutesAdapter.getItemCount());
        meetingMinutesAdapter.UpData(notesList);
    }

    /**
     * Returns true when share_link_table has no row that names this classify as main_class_id
     * under the current class table. DeleteClass then removes its tables and files as well as its
     * row.
     */
    private boolean isOnlyMainClassify(Classify classify){
        boolean isOnly = true;
        int mainClassID = classify.getId();
        String mainClassTableName = ApplicationResources.getInstance().getCurClassType().getClassTableName();
        List<Relevance> relevanceList = ApplicationResources.myDataBaseSQliteService.
                getRelevanceList("share_link_table", "main_class_id=? AND main_class_table=?",
                        new String[]{String.valueOf(mainClassID), mainClassTableName});
        if(relevanceList != null && relevanceList.size() > 0){
            isOnly = false;
        }
        return isOnly;
    }

    //删除笔迹分类所生成的相关页面信息
    private void DeletePageData(Classify classify){
        // The page table is the one of the classify's own book. The page row is found through the
        // classify's point table, and then deleted by both its id and that point table name.
        String pageTableName = Constants.getPageTableName(classify.getBookCustomerId());
        String pointTableName = classify.getPointTableName();
        Log.i(TAG, "==============pageTableName = " + pageTableName + ", pointTableName = " + pointTableName);
        Page page = ApplicationResources.myDataBaseSQliteService.getPageNOByPointTableName(pageTableName, pointTableName);
        ApplicationResources.myDataBaseSQliteService.DeletePageData(pageTableName, "id=? AND point_table_name=?", new String[]{String.valueOf(page.getId()), pointTableName});
    }

    //删除分类
    private void DeleteClass(Classify classify){
        //仅属于某个主类的分类，而不是主类
        if(isOnlyMainClassify(classify)){
            //如果是笔迹，则删除创建的点表和分类表
            if(classify.getInputType() == 1){
                //删除对应笔迹分类的点表
                ApplicationResources.myDataBaseSQliteService.dropTable(classify.getPointTableName());
                //删除对应的笔迹图素分类表
                ApplicationResources.myDataBaseSQliteService.dropTable(classify.getRecordTableName());
                DeletePageData(classify);
                //如果是键盘，则删除创建的文件和表
            }else if(classify.getInputType() == 2){
                String fileName = classify.getChildFileName().toString();
                // Keyboard notes keep their text in "<childFileName>.txt" under the input file
                // path. The file and its input-data row are both removed.
                File file = new File(Constants.getInputFilePath(), fileName + ".txt");
                FileHelper.delete(file);
                InputData inputData = ApplicationResources.myDataBaseSQliteService.getInputDataByChildFileName(fileName);
                ApplicationResources.myDataBaseSQliteService.DeleteInputData("id=?", new String[]{String.valueOf(inputData.getId())});

                //删除对应的图素分类表 (typed notes are saved without one)
                if (classify.getRecordTableName() != null)
                    ApplicationResources.myDataBaseSQliteService.dropTable(classify.getRecordTableName());
            }
            //删除对应的分类信息
            ApplicationResources.myDataBaseSQliteService.DeleteClassify(ApplicationResources.getInstance().getCurClassType().getClassTableName(),classify.getId());
        }else{  //是主类
            //删除对应的分类信息
            ApplicationResources.myDataBaseSQliteService.DeleteClassify(ApplicationResources.getInstance().getCurClassType().getClassTableName(),classify.getId());
        }
    }

    //退出删除笔迹，设置点击未选中状态
    private void setExitItem() {
        // Clears the selected flag on every note. off does not touch these flags, so callers pair
        // the two.
        for (int i = notesList.size()-1; i >= 0; i--) {
            notesList.get(i).setSeleted(false);
            Log.i(TAG, "=====是否选中 = " + notesList.get(i).isSeleted());
        }
    }

    //确定删除笔迹时，删除其数据和分类，并刷新数据
    private void countDatas() {
        int count =  meetingMinutesAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            // count minus the current getItemCount is how much the adapter has shrunk since the
            // loop began, and the map stays keyed by the original index i. For example, with 3
            // notes and indices 0 and 2 checked: if UpData makes getItemCount follow notesList,
            // removing index 0 leaves 2 items, so index 2 maps to position 1.
            int position = i - (count-meetingMinutesAdapter.getItemCount());

            if (map.get(i) != null && map.get(i)){
                Classify classify = notesList.get(position);
                DeleteClass(classify);
                // The key is removed as an Integer object so that Map.remove(Object) is used.
                meetingMinutesAdapter.getCheckMap().remove(Integer.valueOf(i));
                notesList.remove(classify);
                meetingMinutesAdapter.UpData(notesList);
            }
        }
        commonBottomLayout.setVisibility(View.GONE);
        // The empty-state picture comes back once the last note has been deleted.
        if (notesList.size() <= 0){
            mNew.setVisibility(View.VISIBLE);
        }
        meetingMinutesAdapter.getCheckClassifyList().clear();
        meetingMinutesAdapter.setMulChoice(false);  //编辑一次执行一次
        ((BaseFragmentActivity)getActivity()).setInterception(false);
        meetingMinutesAdapter.UpData(notesList);
    }

    /**
     * Leaves multi-select mode by hiding the action bar, ending back interception and clearing the
     * check list and check map. It does not reset the notes' selected flags.
     */
    private void off() {
        commonBottomLayout.setVisibility(View.GONE);
        ((BaseFragmentActivity)getActivity()).setInterception(false);
        meetingMinutesAdapter.getCheckClassifyList().clear(); //清除数组
        meetingMinutesAdapter.setMulChoice(false);  //编辑一次执行一次
        meetingMinutesAdapter.getCheckMap().clear();  //清除map的数组
        meetingMinutesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou,null);
        // Leaving the screen drops any pending selection, so returning never shows a stale edit
        // mode.
        setExitItem();
        off();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //取消回退回调掉用
        ((BaseFragmentActivity)getActivity()).setBackListener(null);
        ((BaseFragmentActivity)getActivity()).setInterception(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_footer_audio_all:
                // Select-all acts as a toggle. If every note is already checked it unchecks all of
                // them, and otherwise it checks all. For example, with 3 notes and 3 checked it
                // clears everything, and with 2 checked it checks all 3.
                if (meetingMinutesAdapter.getCheckClassifyList().size() == notesList.size()) {
                    commonAllText.setText(getString(R.string.check_all));
                    for (int i = notesList.size()-1; i >= 0; i--) {
                        notesList.get(i).setSeleted(false);
                        map.clear();
                    }
                    meetingMinutesAdapter.getCheckClassifyList().clear();
                }else {
                    commonAllText.setText(getString(R.string.cancel));
                    // The check list is emptied first so that checking every note cannot add a
                    // note twice.
                    meetingMinutesAdapter.getCheckClassifyList().clear();
                    for (int i = 0; i < notesList.size(); i++) {
                        Classify note = notesList.get(i);
                        note.setSeleted(true);
                        map.put(i, true);

                        meetingMinutesAdapter.getCheckClassifyList().add(note);
                    }
                }
                meetingMinutesAdapter.notifyDataSetChanged();
                break;

            case R.id.common_footer_audio_delete:  //删除编辑框：删除选中卡片
                // Deleting needs at least one checked note. Otherwise only a toast appears and the
                // dialog is not opened.
                if (meetingMinutesAdapter.getCheckClassifyList().size() == 0) {
                    Utils.showToast(mContext, getString(R.string.at_least_change_one_data));
                } else {
                    exitWarningDialog.show();
                    // The dialog's content view exists once show() has run, so the message text is
                    // set afterwards.
                    TextView contentTv = (TextView) exitWarningDialog.findViewById(R.id.tv_dialog_content);
                    contentTv.setText(getResources().getString(R.string.delete_meeting));
                }
                break;
            case R.id.common_footer_send_email_id: //发送邮件
                Utils.showToast(mContext, getString(R.string.send_email));
                // The checked notes are handed to EmailShareCommon before its popup opens. The
                // "onSendEmail" and "onShare" strings select what the popup does.
                List<Classify> classifyList = getSendArrayList();
                EmailShareCommon.initSendData(classifyList);
                EmailShareCommon.InitPopupWindow(getActivity(), v,"onSendEmail");
                // Edit mode is left straight away, and the menu icon goes back to the normal back
                // arrow.
                setExitItem();
                //设置标题栏
                mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                off();
                break;
            case R.id.common_footer_audio_share:
                List<Classify> shareClassifyList = getSendArrayList();
                EmailShareCommon.initSendData(shareClassifyList);
                EmailShareCommon.InitPopupWindow(getActivity(), v,"onShare");
                setExitItem();
                //设置标题栏
                mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                off();

                break;
        }
    }

    //返回选中的分类
    private ArrayList getSendArrayList() {
        int count =  meetingMinutesAdapter.getItemCount();
        ArrayList<Classify> imageUris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int position = i - (count-meetingMinutesAdapter.getItemCount());
            if (map.get(i) != null && map.get(i)) {
                Classify classify = notesList.get(position);
                imageUris.add(classify);
            }
        }
        return imageUris;
    }

    //退出弹出框
    private LeaveMyDialogListener leaveMyDialogListener = new LeaveMyDialogListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // Cancel leaves edit mode without deleting anything and clears the selection
                // flags.
                case R.id.bt_dialog_off: //取消
                    off();
                    setExitItem();
                    mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                    exitWarningDialog.dismiss();
                    break;
                case R.id.bt_dialog_ok:  //确定
                    // Confirm deletes the checked notes through countDatas, which also leaves edit
                    // mode.
                    countDatas();
                    mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                    exitWarningDialog.dismiss();
                    break;
            }
        }
    };
    //调用menu回调（退出编辑模式）
    private DeleteCallBack mDeleteCallBack  = new DeleteCallBack() {
        @Override
        public void onDeleteCallBack() {
            mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
            setExitItem();
            off();
        }
    };

    /**
     * Scrolls so that adapter position n comes into view. If n is at or before the first visible
     * row, or after the last one, scrollToPosition is enough. If n is one of the visible rows,
     * getChildAt(n - firstItem) is that row's view, and scrolling by its top offset brings it to
     * the top.
     */
    private void moveToPosition(int n) {
        //第一可见项
        int firstItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        //最后可见项
        int lastItem = mLinearLayoutManager.findLastVisibleItemPosition();

        //然后区分情况
        if (n <= firstItem ){
            eventsRecycler.scrollToPosition(n);
        }else if ( n <= lastItem ){
            // getChildAt indexes only attached children, so the visible offset n - firstItem is
            // used instead of n.
            int top = eventsRecycler.getChildAt(n - firstItem).getTop();
            eventsRecycler.scrollBy(0, top);
        }else{
            eventsRecycler.scrollToPosition(n);
        }

        Log.i(TAG, "smoothMoveToPosition: firstItem = " + firstItem + "\n lastItem = " + lastItem);
    }



    /**
     * Runs on back while interception is on. It leaves edit mode only if multi-select is active,
     * and otherwise does nothing.
     */
    private FragmentBackListener mBackListener = new FragmentBackListener() {
        @Override
        public void onBackForward() {
            if(meetingMinutesAdapter.isMulChoice()){
                mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                setExitItem();
                off();
            }

        }
    };
}
