/*
 * Holds the app's server URLs, response codes, SQLite table and column names and request codes,
 * and builds CREATE TABLE statements, table names, storage paths and SELECT strings from them.
 * Some names are prefixed with the static MAC field, so MAC must be set before getCustomerId or
 * getPageBackgroungFileName is called, or the text "null" ends up in the name. Path helpers append
 * fixed folder names to ApplicationResources.phoneCommonPath or to external storage. Three copy
 * helpers put a file in an external-storage folder, start chmod on it and return where it is.
 * saveData and getData keep one string per preferences file.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;

import java.io.File;
import java.io.IOException;

/**
 * 数据共通类
 */

public class Constants {
    /**
     * 服务器链接
     */
    // 链接路径
    public static final String HOST = System.getProperty("smartpen.host", "https://api.pen-notes.example/api/v1/");
    /**
     * HOST is read once, when the class is initialised, from the smartpen.host system property,
     * with the built-in URL as the fallback. Every URL constant concatenates it at that moment, so
     * changing the property later changes none of them. SCOPE_ID is used only in REGISTER_URL; the
     * other endpoints go straight from HOST to their path.
     */
    public static final String SCOPE_ID = "YOUR_SCOPE_ID";
    // 注册连接
    public static final String REGISTER_URL = HOST + SCOPE_ID + "/smartpenuser/registers";
    // 用户名
    public static final String REQUEST_USERNAME = "username";
    // 密码
    public static final String REQUEST_PASSWORD = "password";

    public static final String REQUEST_USER_URL=HOST+"authentication/user";

    public static final String ASYC_ALLFILE_URL=HOST+"smartpenuserfiles/smartpen";


    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String IDENTIFY_CODE_KEY="d3VoYW56aGlqdXRlY2g=";
    public static final String AUTO_LOGIN = "auto_login";


    /**
     * The first four values are the standard HTTP statuses 401, 200, 500 and 204. IS_DOWNLOAD
     * (3024) lies outside the 100–599 HTTP status range, so it cannot be confused with a real
     * status.
     */
    public static final int REQUEST_UNAUTHORIZATION = 401;
    public static final int REQUEST_SUCCESS_CODE = 200;
    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int NO_CONTENT_ERROR = 204;
    public static final int IS_DOWNLOAD=3024;

    // 上传文件类型
    public static final String HANDWRITING_CSV_TYPE = "1";
    /**
     * The upload type codes are the strings "1" to "4". fileType lists them in this same order,
     * and its entries pair by index with the key names in fileKey.
     */
    public static final String KEYBOARD_INPUT_TXT_TYPE = "2";
    public static final String RECORD_AMR_TYPE = "3";
    public static final String IMAGE_PNG_TYPE = "4";

    //下载
    public static final String DOWNLOAD_URL=HOST+"data/downloads";
    //上传
    public static final String FILE_UPLOAD_URL=HOST+"fileuploads";

    /**
     * 数据库定义
     */
    // 数据库名称
    public static final String DATABASE_NAME = "smartpen.db";
    public static final int VERSION = 1;
    // 应用空间
    public static final int APP_SIZE = 8;

    // 用户数据库
    public static final String USER_TABLE = "user_table";
    /**
     * Each column group below must spell its names exactly as the matching CREATE TABLE builder
     * does; for example, these user columns match getCreateUserTableString. The constants and the
     * SQL are separate literals, so renaming one side alone breaks queries.
     */
    public static final String ID = "id";
    public static final String USER_ID = "user_id";
    public static final String LOGIN_NAME = "login_name";
    public static final String PASSWORD = "password";
    public static final String USER_NAME = "user_name";
    public static final String EMAIL = "email";
    public static final String SNAPSHOP = "snapshop";

    // 组数据库
    public static final String GROUP_TABLE = "group_table";
    /**
     * Matches getCreateGroupTableString, where g_type, g_describe and update_status are required
     * and changed_time defaults to today's local date.
     */
    public static final String GROUP_ID = "g_id";
    public static final String GROUP_TYPE = "g_type";
    public static final String GROUP_DESCRIBE = "g_describe";
    public static final String GROUP_UPDATA_STATES = "update_status";
    public static final String GROUP_CHANGE_TIME = "changed_time";

