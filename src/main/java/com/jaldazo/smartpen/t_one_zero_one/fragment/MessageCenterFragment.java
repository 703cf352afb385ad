/*
 * Shows the stored messages in a reversed RecyclerView. Tapping a message opens it, and a long
 * press starts a multi-select edit mode with select-all and a confirmed batch delete. The fragment
 * and its adapter share one data list, the adapter's check map and its checked list. Each
 * message's selected flag also holds selection state. Edit mode starts in onItemLongOnClick. It
 * ends through off(), which is called from the dialog, the host's delete callback, the back
 * listener and onPause, usually together with setExitItem and a reset of the menu icon. onAttach
 * must run first because it stores the host callback and the context that onCreate's dialog needs.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.CustomSmartPenManagementActivity;
import com.jaldazo.smartpen.t_one_zero_one.adapter.MessageCenterAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.Messages;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.ExitWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BaseFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DeleteCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentBackListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.OnItemOnClickListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.SetMyTextContent;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.util.List;
import java.util.Map;

/**
 * 消息中心
 */
public class MessageCenterFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = MessageCenterFragment.class.getSimpleName();
    private RecyclerView messageCenterRecycler;//消息中心
    private List<Messages> mData;
    private MessageCenterAdapter messageCenterAdapter;
    private Context context;
    private ExitWarningDialog exitWarningDialog;
    private LinearLayout mCommonBottomLayout;//消息中心编辑状态的底部
    private RelativeLayout mCommonDelete;//消息中心的删除
    private RelativeLayout mCommonAll;
    private ImageView mCommonAllIcon;
    private TextView mCommonAllText;
    /**
     * Set from the adapter's getCheckMap() in onViewCreated. Select-all puts position-to-true
     * entries in it, and unselect-all clears it.
     */
    private Map<Integer, Boolean> map;
    private LinearLayoutManager mLinearLayoutManager;
    private BaseFragmentCallBack fragmentCallBack;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement BaseFragmentCallBack.
        // The callback reaches the main activity's title and menu controls used throughout.
        fragmentCallBack = (BaseFragmentCallBack) context;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the context stored in onAttach. Both dialog buttons are handled by
        // leaveMyDialogListener.
        exitWarningDialog = new ExitWarningDialog(context, R.style.DialogStyle, leaveMyDialogListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_center_fragment, container, false);
        // Marks this fragment as the app-wide current fragment as soon as its view is inflated.
        ApplicationResources.gCurFragment = this;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageCenterRecycler = (RecyclerView) view.findViewById(R.id.message_center_recycler);
        mCommonBottomLayout = (LinearLayout) view.findViewById(R.id.message_center_common_bottom_id);
        mCommonDelete = (RelativeLayout) view.findViewById(R.id.common_footer_delete_relative_layout);
        mCommonAll = (RelativeLayout) view.findViewById(R.id.common_footer_delete_all_id);
        mCommonAllIcon = (ImageView) view.findViewById(R.id.common_footer_delete_all_icon_id);
        mCommonAllText = (TextView) view.findViewById(R.id.common_footer_delete_all_text_id);
        // initData stores the list in mData and returns that same list, so the adapter and this
        // fragment work on one instance.
        mData = initData();
        messageCenterAdapter = new MessageCenterAdapter(context, mData);
        mLinearLayoutManager = new LinearLayoutManager(context);
        // With reverseLayout, position 0 is drawn at the bottom and later entries appear above it.
        // stackFromEnd sets which edge the rows align to when they do not fill the view.
        mLinearLayoutManager.setStackFromEnd(true);
        mLinearLayoutManager.setReverseLayout(true);
        messageCenterRecycler.setLayoutManager(mLinearLayoutManager);
        messageCenterRecycler.setAdapter(messageCenterAdapter);
        // The bottom edit bar stays hidden until a long press enters multi-select.
        mCommonBottomLayout.setVisibility(View.GONE);
        map = messageCenterAdapter.getCheckMap();
        messageCenterAdapter.setOnItemClickListener(new OnItemOnClickListener() {
            @Override
            public void onItemOnClick(View view, int pos) {
                // Opening a message deletes its row from the table before navigating away, and
                // from mData, so onResume shows the list without it.
                Messages messages = mData.get(pos);
                ApplicationResources.myDataBaseSQliteService.DeleteMessageFromTable("id=?", new String[]{String.valueOf(messages.getId())});
                mData.remove(messages);
                Intent intent = new Intent(getActivity(), CustomSmartPenManagementActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemLongOnClick(View view, int pos) {
                // Enters edit mode: adapter multi-choice on, bottom bar shown, pressed position
                // marked, and menu icon swapped to the exit-edit image. The host's interception
                // flag is set here; off(), onPause and onDetach clear it.
                messageCenterAdapter.setMulChoice(true);
                mCommonBottomLayout.setVisibility(View.VISIBLE);
                messageCenterAdapter.setPosition(pos);
                fragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.exit_edit, null);
                ((BaseFragmentActivity) getActivity()).setInterception(true);
                messageCenterAdapter.notifyDataSetChanged();
            }
        });
        setTestOnClickListener();
        // The adapter calls these to switch the select-all button's icon and label between
        // check-all and cancel.
        messageCenterAdapter.setMyTextContent(new SetMyTextContent() {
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

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume: title, hidden function key, back-arrow menu, and the delete
        // callback and back listener the host uses to end edit mode.
        fragmentCallBack.getMainActivity().isShowTitle(R.string.message_center, true);
        fragmentCallBack.getMainActivity().isShowFunctionKey(false, false, R.mipmap.dian_xuanze);
        fragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        fragmentCallBack.getMainActivity().setDeleteCallBack(mDeleteCallBack);
        ((BaseFragmentActivity) getActivity()).setBackListener(mBackListener);
        // Redraws the list so a message removed in onItemOnClick before the other activity started
        // is gone.
        messageCenterAdapter.notifyDataSetChanged();
    }

    private List<Messages> initData() {
        // Assigns the field and returns it, so the caller's assignment gets the same list.
        mData = ApplicationResources.myDataBaseSQliteService.getMessageListFromTable();
        return mData;
    }

    private void setTestOnClickListener() {
        mCommonAll.setOnClickListener(this);
        mCommonDelete.setOnClickListener(this);
    }

    /**
     * 全选和取消
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_footer_delete_all_id:
                // Toggles between the two states. For example, with 5 messages and 5 checked,
                // everything is unselected. With 3 of 5 checked, everything is selected, and the
                // checked list is cleared first so adding all 5 does not duplicate the 3.
                if (messageCenterAdapter.getCheckNumberList().size() == mData.size()) {//更换文字描述
                    mCommonAllText.setText(getString(R.string.check_all));
                    for (int i = mData.size() - 1; i >= 0; i--) {
                        mData.get(i).setSeleted(false);
                        map.clear();
                    }
                    messageCenterAdapter.getCheckNumberList().clear();
                } else {
                    mCommonAllText.setText(getString(R.string.cancel));
                    messageCenterAdapter.getCheckNumberList().clear();
                    for (int i = 0; i < mData.size(); i++) {
                        mData.get(i).setSeleted(true);
                        // Keys are list positions 0 to size-1, the same keys mDeletes reads.
                        map.put(i, true);
                        messageCenterAdapter.getCheckNumberList().add(mData.get(i));
                    }
                }
                messageCenterAdapter.notifyDataSetChanged();
                break;
            case R.id.common_footer_delete_relative_layout:
                // The confirmation dialog appears only when at least one message is checked.
                // Otherwise a short toast asks the user to pick one.
                if (messageCenterAdapter.getCheckNumberList().size() > 0) {
                    exitWarningDialog.show();
                    TextView contentTv = (TextView) exitWarningDialog.findViewById(R.id.tv_dialog_content);
                    // The dialog's content text is set to the delete-message string each time it
                    // is shown.
                    contentTv.setText(getResources().getString(R.string.delete_message));
                } else {
                    Utils.showToast(getActivity(), getString(R.string.at_least_change_one_data), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * 退出提示的点击监听
     */
    private LeaveMyDialogListener leaveMyDialogListener = new LeaveMyDialogListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Cancel: leave edit mode, clear every selected flag and restore the back-arrow
                // icon.
                case R.id.bt_dialog_off://关闭操作
                    off();
                    setExitItem();
                    fragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                    exitWarningDialog.dismiss();
                    break;
                case R.id.bt_dialog_ok://确定删除操作
                    // Confirm: toast, then batch delete. mDeletes itself ends with off().
                    Utils.showToast(context, getString(R.string.delete));
                    mDeletes();
                    fragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                    exitWarningDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * 删除的操作
     */
    private DeleteCallBack mDeleteCallBack = new DeleteCallBack() {
        @Override
        public void onDeleteCallBack() {
            // The host's delete action ends edit mode the same way as cancelling the dialog.
            fragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
            setExitItem();
            off();
        }
    };

    /**
     * 批量删除
     */
    private void mDeletes() {
        Map<Integer, Boolean> map = messageCenterAdapter.getCheckMap();
        // The starting item count is captured once. The loop walks the original positions that the
        // check map is keyed by.
        int count = messageCenterAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            // Subtracts how far getItemCount() has dropped below the starting count, to map
            // original index i to its current place in mData. For example, with 4 rows and 1 and 2
            // checked, and each removal lowering the count by one: i=1 gives position 1; then i=2
            // gives 2-1=1, the row that started at 2.
            int position = i - (count - messageCenterAdapter.getItemCount());
            // Unchecked positions may have no entry. Unboxing a null Boolean would throw
            // NullPointerException.
            if (map.get(i) != null) {
                if (map.get(i)) {
                    messageCenterAdapter.getCheckMap().remove(i);
                    Messages messages = mData.get(position);
                    // Removes the row from the table by id, then from mData.
                    ApplicationResources.myDataBaseSQliteService.DeleteMessageFromTable("id=?", new String[]{String.valueOf(messages.getId())});
                    mData.remove(messages);
                    messageCenterAdapter.notifyDataSetChanged();
                }
            }
        }
        // Clears the adapter's remaining selection state and hides the edit bar after deleting.
        off();
    }

    /**
     * 返回时退出多选状态
     */
    private FragmentBackListener mBackListener = new FragmentBackListener() {
        @Override
        public void onBackForward() {
            // Back only ends edit mode while multi-choice is on; otherwise this listener does
            // nothing.
            if (messageCenterAdapter.isMulChoice()) {
                fragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                setExitItem();
                off();
            }
        }
    };

    /**
     * 从fragment销毁时
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((BaseFragmentActivity) getActivity()).setBackListener(null);
        ((BaseFragmentActivity) getActivity()).setInterception(false);
    }

    /**
     * 从fragment退出时
     */
    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always ends edit mode, so a selection never survives to the next
        // resume.
        fragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        ((BaseFragmentActivity) getActivity()).setInterception(false);
        setExitItem();
        off();
    }

    /**
     * Turns off multi-choice, hides the bar, clears the interception flag and empties the checked
     * list and check map. Messages' selected flags are left alone, so callers pair it with
     * setExitItem.
     */
    private void off() {
        mCommonBottomLayout.setVisibility(View.GONE);
        messageCenterAdapter.setMulChoice(false);
        ((BaseFragmentActivity) getActivity()).setInterception(false);
        messageCenterAdapter.getCheckNumberList().clear();
        messageCenterAdapter.getCheckMap().clear();
        messageCenterAdapter.notifyDataSetChanged();
    }

    /**
     * 设置退出状态
     */
    private void setExitItem() {
        // Clears each message's selected flag, which off() does not touch.
        for (int i = mData.size() - 1; i >= 0; i--) {
            mData.get(i).setSeleted(false);
        }
    }
}
