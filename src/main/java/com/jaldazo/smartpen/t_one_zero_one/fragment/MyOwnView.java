/*
 * Shows the user's own profile page and acts as a menu that opens the other personal screens.
 * onAttach keeps the host activity as a FragmentCallBack. onCreateView inflates the layout, stores
 * this fragment in ApplicationResources.gCurGeneralFragment and sends each entry's clicks to
 * onClick. onResume sets up the host's title bar and fills in the nickname and avatar. onClick
 * picks a target by view id: most entries open BaseFragmentActivity with a "tag" string extra, and
 * two entries start their own activities.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.BaseFragmentActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.CustomSmartPenManagementActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.HistoryActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

/***
 * 我的界面。
 * 包含个人信息、历史通道、分享通道、音频通道、我的本子、消息中心、设置、智能笔管理
 */
public class MyOwnView extends GeneralFragment implements View.OnClickListener {
    /**
     * Set in onAttach. onResume reaches the host through getMainActivity(), so the host must
     * implement FragmentCallBack.
     */
    private FragmentCallBack mFragmentCallBack;
    private LinearLayout personalInformation;
    private RelativeLayout historyFiles, shareFiles,
            audioFiles, myBook, messageCenter, systemSettings, smartPenManagement;
    private Context context;
    private ImageView headIv;
    private TextView nicknameTV;
    /**
     * Created in onCreate, before onResume first uses it to load the avatar.
     */
    private Utils utils;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // If the host does not implement FragmentCallBack, the cast fails and a
            // ClassCastException naming the host is thrown. The context is kept for the bitmap
            // load and for HistoryActivity.
            mFragmentCallBack = (FragmentCallBack) context;
            this.context = context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = new Utils();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myown_layout, container, false);
        // Runs on every view creation, so the shared static always points to the most recently
        // created instance.
        ApplicationResources.gCurGeneralFragment = this;
        // 个人信息
        personalInformation = view.findViewById(R.id.my_own_personal_information);
        // 历史通道
        historyFiles = view.findViewById(R.id.my_own_history_files);
        // 分享通道
        shareFiles = view.findViewById(R.id.my_own_share_files);
        // 音频文件通道
        audioFiles = view.findViewById(R.id.my_own_audio_files);
        // 我的本子
        myBook = view.findViewById(R.id.my_own_my_book);
        // 消息中心
        messageCenter = view.findViewById(R.id.my_own_message_center);
        // 设置
        systemSettings = view.findViewById(R.id.my_own_system_settings);
        // 智能笔管理
        smartPenManagement = view.findViewById(R.id.my_own_smart_pen_management);

        LinearLayout myOwnLinear = view.findViewById(R.id.my_own_Linear);
        nicknameTV = view.findViewById(R.id.my_own_nickname_tv);//昵称
        headIv = view.findViewById(R.id.my_own_head_iv);//头像

        // All nine views share one listener, and onClick tells them apart by view id.
        personalInformation.setOnClickListener(this);
        historyFiles.setOnClickListener(this);
        shareFiles.setOnClickListener(this);
        audioFiles.setOnClickListener(this);
        myBook.setOnClickListener(this);
        messageCenter.setOnClickListener(this);
        systemSettings.setOnClickListener(this);
        smartPenManagement.setOnClickListener(this);
        // R.id.my_own_Linear has no case in onClick, so a click on it falls to default and starts
        // nothing.
        myOwnLinear.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These three calls run on every resume, so the host bar is set up for this screen each
        // time it comes back to the foreground.
        mFragmentCallBack.getMainActivity().isShowTitle(R.string.my, true);
        mFragmentCallBack.getMainActivity().isShowFunctionKey(false, false, R.mipmap.dian_xuanze);
        mFragmentCallBack.getMainActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        // The user is loaded only when the static cache is empty, and later resumes reuse the
        // cached object.
        if (null == ApplicationResources.gCurUser) {
            ApplicationResources.gCurUser = ApplicationResources.getCurUser(getActivity());
        }
        // TextUtils.isEmpty is true for both null and "". In that case only a hint is shown and
        // the text is left unchanged.
        if (TextUtils.isEmpty(ApplicationResources.gCurUser.getName())) {
            nicknameTV.setHint(getString(R.string.please_set_nick_name));
        } else {
            nicknameTV.setText(ApplicationResources.gCurUser.getName());
        }

        // If no bitmap comes back, headIv keeps whatever image it already shows.
        Bitmap bitmap = utils.getBitmapFromSQlite(context);
        if (null != bitmap) {
            headIv.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        // A new intent is built on every click, but only the branches that go through
        // startIntentActivity use it.
        Intent intents = new Intent(getActivity(), BaseFragmentActivity.class);
        switch (v.getId()) {
            // 个人信息界面
            case R.id.my_own_personal_information:
                final String userTag = "UserManagementFragment";
                startIntentActivity(intents, userTag);
                break;
            // 历史通道，历史手写通道
            case R.id.my_own_history_files:
                HistoryActivity.actionStart(context, "History");
                break;
            // 我的分享通道
            case R.id.my_own_share_files:
                final String shareTag = "ShareFilesFragment";
                startIntentActivity(intents, shareTag);
                break;
            // 我的音频通道
            case R.id.my_own_audio_files:
                final String audioTag = "AudioFilesFragment";
                startIntentActivity(intents, audioTag);
                break;
            // 我的本子
            case R.id.my_own_my_book:
                // The shared flag is set before the launch so it is already in place when the
                // books screen starts.
                ApplicationResources.isClick = true;
                final String myBookTag = "MyBooksFragment";
                startIntentActivity(intents, myBookTag);
                break;
            //消息中心
            case R.id.my_own_message_center:
                final String messageCenterTag = "MessageCenterFragment";
                startIntentActivity(intents, messageCenterTag);
                break;
            //系统设置
            case R.id.my_own_system_settings:
                final String systemTag = "SystemSettingsFragment";
                startIntentActivity(intents, systemTag);
                break;
            // 智能笔管理
            case R.id.my_own_smart_pen_management:
                // This branch uses a separate intent with no "tag" extra.
                Intent intent = new Intent(getActivity(), CustomSmartPenManagementActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Puts the given tag string into the shared intent under the key "tag" and starts
     * BaseFragmentActivity with it.
     */
    private void startIntentActivity(Intent intents, String tag) {
        intents.putExtra("tag", tag);
        startActivity(intents);
    }
}