    // 笔记本数据库
    public static final String BOOK_TABLE_NAME = "book_table";
    /**
     * Matches getCreateBookTableString column for column.
     */
    public static final String CUSTOMER_ID = "customer_id";
    public static final String BOOK_GROUP_ID = "book_group_id";
    public static final String BOOK_CREATE_DATE = "book_create_date";
    public static final String BOOK_CREATE_TIME = "book_create_time";
    public static final String BOOK_NO = "book_no";
    public static final String BOOK_NAME = "book_name";
    public static final String BOOK_COVER = "book_cover";
    public static final String BOOK_STATES = "book_states";
    public static final String BOOK_WIDTH = "book_width";
    public static final String BOOK_HEIGHT = "book_height";
    public static final String BOOK_LAST_EDIT_FILE_NAME = "book_last_file_name";
    public static final String BOOK_LAST_EDIT_TIME = "book_last_edit_time";

    // 页面数据库
    public static final String BOOK_ID = "booK_id";
    /**
     * Most of these are columns of the per-customer page table made by
     * getCreatePageTableNameString. SCREEN_SHOT is a column only in the class, schedule and share
     * tables.
     */
    public static final String BOOK_CUSTOMER_ID = "book_customer_id";
    public static final String PAGE_GROUP_ID = "page_group_id";
    public static final String PAGE_CREATE_DATE = "page_create_date";
    public static final String PAGE_CREATE_TIME = "page_create_time";
    public static final String PAGE_WIDTH = "page_width";
    public static final String PAGE_HEIGHT = "page_height";
    public static final String POINT_TABLE_NAME = "point_table_name";
    public static final String PAGE_NAME = "page_name";
    public static final String PAGE_TAG = "page_tag";
    public static final String PAGE_NO = "page_no";
    public static final String PAGE_STATES = "page_states";
    public static final String SHOT_CUT = "shot_cut";
    public static final String SCREEN_SHOT = "screen_shot";
    public static final String PAGE_BACKGROUNG = "page_backgroung";
    public static final String UPDATA_TIME = "updata_time";
    public static final String TIMESTAMP = "Timestamp";

    // 坐标数据库
    public static final String X_VALUE = "x_value";
    /**
     * Together with X_VALUE, these are the columns of each per-page point table from
     * getCreatePointTableNameString.
     */
    public static final String Y_VALUE = "y_value";
    public static final String Z_VALUE = "z_value";
    public static final String STROKE_ID = "stroke_id";
    public static final String STROKE_SP = "stroke_sp";
    public static final String STROKE_EP = "stroke_ep";
    public static final String COLOR = "color";
    public static final String WIDTH = "width";
    public static final String RECORD_ID = "record_id";
    public static final String RECORD_TIME = "record_time";

    // 音频数据库
    public static final String RECORD_TABLE_NAME = "record_table";
    /**
     * RECORD_TIME_LENGTH maps to the dtime column, which both record-table builders declare not
     * null.
     */
    public static final String PAGE_ID = "page_id";
    public static final String CLASS_ID = "class_id";
    public static final String RECORD_SHOW_NAME = "record_show_name";
    public static final String RECORD_FILE_NAME = "record_file_name";
    public static final String CHILD_RECORD_TABLE_NAME = "child_record_table_name";
    public static final String RECORD_TIME_LENGTH = "dtime";

    //输入输入数据库
    public static final String INPUT_TABLE_NAME = "input_table";
    /**
     * Columns of input_table, created by getCreatInputTableString.
     */
    public static final String INPUT_CREATE_DATE = "input_date";
    public static final String INPUT_CREATE_TIME = "input_time";
    public static final String CHILD_FILE_NAME = "child_file_name";
    public static final String MAIN_FILE_NAME = "main_file_name";
    public static final String INPUT_CONTEXT = "input_context";

