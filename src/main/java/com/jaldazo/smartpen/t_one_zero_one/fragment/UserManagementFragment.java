/*
 * Shows and edits the signed-in user's profile (login shown as phone number, nickname, email,
 * password and a round avatar), reading and writing the shared ApplicationResources.gCurUser and
 * saving changes through myDataBaseSQliteService. Row clicks open one reusable EditTextDialog:
 * initViewDialog rebinds and hides its sections, the click handler reveals one section and records
 * mType, and the dialog's OK button routes to setUserText, which validates, saves, reloads the
 * user by id and requests an upload. Avatar changes go through SelectDialog to PictureHelper on
 * the host activity, which returns the bitmap through the GetPictureCallBack registered in
 * onResume; the bitmap is scaled, cut to a circle, stored and uploaded. Logout clears the
 * auto-login flag and starts LoginActivity in a fresh task.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.LoginActivity;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.dialog.EditTextDialog;
import com.jaldazo.smartpen.t_one_zero_one.dialog.ExitWarningDialog;
import com.jaldazo.smartpen.t_one_zero_one.dialog.SelectDialog;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentCallBackBaseFragment;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.GetPictureCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.LeaveMyDialogListener;
import com.jaldazo.smartpen.t_one_zero_one.utils.MyBitMap;
import com.jaldazo.smartpen.t_one_zero_one.utils.PictureHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.SharePreferencesUtils;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements View.OnClickListener so every profile row registered in onCreateView dispatches into
 * the single onClick switch, keyed by view id.
 */
