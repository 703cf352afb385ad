/*
 * Runs the template screen. It shows a template image chosen through the global
 * ApplicationResources.tempName, and the host's picker reports changes through downImageCallBakc,
 * which onResume registers. Tapping the image opens SmartPenEnterActivity with the image's
 * drawable id, and the previous and next buttons move mPosition through the template lists. Import
 * opens a PDF chooser. On a result, a daemon thread renders the first page, stores the bitmap with
 * Utils.saveBitmapToSP and posts IMAGE. The handler then reads the bitmap back on its own looper
 * and shows it with the file name.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Book;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.DownImageCallBakc;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.FragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.vudroid.core.DecodeServiceBase;
import org.vudroid.core.codec.CodecPage;
import org.vudroid.pdfdroid.codec.PdfContext;

/**
 * A simple {@link Fragment} subclass.
 */
public class TemplateView extends GeneralFragment implements View.OnClickListener {
    private static final String TAG = "TemplateView";
    private Button templatePreviousBtn;
    private Button templateNextBtn;
    /**
     * Index into the template lists. It starts at 0, and only the previous and next buttons change
     * it, each after a bounds check against brainstormingList.
     */
    private int mPosition = 0;
    /**
     * Each list holds a single drawable id. With size 1, the first tap on previous (index -1) or
     * next (index 1) fails the bounds check and disables that button.
     */
    private List<Integer> brainstormingList;
    private List<Integer> meetingMinutesList;
    private FragmentCallBack mFragmentCallBack;
    private ImageView templateImageView;
    private TextView templateNameTv;
    private Context context;
    private Dialog mDialog;
    /**
     * What the worker runnable puts in msg.what; the handler acts only on this value.
     */
    private static final int IMAGE = 3;
    /**
     * Set in onActivityResult before the worker thread starts, and read by runnable on that
     * thread.
     */
    private Uri mData1;
    private Utils utils;
    /**
     * Set on the main thread right after the worker starts; the handler puts it in the name label.
     */
    private String mFileName;
    /**
     * Request code for the PDF chooser, checked again in onActivityResult.
     */
    private static final int FLAG_CHOOSE_PDF = 1;
    //添加监听事件
    private DownImageCallBakc downImageCallBakc = new DownImageCallBakc() {
        @Override
        public void OnDownCallBcak(String staus) {
            Log.i(TAG, "===================staus = " + staus);
            ApplicationResources.tempName = staus;
            if (staus.equals(getString(R.string.brainstorming))) {
                templateImageView.setImageResource(brainstormingList.get(0));
                templateImageView.setTag(brainstormingList.get(0));
                templateNameTv.setText("00" + (mPosition + 1));
            } else if (staus.equals(getString(R.string.meeting_minutes))) {
                templateImageView.setImageResource(meetingMinutesList.get(0));
                templateImageView.setTag(meetingMinutesList.get(0));
                templateNameTv.setText("00" + (mPosition + 1));
            }


        }
    };