    //分类的数据库
    public static final String CLASS_TYPE_TABLE_NAME = "class_type_table";
    /**
     * Columns of class_type_table. CLASS_TABLE_NAME stores, as text, the name of another table.
     */
    public static final String CLASS_TABLE_NAME = "class_table_name";
    public static final String CLASS_NAME = "class_name";
    public static final String CLASS_TYPE = "class_type";
    //分类的表的定义
    public static final String CLASS_CREATE_DATE = "create_date";
    /**
     * The CLASS_, SHARE_ and SCHEDULE_ create date and time constants all hold the same strings,
     * create_date and create_time, because the class, share and schedule tables use the same
     * column names.
     */
    public static final String CLASS_CREATE_TIME = "create_time";
    public static final String CHILD_CLASS_TABLE = "child_class_table";
    public static final String INPUT_ID = "input_id";
    public static final String INPUT_TYPE = "type";
    public static final String OFF_LINE_FLAG = "off_line_flag";
    public static final String classFlag = "class_flag";
    public static final String newFlag = "new_flag";
    public static final String oldFlag = "old_flag";
    public static final String relevanceFlag = "relevance_flag";
    public static final String browseFlag = "browse_flag";
    public static final String intentFlag = "intent_flag";
    //分类的关联表
    public static final String SHARE_LINK_TABLE = "share_link_table";
    /**
     * Columns of share_link_table; both ID columns and main_class_table are not null there.
     */
    public static final String MAIN_CLASS_TABLE = "main_class_table";
    public static final String MAIN_CLASS_ID = "main_class_id";
    public static final String CHILD_CLASS_ID = "child_class_id";
    //分享表
    public static final String SHARE_TABLE = "share_table";
    public static final String SHARE_CREATE_DATE = "create_date";
    public static final String SHARE_CREATE_TIME = "create_time";
    public static final String SHARE_TYPE = "share_type";

    /**
     * Matches the literal name in getCreateScheduleTableString, which creates a table actually
     * called table_name.
     */
    public static final String SCHEDULE_TABLE_NAME = "table_name";
    public static final String SCHEDULE_CREATE_DATE = "create_date";
    public static final String SCHEDULE_CREATE_TIME = "create_time";
    public static final String NOTES = "notes";

    //消息表
    public static final String MESSAGE_TABLE = "message_table";
    /**
     * Columns of message_table from getCreateMessageTableString.
     */
    public static final String MESSAGE_CREATE_DATE = "message_create_date";
    public static final String MESSAGE_CREATE_TIME = "message_create_time";
    public static final String MESSAGE_INFO = "message_info";

    /**
     * 通知申明
     */
    public static final String ACTION_NOTICE_UPDATA = "ACTION_NOTICE_UPDATA";
    public static final int NOTIFICATION_ID_ICON = 0x00001200;

    public static final String NOTIFICATION = "notification";

    /**
     * 请求码声明
     */
    public static final int REQUEST_CODE_SEND_COMMON = 0x00000CAC;
    /**
     * The five request codes are consecutive, 0xCAC to 0xCB0 (3244 to 3248), so each one is
     * distinct.
     */
    public static final int REQUEST_CODE_GROUP_LOAD = 0x00000CAD;
    public static final int REQUEST_CODE_USER_OR_CONFIG_FILE = 0x00000CAE;
    public static final int REQUEST_CODE_COMMON_FILE = 0x00000CAF;
    public static final int REQUEST_CODE_USER_IS_EXIST = 0x00000CB0;
    /**
     * 笔状态请求
     */
    public static final int reqPenName  = 0x00200001;
    /**
     * The values run from 0x00200001 to 0x00200005, but onPause (…05) is listed before upDataPause
     * (…04). When adding a code, check the hex values, not the order of the lines.
     */
    public static final int reqPenBattery = 0x00200002;
    public static final int reqPenOffLine = 0x00200003;
    public static final int onPause = 0x00200005;
    public static final int upDataPause = 0x00200004;

    /**
     * 业务表示
     */
    public static final int businessBookID = 20181;
    public static final int meetingsummaryBookID = 20182;
    public static final int scheduleBookID = 20183;
    /**
     * 文件类型及对应键名
     */
    public static String[] fileType = {HANDWRITING_CSV_TYPE, KEYBOARD_INPUT_TXT_TYPE,
            RECORD_AMR_TYPE, IMAGE_PNG_TYPE};
    /**
     * Pairs by index with fileType: index 2 pairs type code "3" with "AudioAmrFile". Both arrays
     * must keep the same length and order.
     */
    public static final String[] fileKey = {"HandWritingCsvFile", "KeyBoardInputTxtFile",
            "AudioAmrFile", "ImagePngFile"};