public class UserManagementFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity cast in onAttach; onResume uses it to configure the shared title bar and to
     * hand mCallBack to the activity, so the host must implement FragmentCallBackBaseFragment.
     */
    private FragmentCallBackBaseFragment mFragmentCallBack;
    private View view;
    /**
     * Captured in onAttach because onCreate builds both dialogs before any view or
     * getActivity-based layout exists.
     */
    private Context context;
    private ImageView headIv;
    //设置昵称
    private TextView nicknameTv;
    //手机号码
    private TextView cellPhoneNumbers;
    //邮箱
    private TextView emails;
    //修改密码
    private RelativeLayout enterModifyPassword;
    //邮箱
    private RelativeLayout enterEmailLayout;
    /**
     * The dialog section views from here down are looked up again by initViewDialog each time a
     * row opens the dialog, so they stay null until the first such click.
     */
    private RelativeLayout newlyBuilt;
    //头部
    private TextView titleTv;
    private TextView titleTvId;
    //用辨别那个dialog
    private String mType;
    //获取SharePreferencesUtils的实例
    private SharePreferencesUtils sharePreferencesUtils;

    //修改密码
    private EditText editEnterOldPassword;
    private EditText editEnterPassword;

    //邮箱
    private EditText editEnterEmail;
    private EditText editEnterEmailTail;
    private TextView mEnterEmailErrors;

    //昵称
    private EditText editEnterNickname;

    //显示Dialog
    private EditTextDialog editTextDialog;
    //退出登录提示
    private ExitWarningDialog exitWarningDialog;
    /**
     * Separator used with String.split both when prefilling the email editor and when a typed
     * email fails validation; "@" has no special meaning as a regex, so it splits literally.
     */
    private String regex;
    private Utils utils;
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    /**
     * Request codes handed to startActivityForResult: the small code by startPhotoZoom, the big
     * one by startImportFile.
     */
    private static final int CROP_SMALL_PICTURE = 2;
    private static final int CROP_BIG_PICTURE = 3;//大图切割

    String imagePath;
    private String newName = "image.jpg";
    /**
     * Static, so the last uri given to startPhotoZoom is shared by every instance of this
     * fragment; it is passed on to toRoundBitmap by the image setters.
     */
    protected static Uri tempUri;
    /**
     * Records the uri that startImportFile asks the crop activity to overwrite.
     */
    private Uri getTempUri;
    private static final String TAG = "UserManagementFragment";
    /**
     * The cast throws straight away if the host does not implement FragmentCallBackBaseFragment;
     * context is only assigned when the cast succeeds.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            mFragmentCallBack = (FragmentCallBackBaseFragment) context;
            this.context = context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both dialogs are built once per fragment instance and reused for every click; their
        // inner views are reached later through the dialog's findViewById.
        exitWarningDialog = new ExitWarningDialog(context, R.style.DialogStyle, leaveMyDialogListener);
        editTextDialog = new EditTextDialog(context, R.style.DialogStyle, editTextDialogListener);
        // Registers this fragment as the app-wide current fragment held by ApplicationResources.
        ApplicationResources.gCurFragment = this;
        sharePreferencesUtils = new SharePreferencesUtils(getActivity());
        utils = new Utils();
        regex = "@";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.user_management_fragment, container, false);
        headIv = view.findViewById(R.id.user_management_head_iv);
        nicknameTv = view.findViewById(R.id.user_management_nickname_tv);
        RelativeLayout modifyPassword = view.findViewById(R.id.user_management_modify_password);
        RelativeLayout email = view.findViewById(R.id.user_management_email);
        RelativeLayout quitLogin = view.findViewById(R.id.user_management_quit_login);
        cellPhoneNumbers = view.findViewById(R.id.user_management_cell_phone_numbers);
        emails = view.findViewById(R.id.user_management_emails);
        LinearLayout userMangaementLinear = view.findViewById(R.id.user_management_Linear);

        // Each entry point that reads gCurUser (here, onResume, the cancel handler and
        // setUserText) first reloads it through getCurUser when the static field is null.
        if(ApplicationResources.gCurUser == null)
            ApplicationResources.gCurUser = ApplicationResources.getCurUser(getActivity());

        // The login goes in as real text, while nickname and email only get hints here; onResume
        // replaces them with real text when values exist.
        cellPhoneNumbers.setText(ApplicationResources.gCurUser.getLogin());

        nicknameTv.setHint(ApplicationResources.gCurUser.getName());
        emails.setHint(ApplicationResources.gCurUser.getEmail());
        // Avatar first decoded from the snapshot bytes on the user record; onResume may replace it
        // with the bitmap stored through Utils.
        headIv.setImageBitmap(Utils.Bytes2Bimap(ApplicationResources.gCurUser.getSnapshop()));

        headIv.setOnClickListener(this);
        nicknameTv.setOnClickListener(this);
        modifyPassword.setOnClickListener(this);
        email.setOnClickListener(this);
        quitLogin.setOnClickListener(this);
        // The background layout gets a listener whose switch case does nothing, which makes it
        // clickable so taps on empty areas are consumed there.
        userMangaementLinear.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the title, function key and back arrow are reset, and mCallBack
        // is registered again so the host delivers picked photos to this fragment.
        mFragmentCallBack.getBaseFragmentActivity().isShowTitle(R.string.personal_information, true);
        mFragmentCallBack.getBaseFragmentActivity().isShowFunctionKey(false, false, R.mipmap.dian_xuanze);
        mFragmentCallBack.getBaseFragmentActivity().setMenuBackground(true, R.mipmap.fanhui_jiantou, null);
        mFragmentCallBack.getBaseFragmentActivity().setGetPictureCallBack(mCallBack);

        if(ApplicationResources.gCurUser == null)
            ApplicationResources.gCurUser = ApplicationResources.getCurUser(getActivity());

        // An empty name shows only a prompt hint; otherwise the name becomes real text, which the
        // nickname case of onClick copies into the editor.
        if (TextUtils.isEmpty(ApplicationResources.gCurUser.getName()))
            nicknameTv.setHint(getString(R.string.please_set_nick_name));
        else nicknameTv.setText(ApplicationResources.gCurUser.getName());

        // Email becomes real text only when non-empty; because the email dialog reads emails'
        // text, a hint-only label opens the editor with blank fields.
        if (!TextUtils.isEmpty(ApplicationResources.gCurUser.getEmail()))
            emails.setText(ApplicationResources.gCurUser.getEmail());
        else emails.setHint(getString(R.string.set_emial));

        // Only when a snapshot exists is the stored bitmap loaded; a null result keeps the image
        // set in onCreateView.
        if (ApplicationResources.gCurUser.getSnapshop() != null) {
            Bitmap bitmap = utils.getBitmapFromSQlite(context);
            if (bitmap != null) headIv.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {

        // Every dialog case follows the same order: show the dialog, call initViewDialog to rebind
        // and hide all sections, reveal one section, then set mType for setUserText.
        switch (v.getId()){
            case R.id.user_management_Linear:
                break;
            case R.id.user_management_head_iv:
                ActionSheetDialog();
                break;
            case R.id.user_management_nickname_tv:
                editTextDialog.show();
                initViewDialog();
                newlyBuilt.setVisibility(View.VISIBLE);
                titleTv.setVisibility(View.GONE);
                editEnterNickname.setHint(getString(R.string.please_input_nick_name));
                editEnterNickname.setText(nicknameTv.getText().toString());
                // Moves the cursor to the end of the prefilled nickname.
                Selection.setSelection(editEnterNickname.getText(), editEnterNickname.length());
                mType = "Nickname";
                titleTvId.setText(getString(R.string.user_nick_name));
                break;
            case R.id.user_management_modify_password:
                editTextDialog.show();
                initViewDialog();
                enterModifyPassword.setVisibility(View.VISIBLE);
                mType = "ModifyPassword";
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(getString(R.string.modify_password));
                break;
            case R.id.user_management_email:
                editTextDialog.show();
                initViewDialog();
                enterEmailLayout.setVisibility(View.VISIBLE);
                // A label such as name@domain splits into "name" and "domain"; with no "@" only
                // the first field is filled, and any parts after a second "@" are ignored.
                String trim = emails.getText().toString().trim();
                if (!TextUtils.isEmpty(trim)){
                    String[] splits = trim.split(regex);
                    if (splits.length > 0) editEnterEmail.setText(splits[0]);
                    // 没有"@"时只填写前半部分
                    if (splits.length > 1) {
                        editEnterEmailTail.setText(splits[1]);
                        Log.i(TAG, "onClick: splits[] = {" + splits[0] +","+ splits[1] + "}");
                    }
                }
                Selection.setSelection(editEnterEmail.getText(), editEnterEmail.length());
                mType = "Email";
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(getString(R.string.user_email_address));
                break;
            case R.id.user_management_quit_login:
                exitWarningDialog.show();
                // The warning text is set after show(), on the content view found through the
                // dialog itself.
                TextView contentTv = exitWarningDialog.findViewById(R.id.tv_dialog_content);
                contentTv.setText(getResources().getString(R.string.quit_ok));
                break;
        }
    }

    //初始化dialogview
    private void initViewDialog() {
        // Rebinds every dialog view on each opening, then hides all three sections and both error
        // labels so only the section revealed by the caller appears.
        titleTv = editTextDialog.findViewById(R.id.tv_dialog_title);
        titleTvId = editTextDialog.findViewById(R.id.tv_dialog_title_id);

        enterModifyPassword = editTextDialog.findViewById(R.id.edit_enter_modify_password_layout);
        editEnterOldPassword = editTextDialog.findViewById(R.id.edit_enter_old_modify_password);
        // The edit fields are not cleared here, so any text kept from an earlier opening stays and
        // the cursor is moved to its end.
        editEnterOldPassword.setSelection(editEnterOldPassword.getText().length());
        editEnterPassword = editTextDialog.findViewById(R.id.edit_enter_modify_password);
        editEnterPassword.setSelection(editEnterPassword.getText().length());

        enterEmailLayout = editTextDialog.findViewById(R.id.edit_enter_email_layout);
        editEnterEmail = editTextDialog.findViewById(R.id.edit_enter_email);
        editEnterEmailTail = editTextDialog.findViewById(R.id.edit_enter_email_tail);
        mEnterEmailErrors = editTextDialog.findViewById(R.id.edit_enter_text_errors);

        newlyBuilt = editTextDialog.findViewById(R.id.edit_enter_newly_built_layout);
        editEnterNickname = editTextDialog.findViewById(R.id.edit_enter_newly_built_tv);
        TextView newlyTextErrors = editTextDialog.findViewById(R.id.edit_enter_newly_text_errors);
        // 初始化
        enterModifyPassword.setVisibility(View.GONE);
        enterEmailLayout.setVisibility(View.GONE);
        newlyBuilt.setVisibility(View.GONE);

        newlyTextErrors.setVisibility(View.INVISIBLE);
        mEnterEmailErrors.setVisibility(View.INVISIBLE);

        // Attaches mTextWatcher, which holds the nickname to the limit of 30 passed to
        // Utils.getLimitSubstring.
        editEnterNickname.addTextChangedListener(mTextWatcher);
    }

    /**
     * 点击dialog里面的按钮，所触发的事件
     */
    private LeaveMyDialogListener leaveMyDialogListener = new LeaveMyDialogListener() {
        @Override
        public void onClick(View view) {
            // Handles the two buttons of the logout warning: OK signs out, the other button only
            // closes the dialog.
            switch (view.getId()) {
                case R.id.bt_dialog_ok:
                    exitWarningDialog.dismiss();
                    // 退出时，将自动登陆的值设为false
                    Intent logoutIntent = new Intent(getActivity(), LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK finishes every activity in the current
                    // task, so back navigation cannot return to this profile; auto_login is stored
                    // as false under "before_user" before the login screen starts.
                    logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    sharePreferencesUtils.save("before_user", "auto_login", false);
                    startActivity(logoutIntent);
                    break;
                case R.id.bt_dialog_off:
                    exitWarningDialog.dismiss();
                    break;
            }
        }
    };
    /**
     * 主界面dialog里，按钮点击的返回数据
     */
    private LeaveMyDialogListener editTextDialogListener = new LeaveMyDialogListener() {
        @Override
        public void onClick(View view) {
            // OK hands all validation and saving to setUserText, which decides itself whether the
            // dialog closes.
            switch (view.getId()) {
                case R.id.bt_ed_dialog_ok:
                    setUserText();
                    break;
                case R.id.bt_ed_dialog_off:
                    // Cancel saves nothing: it restores the email label from gCurUser, treating an
                    // empty value or the string "-1" as no email, then dismisses the dialog.
                    if (ApplicationResources.gCurUser == null) {
                        ApplicationResources.gCurUser = ApplicationResources.getCurUser(getActivity());
                    }
                    if (TextUtils.isEmpty(ApplicationResources.gCurUser.getEmail())
                            || ApplicationResources.gCurUser.getEmail().equals("-1")) {
                        emails.setText("");
                        emails.setHint(getString(R.string.set_emial));
                    } else {
                        emails.setText(ApplicationResources.gCurUser.getEmail());
                        Log.i(TAG, "onClick: gCurUser.getEmail() ="+ApplicationResources.gCurUser.getEmail());
                    }
                    editTextDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * 监听输入
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        // Holds the full field text captured in onTextChanged, which afterTextChanged then checks
        // against the limit.
        private String temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Empty text and an empty limited result both leave the field untouched.
            if (TextUtils.isEmpty(temp))
                return;

            // When the limited string differs from the typed one, the field is replaced and the
            // cursor moved to its end; setText fires this watcher again with the shortened text.
            String limitSubstring = Utils.getLimitSubstring(temp, 30);

            if (TextUtils.isEmpty(limitSubstring))
                return;
            if (!limitSubstring.equals(temp)) {
                editEnterNickname.setText(limitSubstring);
                editEnterNickname.setSelection(limitSubstring.length());
            }
        }

    };

    /**
     * editTextDialog里的点击事件
     */
    private void setUserText() {

        // 获取控件里的值
        final String mNickname = editEnterNickname.getText().toString().trim();
        // All five fields are read whatever mType is, so initViewDialog must have bound them
        // before OK can be pressed.
        final String mOldPassword = editEnterOldPassword.getText().toString().trim();
        final String mPassword = editEnterPassword.getText().toString().trim();

        final String mEnterEmail = editEnterEmail.getText().toString().trim();
        final String mEnterEmailTail = editEnterEmailTail.getText().toString().trim();

        if(ApplicationResources.gCurUser == null)
            ApplicationResources.gCurUser = ApplicationResources.getCurUser(getActivity());
        // 判断Dialog修改的是那一项
        switch (mType) {
            case "Nickname":
                // A trimmed nickname that is empty shows a toast and keeps the dialog open.
                if (!TextUtils.isEmpty(mNickname)) {
                    nicknameTv.setText(mNickname);
                    ApplicationResources.gCurUser.setName(mNickname);
                    ApplicationResources.myDataBaseSQliteService.UpDataUserInfo(ApplicationResources.gCurUser);
                    ApplicationResources.gCurUser = ApplicationResources.myDataBaseSQliteService.getUserInfo("id=?", new String[]{String.valueOf(ApplicationResources.gCurUser.getId())});
                    ApplicationResources.setCurUser(context ,ApplicationResources.gCurUser.getLogin());
                    editTextDialog.dismiss();
                } else {
                    Utils.showToast(context, getString(R.string.the_input_cannot_be_empty));
                }
                break;
            case "ModifyPassword":
                // The trimmed old password is compared to the stored one by plain string equality;
                // its text color goes back to normal on a match and turns to the warning color
                // otherwise.
                if (mOldPassword.equals(ApplicationResources.gCurUser.getPassword())) { //如果输入密码和本地密码相同

                    editEnterOldPassword.setTextColor(getResources().getColor(R.color.colorFontNickname));
                    // Checks run in order: empty, under 6 characters, over 16 characters; for
                    // example a 5-character password gets the 6-digit toast, while a 16-character
                    // one is saved, and the dialog stays open on any failure.
                    if (TextUtils.isEmpty(mPassword)){ //空密码

                        Utils.showToast(getActivity(), getString(R.string.password_cannot_empty));

                    }else if (mPassword.length() < 6){ // 密码长度 小于6

                        Utils.showToast(getActivity(),getString(R.string.password_cannot_less_than_6_digits));

                    }else if (mPassword.length() > 16){ //密码长度 大于16

                        Utils.showToast(getActivity(),getString(R.string.passwords_cannot_more_than_16_digits));

                    }else { // 更新本地

                        ApplicationResources.gCurUser.setPassword(mPassword);
                        ApplicationResources.myDataBaseSQliteService.UpDataUserInfo(ApplicationResources.gCurUser);
                        ApplicationResources.gCurUser = ApplicationResources.myDataBaseSQliteService.getUserInfo("id=?", new String[]{String.valueOf(ApplicationResources.gCurUser.getId())});
                        ApplicationResources.setCurUser(context ,ApplicationResources.gCurUser.getLogin());
                        editTextDialog.dismiss();
                    }

                } else { //旧密码错误
                    editEnterOldPassword.setTextColor(getResources().getColor(R.color.defaultColor18));
                    Utils.showToast(context, getString(R.string.old_password_error_please_input_right_password));
                }
                break;
            case "Email":
                // Always joins the two fields with "@", so two empty fields give "@" alone;
                // Utils.checkEmail alone decides validity.
                String tempEmail = mEnterEmail + "@" + mEnterEmailTail;
                    Log.i(TAG, "setUserText: tempEmail = "+tempEmail);
                boolean isRight = Utils.checkEmail(tempEmail);
                if (isRight){
                    emails.setText(tempEmail);
                    ApplicationResources.gCurUser.setEmail(tempEmail);
                    ApplicationResources.myDataBaseSQliteService.UpDataUserInfo(ApplicationResources.gCurUser);
                    ApplicationResources.gCurUser = ApplicationResources.myDataBaseSQliteService.getUserInfo("id=?", new String[]{String.valueOf(ApplicationResources.gCurUser.getId())});
                    ApplicationResources.setCurUser(context ,ApplicationResources.gCurUser.getLogin());
                    editTextDialog.dismiss();
                }else {
                    // On failure the label is reset from the stored email, or to the prompt hint
                    // when none is stored, and the error text is shown inside the dialog, which
                    // stays open.
                    String[] split = tempEmail.split(regex);
                    for (int i = 0; i <split.length ; i++) {
                        if (TextUtils.isEmpty(ApplicationResources.gCurUser.getEmail())){
                            emails.setText("");
                            emails.setHint(getString(R.string.set_emial));
                        }else {
                            emails.setText(ApplicationResources.gCurUser.getEmail());
                        }
                    }
                    mEnterEmailErrors.setVisibility(View.VISIBLE);
                    mEnterEmailErrors.setText(getString(R.string.please_input_right_email));

                }
                break;
            default:
                break;
        }
        // Reached after every branch of the switch, so an upload of type 1 is requested whether or
        // not the edit was saved.
        uploadFile(1);
    }

    /**
     * Builds a cancelable two-item sheet; both items pass the host activity to PictureHelper, so
     * the resulting photo reaches the activity, which then calls mCallBack.
     */
    private void ActionSheetDialog() {
        SelectDialog selectDialog = new SelectDialog(context)
                .builder()
                .setCancelable(true)
                .setTitle(getString(R.string.please_change))
                .setCanceledOnTouchOutside(true)
                .addSelectItem(getString(R.string.camera), SelectDialog.SelectItemColor.Green,
                        new SelectDialog.OnSelectItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                PictureHelper.takePhoto(UserManagementFragment.this.getActivity());
                            }
                        })
                .addSelectItem(getString(R.string.map_depot), SelectDialog.SelectItemColor.Green,
                        new SelectDialog.OnSelectItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                PictureHelper.pickPhoto(UserManagementFragment.this.getActivity());
                            }
                        });
        selectDialog.show();
    }

    /**
     * 裁剪图片的方法
     */
    protected void startPhotoZoom(Uri uri) {
        // Stores the uri in the static tempUri, then asks the system crop action for a 1:1,
        // 150x150 image returned inline through the "data" extra, which is the extra
        // setImageToView(Intent) reads.
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        tempUri = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //设置外部属性
        // 设置剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); //无脸模式
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    /**
     * 导入文件
     *
     * @param tempUris
     */
    protected void startImportFile(Uri tempUris) {
        // Crop request for a 1:1, 200x200 JPEG written back to the same uri rather than returned
        // inline, under CROP_BIG_PICTURE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(tempUris, "image/*");
        intent.putExtra("crop", "true"); // 开启剪裁
        intent.putExtra("aspectX", 1);// 宽高的比例
        intent.putExtra("aspectY", 1); // x:y=1:1
        intent.putExtra("outputX", 200);// 剪裁图片的宽高
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", tempUris);
        getTempUri = tempUris;
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // 无脸模式
        startActivityForResult(intent, CROP_BIG_PICTURE);
        Log.i("UserManagementFragment", "startImportFile: ===========导入========");
    }

    /**
     * Decodes the image at the uri through the content resolver, rounds it and shows it without
     * saving; a missing file is only printed.
     */
    protected void setPdfImageToView(Uri uri) {
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
            bitmap = toRoundBitmap(bitmap, tempUri);// 这个时候的图片已经被处理成圆形的了
            headIv.setImageBitmap(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存裁剪之后的图片数据
     */
    protected void setImageToView(Intent data) {
        // Takes the cropped bitmap from the "data" extra, rounds it, stores it through Utils and
        // shows it; an intent without extras changes nothing.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            photo = toRoundBitmap(photo, tempUri);// 这个时候的图片已经被处理成圆形的了
            utils.saveBitmapToSQlite(context, photo);
            headIv.setImageBitmap(photo);
        }
    }

    protected void setImageToView(Bitmap bitmap) {
        if(bitmap != null){
            Log.i(TAG, "bitmap != null");
            // Scales the returned picture to 150x150 with FIT_XY before rounding, then stores it,
            // shows it and requests an upload of type 2; a null bitmap is only logged.
            bitmap = MyBitMap.createScaledBitmap(bitmap,150,150, ImageView.ScaleType.FIT_XY);
            bitmap = toRoundBitmap(bitmap,tempUri);
            utils.saveBitmapToSQlite(context, bitmap);
            headIv.setImageBitmap(bitmap);
            uploadFile(2);
        }else {
            Log.i(TAG, "bitmap == null");
        }
    }

    /**
     * 当前的Fragment和父的Activity交互的回调方法
     */
    private GetPictureCallBack mCallBack = new GetPictureCallBack() {
        @Override
        public void onPicturePathCallBack(Bitmap bitmap) {
            Log.i(TAG, "=================onPicturePathCallBack===================");
            setImageToView(bitmap);
        }
    };

    /**
     * 图片变成圆形图片
     *
     * @param bitmap 图片
     */
    public Bitmap toRoundBitmap(Bitmap bitmap, Uri tempUri) {
        // Cuts a square the size of the shorter side, paints an opaque circle on a transparent
        // ARGB_8888 bitmap, then draws the square with SRC_IN so only pixels inside the circle
        // survive.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // Portrait or square input keeps the top square rather than the middle one: 150x300 gives
        // src (0,0,150,150) and a 150x150 output with radius 75.
        if (width <= height) {
            roundPx = width / 2;

            left = 0;
            top = 0;
            right = width;
            bottom = width;

            height = width;

            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            // Landscape input is centered horizontally: 300x200 gives clip 50, src (50,0,250,200)
            // and a 200x200 output with radius 100; the integer division means 301x200 also clips
            // 50, so a 201-pixel-wide source is drawn into 200 pixels.
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        new RectF(dst);

        paint.setAntiAlias(true);

        // Clears the output to fully transparent, so the circle's alpha is the only mask the
        // SRC_IN draw can use.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);// 画圆
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
    /*
     * 保存快照图片
     * */
    public static String savePhoto(Bitmap photoBitmap, String path,
                                   String photoName) {
        // Returns the saved file's path only when external storage is mounted and PNG compression
        // at quality 100 succeeds; otherwise it returns null.
        String localPath = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = new File(path);
            // Creates the whole directory chain on first use.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File photoFile = new File(path, photoName + ".png");

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                // A null bitmap leaves an empty .png file behind and returns null.
                if (photoBitmap != null) {
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            fileOutputStream)) {
                        localPath = photoFile.getPath();
                        fileOutputStream.flush();
                    }
                }
            } catch (FileNotFoundException e) {
                // A failed open or write deletes the partial file and resets the result to null.
                photoFile.delete();
                localPath = null;
                e.printStackTrace();
            } catch (IOException e) {
                photoFile.delete();
                localPath = null;
                e.printStackTrace();
            } finally {
                // Closes the stream on every path, including after compress returns false.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return localPath;
    }
    /*
     * 上传快照和基本信息
     * */
    private void uploadFile(int typeKey) {
        // Requests an upload only when the service is present, passing the activity, the current
        // user and the type key (1 after text edits, 2 after an avatar change); without a service
        // nothing is uploaded and no error is shown.
        if (ApplicationResources.getService() != null) {
            ApplicationResources.getService().UploadFileThread(getActivity(), ApplicationResources.gCurUser, typeKey);
        }
    }
}
