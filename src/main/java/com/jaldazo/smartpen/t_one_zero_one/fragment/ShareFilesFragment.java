/*
 * Lists the saved shares from the database in a RecyclerView and lets the user open one or delete
 * several. A tap stores that share as the current share in ApplicationResources and starts
 * BaseFragmentActivity tagged for ShareFilesDetailsFragment. A long click puts the adapter into
 * edit mode, shows the bottom bar and turns on the activity's interception. In edit mode the
 * footer toggles select-all and opens a confirmation dialog whose OK button runs mDeletes. Edit
 * mode is left through off(), reached from the dialog's cancel button, the host's delete callback,
 * the back listener, mDeletes and onPause.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.adapter.ShareFileAdapter;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.bean.Share;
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

public class ShareFilesFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ShareFilesFragment";

    private Context context;

    private ExitWarningDialog exitWarningDialog;
    private ShareFileAdapter mShareFileAdapter;
    /**
     * The same list is given to the adapter; each share carries its own selected flag, and deleted
     * shares are removed from it.
     */
    private List<Share> mDatas;
    private LinearLayoutManager mLinearLayoutManager;
    private BaseFragmentCallBack fragmentCallBack;

    private RecyclerView mShareFilesRecyclerView;

    // position -> checked state of the list items
    private Map<Integer, Boolean> map;

    private LinearLayout mCommonBottomLayout;
    private RelativeLayout mCommonAll;
    private ImageView mCommonAllIcon;
    private TextView mCommonAllText;
    private RelativeLayout mCommonDelete;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        fragmentCallBack = (BaseFragmentCallBack) activity;
        // The context is kept for building the dialog in onCreate, which runs after onAttach.
        this.context = activity;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One dialog is built here and reused for every delete confirmation; its buttons report to
        // leaveMyDialogListener.
        exitWarningDialog = new ExitWarningDialog(context, R.style.DialogStyle, leaveMyDialogListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_files_fragment, container, false);
        ApplicationResources.gCurFragment = this;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mShareFilesRecyclerView = (RecyclerView) view.findViewById(R.id.share_files_recycler_view);

        mCommonBottomLayout = (LinearLayout) view.findViewById(R.id.share_common_bottom_id);
        mCommonDelete = (RelativeLayout) view.findViewById(R.id.common_footer_delete_relative_layout);
        mCommonAll = (RelativeLayout) view.findViewById(R.id.common_footer_delete_all_id);
        mCommonAllIcon = (ImageView) view.findViewById(R.id.common_footer_delete_all_icon_id);
        mCommonAllText = (TextView) view.findViewById(R.id.common_footer_delete_all_text_id);

        // data
        initData();
        mShareFileAdapter = new ShareFileAdapter(context, mDatas);

        mLinearLayoutManager = new LinearLayoutManager(context);
        // With reverseLayout, positions are laid out from the bottom up, so the last share in
        // mDatas appears at the top.
        mLinearLayoutManager.setStackFromEnd(true);
        mLinearLayoutManager.setReverseLayout(true);

        mShareFilesRecyclerView.setLayoutManager(mLinearLayoutManager);
        mShareFilesRecyclerView.setAdapter(mShareFileAdapter);

        // Holds the check map the adapter returns here; select-all writes straight into it, keyed
        // by list position.
        map = mShareFileAdapter.getIsCheckMap();

        mShareFileAdapter.setOnItemClickListener(new OnItemOnClickListener() {
            @Override
            public void onItemOnClick(View view, int pos) {
                // The current share must be set before the activity starts, because the details
                // fragment reads it in onCreateView to pick its layout.
                ApplicationResources.getInstance().setCurShare(mDatas.get(pos));
                Intent intents = new Intent(getActivity(), BaseFragmentActivity.class);
                String str = "ShareFilesDetailsFragment";
                intents.putExtra("tag", str);
                startActivity(intents);
            }

            @Override
            public void onItemLongOnClick(View view, int pos) {
                // Enters edit mode: the adapter switches to long-click mode, the footer appears
                // and the menu icon changes to the exit-edit image.
                mShareFileAdapter.setLongClick(true);
                mCommonBottomLayout.setVisibility(View.VISIBLE);
                mShareFileAdapter.setCurrentPosition(pos);
                fragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.exit_edit, null);

                ((BaseFragmentActivity) getActivity()).setInterception(true);
                // Redraws every row so the adapter can show its edit-mode state.
                mShareFileAdapter.notifyDataSetChanged();

            }
        });
        mCommonAll.setOnClickListener(this);
        mCommonDelete.setOnClickListener(this);

        mShareFileAdapter.setMyTextContent(new SetMyTextContent() {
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

    private void initData() {
        mDatas = ApplicationResources.myDataBaseSQliteService.getShareFileList();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentCallBack.getMainActivity().isShowTitle(R.string.share_files, true);
        fragmentCallBack.getMainActivity().isShowFunctionKey(false, false, R.mipmap.dian_xuanze);
        fragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        // Gives the host the callback it uses to leave edit mode; this and the back listener are
        // re-registered on every resume.
        fragmentCallBack.getMainActivity().setDeleteCallBack(mDeleteCallBack);
        ((BaseFragmentActivity) getActivity()).setBackListener(mBackListener);

        // Reloads from the database on each resume, so a share deleted on the details screen is
        // gone when the user returns.
        mDatas = ApplicationResources.myDataBaseSQliteService.getShareFileList();
        mShareFileAdapter.updateData(mDatas);
    }

    // Leaves edit mode
    private DeleteCallBack mDeleteCallBack = new DeleteCallBack() {
        @Override
        public void onDeleteCallBack() {
            fragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
            setExitItem();
            off();
        }
    };


    // Buttons of the delete confirmation dialog
    private LeaveMyDialogListener leaveMyDialogListener = new LeaveMyDialogListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // OK deletes the checked shares; mDeletes ends with off(), so edit mode is left
                // here as well.
                case R.id.bt_dialog_ok:
                    Utils.showToast(context, getString(R.string.delete));
                    mDeletes();
                    fragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                    exitWarningDialog.dismiss();
                    break;
                case R.id.bt_dialog_off:
                    // Cancel leaves edit mode and clears every share's selected flag without
                    // deleting anything.
                    off();
                    setExitItem();
                    fragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                    exitWarningDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Resets edit mode: hides the bottom bar, turns off the adapter's long-click mode and the
     * activity's interception, empties the checked list and the check map, then redraws from
     * mDatas.
     */
    private void off() {
        mCommonBottomLayout.setVisibility(View.GONE);
        mShareFileAdapter.setLongClick(false);
        ((BaseFragmentActivity) getActivity()).setInterception(false);
        mShareFileAdapter.getShareList().clear();
        mShareFileAdapter.getIsCheckMap().clear();
        mShareFileAdapter.updateData(mDatas);
    }

    private FragmentBackListener mBackListener = new FragmentBackListener() {
        @Override
        public void onBackForward() {
            // Back does something here only while the adapter is in edit mode.
            if (mShareFileAdapter.isLongClick()) {
                fragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
                setExitItem();
                off();
            }
        }
    };

    private void setExitItem() {
        // Clears the selected flag on every share; the loop order does not matter.
        for (int i = mDatas.size() - 1; i >= 0; i--) {
            mDatas.get(i).setSeleted(false);
            Log.i(TAG, "=====\u662f\u5426\u9009\u4e2d = " + mDatas.get(i).isSeleted());
        }
    }

    @Override
    public void onDetach() {
        // Detaching removes the back listener and the interception set while this fragment was
        // shown.
        super.onDetach();
        ((BaseFragmentActivity) getActivity()).setBackListener(null);
        ((BaseFragmentActivity) getActivity()).setInterception(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, including opening the details screen, drops edit mode and all selections, so
        // a resumed list starts with nothing selected.
        fragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        ((BaseFragmentActivity) getActivity()).setInterception(false);
        setExitItem();
        off();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_footer_delete_all_id:
                // When the checked list already holds as many shares as mDatas, everything is
                // cleared; an empty list counts as full because 0 equals 0. Otherwise every share
                // is checked. For example, with 3 shares and 1 checked, 1 is not 3, so all 3 get
                // their flag, a true entry in map and a place in the checked list.
                if (mShareFileAdapter.getShareList().size() == mDatas.size()) {
                    mCommonAllText.setText(getString(R.string.check_all));
                    for (int i = mDatas.size() - 1; i >= 0; i--) {
                        mDatas.get(i).setSeleted(false);
                        map.clear();
                    }
                    mShareFileAdapter.getShareList().clear();

                } else {
                    mCommonAllText.setText(getString(R.string.cancel));
                    // The checked list is emptied first so shares that were already checked are
                    // not added twice.
                    mShareFileAdapter.getShareList().clear();
                    for (int i = 0; i < mDatas.size(); i++) {
                        mDatas.get(i).setSeleted(true);
                        map.put(i, true);
                        mShareFileAdapter.getShareList().add(mDatas.get(i));
                    }

                }
                Log.i(TAG, "\u5168\u9009\u6309\u94ae: checkRecordList.size() = " + mShareFileAdapter.getShareList().size() + "\n records.size() = " + mDatas.size());
                mShareFileAdapter.updateData(mDatas);
                break;

            case R.id.common_footer_delete_relative_layout:
                // Deleting needs at least one checked share; otherwise a toast is shown and no
                // dialog opens.
                if (mShareFileAdapter.getShareList().size() <= 0) {
                    Utils.showToast(getActivity(), getString(R.string.at_least_change_one_data), Toast.LENGTH_SHORT);
                } else {
                    exitWarningDialog.show();
                    TextView contentTv = (TextView) exitWarningDialog.findViewById(R.id.tv_dialog_content);
                    // Replaces the dialog's message with the delete wording each time it is shown.
                    contentTv.setText(getResources().getString(R.string.delete_meeting));
                }
                break;
        }
    }

    /**
     * Returns true for any argument, including null; the getter results are not used.
     */
    private static boolean isMainClassExist(Relevance relevance) {
        if (relevance != null) {
            relevance.getMainClassTableName();
            relevance.getMainClassID();
        }
        return true;
    }

    // Deletes the checked items from the database and the list
    private void mDeletes() {
        // This local map shadows the field; it is the adapter's check map, keyed by positions
        // before any removal.
        Map<Integer, Boolean> map = mShareFileAdapter.getIsCheckMap();
        int length = mShareFileAdapter.getItemCount();
        for (int i = 0; i < length; i++) {
            // shift the index by the number of items already removed
            int d = i - (length - mShareFileAdapter.getItemCount());
            // The map is read by the original position i, while mDatas is indexed by the shifted
            // d. For example, with 3 items and positions 0 and 2 checked: i=0 gives d=0 and
            // removes the first share, and the count drops to 2. i=1 gives d=0, which is
            // unchecked. i=2 gives d=1, the share originally at position 2. The shift relies on
            // getItemCount falling by one after each updateData.
            if (map.get(i) != null && map.get(i)) {
                mShareFileAdapter.getIsCheckMap().remove(i);
                Share share = mDatas.get(d);
                ApplicationResources.myDataBaseSQliteService.DeleteShareFile(share);
                // Relevance rows in "share_link_table" pointing at this share (child table
                // "share_table", as EmailShareCommon writes them) are deleted along with it.
                ApplicationResources.myDataBaseSQliteService.DeleteRelevanceFile("child_class_id=? AND child_class_table=?",
                        new String[]{String.valueOf(share.getId()), "share_table"});
                // The share is removed by object, then the adapter is refreshed so getItemCount
                // reflects the removal for the next shift.
                mDatas.remove(share);
                mShareFileAdapter.updateData(mDatas);
            }
        }
        // Leaves edit mode and empties the checked list and check map once every checked share is
        // gone.
        off();
    }

}