    /**
     * Because of "if not exists", this statement can run on every database open without error. The
     * date, time and last-edit columns default to SQLite's local-time now, so an insert may leave
     * them out. book_no, book_name, book_cover and book_states are not null and must be supplied.
     */
    public static String getCreateBookTableString() {
        String book_table_strSQL = "create table if not exists book_table (id integer primary " +
                "key autoincrement, customer_id varchar(200), book_group_id varchar(200), " +
                "book_create_date date not null default (date('now','localtime')), book_create_time " +
                "time not null default (time('now','localtime')), book_no integer not null, book_name " +
                "varchar(200) not null, book_cover integer not null, book_states integer not null, " +
                "book_width integer, book_height integer, book_last_file_name varchar(200), book_last_edit_time " +
                "DATETIME DEFAULT (datetime('now','localtime')));";

        return book_table_strSQL;
    }

    /**
     * Zero-pads indices below 10 to two digits: index 3 gives "我的笔记本03" and index 12 gives
     * "我的笔记本12". A negative index also takes the padding branch, so -1 gives "我的笔记本0-1".
     */
    private String getEnableBookName(int index) {
        String bookName = "我的笔记本";
        if (index < 10) {
            bookName = bookName + "0" + index;
        } else {
            bookName = bookName + index;
        }
        return bookName;
    }

    /**
     * table_name is spliced in unquoted, so it must be a valid SQLite identifier, such as the
     * b_-prefixed name from getPageTableName. book_no is the only required column besides the
     * generated key and date/time defaults.
     */
    public static String getCreatePageTableNameString(String table_name) {
        String page_table_strSQL = "create table if not exists " + table_name +
                " (id integer primary key autoincrement, book_customer_id " +
                "varchar(200), page_group_id varchar(200), page_create_date date not " +
                "null default (date('now','localtime')), page_create_time time not null default " +
                "(time('now','localtime')), page_width integer, page_height integer, point_table_name " +
                "varchar(200), page_name varchar(200), page_tag varchar(200), book_no integer not " +
                "null, page_no integer, page_states integer, shot_cut blob, page_backgroung blob, " +
                "updata_time Long);";
        return page_table_strSQL;
    }

    /**
     * There is one page table per customer ID: with MAC "M1", getCustomerId(5) gives "M1_5", and
     * this method turns that into "b_M1_5".
     */
    public static String getPageTableName(String customerId) {
        return "b_" + customerId;
    }


    /**
     * Every coordinate, stroke, color and width column is not null, so each inserted point needs
     * all of them. Only record_id and record_time may be left empty.
     */
    public static String getCreatePointTableNameString(String table_name) {
        String point_strSQL = "create table if not exists " + table_name + " (id integer primary " +
                "key autoincrement, x_value decimal not null, y_value decimal not null,z_value decimal " +
                "not null,stroke_id integer not null,stroke_sp integer not null,stroke_ep integer not " +
                "null,color integer not null,width integer not null, record_id varchar(200), record_time " +
                "Long);";
        return point_strSQL;
    }

    /**
     * There is one point table per page: customer ID "M1_5" and page 2 give "p_M1_5_2".
     */
    public static String getPointTableName(String customerId, int page_index) {
        return "p_" + customerId + "_" + page_index;
    }

    /**
     * 获取页背景文件名
     */
    public static String getPageBackgroungFileName(int id) {
        // Reads MAC when called: with MAC "M1" and id 7 the result is "bg_M1_7". While MAC is
        // unset, the result is "bg_null_7".
        return "bg_" + MAC + "_" + id;
    }

    public static final String getCreateUserTableString() {
        // user_id and login_name are required; password, user_name, email and the snapshop image
        // blob may be null.
        String user_table_strSQL = "create table if not exists user_table (id integer primary " +
                "key autoincrement, user_id integer not null, login_name varchar(200) not null," +
                "password varchar(200),user_name varchar(200), email varchar(200), " +
                "snapshop blob);";
        return user_table_strSQL;
    }

