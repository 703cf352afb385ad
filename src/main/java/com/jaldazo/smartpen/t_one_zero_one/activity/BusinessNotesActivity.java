/*
 * Lists the saved notes of the current class type in a reversed RecyclerView and lets the user
 * open a note, start a new pen or keyboard note, or delete several notes at once. onResume ensures
 * the book row exists, picks the class type for customer id 1, reloads the note list from the
 * database and hands it to BusinessAdapter. A long press enters a selection mode: the adapter's
 * check map and check list record the chosen items, and the bottom bar's delete button confirms
 * through ExitWarningDialog before mDeletes removes the rows, tables and files of each chosen
 * note. Pen dots arriving through BluetoothListener jump straight to the editing screen for the
 * touched book and page.
 */
package com.jaldazo.smartpen.t_one_zero_one.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.adapter.BusinessAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.Book;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.InputData;
import com.jaldazo.smartpen.t_one_zero_one.bean.Page;
import com.jaldazo.smartpen.t_one_zero_one.bean.Record;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.BusinessToastDialog;
import com.jaldazo.smartpen.t_one_zero_one.dialog.ExitWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BluetoothListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DeleteCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.SetMyTextContent;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusinessNotesActivity extends BaseActivity implements BluetoothListener{
    private RecyclerView businessNotesView;
    private LinearLayoutManager mLayoutManager;
    private BusinessAdapter adapter;
    /**
     * Taken from adapter.getCheckMap() in initView and keyed by list position; the select-all
     * handler writes into it directly.
     */
    private Map<Integer, Boolean> map;
    /**
     * Latch that lets only the first pen dot with a valid page start the edit screen; onResume
     * clears it again when the pen service exists.
     */
    public boolean isIntentToOidActivity = false;
    private ExitWarningDialog exitWarningDialog;
    private BusinessToastDialog mToastDialog;
    /**
     * Replaced by a fresh database query in initData and onResume, so the adapter only sees the
     * new contents after updateData is called.
     */
    private List<Classify> classifyList = new ArrayList<>();
    private LinearLayout mCommonBottomLayout;
    private RelativeLayout mCommonDelete;
    private RelativeLayout mCommonAll;
    private ImageView mCommonAllIcon;
    private TextView mCommonAllText;
    private ImageView mSmartPenEnter;
    private ImageView mKeyboardEnter;
    private static final String TAG = BusinessNotesActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_notes_layout);
        ApplicationResources.activityList.add(this);
        exitWarningDialog = new ExitWarningDialog(this,R.style.DialogStyle, leaveMyDialogListener);
        mToastDialog = new BusinessToastDialog(this, R.style.DialogStyle,mToastDialogListener);
        initView();
    }

    private void initView(){
        initializeCommonResource(BusinessNotesActivity.this, this);
        isShowTitle(R.string.business_memo, true);
        isShowFunctionKey(false,false, R.string.history);
        setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        businessNotesView = findViewById(R.id.business_recycler_view);
        mCommonBottomLayout = findViewById(R.id.business_notes_common_bottom_id);
        mCommonDelete = findViewById(R.id.common_footer_delete_relative_layout);
        mCommonAll = findViewById(R.id.common_footer_delete_all_id);
        mCommonAllIcon = findViewById(R.id.common_footer_delete_all_icon_id);
        mCommonAllText = findViewById(R.id.common_footer_delete_all_text_id);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayout.VERTICAL);
        // 从底部开始堆叠
        mLayoutManager.setStackFromEnd(true);
        // 反向布局效果
        mLayoutManager.setReverseLayout(true);
        businessNotesView.setLayoutManager(mLayoutManager);
        adapter = new BusinessAdapter(this, classifyList);
        adapter.setOnItemClickListener(mListener);
        businessNotesView.setAdapter(adapter);
        map = adapter.getCheckMap();
        //底部导航
        mSmartPenEnter = findViewById(R.id.smartpen_enter_id);
        mKeyboardEnter = findViewById(R.id.keyboard_enter_id);

        mSmartPenEnter.setOnClickListener(this);
        mKeyboardEnter.setOnClickListener(this);

        mCommonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWarningDialog.show();
                TextView textView = exitWarningDialog.findViewById(R.id.tv_dialog_content);
                textView.setText(getResources().getString(R.string.delete_meeting));
            }
        });
        mCommonAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If every item is already checked this acts as "deselect all"; otherwise it
                // selects all. With 3 notes and 1 checked, 1 != 3, so all three get seleted true,
                // the map becomes {0,1,2 -> true} and the check list holds all three. An empty
                // list gives 0 == 0 and takes the deselect branch.
                if (adapter.getCheckNumberList().size() == classifyList.size()) {
                    mCommonAllText.setText(getResources().getString(R.string.check_all));
                    for (int q = classifyList.size() - 1; q >= 0; q--) {
                        classifyList.get(q).setSeleted(false);
                        map.clear();
                    }
                    adapter.getCheckNumberList().clear();
                } else {
                    mCommonAllText.setText(getResources().getString(R.string.cancel));
                    // Cleared first so that items checked earlier are not added to the check list
                    // a second time.
                    adapter.getCheckNumberList().clear();
                    for (int m = 0; m < classifyList.size(); m++) {
                        classifyList.get(m).setSeleted(true);
                        map.put(m, true);
                        adapter.getCheckNumberList().add(classifyList.get(m));
                    }
                }
                adapter.updateData(classifyList);
            }
        });
        // The adapter calls back here to switch the select-all button between its "check all" and
        // "cancel" icon and text as the user checks items by hand.
        adapter.setMyTextContent(new SetMyTextContent() {
            @Override
            public void setMyAllText() {
                mCommonAllIcon.setImageResource(R.mipmap.quanxuan);
                mCommonAllText.setText(getResources().getString(R.string.check_all));
            }

            @Override
            public void setMyCancelText() {
                mCommonAllIcon.setImageResource(R.mipmap.quxiaoquanxuan);
                mCommonAllText.setText(getResources().getString(R.string.cancel));

            }
        });
    }
    /**
     * Reloads the notes for the current class type's customer id and shows the hint dialog only
     * when that type has no notes yet.
     */
    private void initData(){
        classifyList =  ApplicationResources.myDataBaseSQliteService.getClassifyList( Constants.getClassTableName(ApplicationResources.getInstance().getCurClassType().getCustomerId()));
        Log.i(TAG, "classifyList length = " + classifyList.size());
        if(classifyList.size() == 0){
            mToastDialog.show();
        }else{
            mToastDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "================ BusinessNotesActivity onResume ================");
        super.onResume();

        // Builds and stores the book record each time the screen resumes, before the current class
        // type is chosen and the list is read.
        Book mBook = ApplicationResources.myDataBaseSQliteService.initBook(20181, getString(R.string.business_memo),1,1,110,154,"","");
        ApplicationResources.myDataBaseSQliteService.InsertBooK(mBook);
        Log.i(TAG,"gCurBook = " + ApplicationResources.getCurBook().toString());

        // The class type is always looked up for customer id 1, and initData depends on it being
        // set as the current class type first.
        String classTable = Constants.getClassTableName( Constants.getCustomerId(1));
        ClassType classType = ApplicationResources.myDataBaseSQliteService.getClassifyByTable("class_table_name=?",new String[]{ classTable});
        ApplicationResources.getInstance().setCurClassType(classType);
        Log.i(TAG,"gCurClassType = " + ApplicationResources.getInstance().getCurClassType().toString());

        initData();
        setDeleteCallBack(mDeleteCallBack);
        // Queries the list again after initData; moveToPosition runs before updateData, so it
        // receives the item count of the list the adapter held before this resume.
        classifyList =  ApplicationResources.myDataBaseSQliteService.getClassifyList( Constants.getClassTableName(ApplicationResources.getInstance().getCurClassType().getCustomerId()));
        moveToPosition(adapter.getItemCount());
        adapter.updateData(classifyList);
        ApplicationResources.setDisplayScale(3);
        // Only with a running pen service is this screen made the Bluetooth listener, and only
        // then are the jump flags reset so pen dots can open a page again.
        if(ApplicationResources.getService() != null){
            ApplicationResources.getService().setBluetoothListener(this);
            isIntentToOidActivity = false;
            ApplicationResources.isPenJump = false;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        Intent mIntent = null;
        switch (v.getId()){
            case R.id.common_back_image_layout:
                onCommonClickActions(v,this);
                break;
            case R.id.smartpen_enter_id:
                // While the list is in selection mode the entry buttons do nothing, so no new note
                // can be started mid-delete.
                if(!adapter.isLongClick()){
                    ApplicationResources.getInstance().initCommonObject();
                    ApplicationResources.initCommonParameter();
                    mIntent=new Intent(this, SmartPenEnterActivity.class);
                    // "new_flag" tells the entry screen to start a new note, unlike "old_flag",
                    // which the item click handler uses to reopen an existing one.
                    mIntent.putExtra("intent_flag", "new_flag");
                }
                break;
            case R.id.keyboard_enter_id:
                if(!adapter.isLongClick()){
                    ApplicationResources.getInstance().initCommonObject();
                    ApplicationResources.initCommonParameter();
                    mIntent=new Intent(this, KeyBoardEnterActivity.class);
                    mIntent.putExtra("intent_flag", "new_flag");
                }
                break;
            default:
                break;
        }
        if(mIntent != null){
            startActivity(mIntent);
        }
    }


    /**
     *  从数据库中删除所有选中的分类信息：
     *  （1）若该主文件没有关联的分享记录，则删除数据库中的所有信息，并且将记录的音频也删除；
     *  （2）否则只删除数据库中该主文件的分类信息。
     */
    private void mDeletes(){
        // Map keys are positions in the list as it was before deleting; mCount keeps that original
        // size for the loop bound.
        Map<Integer,Boolean> map = adapter.getCheckMap();
        int mCount = adapter.getItemCount();
        for (int i = 0; i < mCount; i++) {
            // Shifts the original index down by the number of items removed so far, if updateData
            // makes the adapter count follow the list. With 4 notes and 1 and 2 checked: i=1
            // removes position 1 and the count drops to 3; i=2 gives 2-(4-3)=1, which is where the
            // original item 2 now sits.
            int position = i - (mCount - adapter.getItemCount());
            if(map.get(i) != null){
                boolean myFlag = map.get(i);
                if(myFlag){
                    adapter.getCheckMap().remove(i);
                    Classify mClassify = classifyList.get(position);
                    DeleteClass(mClassify);
                    classifyList.remove(mClassify);
                    adapter.updateData(classifyList);
                }
            }
        }
        // Leaves selection mode once every checked note is gone.
        off();
    }
    /**
     * Leaves selection mode: hides the bottom bar, empties the adapter's check map and check list,
     * then redraws every row.
     */
    private void off(){
        adapter.setLongClick(false);
        mCommonBottomLayout.setVisibility(View.GONE);
        adapter.getCheckMap().clear();
        adapter.getCheckNumberList().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true when share_link_table has no row with this note's id as main_class_id and the
     * current class table as main_class_table; a null or empty result counts as no links.
     */
    private boolean isOnlyMainClassify(Classify classify){
        boolean isOnly= true;
        int mainClassID = classify.getId();
        String mainClassTableName = ApplicationResources.getInstance().getCurClassType().getClassTableName();
        List<Relevance> lists = ApplicationResources.myDataBaseSQliteService.getRelevanceList("share_link_table","main_class_id=? AND main_class_table=?",new String[]{String.valueOf(mainClassID),mainClassTableName});
        if(lists != null && lists.size() > 0){
            isOnly = false;
        }
        return isOnly;
    }

    /**
     * A note with no share links loses all its data: input type 1 drops its point and record
     * tables and its page row, type 2 deletes its text file, its input_data row, each recording's
     * record_table row and .amr file, and its record table. Other types, and linked notes, lose
     * only their classify row.
     */
    private void DeleteClass(Classify classify){

        if(isOnlyMainClassify(classify)){
            if(classify.getInputType() == 1){

                ApplicationResources.myDataBaseSQliteService.dropTable(classify.getPointTableName());
                ApplicationResources.myDataBaseSQliteService.dropTable(classify.getRecordTableName());
                DeletePageData(classify);
            }else if(classify.getInputType() == 2){
                String childFileName = classify.getChildFileName().toString();
                File inputDataFile = new File(Constants.getInputFilePath(), childFileName + ".txt");
                FileHelper.delete(inputDataFile);

                InputData inputData = ApplicationResources.myDataBaseSQliteService.getInputDataByChildFileName(childFileName);
                // The input_data row is found by child file name and then deleted by its id.
                ApplicationResources.myDataBaseSQliteService.DeleteInputData("id=?",new String[]{String.valueOf(inputData.getId())});
                //删除音频文件
                List<Record> lists = ApplicationResources.myDataBaseSQliteService.getRecordFromTable(classify.getRecordTableName());
                for (int j = 0; j < lists.size(); j++) {
                    ApplicationResources.myDataBaseSQliteService.DeleteRecord( "record_table", "id=?", new String[]{String.valueOf(lists.get(j).getId())});
                    File recordFile = new File(Constants.getRecordFilePath(), lists.get(j).getSaveName() + ".amr");
                    Log.i(TAG, "recordFile = " + recordFile.getAbsolutePath().toString());
                    if (FileHelper.isFileExist(recordFile)) {
                        FileHelper.delete(recordFile);
                    }
                }
                ApplicationResources.myDataBaseSQliteService.dropTable(classify.getRecordTableName());
            }
            // The classify row is deleted only after its dependent data is removed.
            ApplicationResources.myDataBaseSQliteService.DeleteClassify(ApplicationResources.getInstance().getCurClassType().getClassTableName(),classify.getId());
        }else{
            ApplicationResources.myDataBaseSQliteService.DeleteClassify(ApplicationResources.getInstance().getCurClassType().getClassTableName(),classify.getId());
        }
    }

    /**
     * Finds the page row that refers to this note's point table in the current book's page table
     * and deletes it by id and point table name; no row found means nothing is deleted.
     */
    private void DeletePageData(Classify classify){
        String pageTableName = Constants.getPageTableName(ApplicationResources.getCurBook().getCustomerId());
        String pointTableName = classify.getPointTableName();
        Log.i(TAG, "==============pageTableName = " + pageTableName+ ", pointTableName = " + pointTableName);
        Page page = ApplicationResources.myDataBaseSQliteService.getPageNOByPointTableName(pageTableName,pointTableName);
        if(page != null){
            ApplicationResources.myDataBaseSQliteService.DeletePageData( pageTableName, "id=? AND point_table_name=?",new String[]{String.valueOf(page.getId()),pointTableName});
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "================ BusinessNotesActivity onDestroy ================");
    }

    @Override
    public void onPause() {
        Log.i(TAG, "================ BusinessNotesActivity onDestroy ================");
        super.onPause();
        // Leaving the screen always drops selection mode and restores the back-arrow icon, so the
        // list is back in normal mode on return.
        adapter.setLongClick(false);
        adapter.getCheckMap().clear();
        adapter.getCheckNumberList().clear();
        mCommonBottomLayout.setVisibility(View.GONE);
        setMenuBackground(true,R.mipmap.fanhui_jiantou,null);
        adapter.updateData(classifyList);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // In selection mode Back exits that mode and is consumed here, so the activity stays open;
        // other keys fall through to the default handling.
        if (adapter.isLongClick()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setMenuBackground(true,R.mipmap.fanhui_jiantou,null);
                setExitItem();
                off();
                return flag;
            }
        } else {
            // Outside selection mode the activity is taken out of the shared activity list before
            // the default key handling runs, for any key.
            ApplicationResources.activityList.remove(this);
        }
        flag = super.onKeyDown(keyCode, event);
        return flag;
    }
    /**
     * 控制recyclerview向上或向下滑动
     */
    private void moveToPosition(int pos) {
        //获取可见的第一个和最后一个item位置
        int firstItem = mLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLayoutManager.findLastVisibleItemPosition();
        //判断获取的位置在不在当前可见列表中
        if (pos <= firstItem) {
            businessNotesView.scrollToPosition(pos);
        } else if (pos <= lastItem) {
            // Child views are indexed from the first visible item, so pos - firstItem picks the
            // row of pos.
            int top = businessNotesView.getChildAt(pos - firstItem).getTop();
            businessNotesView.scrollBy(0, top);
        } else {
            businessNotesView.scrollToPosition(pos);
        }
    }
    /**
     * Registered through setDeleteCallBack in onResume; it clears every item's selected flag,
     * restores the back-arrow icon and leaves selection mode.
     */
    private DeleteCallBack mDeleteCallBack = new DeleteCallBack() {
        @Override
        public void onDeleteCallBack() {
            setMenuBackground(true,R.mipmap.fanhui_jiantou,null);
            setExitItem();
            off();
        }
    };
    private OnItemOnClickListener mListener = new OnItemOnClickListener() {
        @Override
        public void onItemOnClick(View view, int pos) {

            Intent mIntent = null;
            Classify mClassify = classifyList.get(pos);
            // The chosen note becomes the shared current classify, and the page table name comes
            // from the current book's customer id, before the entry screen starts.
            ApplicationResources.getInstance().setCurClassify(mClassify);
            Log.i(TAG, "==============gCurClassify = " + mClassify.toString());

            Book gCurBook = ApplicationResources.getCurBook();
            Log.i(TAG, "==============gCurBook = " + gCurBook.toString());

            ApplicationResources.gCurPageTableName = Constants.getPageTableName(gCurBook.getCustomerId());
            // Pen notes (type 1) reopen SmartPenEnterActivity on their page, passing the page
            // number and book number; the current page may be set to null when no page row
            // matches.
            if(mClassify.getInputType() == 1){
                ApplicationResources.gCurPointTableName = mClassify.getPointTableName();
                Log.i(TAG, "==============gCurPageTableName = " + ApplicationResources.gCurPageTableName+ ", gCurPointTableName = " + ApplicationResources.gCurPointTableName);
                Page  gCurPage = ApplicationResources.myDataBaseSQliteService.getPageNOByPointTableName( ApplicationResources.gCurPageTableName, ApplicationResources.gCurPointTableName);
                if(gCurPage != null){
                    Log.i(TAG, "==============gCurPage = " + gCurPage.toString());
                }
                ApplicationResources.getInstance().setCurPage(gCurPage);
                mIntent = new Intent(BusinessNotesActivity.this, SmartPenEnterActivity.class);
                mIntent.putExtra("pageNO", mClassify.getPageNO());
                mIntent.putExtra("bookID", gCurBook.getBookNO());

            }else if(ApplicationResources.getInstance().getCurClassify().getInputType() == 2){
                ApplicationResources.gCurChildFileName = ApplicationResources.getInstance().getCurClassify().getChildFileName();
                Log.i(TAG, "==============gCurPageTableName = " + ApplicationResources.gCurPageTableName+ ", gCurChildFileName = " + ApplicationResources.gCurChildFileName + "===pos=" + pos);
                ApplicationResources.getInstance().setCurInputData(ApplicationResources.myDataBaseSQliteService.getInputDataByChildFileName(ApplicationResources.gCurChildFileName));
                Log.i(TAG, "==============gCurInputData = " + ApplicationResources.getInstance().getCurInputData().toString());
                mIntent = new Intent(BusinessNotesActivity.this, KeyBoardEnterActivity.class);
            }
            if(mIntent != null){
                // "old_flag" tells the entry screen to reopen this existing note.
                mIntent.putExtra("intent_flag","old_flag");
                startActivity(mIntent);
            }
        }

        @Override
        public void onItemLongOnClick(View v, int position) {
            switch (v.getId()) {
                // Only a long press on the row layout starts selection mode, showing the delete
                // bar and the exit-edit icon and telling the adapter which item was pressed.
                case R.id.linearLayout_id:
                    adapter.setLongClick(true);
                    mCommonBottomLayout.setVisibility(View.VISIBLE);
                    setMenuBackground(true,R.mipmap.exit_edit,null);
                    adapter.setPosition(position);
                    adapter.notifyDataSetChanged();
                    Log.i(TAG, "=================onItemLongOnClick===============");
                    break;
            }
        }
    };

    private LeaveMyDialogListener leaveMyDialogListener = new LeaveMyDialogListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.bt_dialog_ok:
                    // With nothing checked the dialog stays open and only a toast is shown;
                    // otherwise the checked notes are deleted and the dialog closes.
                    if(adapter.getCheckNumberList().size() > 0){
                        mDeletes();
                        setMenuBackground(true,R.mipmap.fanhui_jiantou,null);
                        exitWarningDialog.dismiss();
                        Log.i(TAG, "onClick: 点击OK");
                    }else{
                        Utils.showToast(BusinessNotesActivity.this,getString(R.string.at_least_change_one_data));
                    }
                    break;
                case R.id.bt_dialog_off:
                    // Cancel in the confirmation dialog ends the whole selection mode, not just
                    // the dialog.
                    off();
                    setExitItem();
                    setMenuBackground(true,R.mipmap.fanhui_jiantou,null);
                    exitWarningDialog.dismiss();
                    Log.i(TAG, "onClick: 点击取消");
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Handles the button of the hint dialog that initData shows for an empty list; that button
     * only closes it.
     */
    private LeaveMyDialogListener mToastDialogListener = new LeaveMyDialogListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.dialog_business1_button_03:
                    mToastDialog.dismiss();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Clears the selected flag on every note; the check map and check list are left for off() to
     * clear.
     */
    private void setExitItem() {
        for (int q = classifyList.size() - 1; q >= 0; q--) {
            classifyList.get(q).setSeleted(false);
            Log.i(TAG, "=====是否选中 = " + classifyList.get(q).isSeleted());
        }
    }
    /**
     * Connection events need no action on this screen; only pen dots, in onCallBack, are handled.
     */
    @Override
    public void onConnected() {

    }

    @Override
    public void onDisConnected() {

    }

    @Override
    public void onServiceDiscovered() {

    }

    @Override
    public void onCallBack(Dot dot) {
        int pageNO = dot.PageID;
        int bookID = dot.BookID;
        Log.i(TAG, "================ pageNO = " + pageNO + ", isIntentToOidActivity = " + isIntentToOidActivity);
        // Dots with PageID -1 are ignored; the first valid dot sets the latch before jumping, so
        // later dots of the same stroke do not start the edit screen again until onResume resets
        // it.
        if(pageNO != -1 && !isIntentToOidActivity){
            Log.i(TAG, "================ MainActivity onCallBack ================");
            isIntentToOidActivity = true;
            Utils.GoDoEditActivity(bookID,pageNO,this,TAG);
        }
    }
}
