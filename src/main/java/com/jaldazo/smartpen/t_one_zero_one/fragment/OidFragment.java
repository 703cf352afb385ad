/*
 * Keeps one open page (book id, page index, point table, record table) in step across the
 * service's stroke arrays, the database and the screen. Live dots are posted to the main thread,
 * grouped into the current stroke and appended to the page's slot in service.strokesHashMap.
 * isPageEdited and isShotEdited mark what savePage still has to write; it runs on pause, on a book
 * or page change, and before crop, share, classify and a successful record stop. Every full redraw
 * is renderPage into DrawView's bitmap, which replay and seeking reuse with a point limit, and
 * which the eraser, crop and thumbnails capture as snapshots. Host callbacks are registered in
 * onAttach and again in onResume, so they reach this instance whenever it is in front.
 */
package com.jaldazo.smartpen.t_one_zero_one.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.activity.ClassifyActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.HandWritingRecognizeActivity;
import com.jaldazo.smartpen.t_one_zero_one.activity.SmartPenEnterActivity;
import com.jaldazo.smartpen.t_one_zero_one.bean.Book;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.Group;
import com.jaldazo.smartpen.t_one_zero_one.bean.Page;
import com.jaldazo.smartpen.t_one_zero_one.bean.Record;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.bean.Strokes;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BluetoothListener;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.BottomListenerCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.EnsureAddPostilCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.EnsureInsertCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.InsertPicCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.PullDownMenusCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.RecordPlayCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.RecordStopCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ReplayCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.ReplayFragmentCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.StartRecordCallBack;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.StopReplayCallBack;
import com.jaldazo.smartpen.t_one_zero_one.mysql.MySQLiteCommonDao;
import com.jaldazo.smartpen.t_one_zero_one.pencomm.Dot;
import com.jaldazo.smartpen.t_one_zero_one.service.BluetoothLEService;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.EmailShareCommon;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;
import com.jaldazo.smartpen.t_one_zero_one.view.DrawView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pen canvas of SmartPenEnterActivity. It shows the current page (background and strokes), turns
 * live pen dots into strokes the same way CustomSmartPenManagementActivity.ProcessEachDot turns
 * offline dots into strokes (same service arrays, same scaling, same page/class rows), saves them
 * through BluetoothLEService, and serves every callback the host offers: replay, record, picture
 * insert, eraser (DeleteFragment), to-do crop (CutFragment), handwriting recognition and the
 * bottom bar. The page is drawn at (A5_X_OFFSET, 2 * A5_Y_OFFSET) with size BG_WIDTH x BG_HEIGHT
 * in this view; those ApplicationResources fields are set here for the other classes.
 */
public class OidFragment extends Fragment implements BluetoothListener {
    private static final String TAG = OidFragment.class.getSimpleName();

    /**
     * The host as cast in onAttach. getMainActivity() leads to the SmartPenEnterActivity whose
     * callback setters and replay fields are used throughout.
     */
    private ReplayFragmentCallBack mFragmentCallBack;
    private FrameLayout canvasLayout;
    private DrawView mDrawView;
    /**
     * Main-looper handler. Dot handling, replay ticks and the reconnect step all run through it on
     * the UI thread, the same thread as the lifecycle and view callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * new_flag or old_flag from the opening intent. It decides whether a listed page is reopened
     * and whether the first book keeps the class type chosen by the opener.
     */
    private String gCurIntentFlag;
    private Bitmap mTemplate = null;    // 模板背景（resouceTag）
    /**
     * Replaced by the page's stored image on each page change, and by a copy with the picture
     * drawn in after an insert. Its size sets the page geometry.
     */
    private Bitmap mBackground = null;  // 当前页背景

    /**
     * -1 until a book is chosen. Together with gCurPageID (reset to -1 by a book change) it
     * indexes the service arrays, and isPageIndexValid guards every such use.
     */
    private int gCurBookID = -1;
    private int gCurPageID = -1;
    /**
     * The r_ table of the current classify, set by addClassData or taken from a listed classify. A
     * recording stop needs it to link the file to the page.
     */
    private String gCurPageRecordTableName = null;
    /**
     * Every point, stroke and wipe sets both flags together. savePage clears the first when it
     * rewrites the table, and the second only once a page shot was actually taken.
     */
    private boolean isPageEdited = false;  // 点阵表未保存
    private boolean isShotEdited = false;  // 缩略图未更新

    /**
     * Pen Up, Pen Down or Pen Move. Only the Pen Up test is read: it decides whether a stroke left
     * open must be closed when a new DOWN arrives.
     */
    private String pen_status = "Pen Up";
    /**
     * Set to 1 from the first DOWN or MOVE until the matching UP. A MOVE that arrives while this
     * is 0 starts a stroke as if it were a DOWN.
     */
    private int initFlag = 0;
    private int pointZ;
    /**
     * Position of the dot being handled, in pen units with the fractional part added.
     */
    private float savePointX, savePointY;
    private int savePointZ;
    /**
     * Previous point of the current stroke, where the next drawn segment starts. It also stands in
     * for an UP dot that carries a zero coordinate.
     */
    private float mov_x, mov_y;
    private Strokes stroke = null;
    /**
     * Number of points in the current stroke. Reaching 1000 closes the stroke and starts another.
     */
    private int pointNumber = 0;

    private List<int[]> replayList = new ArrayList<int[]>();  // {笔画序号, 点序号}
    /**
     * Next replayList entry the replay runnable draws; it is also the seek bar position.
     */
    private int replayIndex = 0;
    /**
     * True while the canvas shows only part of the page because of replay or seeking, so that stop
     * knows a full redraw is needed.
     */
    private boolean isReplayShown = false;