    public static final String getCreateRecordTableString() {
        // The main record table has an autoincrement id, so SQLite assigns the keys.
        String recordString = "create table if not exists record_table (id integer primary " +
                "key autoincrement, customer_id varchar(200),booK_id integer, page_id integer, class_id integer," +
                " record_show_name varchar(200),record_file_name varchar(200) not " +
                "null,child_record_table_name varchar(200),dtime Long not null);";
        return recordString;
    }

    public static final String getCreateRecordTableString(String recordTable) {
        // Same columns as record_table, but for a table name the caller chooses. Here id is a
        // plain integer, not an autoincrement key, so the caller supplies it, and duplicate or
        // null ids are accepted.
        String createRecordString = "create table if not exists " + recordTable + " (id integer, " +
                "customer_id varchar(200),booK_id integer, page_id integer, class_id integer," +
                " record_show_name varchar(200),record_file_name varchar(200) not " +
                "null,child_record_table_name varchar(200),dtime Long not null);";
        return createRecordString;
    }

    /**
     * 获取音频文件名
     */
    public static String getRecordFile(String customer_id, String timeStr) {
        // Joins the customer ID and the time text with an underscore: "M1_5" and "103000" give
        // "M1_5_103000".
        return customer_id + "_" + timeStr;
    }

    /**
     * 创建输入表
     */
    public static String getCreatInputTableString() {
        // Every column except the key and the date/time defaults may be null.
        String inputstrSQL = "create table if not exists input_table (id integer primary key " +
                "autoincrement, customer_id varchar(200),input_date date not null default " +
                "(date('now','localtime')), input_time time not null default (time('now','localtime'))," +
                " child_file_name varchar(200), main_file_name varchar(200), input_context varchar(200));";
        return inputstrSQL;
    }

    /**
     * 创建输入文件名
     */
    public static String getInputFileName(String customer_id) {
        // "M1_5" gives "input_M1_5".
        return "input_" + customer_id;
    }

    /**
     * 获取截取内容文件名
     */
    public static String getCutOutContextFileName(String customer_id) {
        // "M1_5" gives "sch_M1_5".
        return "sch_" + customer_id;
    }

    /**
     * 分类表
     */
    public static final String getCreateClassTypeTableString() {
        // class_name is the only required column besides the key.
        String classTypeString = "create table if not exists class_type_table (id integer primary " +
                "key autoincrement, customer_id varchar(200),class_table_name varchar(200), class_name " +
                "varchar(200) not null, class_type integer);";
        return classTypeString;
    }

    public static String getClassTableName(String customer_id) {
        // "M1_5" gives "class_M1_5". getCreateClassTableString accepts any table name, including
        // this one.
        return "class_" + customer_id;
    }

    public static final String getCreateClassTableString(String table_name) {
        // page_no, type and off_line_flag are not null. record_table here is a text column that
        // holds a table name; SQLite does not enforce any link to that table.
        String createClassIDTableString = "create table if not exists " + table_name + " (id " +
                "integer primary key autoincrement, create_date date not null default (date" +
                "('now','localtime')), create_time time not null default (time('now','localtime'))," +
                " page_group_id varchar(200), book_customer_id  varchar(200), page_no integer not null," +
                " type integer not null, input_id integer,child_file_name varchar(200),input_context " +
                "varchar(200),point_table_name varchar(200), shot_cut blob, screen_shot blob, record_table" +
                " varchar(200), off_line_flag integer not null);";
        return createClassIDTableString;
    }

    /**
     * 获取分类关联表名
     */
    public static String getPageClassTableName(int mainID, int childID) {
        // The argument order matters: (3, 8) gives "r_3_8" and (8, 3) gives "r_8_3".
        return "r_" + mainID + "_" + childID;
    }

    /**
     * 日程安排表
     */
    public static String getCreateScheduleTableString() {
        // id is declared integer not null but not autoincrement, so the caller supplies it. SQLite
        // does not enforce varchar lengths, so varchar(2000) on child_file_name does not limit
        // stored text any more than varchar(200) does elsewhere.
        String scheduleString = "create table if not exists table_name (id integer not null, type" +
                " integer not null, create_date date not null default (date('now','localtime')), " +
                "create_time time not null default (time('now','localtime')), input_id integer," +
                "input_context varchar(200),main_file_name varchar(200),child_file_name varcha" +
                "r(2000), point_table_name varchar(200), shot_cut blob, screen_shot blob, notes " +
                "varchar(200));";
        return scheduleString;
    }