    /**
     * Runs on the worker thread in this order: render and save the page, dismiss the progress
     * dialog, then post IMAGE so the view is updated through the handler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pdfToImage(mData1);
            mDialog.dismiss();
            Message msg = new Message();
            msg.what = IMAGE;
            handler.sendMessage(msg);
        }
    };
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates this
     * fragment, and the image view is updated there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IMAGE:
                    // Reads back the bitmap that pdfToImage saved. A null result leaves the image
                    // and the name unchanged.
                    Bitmap bitmap = utils.getBitmapFromSP(context);
                    Log.i(TAG, "onResume: bitmap = " + bitmap);
                    if (bitmap != null) {
                        templateImageView.setImageBitmap(bitmap);
                        templateNameTv.setText(mFileName);
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Same contract as the settings screen: the host must implement FragmentCallBack,
            // otherwise attaching throws.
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
        // Template images are drawable ids. They are also stored as the image view's tag, which
        // onClick passes to the editor.
        brainstormingList = new ArrayList<>(Arrays.asList(R.mipmap.t_001));
        meetingMinutesList = new ArrayList<>(Arrays.asList(R.mipmap.h_001));
        utils = new Utils();
        // Until one is picked, the brainstorming template (the first the picker offers) is shown.
        if (ApplicationResources.tempName.isEmpty()) {
            ApplicationResources.tempName = getString(R.string.brainstorming);
        }

        // Every time this fragment is created, a Book built from fixed arguments is inserted
        // through the shared database service.
        Book mBook = ApplicationResources.myDataBaseSQliteService.initBook(20182, getString(R.string.meeting_minutes), 3, 1, 110, 154, "", "");
        ApplicationResources.myDataBaseSQliteService.InsertBooK(mBook);

        Log.i(TAG, "gCurBook = " + ApplicationResources.getCurBook().toString());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registers this instance as the current general fragment before its layout is inflated.
        ApplicationResources.gCurGeneralFragment = this;
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.template_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        templateNameTv = (TextView) view.findViewById(R.id.template_name_tv);
        templateImageView = (ImageView) view.findViewById(R.id.template_image_view);
        templatePreviousBtn = (Button) view.findViewById(R.id.template_previous_btn);
        templateNextBtn = (Button) view.findViewById(R.id.template_next_btn);
        Button templateImportBtn = (Button) view.findViewById(R.id.template_import_btn);
        Button templatePrintBtn = (Button) view.findViewById(R.id.template_print_btn);
        // The first image is chosen from tempName. onResume repeats the choice, so this image is
        // replaced whenever the fragment resumes.
        if (ApplicationResources.tempName.equals(getString(R.string.brainstorming))) {
            templateImageView.setImageResource(meetingMinutesList.get(mPosition));
            templateImageView.setTag(meetingMinutesList.get(mPosition));
            templateNameTv.setText("00" + (mPosition + 1));
        } else if (ApplicationResources.tempName.equals(getString(R.string.meeting_minutes))) {
            templateImageView.setImageResource(meetingMinutesList.get(mPosition));
            templateImageView.setTag(meetingMinutesList.get(mPosition));
            templateNameTv.setText("00" + (mPosition + 1));
        }

        templateNameTv.setOnClickListener(this);
        templateImageView.setOnClickListener(this);
        templatePreviousBtn.setOnClickListener(this);
        templateNextBtn.setOnClickListener(this);
        templateImportBtn.setOnClickListener(this);
        templatePrintBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.template_image_view:
                // Global display and parameter state is reset, and the current classification is
                // loaded, before the editor activity opens.
                ApplicationResources.setDisplayScale(2);
                ApplicationResources.initCommonParameter();   //初始化全局变量
                //获取当前的笔记分区
                ApplicationResources.getInstance().setCurClassType(ApplicationResources.myDataBaseSQliteService.getClassifyByTable("class_table_name=?",
                        new String[]{Constants.getClassTableName(Constants.getCustomerId(3))}));

                // Every path that sets a template image also sets this tag. After a PDF import,
                // the tag still holds the last template id, because the handler changes only the
                // bitmap and the name.
                int tag = (int) templateImageView.getTag();
                Intent mIntent = new Intent(getActivity(), SmartPenEnterActivity.class);
                mIntent.putExtra("resouceTag", tag);
                mIntent.putExtra("intent_flag", "new_flag");
                startActivity(mIntent);
                break;
            case R.id.template_previous_btn:
                // Moving back always re-enables next. At position 0, j is -1, so the user gets a
                // toast and previous is disabled with its plain arrow.
                int j = mPosition - 1;
                templateNextBtn.setEnabled(true);
                templateNextBtn.setBackground(context.getResources().getDrawable(R.drawable.sel_template_right_button));
                if (j >= 0 && j < brainstormingList.size()) {
                    templateImageView.setImageResource(brainstormingList.get(j));
                    templateImageView.setTag(brainstormingList.get(j));
                    mPosition = j;

                } else {
                    Utils.showToast(context, getString(R.string.no_more));
                    templatePreviousBtn.setEnabled(false);
                    templatePreviousBtn.setBackground(context.getResources().getDrawable(R.mipmap.jiantou_zuo));
                }
                break;
            case R.id.template_next_btn:
                // Mirror of previous, and it is also bounded by brainstormingList's size. From
                // position 0 with one entry, i is 1, so next is disabled.
                int i = mPosition + 1;
                templatePreviousBtn.setEnabled(true);
                templatePreviousBtn.setBackground(context.getResources().getDrawable(R.drawable.sel_template_left_button));
                if (i < brainstormingList.size() && i >= 0) {
                    templateImageView.setImageResource(brainstormingList.get(i));
                    templateImageView.setTag(brainstormingList.get(i));
                    mPosition = i;
                } else {
                    Utils.showToast(context, getString(R.string.no_more));
                    templateNextBtn.setEnabled(false);
                    templateNextBtn.setBackground(context.getResources().getDrawable(R.mipmap.jiantou_you));
                }
                break;
            case R.id.template_import_btn:
                showFileChooser();
                break;
            case R.id.template_print_btn:
                Utils.showToast(context, getString(R.string.not_added));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: resultCode = " + resultCode);
        switch (requestCode) {
            case FLAG_CHOOSE_PDF:
                // -1 is Activity.RESULT_OK; a cancelled pick does nothing.
                if (resultCode == -1) {
                    mData1 = data.getData();
                    // The non-cancelable dialog is shown before the thread starts, and the
                    // runnable dismisses it when rendering ends.
                    showDialog(getString(R.string.import_file));
                    Thread thread = new Thread(runnable);
                    // As a daemon, the worker thread does not keep the process alive.
                    thread.setDaemon(true);
                    thread.start();
                    String s = mData1.getPath().toString();
                    // Takes the last segment of the uri path, so "/docs/plan.pdf" gives
                    // "plan.pdf".
                    mFileName = getFileName(s);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sets up the host's title, function key, back icon and drop-down for this
        // screen.
        mFragmentCallBack.getMainActivity().isShowTitle(R.string.template, true);
        if (ApplicationResources.tempName.equals(getString(R.string.brainstorming))) {
            mFragmentCallBack.getMainActivity().isShowFunctionKey(true, false, R.string.brainstorming);
        } else if (ApplicationResources.tempName.equals(getString(R.string.meeting_minutes))) {
            mFragmentCallBack.getMainActivity().isShowFunctionKey(true, false, R.string.meeting_minutes);
        }
        mFragmentCallBack.getMainActivity().setMenuBackground(false, R.mipmap.fanhui_jiantou, null);
        mFragmentCallBack.getMainActivity().isShowXiaLa(true);

        // Shows the image at mPosition from the list that matches tempName, and restores the tag
        // that onClick reads.
        if (ApplicationResources.tempName.equals(getString(R.string.brainstorming))) {
            templateImageView.setImageResource(brainstormingList.get(mPosition));
            templateImageView.setTag(brainstormingList.get(mPosition));
            templateNameTv.setText("00" + (mPosition + 1));
        } else if (ApplicationResources.tempName.equals(getString(R.string.meeting_minutes))) {
            templateImageView.setImageResource(meetingMinutesList.get(mPosition));
            templateImageView.setTag(meetingMinutesList.get(mPosition));
            templateNameTv.setText("00" + (mPosition + 1));

        }
        // Registered on every resume, so the host's picker sends its choice to the instance now
        // showing.
        mFragmentCallBack.getMainActivity().setDownCallBack(downImageCallBakc);

    }

    /**
     * Asks for openable PDF content. If no app can handle the chooser, a toast asks for a file
     * manager.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_upload_file)), FLAG_CHOOSE_PDF);
        } catch (ActivityNotFoundException ex) {
            Utils.showToast(context, getString(R.string.install_file_manager));
        }
    }

    /**
     * Opens a file-system path as a file uri, outside the try. pageCount is capped at 1, so at
     * most the first page is rendered. With zero pages the loop is skipped, and saveBitmapToSP
     * gets null.
     */
    private void pdfToImage(String pdfPath) {
        DecodeServiceBase decodeService = new DecodeServiceBase(new PdfContext());
        decodeService.setContentResolver(context.getContentResolver());
        decodeService.open(Uri.fromFile(new File(pdfPath)));
        int pageCount = decodeService.getPageCount();
        if (pageCount >= 1) {
            pageCount = 1;
        }

        Bitmap bitmap = null;
        try {
            for (int i = 0; i < pageCount; i++) {
                CodecPage page = decodeService.getPage(i);
                RectF rectF = new RectF(0, 0, 1, 1);
                // fit the page into the screen, keeping its aspect ratio
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Fits the page to the screen and keeps its aspect ratio. For a 1080x1920 screen
                // and a 612x792 page, the ratios are 1.765 and 2.424. The smaller, 1.765, gives
                // 1080 by 1397 after the int casts.
                double scaleBy = Math.min((double) dm.widthPixels / (double) page.getWidth(), (double) dm.heightPixels / (double) page.getHeight());
                int with = (int) (page.getWidth() * scaleBy);
                int height = (int) (page.getHeight() * scaleBy);
                bitmap = page.renderBitmap(with, height, rectF);
                // Pages are written to the root of external storage as image<i>.png. With the cap,
                // that is only image0.png, overwritten on each import.
                File outputFile = new File(Environment.getExternalStorageDirectory(), "image" + i + ".png");
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();

            }
            // Only the last rendered bitmap is saved; that is the one the handler reads back.
            utils.saveBitmapToSP(context, bitmap);
        } catch (Exception e) {
            // Any failure here, including opening the output file, stops the remaining steps and
            // shows the PDF error toast.
            Utils.showToast(context, getString(R.string.toast_pdf_error), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Same as the String overload, but the document is read through the content resolver (file:
     * and content: uris) and open runs inside the try. Errors surface as a toast.
     */
    private void pdfToImage(Uri pdfUri) {
        // This overload is the one runnable calls, so it runs on the worker thread.
        DecodeServiceBase decodeService = new DecodeServiceBase(new PdfContext());
        decodeService.setContentResolver(context.getContentResolver());

        Log.i(TAG, "pdfToImage: pdfUri.getPath() = " + pdfUri.getPath());
        Bitmap bitmap = null;
        try {
            decodeService.open(pdfUri);
            int pageCount = decodeService.getPageCount();
            if (pageCount >= 1) {
                pageCount = 1;
            }
            for (int i = 0; i < pageCount; i++) {
                CodecPage page = decodeService.getPage(i);
                RectF rectF = new RectF(0, 0, 1, 1);
                // fit the page into the screen, keeping its aspect ratio
                DisplayMetrics dm = getResources().getDisplayMetrics();
                double scaleBy = Math.min((double) dm.widthPixels / (double) page.getWidth(), (double) dm.heightPixels / (double) page.getHeight());
                int with = (int) (page.getWidth() * scaleBy);
                int height = (int) (page.getHeight() * scaleBy);
                bitmap = page.renderBitmap(with, height, rectF);
                File outputFile = new File(Environment.getExternalStorageDirectory(), "image" + i + ".png");
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                Log.i(TAG, "pdfToImage: bitmap = " + bitmap);
                outputStream.close();
            }
            // The bitmap is saved after the loop, so the IMAGE message the runnable posts next
            // finds it in storage.
            utils.saveBitmapToSP(context, bitmap);
        } catch (Exception e) {
            Utils.showToast(context, R.string.toast_pdf_error, Toast.LENGTH_SHORT);
        }

    }

    /**
     * Builds a centered, non-cancelable dialog with a transparent background. It shows only the
     * loading section, hides both scan sections and sets the given title. The dialog is kept in
     * mDialog so the worker can dismiss it.
     */
    private void showDialog(String title) {
        ViewGroup mDialogViewTop = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pdf_custom_dialog, null);
        mDialogViewTop.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDialog = new Dialog(context);

        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // requestWindowFeature has to come before setContentView, because the window rejects
        // feature requests once content is added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mDialogViewTop);
        mDialog.setCancelable(false);

        TextView pdfTiele = (TextView) mDialog.findViewById(R.id.pdf_dialog_title);
        TextView pdfText2 = (TextView) mDialog.findViewById(R.id.pdf_dialog_text2);
        TextView pdfText5 = (TextView) mDialog.findViewById(R.id.pdf_dialog_text5);
        LinearLayout mLoadMore = (LinearLayout) mDialog.findViewById(R.id.load_more);
        LinearLayout mScanPdf = (LinearLayout) mDialog.findViewById(R.id.pdf_dialog_scan_pdf);
        LinearLayout mScan = (LinearLayout) mDialog.findViewById(R.id.pdf_dialog_scan);

        pdfTiele.setText(title);
        mLoadMore.setVisibility(View.VISIBLE);
        mScanPdf.setVisibility(View.GONE);
        mScan.setVisibility(View.GONE);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
    }


    /**
     * Returns the text after the last '/'. With no slash, lastIndexOf gives -1, so the whole
     * string is returned; "a/b.pdf" gives "b.pdf".
     */
    public static String getFileName(String url) {
        String filename = "";
        if (filename == null || "".equals(filename)) {
            filename = url.substring(url.lastIndexOf("/") + 1);
        }
        return filename;
    }

}