    /**
     * Row of the recording in progress, from OnStartReCord until onStopRecord. Its id tags the
     * strokes written meanwhile.
     */
    private Record gCurRecord = null;
    /**
     * Wall-clock start of the recording; point timestamps are offsets from it.
     */
    private long recordStartTime = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mFragmentCallBack = (ReplayFragmentCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ReplayFragmentCallBack");
        }
        // Registered as soon as the host is known, so callbacks fired before onResume already
        // reach this instance.
        setCallBacks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page selection needs only the intent and the database. It runs before onCreateView, so
        // its drawing steps return early and the first full draw waits for the layout pass.
        initPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.oid_fragment, container, false);
        canvasLayout = (FrameLayout) view.findViewById(R.id.oid_canvas_layout);
        // DrawView draws into a screen-sized bitmap
        if (ApplicationResources.mWidth <= 0 || ApplicationResources.mHeight <= 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            ApplicationResources.mWidth = dm.widthPixels;
            ApplicationResources.mHeight = dm.heightPixels;
        }
        // DrawView is created in code so its paint can use round caps and joins, which let the
        // short segments of a stroke meet without visible gaps.
        mDrawView = new DrawView(getActivity());
        mDrawView.paint.setStrokeCap(Paint.Cap.ROUND);
        mDrawView.paint.setStrokeJoin(Paint.Join.ROUND);
        // Touches go to the eraser or to the recording lookup; see mWipeTouchListener.
        mDrawView.setOnTouchListener(mWipeTouchListener);
        canvasLayout.addView(mDrawView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Geometry needs the laid-out size, so the first full draw waits for a layout with a
        // non-zero size.
        canvasLayout.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Publishes this fragment on the host and in the ApplicationResources statics as the
        // current view.
        mFragmentCallBack.getMainActivity().gCurCenterFragment = this;
        ApplicationResources.gCurCenterFragment = this;
        ApplicationResources.gCurFragment = this;
        // Registered again so the host's callbacks point at this instance each time it returns to
        // the front.
        setCallBacks();
        if (ApplicationResources.getService() != null) {
            // Live dots reach onCallBack only while this fragment is the service's listener.
            ApplicationResources.getService().setBluetoothListener(this);
        }
        // back from DeleteFragment with "wipe"
        if (ApplicationResources.isWipe) {
            wipeStrokes();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The replay timer is stopped first so no tick draws while the page is saved. Then the
        // points and the shots are written.
        mHandler.removeCallbacks(replayRunnable);
        savePage(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (canvasLayout != null) {
            // The layout listener removes itself after the first usable layout; this removal
            // covers a view destroyed before that layout happened.
            canvasLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            canvasLayout.removeAllViews();
        }
        if (mDrawView != null) {
            // The field is set to null so that later dots skip drawing instead of drawing into a
            // torn-down view.
            mDrawView.DrawDestroy();
            mDrawView = null;
        }
        canvasLayout = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued dot runnables, replay ticks and the delayed reconnect step.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setCallBacks() {
        SmartPenEnterActivity activity = mFragmentCallBack.getMainActivity();
        activity.setReplayCallBack(mReplayCallBack);
        activity.setSeekBarChangeLiatener(mSeekBarChangeListener);
        activity.setReplayStopCallBack(mReplayStopCallBack);
        activity.setInsertPicCallBack(mInsertPicCallBack);
        activity.setEnsureInsertCallBack(mEnsureInsertCallBack);
        activity.setEnsureAddPostilCallBack(mEnsureAddPostilCallBack);
        activity.setPullDownMenusCallBack(mPullDownMenusCallBack);
        activity.setBottomListenerCallBack(mBottomListenerCallBack);
        activity.setStartRecordCallBack(mStartRecordCallBack);
        activity.setRecordStopCallBack(mRecordStopCallBack);
        activity.setRecordPlayCallBack(mRecordPlayCallBack);
    }

    /**
     * The shared DAO from ApplicationResources; every database step in this class goes through it.
     */
    private MySQLiteCommonDao dao() {
        return ApplicationResources.myDataBaseSQliteService;
    }

    // ================================================================ page

    /**
     * Extras of the openers: intent_flag (new_flag / old_flag), bookID + pageNO (pen books, same
     * path as a pen dot), resouceTag (template drawable of a new note). Lists open an old page
     * through the current book, page, point table and classify they set beforehand.
     */
    private void initPage() {
        Intent intent = getActivity().getIntent();
        gCurIntentFlag = intent.getStringExtra("intent_flag");
        // 0 means the note has no template.
        int resouceTag = intent.getIntExtra("resouceTag", 0);
        // The -1 defaults fail isPenPage, so intents without these extras fall through to the
        // listed-page branch.
        int bookID = intent.getIntExtra("bookID", -1);
        int pageNO = intent.getIntExtra("pageNO", -1);
        Log.i(TAG, "intent_flag = " + gCurIntentFlag + ", bookID = " + bookID + ", pageNO = " + pageNO + ", resouceTag = " + resouceTag);
        // A template note uses the template both as the fixed template and as its first
        // background.
        if (resouceTag != 0) {
            mTemplate = readBitmap(getActivity(), resouceTag);
            mBackground = mTemplate;
        }
        // A pen book runs selectBook and then selectPage, the same steps a dot from that page
        // would trigger.
        if (isPenPage(bookID, pageNO)) {
            // the opener has chosen the class type already
            selectBook(bookID, true);
            selectPage(pageNO);
        } else if (!Constants.newFlag.equals(gCurIntentFlag) && ApplicationResources.getCurBook() != null
                && ApplicationResources.getInstance().getCurPage() != null) {
            openListedPage();
        }
    }

    /**
     * Only books 0 and 21 are handled, and the page must fit the service's PAGENO rows. Example:
     * book 21, page 3 passes when PAGENO > 3; book 5 never passes.
     */
    private boolean isPenPage(int bookID, int pageNO) {
        return (bookID == 0 || bookID == 21) && pageNO >= 0 && pageNO < BluetoothLEService.PAGENO;
    }

    /**
     * True only when a book is chosen and the page index fits the arrays. The -1 set by selectBook
     * fails this test until selectPage runs.
     */
    private boolean isPageIndexValid() {
        return gCurBookID != -1 && gCurPageID >= 0 && gCurPageID < BluetoothLEService.PAGENO;
    }

    private void openListedPage() {
        Book book = ApplicationResources.getCurBook();
        Page page = ApplicationResources.getInstance().getCurPage();
        gCurBookID = book.getBookNO();
        gCurPageID = page.getPageNO();
        // Table names the list already set are kept; only missing ones are derived, from the
        // book's customer id and from the page row.
        if (ApplicationResources.gCurPageTableName == null) {
            ApplicationResources.gCurPageTableName = Constants.getPageTableName(book.getCustomerId());
        }
        if (ApplicationResources.gCurPointTableName == null) {
            ApplicationResources.gCurPointTableName = page.getPointTableName();
        }
        Classify classify = ApplicationResources.getInstance().getCurClassify();
        // Without a record table the classify row is found or created here; otherwise the
        // classify's own record table is used as it is.
        if (classify == null || classify.getRecordTableName() == null) {
            addClassData(gCurPageID);
        } else {
            gCurPageRecordTableName = classify.getRecordTableName();
        }
        mBackground = Utils.Bytes2Bimap(page.getPageBackground());
        // A page with no stored image falls back to the template, which may itself be null;
        // computeGeometry then uses the empty A5 size.
        if (mBackground == null) {
            mBackground = mTemplate;
        }
        // Fills the service arrays from the point table; drawing waits for the layout pass.
        loadPageStrokes(false);
    }

    /**
     * Book change of ProcessEachDot: saves the open page, finds or creates the book (group, book
     * row, class type) and its page table. A template note keeps the class type of its opener.
     */
    private void selectBook(int bookID, boolean keepClassType) {
        // Saves under the old book and page before the indices change, because savePage reads
        // them.
        savePage(true);
        Utils.setDisplayScale(bookID);
        MySQLiteCommonDao dao = dao();
        Book book = dao.IsBookExist(bookID);
        // A book row is created on the first dot of a book id that is not yet stored.
        boolean isNewBook = null == book;
        ClassType classType;
        if (isNewBook) {
            String gCurName = getResources().getString(R.string.my_book);
            String g_describe = "g_" + bookID;
            // Groups are keyed by g_describe "g_<bookID>", e.g. "g_21". A missing group is
            // created, then its g_id is written from the row id the insert gave it.
            Group mGroup = dao.getGroupFromTable("g_describe=?", new String[]{g_describe});
            if (mGroup == null) {
                dao.AddGroupToTable("MAC_0001", "B", g_describe, 1);
                String g_id = Constants.getCustomerId(dao.getGroupFromTable("g_describe=?", new String[]{g_describe}).getId());
                ContentValues cv = new ContentValues();
                cv.put("g_id", g_id);
                dao.UpDataGroupToTable(cv, "g_describe=?", new String[]{g_describe});
                mGroup = dao.getGroupFromTable("g_describe=?", new String[]{g_describe});
            }
            book = dao.initBook(bookID, gCurName, bookID, 1, (int) ApplicationResources.A5_WIDTH,
                    (int) ApplicationResources.A5_HEIGHT, "", "");
            dao.InsertBooK(book);
            // The new book is read back through getCurBook() after InsertBooK, which is how its
            // row id becomes known.
            book = ApplicationResources.getCurBook();
            // The name is the my_book string plus the row id minus 3, padded to two digits: row id
            // 7 gives suffix 04, row id 15 gives 15 - 3 = 12.
            int id = book.getId() - 3;
            if (id < 10) {
                book.setBookName(gCurName + "0" + id);
            } else {
                book.setBookName(gCurName + id);
            }
            // Customer id and group id are built from row ids, so they can only be set after the
            // insert. The book is then reloaded by customer id.
            book.setCustomerId(Constants.getCustomerId(book.getId()));
            book.setBookGroupId(Constants.getGroupID(mGroup.getGroupType(), mGroup.getGroupID()));
            dao.upDateBookInfo(book, "id=?", new String[]{String.valueOf(book.getId())});
            book = dao.getBookByID(book.getCustomerId());
            // Adds a class type row named after the book, then looks it up by the book's row id,
            // falling back to the last class type.
            dao.InsertClassRecord(Constants.getClassTableName(Constants.getCustomerId(200000)), gCurName, Constants.getCustomerId(0), 0);
            classType = dao.getClassifyByTable("id=?", new String[]{String.valueOf(book.getId())});
            if (classType == null) {
                classType = dao.getLastClassType();
            }
            if (classType != null) {
                // The class type gets the book's name, its own customer id and class table name,
                // and is then reread so later code sees the stored values.
                ContentValues cv = new ContentValues();
                cv.put("customer_id", Constants.getCustomerId(classType.getId()));
                cv.put("class_name", book.getBookName());
                cv.put("class_table_name", Constants.getClassTableName(Constants.getCustomerId(classType.getId())));
                dao.UpdataClassType(cv, "id=?", new String[]{String.valueOf(classType.getId())});
                classType = dao.getClassifyByTable("id=?", new String[]{String.valueOf(classType.getId())});
            }
        } else {
            classType = dao.getClassifyByTable("id=?", new String[]{String.valueOf(book.getId())});
        }
        ApplicationResources.setCurBook(book);
        // The current class type changes only when there is no template. Even then it changes only
        // for a new book, or when the opener's choice need not be kept.
        if (classType != null && mTemplate == null && (isNewBook || !keepClassType)) {
            ApplicationResources.getInstance().setCurClassType(classType);
        }
        // The page table name follows the book's customer id; createTable runs before any page
        // lookup in it.
        ApplicationResources.gCurPageTableName = Constants.getPageTableName(book.getCustomerId());
        dao.createTable(Constants.getCreatePageTableNameString(ApplicationResources.gCurPageTableName));
        gCurBookID = bookID;
        // Resetting the page index makes initData call selectPage for the next dot. The open
        // stroke is dropped and the pen state goes back to up.
        gCurPageID = -1;
        gCurPageRecordTableName = null;
        stroke = null;
        pen_status = "Pen Up";
        initFlag = 0;
    }

    /**
     * Page change of ProcessEachDot.initData: saves the open page, finds or creates the page row,
     * its point table and its classify row, then loads the page's strokes and shows it. A page
     * created in a template note gets the template as background, otherwise the book's page image.
     */
    private void selectPage(int pageID) {
        // The previous page is saved first, while the page fields still hold the old values.
        savePage(true);
        MySQLiteCommonDao dao = dao();
        byte[] background = null;
        Page page = dao.getPageFromTableName(ApplicationResources.gCurPageTableName, "page_no=?",
                new String[]{String.valueOf(pageID)});
        // Only a page not yet stored gets a background here: the template in a template note,
        // otherwise the printed page image of the book.
        if (page == null) {
            background = Utils.Bitmap2Bytes(mTemplate != null ? mTemplate : readBookImage(pageID));
        }
        dao.initDefaultBook(false, pageID, background);
        // initDefaultBook has made the page of pageID current; it is read back here.
        page = ApplicationResources.getInstance().getCurPage();
        gCurPageID = pageID;
        BluetoothLEService service = ApplicationResources.getService();
        if (service != null) {
            // Per-book list of written pages, stored 1-based and kept once each by contains():
            // page index 4 is stored as 5.
            List<Integer> pageList = service.bookStatesInfoHashMap.get(gCurBookID);
            if (pageList == null) {
                pageList = new ArrayList<Integer>();
                service.bookStatesInfoHashMap.put(gCurBookID, pageList);
            }
            // 页码加一保存
            if (!pageList.contains(pageID + 1)) {
                pageList.add(pageID + 1);
            }
        }
        // Runs after initDefaultBook so that the current page is the new one.
        addClassData(pageID);
        mBackground = page != null ? Utils.Bytes2Bimap(page.getPageBackground()) : null;
        if (mBackground == null) {
            mBackground = readBookImage(pageID);
        }
        // Reload first, then geometry again because the new background may differ in size, then a
        // full draw.
        loadPageStrokes(false);
        computeGeometry();
        renderPage(Integer.MAX_VALUE);
    }

    private Bitmap readBookImage(int pageID) {
        // Book 0 and book 21 use separate image sets, both indexed by page.
        int resID = gCurBookID == 0 ? ApplicationResources.getImageResource(pageID)
                : ApplicationResources.getImageResource1(pageID);
        return readBitmap(getActivity(), resID);
    }

    public Bitmap readBitmap(Context context, int id) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 takes two bytes per pixel instead of ARGB_8888's four and keeps no alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            return BitmapFactory.decodeStream(context.getResources().openRawResource(id), null, opt);
        } catch (Exception e) {
            // Any failure gives null. selectPage then tries the book image, and renderPage draws a
            // white page when no background is left.
            Log.e(TAG, "readBitmap: " + e.getMessage());
            return null;
        }
    }

    /**
     * addClassData of the offline import: the page's classify row (type 1) in the current class
     * table and its record table r_&lt;classType&gt;_&lt;classify&gt;, found by point table name.
     */
    private void addClassData(int pageID) {
        ClassType classType = ApplicationResources.getInstance().getCurClassType();
        Page page = ApplicationResources.getInstance().getCurPage();
        // Returns without a class type, a current page or a point table, leaving
        // gCurPageRecordTableName unchanged.
        if (classType == null || page == null || ApplicationResources.gCurPointTableName == null) {
            return;
        }
        MySQLiteCommonDao dao = dao();
        String classTableName = classType.getClassTableName();
        String[] args = new String[]{ApplicationResources.gCurPointTableName};
        // The class table is created before the lookup. The page's classify is found by point
        // table name, so each point table maps to one row.
        dao.createTable(Constants.getCreateClassTableString(classTableName));
        Classify penClassify = dao.getClassifyFromTable(classTableName, "point_table_name=?", args);
        if (null == penClassify) {
            penClassify = new Classify();
            penClassify.setInputType(1);
            penClassify.setContext("no keyboard input");
            penClassify.setPointTableName(ApplicationResources.gCurPointTableName);
            penClassify.setBookCustomerId(ApplicationResources.getCurBook().getCustomerId());
            penClassify.setPageGroupId(page.getPageGroupId());
            // The new row's thumbnail starts as the page background.
            penClassify.setScreenShot(page.getPageBackground());
            penClassify.setPageNO(pageID);
            penClassify.setOffLineFlag(0);
            dao.InsertClassify(classTableName, penClassify);
            // Reread to learn the row id the insert assigned; if the row still cannot be found,
            // the method stops here.
            penClassify = dao.getClassifyFromTable(classTableName, "point_table_name=?", args);
            if (penClassify == null) {
                return;
            }
        }
        // The record table is named from the class type id and the classify id.
        gCurPageRecordTableName = Constants.getPageClassTableName(classType.getId(), penClassify.getId());
        dao.createTable(Constants.getCreateRecordTableString(gCurPageRecordTableName));
        // The stored name is updated only when it differs. The row is then reread so the current
        // classify carries the new name.
        if (!gCurPageRecordTableName.equals(penClassify.getRecordTableName())) {
            ContentValues cv = new ContentValues();
            cv.put("record_table", gCurPageRecordTableName);
            dao.upDateClassifyInfo(classTableName, penClassify.getId(), cv);
            penClassify = dao.getClassifyFromTable(classTableName, "point_table_name=?", args);
        }
        ApplicationResources.getInstance().setCurClassify(penClassify);
    }

    /**
     * Reloads the page from its point table into the service arrays (the table is the page's
     * truth; every save rewrites it from the arrays). With wipe the DAO also erases the strokes
     * inside ApplicationResources.startPoint/stopPoint.
     */
    private void loadPageStrokes(boolean wipe) {
        BluetoothLEService service = ApplicationResources.getService();
        // A normal load clears isWipe before the export so nothing is erased. A wipe load leaves
        // it set until after the export.
        if (!wipe) {
            ApplicationResources.isWipe = false;
        }
        if (service == null || !isPageIndexValid()) {
            // isWipe is also cleared on this early exit, so a pending wipe is not carried over to
            // a later resume.
            ApplicationResources.isWipe = false;
            return;
        }
        Strokes[][] strokes = service.strokesHashMap.get(gCurBookID);
        int[] strokeCount = service.strokeCountHashMap.get(gCurBookID);
        if (strokes != null && strokeCount != null) {
            // Old slots are nulled and the count zeroed so the page holds only what the export
            // brings back.
            for (int i = 0; i < strokeCount[gCurPageID]; i++) {
                strokes[gCurPageID][i] = null;
            }
            strokeCount[gCurPageID] = 0;
        }
        service.ExportPointFromTableToArray(gCurBookID, gCurPageID, ApplicationResources.gCurPointTableName);
        ApplicationResources.isWipe = false;
        // The point count is recomputed from the arrays after the export.
        ApplicationResources.gCurPointCount = countPoints();
    }

    private void wipeStrokes() {
        if (!isPageIndexValid() || ApplicationResources.gCurPointTableName == null) {
            ApplicationResources.isWipe = false;
            return;
        }
        // the eraser deletes from the table, which must hold every stroke first
        if (isPageEdited && ApplicationResources.getService() != null) {
            dao().saveDataToPoint(ApplicationResources.gCurPointTableName, gCurBookID, gCurPageID, true);
            isPageEdited = false;
        }
        // After the erase the arrays match the table. Both flags are still set so the next save
        // rewrites the table and refreshes the thumbnail.
        loadPageStrokes(true);
        isPageEdited = true;
        isShotEdited = true;
        renderPage(Integer.MAX_VALUE);
    }

    private Strokes[] getPageStrokes() {
        BluetoothLEService service = ApplicationResources.getService();
        if (service == null || !isPageIndexValid()) {
            return null;
        }
        Strokes[][] strokes = service.strokesHashMap.get(gCurBookID);
        return strokes == null ? null : strokes[gCurPageID];
    }

    private int getPageStrokeCount() {
        BluetoothLEService service = ApplicationResources.getService();
        if (service == null || !isPageIndexValid()) {
            return 0;
        }
        int[] strokeCount = service.strokeCountHashMap.get(gCurBookID);
        return strokeCount == null ? 0 : strokeCount[gCurPageID];
    }

    private int getLastIndex(Strokes s) {
        // Last drawable index: stroke_ep capped by the shorter of the x and y buffers. Example: ep
        // 9 with 8 x values and 10 y values gives 7.
        return Math.min(s.getStroke_ep(), Math.min(s.getBuf1_x().size(), s.getBuf1_y().size()) - 1);
    }

    private int countPoints() {
        Strokes[] strokes = getPageStrokes();
        int count = getPageStrokeCount();
        int points = 0;
        for (int i = 0; strokes != null && i < count; i++) {
            if (strokes[i] != null) {
                // Counts points from stroke_sp to the last index inclusive, never below zero: sp 0
                // with last 7 adds 8, and empty buffers give last -1 and add 0.
                points += Math.max(0, getLastIndex(strokes[i]) - strokes[i].getStroke_sp() + 1);
            }
        }
        return points;
    }

    /**
     * Saves the page: point table rewritten from the arrays (saveData), and with shots the page
     * image (saveAndUpdata: PNG file and classify thumbnails; the page row thumbnail is written
     * here, because saveAndUpdata's page part also resets the current page from its thread).
     */
    private void savePage(boolean withShots) {
        BluetoothLEService service = ApplicationResources.getService();
        String pointTableName = ApplicationResources.gCurPointTableName;
        // Nothing is saved without a service, a point table or a valid page; the flags stay set
        // for a later save.
        if (service == null || pointTableName == null || !isPageIndexValid()) {
            return;
        }
        if (isPageEdited) {
            isPageEdited = false;
            service.saveData(pointTableName, gCurBookID, gCurPageID, true);
        }
        if (withShots && isShotEdited) {
            // The shot is taken from a fully redrawn canvas. Without a view it returns early with
            // isShotEdited still set, so a later save tries again.
            Bitmap screenShot = takePageShot();
            if (screenShot == null) {
                return;
            }
            isShotEdited = false;
            // The thumbnail is a third of the page shot in each direction, at least 1 px: a 900 x
            // 1260 shot gives 300 x 420.
            Bitmap shotCut = Bitmap.createScaledBitmap(screenShot, Math.max(1, screenShot.getWidth() / 3),
                    Math.max(1, screenShot.getHeight() / 3), true);
            ClassType classType = ApplicationResources.getInstance().getCurClassType();
            // The classify is passed only when a class type is current.
            Classify classify = classType != null ? ApplicationResources.getInstance().getCurClassify() : null;
            service.saveAndUpdata(shotCut, screenShot, pointTableName, null, null, classify, classType);
            Page page = ApplicationResources.getInstance().getCurPage();
            if (page != null) {
                Utils.UpDataPageScreenshot(ApplicationResources.gCurPageTableName, page.getId(), pointTableName, shotCut, null);
            }
        }
    }

    // ================================================================ dots

    @Override
    public void onCallBack(final Dot dot) {
        // dots arrive on the GATT thread
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // isAdded skips dots that were queued before the fragment was detached.
                if (isAdded()) {
                    ProcessEachDot(dot);
                }
            }
        });
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisConnected() {
    }

    @Override
    public void onServiceDiscovered() {
        // reconnected while the editor is open: live dots need the TX notification again
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Half a second after discovery the service must still exist; only then are the
                // connection flag and the TX notification set.
                if (ApplicationResources.getService() != null) {
                    ApplicationResources.isBluetoothConnected = true;
                    ApplicationResources.getService().enableTXNotification();
                }
            }
        }, 500);
    }

    /**
     * Live counterpart of CustomSmartPenManagementActivity.ProcessEachDot: position x + fx/100,
     * y + fy/100 in pen units, books 0 and 21 only, a stroke per DOWN..UP split every 1000 points,
     * colour/width from gColor/gWidth, strokes kept in service.strokesHashMap[book][page].
     */
    private void ProcessEachDot(Dot dot) {
        pointZ = dot.force;
        // Negative force marks a dot that is not used; it is dropped before any state changes.
        if (pointZ < 0) {
            return;
        }
        // fx and fy are hundredths: x 12 with fx 37 gives 12.37 pen units.
        savePointX = dot.x + (float) (dot.fx / 100.0);
        savePointY = dot.y + (float) (dot.fy / 100.0);
        savePointZ = pointZ;
        int bookID = dot.BookID;
        // Dots from other books or from out-of-range pages are ignored without closing an open
        // stroke.
        if (!isPenPage(bookID, dot.PageID)) {
            return;
        }
        if (bookID != gCurBookID) {
            // the first book of a new note keeps the class type its opener chose
            selectBook(bookID, gCurBookID == -1 && Constants.newFlag.equals(gCurIntentFlag));
        }
        // Force above 0 means the pen is on paper; an UP is only handled at force 0.
        if (pointZ > 0) {
            if (dot.type == Dot.DotType.PEN_DOWN) {
                // A DOWN while a stroke is still open (its UP was not seen) stores that stroke
                // first.
                if (!pen_status.equals("Pen Up")) {
                    addStrokeToPage();
                }
                pen_status = "Pen Down";
                onPenDown();
                // initData may switch the page, then starts a new stroke at this point.
                initData(dot.PageID);
                initFlag = 1;
            } else if (dot.type == Dot.DotType.PEN_MOVE) {
                // A MOVE with no stroke open starts one, as when the DOWN was not received.
                if (initFlag == 0) {
                    pen_status = "Pen Down";
                    onPenDown();
                    initData(dot.PageID);
                    initFlag = 1;
                } else {
                    pen_status = "Pen Move";
                    addPoint();
                    // 每1000点分一笔
                    if (pointNumber == 1000) {
                        // The 1000th point was just added. The stroke is stored, a new one starts,
                        // and the same point is added again, so the two strokes join without a
                        // gap.
                        addStrokeToPage();
                        newStroke();
                        addPoint();
                    }
                }
            }
        } else if (dot.type == Dot.DotType.PEN_UP && initFlag == 1 && stroke != null) {
            pen_status = "Pen Up";
            initFlag = 0;
            // An UP with a zero x or y reuses the previous point, so no segment is drawn toward
            // that position.
            if ((dot.x == 0) || (dot.y == 0)) {
                savePointX = mov_x;
                savePointY = mov_y;
            }
            addPoint();
            addStrokeToPage();
            // A null stroke with pointNumber 0 means no stroke is open; the next DOWN or MOVE
            // starts one.
            stroke = null;
            pointNumber = 0;
        }
    }

    /**
     * Writing with the pen leaves the other tools (as the pen icon does), except while recording;
     * a picture that is being placed is dropped.
     */
    private void onPenDown() {
        SmartPenEnterActivity activity = mFragmentCallBack.getMainActivity();
        // A picture still being placed is cancelled through the confirm callback with false.
        if (ApplicationResources.gCurFuntion.equals("input")) {
            mEnsureInsertCallBack.onEnsureInsertCallBack(false);
        }
        // Both host callbacks switch back to the pen, unless a recording runs or edit mode is
        // already active.
        if (!ApplicationResources.isRecordStart && !ApplicationResources.gCurFuntion.equals("edit")) {
            activity.mPenEditCallBack.onCallBack();
            activity.mScriptCallBack.onScriptCallBack();
        }
    }

    private void initData(int pageID) {
        // A different page index triggers the full page switch first, so the stroke lands on the
        // new page.
        if (pageID != gCurPageID) {
            selectPage(pageID);
        }
        newStroke();
        // mov starts at the first point, so the first segment has zero length and draws a dot.
        mov_x = savePointX;
        mov_y = savePointY;
        addPoint();
    }

    private void newStroke() {
        stroke = new Strokes();
        pointNumber = 0;
        stroke.setPoint_c(pointNumber);
        stroke.setStroke_sp(pointNumber);
        // gColor is a colour resource id, resolved here. Colour and width are fixed per stroke, so
        // a change applies from the next stroke on.
        stroke.setStroke_color(getResources().getColor(ApplicationResources.gColor));
        stroke.setStroke_width(ApplicationResources.gWidth);
        // A record id of "0" means no recording; playRecordAt skips such strokes.
        stroke.setRecordId(gCurRecord != null && ApplicationResources.isRecordStart
                ? String.valueOf(gCurRecord.getId()) : "0");
    }

    private void addPoint() {
        // The point is stored at index pointNumber, which is also written as stroke_ep, so the end
        // index always names the newest point.
        stroke.setBuf1_x(pointNumber, savePointX);
        stroke.setBuf1_y(pointNumber, savePointY);
        stroke.setBuf1_z(pointNumber, savePointZ);
        // ms since the recording started, for audio/ink sync
        stroke.setRecordTimestamp(pointNumber, gCurRecord != null && ApplicationResources.isRecordStart
                ? System.currentTimeMillis() - recordStartTime : 0);
        stroke.setStroke_ep(pointNumber);
        // Only the new segment is drawn here; full redraws happen on page, geometry and tool
        // changes.
        drawSegment(mov_x, mov_y, savePointX, savePointY, stroke.getStroke_color(), stroke.getStroke_width());
        if (mDrawView != null) {
            mDrawView.invalidate();
        }
        mov_x = savePointX;
        mov_y = savePointY;
        pointNumber++;
        // The shared point count grows with each live point, on top of the total that countPoints
        // set.
        ApplicationResources.gCurPointCount++;
        isPageEdited = true;
        isShotEdited = true;
    }

    private void addStrokeToPage() {
        BluetoothLEService service = ApplicationResources.getService();
        if (service == null || stroke == null || !isPageIndexValid()) {
            return;
        }
        Strokes[][] strokes = service.strokesHashMap.get(gCurBookID);
        int[] stroke_c = service.strokeCountHashMap.get(gCurBookID);
        // A book's arrays are created on its first stroke and put into the maps below.
        if (strokes == null) {
            strokes = new Strokes[BluetoothLEService.PAGENO][BluetoothLEService.STROKENO];
        }
        if (stroke_c == null) {
            stroke_c = new int[BluetoothLEService.STROKENO];
        }
        // Strokes beyond STROKENO on a page are not stored, but the flags still mark the page as
        // edited.
        if (stroke_c[gCurPageID] < BluetoothLEService.STROKENO) {
            strokes[gCurPageID][stroke_c[gCurPageID]] = stroke;
            stroke_c[gCurPageID]++;
        }
        service.strokesHashMap.put(gCurBookID, strokes);
        service.strokeCountHashMap.put(gCurBookID, stroke_c);
        // Marks the host as edited.
        mFragmentCallBack.getMainActivity().isEditor = true;
        isPageEdited = true;
        isShotEdited = true;
    }

    // ================================================================ drawing

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Waits for a non-zero size, then removes itself so this runs once per view; later
            // geometry updates come from selectPage.
            if (canvasLayout != null && canvasLayout.getWidth() > 0 && canvasLayout.getHeight() > 0) {
                canvasLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                computeGeometry();
                renderPage(Integer.MAX_VALUE);
            }
        }
    };

    /**
     * Fits the page background (or an empty A5 page) into this view and publishes the geometry
     * the pen mapping, the eraser, DrawView, CutFragment and ScreenShot read.
     */
    private void computeGeometry() {
        if (canvasLayout == null || canvasLayout.getWidth() <= 0 || canvasLayout.getHeight() <= 0) {
            return;
        }
        if (ApplicationResources.A5_WIDTH <= 0 || ApplicationResources.A5_HEIGHT <= 0) {
            // With no A5 size yet, a display scale of 2 is set so that an empty page still has a
            // size.
            ApplicationResources.setDisplayScale(2);
        }
        int width = canvasLayout.getWidth();
        int height = canvasLayout.getHeight();
        float imageWidth = mBackground != null ? mBackground.getWidth() : ApplicationResources.A5_WIDTH;
        float imageHeight = mBackground != null ? mBackground.getHeight() : ApplicationResources.A5_HEIGHT;
        // The fit scale keeps the aspect ratio: a 1080 x 1600 view with a 1000 x 1400 image gives
        // min(1.08, 1.14) = 1.08, so the page is 1080 x 1512.
        float scale = Math.min(width / imageWidth, height / imageHeight);
        ApplicationResources.BG_WIDTH = (int) (imageWidth * scale);
        ApplicationResources.BG_HEIGHT = (int) (imageHeight * scale);
        // The x offset centres the page: (1080 - 1080) / 2 = 0. In the same example the y offset
        // is (1600 - 1512) / 4 = 22, so the page spans 44..1556.
        ApplicationResources.A5_X_OFFSET = (width - ApplicationResources.BG_WIDTH) / 2;
        // the page top is at 2 * A5_Y_OFFSET
        ApplicationResources.A5_Y_OFFSET = (height - ApplicationResources.BG_HEIGHT) / 4;
        // ratio is reset to 0, so the second branch of toScreen subtracts nothing.
        ApplicationResources.ratio = 0;
        int[] location = new int[2];
        canvasLayout.getLocationOnScreen(location);
        // Screen y of the page top: the view's screen y plus 2 * A5_Y_OFFSET.
        ApplicationResources.gCurImageViewStartPointY = location[1] + 2 * ApplicationResources.A5_Y_OFFSET;
    }

    /**
     * Pen units to view pixels, the mapping of ProcessEachDot and of the eraser.
     */
    private float[] toScreen(float x, float y) {
        // Format 0 wraps by the A5_OUT sizes, moves y by 0.2 unit and scales by BG size over A5
        // size. Example: A5 148 x 210, BG 1080 x 1512, point (74, 105) gives x = 540 and y = 105.2
        // * 1512 / 210 = 757.44, then (540, 801.44) after a y offset of 22.
        if (ApplicationResources.gXYDataFormat == 0) {
            x %= ApplicationResources.A5_OUT_WIDTH;
            y %= ApplicationResources.A5_OUT_HEIGHT;
            y += 0.2;
            x = x * ApplicationResources.BG_WIDTH / ApplicationResources.A5_WIDTH;
            y = y * ApplicationResources.BG_HEIGHT / ApplicationResources.A5_HEIGHT;
        } else {
            // Other formats subtract ratio and divide the A5 size by fixed factors before scaling.
            y -= ApplicationResources.ratio;
            x = x * ApplicationResources.BG_WIDTH / (ApplicationResources.A5_WIDTH / 1.3547F);
            y = y * ApplicationResources.BG_HEIGHT / (ApplicationResources.A5_HEIGHT / 1.3758F);
        }
        x += ApplicationResources.A5_X_OFFSET;
        y += 2 * ApplicationResources.A5_Y_OFFSET;
        return new float[]{x, y};
    }

    private void drawSegment(float x0, float y0, float x1, float y1, int color, int width) {
        // Nothing is drawn before the view, its bitmap and the geometry exist; the stored points
        // appear with the next renderPage.
        if (mDrawView == null || mDrawView.canvas == null || ApplicationResources.BG_WIDTH <= 0) {
            return;
        }
        float[] start = toScreen(x0, y0);
        float[] stop = toScreen(x1, y1);
        mDrawView.setVcolor(color);
        // gWidth 12..20 -> 1.5..2.5 dp
        mDrawView.setVwidth(Math.max(1, Math.round(width * getResources().getDisplayMetrics().density / 8f)));
        mDrawView.canvas.drawLine(start[0], start[1], stop[0], stop[1], mDrawView.paint);
    }

    private void drawPoint(Strokes s, int j) {
        // The first point of a stroke draws a zero-length segment, which shows as a round dot;
        // each later point joins its predecessor.
        int prev = j > s.getStroke_sp() ? j - 1 : j;
        drawSegment(s.getBuf1_x().get(prev), s.getBuf1_y().get(prev), s.getBuf1_x().get(j), s.getBuf1_y().get(j),
                s.getStroke_color(), s.getStroke_width());
    }

    /**
     * Background plus the first maxPoints points of the page, in stroke order.
     */
    private void renderPage(int maxPoints) {
        if (mDrawView == null || mDrawView.canvas == null || ApplicationResources.BG_WIDTH <= 0) {
            return;
        }
        Canvas canvas = mDrawView.canvas;
        // White first, then the background scaled into the page rect, then the stored strokes in
        // replayList order, so a limit of n shows exactly the first n replay points.
        canvas.drawColor(Color.WHITE);
        if (mBackground != null) {
            canvas.drawBitmap(mBackground, null, getPageRect(), null);
        }
        Strokes[] strokes = getPageStrokes();
        int count = getPageStrokeCount();
        int drawn = 0;
        for (int i = 0; strokes != null && i < count && drawn < maxPoints; i++) {
            Strokes s = strokes[i];
            if (s == null) {
                continue;
            }
            int last = getLastIndex(s);
            for (int j = s.getStroke_sp(); j <= last && drawn < maxPoints; j++) {
                drawPoint(s, j);
                drawn++;
            }
        }
        // The open stroke is drawn only on a full redraw, not during replay or seeking.
        if (stroke != null && maxPoints == Integer.MAX_VALUE) {
            int last = getLastIndex(stroke);
            for (int j = stroke.getStroke_sp(); j <= last; j++) {
                drawPoint(stroke, j);
            }
        }
        mDrawView.invalidate();
    }

    private Rect getPageRect() {
        int top = 2 * ApplicationResources.A5_Y_OFFSET;
        return new Rect(ApplicationResources.A5_X_OFFSET, top,
                ApplicationResources.A5_X_OFFSET + ApplicationResources.BG_WIDTH, top + ApplicationResources.BG_HEIGHT);
    }

    /**
     * The whole view as shown (background and strokes), as CutFragment/DeleteFragment/DrawView
     * expect it.
     */
    private Bitmap takeCanvasShot() {
        if (mDrawView == null || mDrawView.canvasBitmap == null || canvasLayout == null || canvasLayout.getWidth() <= 0) {
            return null;
        }
        // Full redraw first, so a partly replayed canvas is not captured.
        renderPage(Integer.MAX_VALUE);
        // Clipped to both the view and the screen-sized bitmap.
        int width = Math.min(canvasLayout.getWidth(), mDrawView.canvasBitmap.getWidth());
        int height = Math.min(canvasLayout.getHeight(), mDrawView.canvasBitmap.getHeight());
        return Bitmap.createBitmap(mDrawView.canvasBitmap, 0, 0, width, height);
    }

    /**
     * The page area only, for thumbnails and sharing.
     */
    private Bitmap takePageShot() {
        if (mDrawView == null || mDrawView.canvasBitmap == null || ApplicationResources.BG_WIDTH <= 0) {
            return null;
        }
        renderPage(Integer.MAX_VALUE);
        Rect rect = getPageRect();
        // intersect clips the page rect to the bitmap; if they do not overlap there is no shot.
        if (!rect.intersect(0, 0, mDrawView.canvasBitmap.getWidth(), mDrawView.canvasBitmap.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(mDrawView.canvasBitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    private void updateLayoutBackground() {
        Bitmap bitmap = takeCanvasShot();
        if (bitmap != null) {
            // Stored as bytes in gCurLayoutBackground before the crop and picture tools start.
            ApplicationResources.gCurLayoutBackground = Utils.Bitmap2Bytes(bitmap);
        }
    }

    // ================================================================ eraser and crop

    private View.OnTouchListener mWipeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!ApplicationResources.gCurFuntion.equals("wipe")) {
                // a tap on a stroke written while recording plays that recording (not while
                // recording, nor while a picture is placed)
                if (event.getAction() == MotionEvent.ACTION_DOWN && !ApplicationResources.isRecordStart
                        && !ApplicationResources.gCurFuntion.equals("input")) {
                    playRecordAt(event.getX(), event.getY());
                }
                // false leaves the touch to DrawView's own handling.
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // DeleteFragment opens its frame and popup here
                ApplicationResources.touchPointX = event.getX();
                ApplicationResources.touchPointY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                showDeleteFragment();
            }
            // In wipe mode every touch is consumed: DOWN records the point and UP opens the
            // eraser.
            return true;
        }
    };

    /**
     * The recording of the first stroke that carries one (record_id of the point table) and has a
     * point within 16 dp of the tap, played on the record bar by its record_table file name.
     */
    private void playRecordAt(float x, float y) {
        Strokes[] strokes = getPageStrokes();
        int count = getPageStrokeCount();
        // A reach of 16 dp: at density 3, a point within 48 px in both x and y counts as hit.
        float reach = 16 * getResources().getDisplayMetrics().density;
        for (int i = 0; strokes != null && i < count; i++) {
            Strokes s = strokes[i];
            if (s == null || s.getRecordId() == null || s.getRecordId().equals("0")) {
                continue;
            }
            // Each point is mapped with toScreen, the same mapping used for drawing, so the test
            // matches what is on screen.
            for (int j = s.getStroke_sp(); j <= getLastIndex(s); j++) {
                float[] point = toScreen(s.getBuf1_x().get(j), s.getBuf1_y().get(j));
                if (Math.abs(point[0] - x) < reach && Math.abs(point[1] - y) < reach) {
                    // recordId holds the record_table row id as text.
                    Record record = dao().getRecordFromTableByID(Integer.parseInt(s.getRecordId()));
                    if (record != null) {
                        mFragmentCallBack.getMainActivity().InitPlayRecordView(record.getSaveName());
                    }
                    // The first hit ends the search even when the row is missing.
                    return;
                }
            }
        }
    }

    /**
     * startY: DeleteFragment adds the touch point to it (view top); CutFragment subtracts
     * 2 * A5_Y_OFFSET from it (page top).
     */
    private Bundle getImageArguments(boolean isPageTop) {
        int[] location = new int[2];
        canvasLayout.getLocationOnScreen(location);
        Bundle bundle = new Bundle();
        // startX is the page's left edge on screen.
        bundle.putInt("startX", location[0] + ApplicationResources.A5_X_OFFSET);
        bundle.putInt("startY", isPageTop ? location[1] + 2 * ApplicationResources.A5_Y_OFFSET : location[1]);
        bundle.putInt("gImageViewWidth", ApplicationResources.BG_WIDTH);
        bundle.putInt("gImageViewHeight", ApplicationResources.BG_HEIGHT);
        return bundle;
    }

    private void showDeleteFragment() {
        if (!isPageIndexValid() || ApplicationResources.gCurPointTableName == null || canvasLayout == null) {
            return;
        }
        // The same flush as in wipeStrokes, done before the eraser screen opens.
        if (isPageEdited && ApplicationResources.getService() != null) {
            dao().saveDataToPoint(ApplicationResources.gCurPointTableName, gCurBookID, gCurPageID, true);
            isPageEdited = false;
        }
        // The eraser gets the current view as an image, along with its position.
        Bitmap bitmap = takeCanvasShot();
        if (bitmap == null) {
            return;
        }
        DeleteFragment fragment = new DeleteFragment();
        Bundle bundle = getImageArguments(false);
        bundle.putByteArray("icon", Utils.Bitmap2Bytes(bitmap));
        fragment.setArguments(bundle);
        // The back stack entry brings the eraser back here, where onResume acts on isWipe.
        getFragmentManager().beginTransaction().replace(R.id.id_edit_fragment, fragment).addToBackStack(null).commit();
    }

    private void showCutFragment() {
        if (ApplicationResources.getInstance().getCurPage() == null || getPageStrokeCount() == 0 || canvasLayout == null) {
            // "back" ends crop mode when there is no page or no ink to crop.
            ApplicationResources.gCurFuntion = "back";
            Utils.showToast(getActivity(), getString(R.string.not_write_can_not_add_todo_list), Toast.LENGTH_SHORT);
            return;
        }
        // Saved and captured before the crop screen covers this one.
        savePage(true);
        updateLayoutBackground();
        CutFragment fragment = new CutFragment();
        fragment.setArguments(getImageArguments(true));
        getFragmentManager().beginTransaction().replace(R.id.id_edit_fragment, fragment).addToBackStack(null).commit();
    }

    // ================================================================ replay

    private void buildReplayList() {
        // One entry per drawable point, in the order renderPage draws; the list size is published
        // as gCurPointCount.
        replayList.clear();
        Strokes[] strokes = getPageStrokes();
        int count = getPageStrokeCount();
        for (int i = 0; strokes != null && i < count; i++) {
            if (strokes[i] != null) {
                int last = getLastIndex(strokes[i]);
                for (int j = strokes[i].getStroke_sp(); j <= last; j++) {
                    replayList.add(new int[]{i, j});
                }
            }
        }
        ApplicationResources.gCurPointCount = replayList.size();
    }

    private void drawReplayPoint(int index) {
        Strokes[] strokes = getPageStrokes();
        int[] item = replayList.get(index);
        // An entry whose stroke has become null is skipped.
        if (strokes != null && strokes[item[0]] != null && mDrawView != null) {
            drawPoint(strokes[item[0]], item[1]);
            mDrawView.invalidate();
        }
    }

    /**
     * One point every gSpeed ms; progress goes to activity.seekbarProgress and the seek bar
     * runnable; the end is reported to the replay bar's handler (0x200004).
     */
    private Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }
            SmartPenEnterActivity activity = mFragmentCallBack.getMainActivity();
            // A pause clears isRunning; the pending tick then ends without posting another.
            if (!activity.isRunning) {
                return;
            }
            // At the end, progress is set to the full length and the pause message is sent, which
            // ends the chain.
            if (replayIndex >= replayList.size()) {
                activity.isRunning = false;
                activity.seekbarProgress = replayList.size();
                if (activity.updateSeekbarRunnable != null) {
                    activity.updateSeekbarRunnable.run();
                }
                if (activity.baseHandler != null) {
                    activity.baseHandler.sendEmptyMessage(Constants.upDataPause);
                }
                return;
            }
            drawReplayPoint(replayIndex);
            replayIndex++;
            activity.seekbarProgress = replayIndex;
            // The seek bar is not moved while the user is dragging it.
            if (!activity.isTouchSeekBar && activity.updateSeekbarRunnable != null) {
                activity.updateSeekbarRunnable.run();
            }
            // Next point after gSpeed ms: a 100-point page at 20 ms takes about two seconds.
            mHandler.postDelayed(this, ApplicationResources.gSpeed);
        }
    };

    private ReplayCallBack mReplayCallBack = new ReplayCallBack() {
        @Override
        public void onReplayCallBack(boolean isReplay) {
            SmartPenEnterActivity activity = mFragmentCallBack.getMainActivity();
            // Any pending tick is removed first, so two replay chains never run at once.
            mHandler.removeCallbacks(replayRunnable);
            if (isReplay) {
                buildReplayList();
                int start = activity.seekbarProgress;
                // A start outside 1..size-1 restarts from 0. Resuming at 40 of 100 draws the first
                // 40 points, then continues with the 41st.
                if (start <= 0 || start >= replayList.size()) {
                    start = 0;
                }
                replayIndex = start;
                renderPage(start);
                isReplayShown = true;
                activity.isRunning = true;
                mHandler.post(replayRunnable);
            } else {
                // pause: the page stays as far as it was replayed
                activity.isRunning = false;
            }
        }
    };

    private StopReplayCallBack mReplayStopCallBack = new StopReplayCallBack() {
        @Override
        public void onStopReplay() {
            mHandler.removeCallbacks(replayRunnable);
            mFragmentCallBack.getMainActivity().isRunning = false;
            // Only a partial view needs the full redraw.
            if (isReplayShown) {
                isReplayShown = false;
                renderPage(Integer.MAX_VALUE);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // A drag without an earlier replay builds the list on demand.
                if (replayList.isEmpty()) {
                    buildReplayList();
                }
                // Progress is capped at the list length, and the canvas shows exactly that many
                // points.
                replayIndex = Math.min(progress, replayList.size());
                mFragmentCallBack.getMainActivity().seekbarProgress = replayIndex;
                renderPage(replayIndex);
                isReplayShown = true;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mFragmentCallBack.getMainActivity().isTouchSeekBar = true;
            // Rebuilt on each drag, so strokes added since the last replay are included.
            buildReplayList();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mFragmentCallBack.getMainActivity().isTouchSeekBar = false;
        }
    };

    // ================================================================ picture

    private InsertPicCallBack mInsertPicCallBack = new InsertPicCallBack() {
        @Override
        public void OnInsertPicCallBack(Bitmap bitmap) {
            if (mDrawView == null || bitmap == null) {
                return;
            }
            // The current view is stored as background bytes before DrawView switches to placing
            // the picture.
            updateLayoutBackground();
            mDrawView.initBmp();
            mDrawView.initAddBitmap();
            mDrawView.setFlag(true);
            mDrawView.addBitmap(bitmap);
            mDrawView.invalidate();
        }
    };

    /**
     * Confirm draws the placed picture into the page background (page row page_backgroung);
     * cancel drops it.
     */
    private EnsureInsertCallBack mEnsureInsertCallBack = new EnsureInsertCallBack() {
        @Override
        public void onEnsureInsertCallBack(boolean isEnsure) {
            if (mDrawView == null) {
                return;
            }
            Page page = ApplicationResources.getInstance().getCurPage();
            if (isEnsure && mDrawView.tempBitmap != null && mBackground != null && page != null
                    && ApplicationResources.BG_WIDTH > 0) {
                // The picture goes into a mutable ARGB copy of the background, with its view
                // matrix moved to the page origin and scaled from BG size to image size. Example:
                // page at (0, 44), BG 1080 x 1512, image 2160 x 3024: view point (100, 144) lands
                // at (200, 200).
                Bitmap background = mBackground.copy(Bitmap.Config.ARGB_8888, true);
                Matrix matrix = new Matrix(mDrawView.tempBitmap.matrix);
                matrix.postTranslate(-ApplicationResources.A5_X_OFFSET, -2 * ApplicationResources.A5_Y_OFFSET);
                matrix.postScale((float) background.getWidth() / ApplicationResources.BG_WIDTH,
                        (float) background.getHeight() / ApplicationResources.BG_HEIGHT);
                new Canvas(background).drawBitmap(mDrawView.tempBitmap.pic, matrix, null);
                mBackground = background;
                byte[] bytes = Utils.Bitmap2Bytes(background);
                page.setPageBackground(bytes);
                ContentValues cv = new ContentValues();
                cv.put(Constants.PAGE_BACKGROUNG, bytes);
                // Written to the page row so the picture survives reloads; isShotEdited makes the
                // next save refresh the thumbnail.
                dao().upDatePageInfo(ApplicationResources.gCurPageTableName, page.getId(), cv);
                isShotEdited = true;
            }
            // Confirm and cancel both end placing mode and redraw from the current background.
            mDrawView.setFlag(false);
            mDrawView.initBmp();
            mDrawView.initAddBitmap();
            ApplicationResources.gCurFuntion = "back";
            renderPage(Integer.MAX_VALUE);
        }
    };

    // ================================================================ menus

    private PullDownMenusCallBack mPullDownMenusCallBack = new PullDownMenusCallBack() {
        @Override
        public void OnAddNotationCallBack() {
            // a remark is written with the pen on the page, like any stroke
        }

        @Override
        public void OnHandwriteRecognizeCallBack(String language) {
            // The tool mode is reset before leaving for recognition.
            ApplicationResources.gCurFuntion = "back";
            startHandWritingRecognize(language);
        }

        @Override
        public void OnAddToDoCallBack() {
            showCutFragment();
        }
    };

    private EnsureAddPostilCallBack mEnsureAddPostilCallBack = new EnsureAddPostilCallBack() {
        @Override
        public void onEnsureAddPostilCallBack(boolean isEnsure) {
            if (isEnsure) {
                // Confirm saves points and shots; in either case the mode returns to back.
                savePage(true);
            }
            ApplicationResources.gCurFuntion = "back";
        }
    };

    /**
     * Hands the page's strokes (at least two points each) and the language to
     * HandWritingRecognizeActivity through its static fields, with the page row id as "pageId".
     */
    private void startHandWritingRecognize(String language) {
        Strokes[] strokes = getPageStrokes();
        int count = getPageStrokeCount();
        List<Strokes> list = new ArrayList<Strokes>();
        for (int i = 0; strokes != null && i < count; i++) {
            if (strokes[i] != null && getLastIndex(strokes[i]) > strokes[i].getStroke_sp()) {
                list.add(strokes[i]);
            }
        }
        Page page = ApplicationResources.getInstance().getCurPage();
        if (list.isEmpty() || page == null) {
            Utils.showToast(getActivity(), getString(R.string.recognize_error), Toast.LENGTH_SHORT);
            return;
        }
        HandWritingRecognizeActivity.StrokeList strokeList = new HandWritingRecognizeActivity.StrokeList();
        strokeList.setStrokes(list.toArray(new Strokes[list.size()]));
        // The strokes travel in static fields, so these are set before startActivity.
        HandWritingRecognizeActivity.strokeList = strokeList;
        HandWritingRecognizeActivity.languageType = language;
        Intent intent = new Intent(getActivity(), HandWritingRecognizeActivity.class);
        intent.putExtra(HandWritingRecognizeActivity.INTENT_KEY_PAGE_ID, page.getId());
        startActivity(intent);
    }

    /**
     * The page's classify row with up-to-date images, or null (toast) for an empty note.
     */
    private Classify getShareClassify() {
        Classify classify = ApplicationResources.getInstance().getCurClassify();
        // The shot is taken first, which redraws the canvas in full.
        Bitmap screenShot = takePageShot();
        if (classify == null || getPageStrokeCount() == 0 || screenShot == null
                || ApplicationResources.getInstance().getCurClassType() == null) {
            Utils.showToast(getActivity(), getString(R.string.not_write_can_not_share), Toast.LENGTH_SHORT);
            return null;
        }
        savePage(true);
        // After the save, the returned object carries the full page shot in memory.
        classify.setScreenShot(Utils.Bitmap2Bytes(screenShot));
        return classify;
    }

    private void sendPage(View view, String flag) {
        Classify classify = getShareClassify();
        if (classify == null) {
            return;
        }
        List<Classify> classifyList = new ArrayList<Classify>();
        classifyList.add(classify);
        // One relevance entry names this classify in its class table for the share popup.
        List<Relevance> relevanceList = new ArrayList<Relevance>();
        Relevance relevance = new Relevance();
        relevance.setMainClassTableName(ApplicationResources.getInstance().getCurClassType().getClassTableName());
        relevance.setMainClassID(classify.getId());
        relevanceList.add(relevance);
        EmailShareCommon.initRelevanceData(relevanceList);
        EmailShareCommon.initSendData(classifyList);
        EmailShareCommon.InitPopupWindow(getActivity(), view, flag);
    }

    private BottomListenerCallBack mBottomListenerCallBack = new BottomListenerCallBack() {
        @Override
        public void onSendEmail(View v) {
            sendPage(v, "onSendEmail");
        }

        @Override
        public void onShare(View v) {
            sendPage(v, "onShare");
        }

        @Override
        public void onClass() {
            Classify classify = getShareClassify();
            if (classify == null) {
                return;
            }
            // moveFlag is set to "move" before ClassifyActivity opens with the relevance.
            ApplicationResources.moveFlag = "move";
            Relevance relevance = new Relevance();
            relevance.setMainClassTableName(ApplicationResources.getInstance().getCurClassType().getClassTableName());
            relevance.setMainClassID(classify.getId());
            Intent intent = new Intent(getActivity(), ClassifyActivity.class);
            intent.putExtra("relevance_flag", relevance);
            intent.putExtra("intent_flag", "class_flag");
            startActivity(intent);
        }

        @Override
        public void onPrint() {
            Utils.showToast(getActivity(), getString(R.string.not_implemented), Toast.LENGTH_SHORT);
        }
    };

    // ================================================================ record

    /**
     * A recording gets its record_table row at start; strokes written meanwhile carry its id and
     * the ms since the start (record_id / record_time of the point table).
     */
    private StartRecordCallBack mStartRecordCallBack = new StartRecordCallBack() {
        @Override
        public void OnStartReCord(String saveName) {
            Record record = new Record();
            Book book = ApplicationResources.getCurBook();
            if (book != null) {
                record.setBookId(book.getId());
            }
            Page page = ApplicationResources.getInstance().getCurPage();
            if (page != null) {
                record.setPageId(page.getId());
            }
            record.setShowName(saveName);
            record.setSaveName(saveName);
            record.setRecordTime(10L);
            dao().InsertRecord("record_table", record);
            // Reread by save name to learn the row id that will tag strokes.
            gCurRecord = dao().getRecordFromTable("record_table", saveName);
            // The start time is taken after the insert, so the first point's timestamp is near 0.
            recordStartTime = System.currentTimeMillis();
            ApplicationResources.isRecordStart = true;
            ApplicationResources.isRecordRunning = true;
        }
    };

    /**
     * A good recording is renamed &lt;MAC&gt;_&lt;id&gt;_&lt;time&gt;.amr and linked to the page's classify and
     * record table; a failed one (or one on a page never written) is deleted.
     */
    private RecordStopCallBack mRecordStopCallBack = new RecordStopCallBack() {
        @Override
        public void onStopRecord(String displayName, String time, boolean isSucceed) {
            // The flags are cleared first, so strokes written from now on carry no record id, even
            // when the recording failed.
            ApplicationResources.isRecordStart = false;
            ApplicationResources.isRecordRunning = false;
            if (gCurRecord == null) {
                return;
            }
            String[] whereArgs = new String[]{String.valueOf(gCurRecord.getId())};
            String recordFilePath = Constants.getRecordFilePath() + "/" + gCurRecord.getSaveName() + ".amr";
            Classify classify = ApplicationResources.getInstance().getCurClassify();
            // Linking needs a successful recording, a classify and a record table.
            if (isSucceed && classify != null && gCurPageRecordTableName != null) {
                String newName = Constants.getRecordFile(Constants.getCustomerId(gCurRecord.getId()), gCurRecord.getSaveName());
                // The file is renamed to the new name plus .amr. The row then stores that name and
                // the duration parsed from the HH:mm:ss text.
                FileHelper.rename(recordFilePath, newName + ".amr");
                ContentValues cv = new ContentValues();
                cv.put("customer_id", Constants.getCustomerId(gCurRecord.getId()));
                cv.put("class_id", classify.getId());
                cv.put("record_file_name", newName);
                cv.put("record_show_name", displayName);
                cv.put("dtime", Utils.TimeToLong(time, "HH:mm:ss"));
                cv.put("child_record_table_name", gCurPageRecordTableName);
                dao().UpDataRecordInfo("record_table", cv, "id=?", whereArgs);
                Record record = dao().getRecordFromTableByID(gCurRecord.getId());
                if (record != null) {
                    // The record row is copied into the page's own record table.
                    dao().InsertRecord(gCurPageRecordTableName, record);
                }
                // savePage(false) writes the points, which carry the record id, without taking new
                // shots.
                savePage(false);
            } else {
                // Otherwise both the row and the file are deleted.
                dao().DeleteRecord("record_table", "id=?", whereArgs);
                FileHelper.delete(new File(recordFilePath));
            }
            gCurRecord = null;
        }
    };

    private RecordPlayCallBack mRecordPlayCallBack = new RecordPlayCallBack() {
        @Override
        public void onPlayCallBack() {
            // Playing a recording stops any replay first.
            mReplayStopCallBack.onStopReplay();
        }

        @Override
        public void onPauseCallBack() {
        }

        @Override
        public void onResumePlaying() {
            mReplayStopCallBack.onStopReplay();
        }

        @Override
        public void onPlayEndCallBack() {
        }
    };
}