    /**
     * 分享表
     */
    public static String getCreateShareTableString() {
        // share_type and type are required; the other content columns may be null.
        String shareString = "create table if not exists share_table (id integer primary key " +
                "autoincrement, share_type integer not null, create_date date not null default " +
                "(date('now','localtime')), create_time time not null default (time('now'," +
                "'localtime')), type integer not null, input_id integer,input_context " +
                "varchar(200),child_file_name varchar(200),main_file_name varchar(2000), point_table_name " +
                "varchar(200), shot_cut blob, screen_shot blob, notes varchar(200));";
        return shareString;
    }

    /**
     * 分享连接表
     */
    public static String getCreateShareLinkTableString() {
        String shareLinkString = "create table if not exists share_link_table (id integer " +
                "primary key autoincrement, main_class_table varchar(200) not null, child_class_" +
                "table varchar(200),main_class_id integer not null, child_class_id integer not null);";
        return shareLinkString;
    }

    /**
     * 组表
     */
    public static String getCreateGroupTableString() {
        // changed_time defaults to the local date only, with no time part.
        String groupString = "create table if not exists group_table (id integer primary key " +
                "autoincrement, g_id varchar(200), g_type varchar(200) not null, g_describe " +
                "varchar(200) not null, update_status integer not null, changed_time date not " +
                "null default (date('now','localtime')));";
        return groupString;
    }

    /**
     * 消息表
     */
    public static String getCreateMessageTableString() {
        // Only the key and the two date/time defaults are filled automatically; message_info may
        // be null.
        String messageString = "create table if not exists message_table (id integer primary " +
                "key autoincrement, message_create_date date not null default " +
                "(date('now','localtime')), message_create_time time not null default (time" +
                "('now','localtime')), message_info  varchar(200));";
        return messageString;
    }

    /**
     * 连接状态
     */
    public static final int connected_states = 0x00020000;
    /**
     * connected is 0x00020000, connecting1 to connecting7 are 0x00020001 to 0x00020007, and
     * disconnect is 0x00020008. Any value strictly between the first and the last is therefore a
     * connecting state.
     */
    public static final int connecting1_states = 0x00020001;
    public static final int connecting2_states = 0x00020002;
    public static final int connecting3_states = 0x00020003;
    public static final int connecting4_states = 0x00020004;
    public static final int connecting5_states = 0x00020005;
    public static final int connecting6_states = 0x00020006;
    public static final int connecting7_states = 0x00020007;
    public static final int disconnect_states = 0x00020008;
    //笔的长度
    public static final double PENLEN_DISTANCE = 4.0641;
    public static final String LAST_CONNECT_MAC = "last_connect_mac";
    /**
     * Shared mutable state read by getCustomerId and getPageBackgroungFileName. It starts as null
     * and nothing in this class assigns it.
     */
    public static String MAC;

    // XY方向上的分辨率
    public static final double XDIST_PERUNIT = 1.3547;
    public static final double YDIST_PERUNIT = 1.3758;

    //权限是否已经获得
    public static boolean PER_STORAGE;
    /**
     * The permission flags are plain static booleans that start false; PER_LOCATION only makes
     * this explicit. Nothing here sets them.
     */
    public static boolean PER_AUDIO;
    public static boolean PER_LOCATION = false;
    public static boolean PER_STATE;

    public static int COUNT = 0;

    public static String getGroupID(String g_type, String g_id) {
        // Type comes first: g_type "note" and g_id "12" give "note_12".
        return g_type + "_" + g_id;
    }

    public static String getCustomerId(int id) {
        return MAC + "_" + id;
    }

    public static String getUserSnapshopFilePath(String userId) {
        // No separator is added before userId, so phoneCommonPath must already end with one for
        // userId to become a subfolder. getUserJsonFilePath builds the same path.
        return ApplicationResources.phoneCommonPath + userId;
    }

    public static String getUserSnapshopFileName() {
        return "myHead.png";
    }

    public static String getGroupIDtotalPath(String userId, int groupID) {
        // userId "u1" and groupID 4 give phoneCommonPath + "u1/4/". The trailing separator lets a
        // file name be appended directly.
        return ApplicationResources.phoneCommonPath + userId + File.separator + groupID + File.separator;
    }

    public static String getGroupJsonFileName(int group_id) {
        return "g_json_" + group_id;
    }

    public static String getUserJsonFilePath(String userId) {
        return ApplicationResources.phoneCommonPath + userId;
    }

    public static String getUserJSONInfoFileName() {
        return "user.txt";
    }

    public static String getBookJsonFileName() {
        return "B_JSON.txt";
    }

    public static String getPageJsonFileName() {
        return "p_json.txt";
    }

    public static String getInputJsonFileName() {
        return "i_json.txt";
    }

    public static String getPointCSVFilePath() {
        // These folder helpers add no trailing separator, so callers must add one before appending
        // a file name.
        return ApplicationResources.phoneCommonPath + "point";

    }

    public static String getModelFilePath() {
        return ApplicationResources.phoneCommonPath + "model_res";
    }

    public static String getBackgroundFilePath() {
        return ApplicationResources.phoneCommonPath + "backgroud";
    }

    public static String getRecordFilePath() {
        return ApplicationResources.phoneCommonPath + "record";
    }

    public static String getInputFilePath() {
        return ApplicationResources.phoneCommonPath + "input";
    }

    public static String getShareFilePath() {
        return ApplicationResources.phoneCommonPath + "share";
    }

    public static String getScheduleFilePath() {
        return ApplicationResources.phoneCommonPath + "sche";
    }

    public static String getAutoCloudFilePath() {
        return ApplicationResources.phoneCommonPath + "cloud_yx";
    }

    public static String getPointFilePath() {
        // Unlike the helpers above, this path is rooted at shared external storage, not at
        // phoneCommonPath.
        String url = Environment.getExternalStorageDirectory() + File.separator + "Point";
        return url;
    }

    public static String getCommonFilesPath() {
        // This is the CommonFiles folder used by getSDCardFilePath. getResourceToFile and
        // getResouceFromFile use a different folder, CommonFile.
        String url = Environment.getExternalStorageDirectory() + File.separator + "CommonFiles";
        return url;
    }

    /**
     * 含json配置文件路径
     */
    public static String getGroupConfigFilePath() {
        return ApplicationResources.phoneCommonPath + "GroupJsonFiles";
    }

    public static String getJSONFilePath(String g_id, String g_type) {
        // The parameters are (g_id, g_type), while getGroupID takes (g_type, g_id), so they are
        // swapped here: ("12", "note") gives phoneCommonPath + "gid/note_12".
        return ApplicationResources.phoneCommonPath + "gid" + File.separator + getGroupID(g_type, g_id);
    }

    public static String getTableFilePath() {
        return ApplicationResources.phoneCommonPath + "csv";
    }

    public static String getQueryUrl(String tableName, String queryValue, String queryTermo) {
        // A null tableName returns null. A null queryValue becomes "*". A non-null queryTermo is
        // appended verbatim after WHERE. For example, ("user_table", "id,password", null) gives
        // "SELECT id,password FROM user_table".
        String queryStr = null;
        if (tableName == null) {
            return queryStr;
        }
        if (queryValue == null) {
            queryValue = "*";
        }
        //select * from table
        //select id,password from table
        //select * from table where id<>''
        if (queryTermo == null) {
            queryStr = "SELECT " + queryValue + " FROM " + tableName;
        } else {
            queryStr = "SELECT " + queryValue + " FROM " + tableName + " WHERE " + queryTermo;
        }
        return queryStr;
    }

    public static void saveData(Context context, String flag, String value) {
        // The flag names both the preferences file and the key inside it, so each flag gets its
        // own file holding one entry. commit() writes synchronously before returning.
        SharedPreferences sp = context.getSharedPreferences(flag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(flag, value);
        editor.commit();
    }

    public static String getData(Context context, String flag, String defaultValue) {
        // Reads back what saveData stored under the same flag, or defaultValue when that file or
        // key is absent.
        SharedPreferences sp = context.getSharedPreferences(flag, Context.MODE_PRIVATE);
        String data = sp.getString(flag, defaultValue);
        return data;
    }

    public static String getSDCardFilePath(String filePath, String fileName) {
        // filePath is a directory: the source is filePath/fileName, and the copy keeps the same
        // name inside CommonFiles. Earlier files in that folder stay, except one with the same
        // name.
        File sourceFile = new File(filePath, fileName);
        //复制到CommonFiles内
        String dirPath = Constants.getCommonFilesPath();
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File retFile = new File(dirPath, fileName);
        // The old copy is deleted and an empty file created in its place before copying. If
        // createNewFile fails, the stack trace is printed and the copy still runs.
        if (retFile.exists()) {
            retFile.delete();
        }
        try {
            retFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Utils.copy(sourceFile.getAbsolutePath(), retFile.getAbsolutePath());

        if (retFile.exists()) {
            // chmod runs as a separate process. start() returns without waiting, so the permission
            // change may not be finished when the path is returned.
            String[] cammand = {"chmod", "777", retFile.getAbsolutePath()};
            ProcessBuilder builder = new ProcessBuilder(cammand);
            try {
                builder.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retFile.getAbsolutePath().toString();
    }

    public static String getResourceToFile(String filePath, String fileName) {

        // Here filePath is the full source file path. The copy is named fileName inside the
        // CommonFile folder.
        String resouceFilePath = Environment.getExternalStorageDirectory() + File.separator +
                "CommonFile";

        File resouceFile = new File(resouceFilePath);

        if(!resouceFile.exists()) {
            resouceFile.mkdirs();
        } else {
            // The whole folder is emptied and recreated on every call, so only the latest copy
            // remains. This includes files left there by getResouceFromFile, which shares the
            // folder.
            FileHelper.deleteDir(resouceFilePath);
            resouceFile.mkdirs();
        }

		File sourceFile = new File(filePath);

        File retFile = new File(resouceFilePath + File.separator + fileName);

        if (retFile.exists()) {
            retFile.delete();
        }

        Utils.copy(sourceFile.getAbsolutePath(), retFile.getAbsolutePath());

        if(retFile.exists()){
            String[] cammand = {"chmod", "777", retFile.getAbsolutePath()};
            ProcessBuilder builder = new ProcessBuilder(cammand);
            try {
                builder.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retFile.getPath().toString();
    }

    public static File getResouceFromFile(String filePath, String fileName, String fileType) {

        // Clears the shared CommonFile folder the same way getResourceToFile does. It returns the
        // File object rather than a path string.
        String resouceFilePath = Environment.getExternalStorageDirectory() + File.separator +
                "CommonFile";

        File resouceFile = new File(resouceFilePath);

        if(!resouceFile.exists()) {
            resouceFile.mkdirs();
        } else {
            FileHelper.deleteDir(resouceFilePath);
            resouceFile.mkdirs();
        }


        String newFileName;
        // Adds the extension named by fileType: name "p1" with "csv" becomes "p1.csv", and any
        // other type than txt, csv, png or amr falls back to ".txt". A null fileType makes the
        // String switch throw NullPointerException.
        switch (fileType) {
            case "txt":
                newFileName = fileName + ".txt";
                break;
            case "csv":
                newFileName = fileName + ".csv";
                break;
            case "png":
                newFileName = fileName + ".png";
                break;
            case "amr":
                newFileName = fileName + ".amr";
                break;
            default:
                newFileName = fileName + ".txt";
                break;
        }

        // Both the source in filePath and the copy use the extended name, so the file on disk must
        // already carry that extension.
        File sourceFile = new File(filePath, newFileName);

        File retFile = new File(resouceFilePath + File.separator + newFileName);

        if (retFile.exists()) {
            retFile.delete();
        }

        Utils.copy(sourceFile.getAbsolutePath(), retFile.getAbsolutePath());

        if(retFile.exists()){
            String[] cammand = {"chmod", "777", retFile.getAbsolutePath()};
            ProcessBuilder builder = new ProcessBuilder(cammand);
            try {
                builder.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return retFile;
    }
}
