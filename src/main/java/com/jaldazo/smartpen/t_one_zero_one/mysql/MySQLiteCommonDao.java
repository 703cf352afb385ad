/*
 * Maps the app's SQLite tables to bean objects and back: books, pages, pen points, class types and
 * their per-class tables, records, schedules, input data, shares, users, share links, groups and
 * messages. Each operation that touches storage takes the connection from the DatabaseManager
 * singleton with openDatabase() and hands it back with closeDatabase() when done. Reads walk a
 * Cursor by column name and close it in a finally block, and most of them discard exceptions, so
 * lookups return null or a partly filled list on failure. Page and point tables are created per
 * book and per page under names built by Constants, and initDefaultBook() chains group, page and
 * point-table setup while publishing those names through ApplicationResources statics. Stroke data
 * moves between a point table and the BluetoothLEService stroke maps through
 * getPointListFromTable() and saveDataToPoint().
 */
package com.jaldazo.smartpen.t_one_zero_one.mysql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.jaldazo.smartpen.t_one_zero_one.bean.Book;
import com.jaldazo.smartpen.t_one_zero_one.bean.ClassType;
import com.jaldazo.smartpen.t_one_zero_one.bean.Classify;
import com.jaldazo.smartpen.t_one_zero_one.bean.Group;
import com.jaldazo.smartpen.t_one_zero_one.bean.InputData;
import com.jaldazo.smartpen.t_one_zero_one.bean.Messages;
import com.jaldazo.smartpen.t_one_zero_one.bean.Page;
import com.jaldazo.smartpen.t_one_zero_one.bean.Point;
import com.jaldazo.smartpen.t_one_zero_one.bean.Record;
import com.jaldazo.smartpen.t_one_zero_one.bean.Relevance;
import com.jaldazo.smartpen.t_one_zero_one.bean.Schedule;
import com.jaldazo.smartpen.t_one_zero_one.bean.Share;
import com.jaldazo.smartpen.t_one_zero_one.bean.Strokes;
import com.jaldazo.smartpen.t_one_zero_one.bean.Users;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.service.BluetoothLEService;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.FileHelper;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only a Context of its own, and only RegisterUser() reads it. Every other piece of shared
 * state comes from the DatabaseManager singleton, ApplicationResources statics and the
 * BluetoothLEService stroke maps, so two instances of this class act on the same data.
 */
public class MySQLiteCommonDao {

    private static final String TAG = MySQLiteCommonDao.class.getSimpleName();

    /**
     * Used only by RegisterUser() to persist the current login. deleteDatabase() takes its own
     * Context argument instead.
     */
    private Context mContext;

    public MySQLiteCommonDao(Context context) {
        this.mContext = context;
    }

    /**
     * Goes straight to Context.deleteDatabase with the file name smartpen.db and does not pass
     * through DatabaseManager. It returns true only when the file was removed.
     */
    public boolean deleteDatabase(Context context) {
        return context.deleteDatabase("smartpen.db");
    }

    /**
     * Runs the given DDL text as is. Whether calling it twice for the same table is harmless
     * depends on the statement that Constants builds, because execSQL throws SQLException when a
     * statement fails.
     */
    public void createTable(String createTableString) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        database.execSQL(createTableString);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * SQLiteDatabase.insert reports failure by returning -1 instead of throwing, and that value is
     * dropped here. Callers cannot tell whether a row was written, and those that need the new
     * auto id read the row back by another key, as initDefaultBook() does.
     */
    private void insert(String paramTableName, ContentValues cv) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        database.insert(paramTableName, null, cv);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Passing a null whereClause updates every row of the table. The count of changed rows is
     * dropped, so an update that matches nothing looks the same to callers as one that succeeds.
     */
    private void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        database.update(table, values, whereClause, whereArgs);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Passing a null whereClause removes every row of the table, and the count of removed rows is
     * not returned.
     */
    private void delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        database.delete(table, whereClause, whereArgs);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Runs any single statement that returns no rows, such as the CREATE UNIQUE INDEX sent by
     * CreatePointTable(). A malformed statement throws SQLException to the caller, because this
     * method does not catch it.
     */
    public void execSQL(String sql) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        database.execSQL(sql);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Selects every column of the table with no filter and passes the open cursor to FileHelper,
     * which writes it as tableName + ".csv". FileHelper decides the folder and the format. Any
     * exception is discarded, so a missing table or a failed write leaves no trace for the caller.
     */
    public void ExportToCSV(String tableName){
        String filename = tableName + ".csv";
        String requestStr = Constants.getQueryUrl(tableName, "*", null);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null) {
                FileHelper.ExportToCSV(mCursor, filename);
            }
        }catch (Exception e){

        }finally {
            // The cursor is closed in finally so that it is released before closeDatabase() below
            // hands the connection back, even when the export throws.
            if (mCursor != null){
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Tables whose names start with b_ are created with the page schema and those starting with P_
     * with the point schema, before the rows are loaded. Other prefixes get no table created.
     */
    public void ExportFromCSV(String tableName, String filePath){
        if (tableName.startsWith("b_")) {
            String createTableStr = Constants.getCreatePageTableNameString(tableName);
            createTable(createTableStr);
        }else if (tableName.startsWith("P_")){
            String createTableStr = Constants.getCreatePointTableNameString(tableName);
            createTable(createTableStr);
        }
        // Everything from here runs against the connection opened below. createTable() above has
        // already opened and returned its own connection.
        Cursor mCursor = null;
        BufferedReader reader = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // A single transaction wraps every insert. setTransactionSuccessful() is reached only
        // after the whole file has been read, so any exception (file not found, unknown table, an
        // I/O error) rolls back every row inserted so far.
        database.beginTransaction();
        try {
            // "limit 0" returns no rows but still gives the column names in table order. Those
            // names map each CSV position to a column, so the file must list its values in the
            // table's declared column order, with no header row, because every non-empty line is
            // inserted.
            mCursor = database.rawQuery("select * from " + tableName + " limit 0", null);
            String[] columns = mCursor.getColumnNames();
            reader = new BufferedReader(new FileReader(filePath));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, so a trailing newline at the end of the file adds no
                // empty row.
                if (line.isEmpty()) continue;
                // The -1 limit keeps trailing empty fields. For example "1,,abc," splits into four
                // fields {"1", "", "abc", ""}, not three, so each position still lines up with its
                // column.
                String[] fields = line.split(",", -1);
                ContentValues cv = new ContentValues();
                // Fields pair with columns by position only. Extra fields past the last column are
                // dropped, and columns past the last field are left out of the ContentValues, so
                // they take their column default. Values are stored as Strings and SQLite applies
                // the column's type affinity.
                for (int i = 0; i < fields.length && i < columns.length; i++) {
                    cv.put(columns[i], fields[i]);
                }
                // The return value is ignored. SQLiteDatabase.insert returns -1 on a constraint
                // error instead of throwing, so one bad line does not stop the load or roll back
                // the batch.
                database.insert(tableName, null, cv);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            // Commits when setTransactionSuccessful() was reached and rolls back otherwise. It
            // runs before the cursor and reader are closed so the transaction ends whatever
            // happened inside the try.
            database.endTransaction();
            if (mCursor != null) {
                mCursor.close();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {

                }
            }
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Lists every entry whose type is 'table' in sqlite_master, sorted by name. SQLite's own
     * tables, such as sqlite_sequence, appear too when they exist. A failed query returns whatever
     * names were read before the failure.
     */
    public List<String> getTableList() {
        List<String> tableNameList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            String mFindTableSql = "select name from sqlite_master where type='table' order by name";
            cursor = database.rawQuery(mFindTableSql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    tableNameList.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return tableNameList;
    }

    /**
     * A null name returns false without opening the database. The name is trimmed and bound as a
     * parameter, and count(*) yields exactly one row. The '=' comparison is case-sensitive, so the
     * name must match the stored spelling exactly.
     */
    public boolean tabIsExist(String tabName) {
        boolean result = false;
        if (tabName == null) {
            return result;
        }
        String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            cursor = database.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * "if exists" turns a missing table into a no-op. The name is concatenated into the SQL, so it
     * must be a plain identifier.
     */
    public void dropTable(String tableName) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        database.execSQL("drop table if exists " + tableName);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Removes every row but keeps the table, its indexes and its schema. execSQL throws when the
     * table does not exist, which is why saveDataToPoint() checks tabIsExist() before calling it.
     */
    public void clearTable(String tableName) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        database.execSQL("delete from " + tableName);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * tabIsExist() opens and closes its own connection before this method opens one, so the two
     * calls never hold the database at the same time. When the old table is missing, nothing
     * happens.
     */
    private void alterTableRenameTable(String oldTable, String newTableName) {
        if (tabIsExist(oldTable)) {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            database.execSQL("alter table "
                    + oldTable +
                    " rename to " + newTableName + ";");
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Builds a Book in memory only and writes nothing to storage. Id, customer id, group id and
     * create date/time stay at the Book defaults until addBooKToBookTable() stores the row and a
     * lookup reads it back.
     */
    public Book initBook(int bookNO, String bookName, int cover, int bookStates,
                         int width, int height, String lastTableName, String lastEditTime) {
        Book book = new Book();
        book.setBookNO(bookNO);
        book.setBookName(bookName);
        book.setBookCover(cover);
        book.setWidth(width);
        book.setHeight(height);
        book.setStates(bookStates);
        book.setLastTableName(lastTableName);
        book.setLastEditTime(lastEditTime);
        return book;
    }

    /**
     * Writes seven columns. Id, customer_id, book_group_id, the create date/time and
     * book_last_edit_time are not written, so they take whatever the book_table definition
     * supplies. lastEditTime set by initBook() is not stored here.
     */
    public void addBooKToBookTable(Book book) {
        ContentValues cv = new ContentValues();
        cv.put("book_no", book.getBookNO());
        cv.put("book_name", book.getBookName());
        cv.put("book_cover", book.getBookCover());
        cv.put("book_states", book.getStates());
        cv.put("book_width", book.getWidth());
        cv.put("book_height", book.getHeight());
        cv.put("book_last_file_name", book.getLastTableName());
        insert("book_table", cv);
        Log.i(TAG, "================================saveDataToBookNote=============================");
    }

    /**
     * Get-or-create keyed on book number. When a row already exists, the stored row becomes the
     * current book and the fields of the argument are ignored. For example, bookNO 5 stored as "A"
     * and passed in as "B" yields "A". After an insert the row is read back so the current book
     * carries its database id and defaults.
     */
    public void InsertBooK(Book book) {
        Book mBook = null;
        mBook = IsBookExist(book.getBookNO());
        if (mBook == null) {
            addBooKToBookTable(book);
            mBook = IsBookExist(book.getBookNO());
        }
        ApplicationResources.setCurBook(mBook);
    }

    /**
     * The book number is concatenated into the where clause as an integer literal. When several
     * rows share the number, the loop leaves the last one read. The method returns null when
     * nothing matches or the query fails, and InsertBooK() treats both cases as "absent" and
     * inserts.
     */
    public Book IsBookExist(int bookNO) {
        Book book = null;
        String requestStr = Constants.getQueryUrl("book_table", "*", "book_no=" + bookNO);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    book = new Book();
                    book.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    book.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                    book.setBookGroupId(mCursor.getString(mCursor.getColumnIndex("book_group_id")));
                    book.setCreateDate(mCursor.getString(mCursor.getColumnIndex("book_create_date")));
                    book.setCreateTime(mCursor.getString(mCursor.getColumnIndex("book_create_time")));
                    book.setBookNO(mCursor.getInt(mCursor.getColumnIndex("book_no")));
                    book.setBookName(mCursor.getString(mCursor.getColumnIndex("book_name")));
                    book.setBookCover(mCursor.getInt(mCursor.getColumnIndex("book_cover")));
                    book.setStates(mCursor.getInt(mCursor.getColumnIndex("book_states")));
                    book.setWidth(mCursor.getInt(mCursor.getColumnIndex("book_width")));
                    book.setHeight(mCursor.getInt(mCursor.getColumnIndex("book_height")));
                    book.setLastTableName(mCursor.getString(mCursor.getColumnIndex("book_last_file_name")));
                    book.setLastEditTime(mCursor.getString(mCursor.getColumnIndex("book_last_edit_time")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return book;
    }

    /**
     * Looks up by customer_id through a bound parameter. If several rows match, the last one read
     * wins. Returns null when no row matches or on any error.
     */
    public Book getBookByID(String customerId) {
        Book book = null;
        String requestStr = Constants.getQueryUrl("book_table", "*", "customer_id=?");
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, new String[]{customerId});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    book = new Book();
                    book.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    book.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                    book.setBookGroupId(mCursor.getString(mCursor.getColumnIndex("book_group_id")));
                    book.setCreateDate(mCursor.getString(mCursor.getColumnIndex("book_create_date")));
                    book.setCreateTime(mCursor.getString(mCursor.getColumnIndex("book_create_time")));
                    book.setBookNO(mCursor.getInt(mCursor.getColumnIndex("book_no")));
                    book.setBookName(mCursor.getString(mCursor.getColumnIndex("book_name")));
                    book.setBookCover(mCursor.getInt(mCursor.getColumnIndex("book_cover")));
                    book.setStates(mCursor.getInt(mCursor.getColumnIndex("book_states")));
                    book.setWidth(mCursor.getInt(mCursor.getColumnIndex("book_width")));
                    book.setHeight(mCursor.getInt(mCursor.getColumnIndex("book_height")));
                    book.setLastTableName(mCursor.getString(mCursor.getColumnIndex("book_last_file_name")));
                    book.setLastEditTime(mCursor.getString(mCursor.getColumnIndex("book_last_edit_time")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return book;
    }

    /**
     * Same mapping as getBookByID(), keyed on book_group_id. The last matching row wins, and the
     * result is null when nothing matches.
     */
    public Book getBookByGroupID(String groupId) {
        Book book = null;
        String requestStr = Constants.getQueryUrl("book_table", "*", "book_group_id=?");
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, new String[]{groupId});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    book = new Book();
                    book.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    book.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                    book.setBookGroupId(mCursor.getString(mCursor.getColumnIndex("book_group_id")));
                    book.setCreateDate(mCursor.getString(mCursor.getColumnIndex("book_create_date")));
                    book.setCreateTime(mCursor.getString(mCursor.getColumnIndex("book_create_time")));
                    book.setBookNO(mCursor.getInt(mCursor.getColumnIndex("book_no")));
                    book.setBookName(mCursor.getString(mCursor.getColumnIndex("book_name")));
                    book.setBookCover(mCursor.getInt(mCursor.getColumnIndex("book_cover")));
                    book.setStates(mCursor.getInt(mCursor.getColumnIndex("book_states")));
                    book.setWidth(mCursor.getInt(mCursor.getColumnIndex("book_width")));
                    book.setHeight(mCursor.getInt(mCursor.getColumnIndex("book_height")));
                    book.setLastTableName(mCursor.getString(mCursor.getColumnIndex("book_last_file_name")));
                    book.setLastEditTime(mCursor.getString(mCursor.getColumnIndex("book_last_edit_time")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return book;
    }

    /**
     * Returns every book_table row in the order SQLite returns them, since there is no ORDER BY.
     * The list is empty when the table is empty, and partial if reading fails midway.
     */
    public List<Book> getBooksListFromTable() {
        List<Book> booksList = new ArrayList<>();
        String requestStr = "SELECT * FROM book_table";
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    Book book = new Book();
                    book.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    book.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                    book.setBookGroupId(mCursor.getString(mCursor.getColumnIndex("book_group_id")));
                    book.setCreateDate(mCursor.getString(mCursor.getColumnIndex("book_create_date")));
                    book.setCreateTime(mCursor.getString(mCursor.getColumnIndex("book_create_time")));
                    book.setBookNO(mCursor.getInt(mCursor.getColumnIndex("book_no")));
                    book.setBookName(mCursor.getString(mCursor.getColumnIndex("book_name")));
                    book.setBookCover(mCursor.getInt(mCursor.getColumnIndex("book_cover")));
                    book.setStates(mCursor.getInt(mCursor.getColumnIndex("book_states")));
                    book.setWidth(mCursor.getInt(mCursor.getColumnIndex("book_width")));
                    book.setHeight(mCursor.getInt(mCursor.getColumnIndex("book_height")));
                    book.setLastTableName(mCursor.getString(mCursor.getColumnIndex("book_last_file_name")));
                    book.setLastEditTime(mCursor.getString(mCursor.getColumnIndex("book_last_edit_time")));
                    booksList.add(book);
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return booksList;
    }

    /**
     * Exact, case-sensitive match on book_name through a bound parameter. Books that share a name
     * all appear in the list.
     */
    public List<Book> getBooksListFromTable(String bookName) {
        List<Book> booksList = new ArrayList<>();
        String requestStr = "SELECT * FROM book_table WHERE book_name= ?";
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, new String[]{bookName});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    Book book = new Book();
                    book.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    book.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                    book.setBookGroupId(mCursor.getString(mCursor.getColumnIndex("book_group_id")));
                    book.setCreateDate(mCursor.getString(mCursor.getColumnIndex("book_create_date")));
                    book.setCreateTime(mCursor.getString(mCursor.getColumnIndex("book_create_time")));
                    book.setBookNO(mCursor.getInt(mCursor.getColumnIndex("book_no")));
                    book.setBookName(mCursor.getString(mCursor.getColumnIndex("book_name")));
                    book.setBookCover(mCursor.getInt(mCursor.getColumnIndex("book_cover")));
                    book.setStates(mCursor.getInt(mCursor.getColumnIndex("book_states")));
                    book.setWidth(mCursor.getInt(mCursor.getColumnIndex("book_width")));
                    book.setHeight(mCursor.getInt(mCursor.getColumnIndex("book_height")));
                    book.setLastTableName(mCursor.getString(mCursor.getColumnIndex("book_last_file_name")));
                    book.setLastEditTime(mCursor.getString(mCursor.getColumnIndex("book_last_edit_time")));
                    booksList.add(book);
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return booksList;
    }

    /**
     * Overwrites ten columns from the Book, including nulls, which clear the stored value. Id and
     * the create date/time are left untouched. The caller's whereClause picks the rows, and a null
     * whereClause rewrites every book.
     */
    public void upDateBookInfo(Book book, String whereClause, String[] whereArgs) {
        ContentValues cv = new ContentValues();
        cv.put("customer_id", book.getCustomerId());
        cv.put("book_group_id", book.getBookGroupId());
        cv.put("book_no", book.getBookNO());
        cv.put("book_name", book.getBookName());
        cv.put("book_cover", book.getBookCover());
        cv.put("book_states", book.getStates());
        cv.put("book_width", book.getWidth());
        cv.put("book_height", book.getHeight());
        cv.put("book_last_file_name", book.getLastTableName());
        cv.put("book_last_edit_time", book.getLastEditTime());
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        database.update("book_table", cv, whereClause, whereArgs);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Sets one text column. The column name goes into the ContentValues unchecked, and an unknown
     * name makes SQLiteDatabase.update fail.
     */
    public void upDateBookInfo(String columnName, String value, String whereClause, String[] whereArgs) {
        ContentValues cv = new ContentValues();
        cv.put(columnName, value);
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        database.update("book_table", cv, whereClause, whereArgs);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Integer version of the single-column update above, with the same where handling.
     */
    public void upDateBookInfo(String columnName, int value, String whereClause, String[] whereArgs) {
        ContentValues cv = new ContentValues();
        cv.put(columnName, value);
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        database.update("book_table", cv, whereClause, whereArgs);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Deletes the book_table rows that match the clause. It does not touch the book's page or
     * point tables.
     */
    public void DeleteBook(String whereClause, String[] whereArgs) {
        String tableName = "book_table";
        delete(tableName, whereClause, whereArgs);
    }

    /**
     * Prepares the current page of the current book and publishes it through ApplicationResources.
     * The current book (with its customer id) and myDataBaseSQliteService must already be set.
     * With isNewCreate true, a new page row is inserted even if page_no already exists. Otherwise
     * the existing page for pageID is reused, and a new one is built only when none is found.
     * Building a page ensures its group row exists, inserts the page, derives a point-table name
     * from the page's auto id, creates that table and writes the name back into the page row.
     */
    public void initDefaultBook(boolean isNewCreate, int pageID, byte[] backBitmap) {
        // The page table name comes from the book's customer id. It is stored in the shared global
        // before anything else, because every step below reads gCurPageTableName rather than a
        // local copy.
        String pageTableName = Constants.getPageTableName(ApplicationResources.getCurBook().getCustomerId());
        ApplicationResources.gCurPageTableName = pageTableName;
        String createTableStr = Constants.getCreatePageTableNameString(ApplicationResources.gCurPageTableName);
        createTable(createTableStr);
        Page gCurPage = null;
        if (isNewCreate) {
            ApplicationResources.isNewCreate = true;
            // This key identifies the page's group row. For book 3 and pageID 12 it is "p_" + MAC
            // + "_3_12", so each book and page pair maps to one g_describe value.
            String pageDes = "p_" + Constants.MAC + "_" + ApplicationResources.getCurBook().getBookNO()
                    + "_" + pageID;
            String pageType = "P";
            // This g_id is written only for the initial insert. The lines below replace it with an
            // id derived from the new row's auto id.
            String pageGroupID = "MAC_" + "0001";
            int groupStates = 1;
            // Get-or-create for the group: look it up by description, and on a miss insert it,
            // read it back to learn the auto id, store Constants.getCustomerId(id) as g_id, then
            // read it again. The second read is needed because the derived g_id cannot exist
            // before the insert assigns the id.
            Group mGroup = ApplicationResources.myDataBaseSQliteService
                    .getGroupFromTable("g_describe=?", new String[]{pageDes});
            if (mGroup == null) {
                ApplicationResources.myDataBaseSQliteService
                        .AddGroupToTable(pageGroupID, pageType, pageDes, groupStates);
                Group group = ApplicationResources.myDataBaseSQliteService.
                        getGroupFromTable("g_describe=?", new String[]{pageDes});
                pageGroupID = Constants.getCustomerId(group.getId());
                ContentValues cv = new ContentValues();
                cv.put("g_id", pageGroupID);
                ApplicationResources.myDataBaseSQliteService
                        .UpDataGroupToTable(cv, "g_describe=?", new String[]{pageDes});
                mGroup = ApplicationResources.myDataBaseSQliteService.
                        getGroupFromTable("g_describe=?", new String[]{pageDes});
            }
            Log.i(TAG, "mGroup = " + mGroup.toString());
            // The A5 page size constants are cast to int, dropping any fractional part.
            int width = (int) ApplicationResources.A5_WIDTH;
            int height = (int) ApplicationResources.A5_HEIGHT;
            String customerId = ApplicationResources.getCurBook().getCustomerId();
            String childFileName = "";
            String fileName = "T-ONE";
            String pageName = "T-ONE";
            // The page's group id combines the group's type ("P" when the group was created here)
            // with its g_id through Constants.getGroupID().
            String pageGroupId = Constants.getGroupID(mGroup.getGroupType(), mGroup.getGroupID());
            int bookNo = ApplicationResources.getCurBook().getBookNO();
            int pageNo = pageID;
            int states = 1;
            byte[] shotCut = null;
            // Arguments map by position: childFileName ("") goes to initPage's tableName, which
            // becomes point_table_name; fileName becomes pageName; and pageName becomes pageTag.
            // The point table name is therefore empty until the update further down.
            Page mPage = initPage(customerId, pageGroupId, width, height, childFileName, fileName, pageName,
                    bookNo, pageNo, states, shotCut, backBitmap);
            // The insert does not return the id, so the page is read back by page_no. With
            // duplicate page numbers, getPageFromTableName() returns the last matching row read.
            addDataToPage(ApplicationResources.gCurPageTableName, mPage);
            gCurPage = getPageFromTableName(ApplicationResources.gCurPageTableName,
                    "page_no=?", new String[]{String.valueOf(pageID)});
            // The point table name is built from the book's customer id and the page's auto id. It
            // must be published before CreatePointTable(), which reads it through the global.
            ApplicationResources.gCurPointTableName = Constants.getPointTableName(
                    ApplicationResources.getCurBook().getCustomerId(), gCurPage.getId());
            Log.i(TAG, "=========================================gCurPointTableName = " +
                    ApplicationResources.gCurPointTableName);
            CreatePointTable(ApplicationResources.gCurPointTableName);
            // Stores the creation time and the point table name on the page row. The page is then
            // read again so the published page carries both values.
            ContentValues pageCv = new ContentValues();
            pageCv.put("updata_time", Utils.getCurLongTime());
            pageCv.put("point_table_name", ApplicationResources.gCurPointTableName);
            upDatePageInfo(ApplicationResources.gCurPageTableName, gCurPage.getId(), pageCv);
            gCurPage = getPageFromTableName(ApplicationResources.gCurPageTableName,
                    "page_no=?", new String[]{String.valueOf(pageID)});
            Log.i(TAG, "======== new gCurPage = " + gCurPage.toString());
        } else {
            // Reuses an existing page for this page number. The point table name is rebuilt from
            // the ids rather than read from the row, and no table is created here, so the table is
            // expected to exist from an earlier build.
            gCurPage = getPageFromTableName(ApplicationResources.gCurPageTableName,
                    "page_no=?", new String[]{String.valueOf(pageID)});
            if (gCurPage != null) {
                ApplicationResources.isNewCreate = false;
                ApplicationResources.gCurPointTableName = Constants.getPointTableName(
                        ApplicationResources.getCurBook().getCustomerId(), gCurPage.getId());
                Log.i(TAG, "======== exist gCurPage = " + gCurPage.toString());
            } else {
                // No page exists for this number, so the same build as the isNewCreate branch
                // runs, with group get-or-create, page insert, point table creation and
                // write-back.
                ApplicationResources.isNewCreate = true;
                String pageDes = "p_" + Constants.MAC + "_" + ApplicationResources.getCurBook().getBookNO()
                        + "_" + pageID;
                String pageType = "P";
                String pageGroupID = "MAC_" + "0001";
                int groupStates = 1;
                Group mGroup = ApplicationResources.myDataBaseSQliteService
                        .getGroupFromTable("g_describe=?", new String[]{pageDes});
                if (mGroup == null) {
                    ApplicationResources.myDataBaseSQliteService
                            .AddGroupToTable(pageGroupID, pageType, pageDes, groupStates);
                    Group group = ApplicationResources.myDataBaseSQliteService.
                            getGroupFromTable("g_describe=?", new String[]{pageDes});
                    pageGroupID = Constants.getCustomerId(group.getId());
                    ContentValues cv = new ContentValues();
                    cv.put("g_id", pageGroupID);
                    ApplicationResources.myDataBaseSQliteService
                            .UpDataGroupToTable(cv, "g_describe=?", new String[]{pageDes});
                    mGroup = ApplicationResources.myDataBaseSQliteService.
                            getGroupFromTable("g_describe=?", new String[]{pageDes});
                }
                Log.i(TAG, "mGroup = " + mGroup.toString());
                int width = (int) ApplicationResources.A5_WIDTH;
                int height = (int) ApplicationResources.A5_HEIGHT;
                String customerId = ApplicationResources.getCurBook().getCustomerId();
                String childFileName = "";
                String fileName = "T-ONE";
                String pageName = "T-ONE";
                String pageGroupId = Constants.getGroupID(mGroup.getGroupType(), mGroup.getGroupID());
                int bookNo = ApplicationResources.getCurBook().getBookNO();
                int pageNo = pageID;
                int states = 1;
                byte[] shotCut = null;
                Page mPage = initPage(customerId, pageGroupId, width, height, childFileName, fileName, pageName,
                        bookNo, pageNo, states, shotCut, backBitmap);
                addDataToPage(ApplicationResources.gCurPageTableName, mPage);
                gCurPage = getPageFromTableName(ApplicationResources.gCurPageTableName,
                        "page_no=?", new String[]{String.valueOf(pageID)});
                ApplicationResources.gCurPointTableName = Constants.getPointTableName(
                        ApplicationResources.getCurBook().getCustomerId(), gCurPage.getId());
                Log.i(TAG, "=========================================gCurPointTableName = " +
                        ApplicationResources.gCurPointTableName);
                CreatePointTable(ApplicationResources.gCurPointTableName);
                ContentValues pageCv = new ContentValues();
                pageCv.put("updata_time", Utils.getCurLongTime());
                pageCv.put("point_table_name", ApplicationResources.gCurPointTableName);
                upDatePageInfo(ApplicationResources.gCurPageTableName, gCurPage.getId(), pageCv);
                gCurPage = getPageFromTableName(ApplicationResources.gCurPageTableName,
                        "page_no=?", new String[]{String.valueOf(pageID)});
                Log.i(TAG, "======== new gCurPage = " + gCurPage.toString());
            }
        }
        // Publishes whichever page the branches ended with, and that object becomes the page the
        // rest of the app treats as current.
        ApplicationResources.getInstance().setCurPage(gCurPage);
    }

    /**
     * Builds a Page in memory only. Note the parameter roles: tableName becomes the point table
     * name and pageTag is stored separately from pageName. Id, create date/time and update time
     * are left at the Page defaults.
     */
    public Page initPage(String bookCustomerId, String pageGroupId, int width, int height, String tableName,
                         String pageName, String pageTag, int bookNO, int pageNO, int states, byte[] shotCut, byte[] background) {
        Page mPage = new Page();
        mPage.setBookCustomerId(bookCustomerId);
        mPage.setPageGroupId(pageGroupId);
        mPage.setWidth(width);
        mPage.setHeight(height);
        mPage.setPointTableName(tableName);
        mPage.setPageName(pageName);
        mPage.setPageTag(pageTag);
        mPage.setBookNO(bookNO);
        mPage.setPageNO(pageNO);
        mPage.setStates(states);
        mPage.setShotCut(shotCut);
        mPage.setPageBackground(background);
        return mPage;
    }


    /**
     * Returns every row with the given page number, newest first by updata_time. The table name is
     * concatenated into the SQL, and pageID is bound as text.
     */
    public List<Page> getPagesListFromTable(String tableName, int pageID) {
        List<Page> pagesList = new ArrayList<>();
        String requestStr = "SELECT * FROM " + tableName + " WHERE page_no=? ORDER BY updata_time DESC";
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, new String[]{String.valueOf(pageID)});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    Page page = new Page();
                    page.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    page.setBookCustomerId(mCursor.getString(mCursor.getColumnIndex("book_customer_id")));
                    page.setPageGroupId(mCursor.getString(mCursor.getColumnIndex("page_group_id")));
                    page.setCreateData(mCursor.getString(mCursor.getColumnIndex("page_create_date")));
                    page.setCreateTime(mCursor.getString(mCursor.getColumnIndex("page_create_time")));
                    page.setWidth(mCursor.getInt(mCursor.getColumnIndex("page_width")));
                    page.setHeight(mCursor.getInt(mCursor.getColumnIndex("page_height")));
                    page.setPointTableName(mCursor.getString(mCursor.getColumnIndex("point_table_name")));
                    page.setPageName(mCursor.getString(mCursor.getColumnIndex("page_name")));
                    page.setPageNO(mCursor.getInt(mCursor.getColumnIndex("page_no")));
                    page.setPageTag(mCursor.getString(mCursor.getColumnIndex("page_tag")));
                    page.setBookNO(mCursor.getInt(mCursor.getColumnIndex("book_no")));
                    page.setStates(mCursor.getInt(mCursor.getColumnIndex("page_states")));
                    page.setShotCut(mCursor.getBlob(mCursor.getColumnIndex("shot_cut")));
                    page.setPageBackground(mCursor.getBlob(mCursor.getColumnIndex("page_backgroung")));
                    page.setUpdataTime(mCursor.getLong(mCursor.getColumnIndex("updata_time")));
                    pagesList.add(page);
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return pagesList;
    }

    /**
     * Returns every row of the given page table, in the order SQLite gives them, with no ORDER BY.
     */
    public List<Page> getPagesListFromTable(String tableName) {
        List<Page> pagesList = new ArrayList<>();
        String requestStr = "SELECT * FROM " + tableName;
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    Page page = new Page();
                    page.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    page.setBookCustomerId(mCursor.getString(mCursor.getColumnIndex("book_customer_id")));
                    page.setPageGroupId(mCursor.getString(mCursor.getColumnIndex("page_group_id")));
                    page.setCreateData(mCursor.getString(mCursor.getColumnIndex("page_create_date")));
                    page.setCreateTime(mCursor.getString(mCursor.getColumnIndex("page_create_time")));
                    page.setWidth(mCursor.getInt(mCursor.getColumnIndex("page_width")));
                    page.setHeight(mCursor.getInt(mCursor.getColumnIndex("page_height")));
                    page.setPointTableName(mCursor.getString(mCursor.getColumnIndex("point_table_name")));
                    page.setPageName(mCursor.getString(mCursor.getColumnIndex("page_name")));
                    page.setPageNO(mCursor.getInt(mCursor.getColumnIndex("page_no")));
                    page.setPageTag(mCursor.getString(mCursor.getColumnIndex("page_tag")));
                    page.setBookNO(mCursor.getInt(mCursor.getColumnIndex("book_no")));
                    page.setStates(mCursor.getInt(mCursor.getColumnIndex("page_states")));
                    page.setShotCut(mCursor.getBlob(mCursor.getColumnIndex("shot_cut")));
                    page.setPageBackground(mCursor.getBlob(mCursor.getColumnIndex("page_backgroung")));
                    page.setUpdataTime(mCursor.getLong(mCursor.getColumnIndex("updata_time")));
                    pagesList.add(page);
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return pagesList;
    }

    /**
     * Despite returning a whole Page, this finds the page whose point_table_name equals the
     * argument. The last matching row wins, and the result is null when nothing matches.
     */
    public Page getPageNOByPointTableName(String pageTableName, String pointTableName) {
        Page page = null;
        String str = "select * from " + pageTableName + " where point_table_name=?";
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(str, new String[]{pointTableName});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    page = new Page();
                    page.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    page.setBookCustomerId(mCursor.getString(mCursor.getColumnIndex("book_customer_id")));
                    page.setPageGroupId(mCursor.getString(mCursor.getColumnIndex("page_group_id")));
                    page.setCreateData(mCursor.getString(mCursor.getColumnIndex("page_create_date")));
                    page.setCreateTime(mCursor.getString(mCursor.getColumnIndex("page_create_time")));
                    page.setWidth(mCursor.getInt(mCursor.getColumnIndex("page_width")));
                    page.setHeight(mCursor.getInt(mCursor.getColumnIndex("page_height")));
                    page.setPointTableName(mCursor.getString(mCursor.getColumnIndex("point_table_name")));
                    page.setPageName(mCursor.getString(mCursor.getColumnIndex("page_name")));
                    page.setPageNO(mCursor.getInt(mCursor.getColumnIndex("page_no")));
                    page.setPageTag(mCursor.getString(mCursor.getColumnIndex("page_tag")));
                    page.setBookNO(mCursor.getInt(mCursor.getColumnIndex("book_no")));
                    page.setStates(mCursor.getInt(mCursor.getColumnIndex("page_states")));
                    page.setShotCut(mCursor.getBlob(mCursor.getColumnIndex("shot_cut")));
                    page.setPageBackground(mCursor.getBlob(mCursor.getColumnIndex("page_backgroung")));
                    page.setUpdataTime(mCursor.getLong(mCursor.getColumnIndex("updata_time")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return page;
    }

    /**
     * The where clause is built by Constants.getQueryUrl, and whereArgs must supply one value for
     * each '?' in it. When several rows match, the last one read is returned, and null when none
     * match.
     */
    public Page getPageFromTableName(String pageTableName, String whereClause, String[] whereArgs) {
        Page page = null;
        String requestStr = Constants.getQueryUrl(pageTableName, "*", whereClause);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, whereArgs);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    page = new Page();
                    page.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    page.setBookCustomerId(mCursor.getString(mCursor.getColumnIndex("book_customer_id")));
                    page.setPageGroupId(mCursor.getString(mCursor.getColumnIndex("page_group_id")));
                    page.setCreateData(mCursor.getString(mCursor.getColumnIndex("page_create_date")));
                    page.setCreateTime(mCursor.getString(mCursor.getColumnIndex("page_create_time")));
                    page.setWidth(mCursor.getInt(mCursor.getColumnIndex("page_width")));
                    page.setHeight(mCursor.getInt(mCursor.getColumnIndex("page_height")));
                    page.setPointTableName(mCursor.getString(mCursor.getColumnIndex("point_table_name")));
                    page.setPageName(mCursor.getString(mCursor.getColumnIndex("page_name")));
                    page.setPageNO(mCursor.getInt(mCursor.getColumnIndex("page_no")));
                    page.setPageTag(mCursor.getString(mCursor.getColumnIndex("page_tag")));
                    page.setBookNO(mCursor.getInt(mCursor.getColumnIndex("book_no")));
                    page.setStates(mCursor.getInt(mCursor.getColumnIndex("page_states")));
                    page.setShotCut(mCursor.getBlob(mCursor.getColumnIndex("shot_cut")));
                    page.setPageBackground(mCursor.getBlob(mCursor.getColumnIndex("page_backgroung")));
                    page.setUpdataTime(mCursor.getLong(mCursor.getColumnIndex("updata_time")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return page;
    }

    /**
     * Takes the last row the cursor returns from a plain select, with no ORDER BY. The result is
     * null for an empty table or on error.
     */
    private Page getPageLastObject(String tableName) {
        Page mPage = null;
        String str = "select * from " + tableName;
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(str, new String[]{});
            if (mCursor != null && mCursor.moveToLast()) {
                mPage = new Page();
                mPage.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                mPage.setBookCustomerId(mCursor.getString(mCursor.getColumnIndex("book_customer_id")));
                mPage.setPageGroupId(mCursor.getString(mCursor.getColumnIndex("page_group_id")));
                mPage.setCreateData(mCursor.getString(mCursor.getColumnIndex("page_create_date")));
                mPage.setCreateTime(mCursor.getString(mCursor.getColumnIndex("page_create_time")));
                mPage.setWidth(mCursor.getInt(mCursor.getColumnIndex("page_width")));
                mPage.setHeight(mCursor.getInt(mCursor.getColumnIndex("page_height")));
                mPage.setPointTableName(mCursor.getString(mCursor.getColumnIndex("point_table_name")));
                mPage.setPageName(mCursor.getString(mCursor.getColumnIndex("page_name")));
                mPage.setPageNO(mCursor.getInt(mCursor.getColumnIndex("page_no")));
                mPage.setPageTag(mCursor.getString(mCursor.getColumnIndex("page_tag")));
                mPage.setBookNO(mCursor.getInt(mCursor.getColumnIndex("book_no")));
                mPage.setStates(mCursor.getInt(mCursor.getColumnIndex("page_states")));
                mPage.setShotCut(mCursor.getBlob(mCursor.getColumnIndex("shot_cut")));
                mPage.setPageBackground(mCursor.getBlob(mCursor.getColumnIndex("page_backgroung")));
                mPage.setUpdataTime(mCursor.getLong(mCursor.getColumnIndex("updata_time")));
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mPage;
    }

    /**
     * Id and the create date/time are left for the table to fill. shot_cut is stored even when
     * null, but the background is written only when present, so a null background leaves the
     * column at its default.
     */
    private void addDataToPage(String tableName, Page page) {
        ContentValues cv = new ContentValues();
        cv.put("book_customer_id", page.getBookCustomerId());
        cv.put("page_group_id", page.getPageGroupId());
        cv.put("page_width", page.getWidth());
        cv.put("page_height", page.getHeight());
        cv.put("point_table_name", page.getPointTableName());
        cv.put("page_name", page.getPageName());
        cv.put("page_tag", page.getPageTag());
        cv.put("book_no", page.getBookNO());
        cv.put("page_no", page.getPageNO());
        cv.put("page_states", page.getStates());
        cv.put("shot_cut", page.getShotCut());
        cv.put("updata_time", page.getUpdataTime());
        if (page.getPageBackground() != null)
            cv.put("page_backgroung", page.getPageBackground());
        insert(tableName, cv);
    }

    /**
     * Thin wrapper over update(), with the caller choosing table, values and filter.
     */
    public void upDataPageInfo(String tableName, ContentValues cv, String whereClause, String[] whereArgs) {
        update(tableName, cv, whereClause, whereArgs);
    }

    /**
     * Updates one page row by its auto id, which is bound as text.
     */
    public void upDatePageInfo(String tableName, int id, ContentValues cv) {
        update(tableName, cv, "id= ?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes the matching page rows. Their point tables are not dropped here.
     */
    public void DeletePageData(String table, String whereClause, String[] whereArgs) {
        delete(table, whereClause, whereArgs);
    }

    /**
     * Loads a point table into the BluetoothLEService stroke maps for gCurBookID at slot index,
     * grouping rows into Strokes objects. Loaded strokes are appended after the strokeCount[index]
     * strokes already present, so loading the same table twice adds it twice. Results reach
     * callers through the service maps, and pointList gets no entries. When isWipe is set, strokes
     * with a point inside the wipe rectangle are removed from the table and their slots cleared.
     */
    public List<Point> getPointListFromTable(int gCurBookID, final int index, String tableName) {
        List<Point> pointList = new ArrayList<>();
        int initFlag = -1;
        float startX = 0, startY = 0, stopX = 0, stopY = 0;
        Log.i(TAG, "isWipe = " + ApplicationResources.isWipe);
        if (ApplicationResources.isWipe) {
            // These four reads sit outside the try block. When isWipe is set, both point maps must
            // hold both keys, or unboxing a missing value throws to the caller before the database
            // is opened.
            startX = ApplicationResources.startPoint.get("pointX");
            startY = ApplicationResources.startPoint.get("pointY");
            stopX = ApplicationResources.stopPoint.get("pointX");
            stopY = ApplicationResources.stopPoint.get("pointY");
            Log.i(TAG, "startX = " + startX + ", startY = " + startY + ", stopX = " + stopX + ", stopY = " + stopY);
        }
        String queryValue = "id,x_value,y_value,z_value,stroke_id,stroke_sp,stroke_ep,color,width,record_id,record_time";
        // "id > 0" skips rows with a zero or negative id. There is no ORDER BY, so strokes are
        // read in table order.
        String queryUrl = "SELECT " + queryValue + " FROM " + tableName + " WHERE id > 0";
        Cursor lineCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Any arrays already stored for this book are reused. When none exist, fresh arrays are
        // made, and they reach the service maps only once a stroke is stored below.
        Strokes[][] strokesArray = ApplicationResources.getService().strokesHashMap.get(gCurBookID);
        int[] strokeCount = ApplicationResources.getService().strokeCountHashMap.get(gCurBookID);
        if (strokesArray == null)
            strokesArray = new Strokes[BluetoothLEService.PAGENO][BluetoothLEService.STROKENO];
        if (strokeCount == null)
            strokeCount = new int[BluetoothLEService.STROKENO];
        try {
            lineCursor = database.rawQuery(queryUrl, null);
            if (lineCursor != null) {
                Strokes mStrokes = null;
                int pointNumber = 0;
                while (lineCursor.moveToNext()) {
                    int pointID = lineCursor.getInt(lineCursor.getColumnIndex("id"));
                    float xValue = lineCursor.getFloat(lineCursor.getColumnIndex("x_value"));
                    float yValue = lineCursor.getFloat(lineCursor.getColumnIndex("y_value"));
                    int zValue = lineCursor.getInt(lineCursor.getColumnIndex("z_value"));
                    int strokeID = lineCursor.getInt(lineCursor.getColumnIndex("stroke_id"));
                    int strokeSP = lineCursor.getInt(lineCursor.getColumnIndex("stroke_sp"));
                    int strokeEP = lineCursor.getInt(lineCursor.getColumnIndex("stroke_ep"));
                    int color = Utils.UnSignedToSigned(lineCursor.getInt(lineCursor.getColumnIndex("color")));
                    int width = lineCursor.getInt(lineCursor.getColumnIndex("width"));
                    String recordID = lineCursor.getString(lineCursor.getColumnIndex("record_id"));
                    long recordTime = lineCursor.getLong(lineCursor.getColumnIndex("record_time"));
                    // A change of stroke_id between consecutive rows starts a new stroke, so rows
                    // of one stroke must be contiguous. For stroke_ids 3,3,4 the first stroke gets
                    // two points and is stored in slot strokeCount[index] when the 4 arrives. The
                    // 4 itself is stored after the loop.
                    if (initFlag != strokeID) {
                        initFlag = strokeID;
                        if (mStrokes != null) {
                            strokesArray[index][strokeCount[index]] = mStrokes;
                            strokeCount[index]++;
                            ApplicationResources.getService().strokesHashMap.put(gCurBookID, strokesArray);
                            ApplicationResources.getService().strokeCountHashMap.put(gCurBookID, strokeCount);
                            pointNumber = 0;
                        }
                        mStrokes = new Strokes();
                        mStrokes.setStroksID(strokeID);
                        // pointNumber has just been reset to 0 whenever a previous stroke existed,
                        // and it is 0 for the very first stroke, so every loaded stroke starts at
                        // buffer index 0.
                        mStrokes.setStroke_sp(pointNumber);
                    }
                    if (ApplicationResources.isWipe) {
                        // Map the stored pen coordinates to screen space for the wipe rectangle test
                        float pointX = xValue;
                        float pointY = yValue;
                        // The two data formats map stored coordinates to screen space differently.
                        // Format 0 wraps each value by the outer page size, nudges y by 0.2 and
                        // scales from A5 to background size. The other format subtracts ratio from
                        // y and scales with separate fixed divisors for each axis.
                        if (ApplicationResources.gXYDataFormat == 0) {
                            pointX %= ApplicationResources.A5_OUT_WIDTH;
                            pointY %= ApplicationResources.A5_OUT_HEIGHT;
                            pointY = (float) (pointY + 0.2);
                            pointX *= ApplicationResources.BG_WIDTH;
                            pointX /= ApplicationResources.A5_WIDTH;
                            pointY *= ApplicationResources.BG_HEIGHT;
                            pointY /= ApplicationResources.A5_HEIGHT;
                        } else {
                            pointY -= ApplicationResources.ratio;
                            pointX *= ApplicationResources.BG_WIDTH;
                            pointX /= ApplicationResources.A5_WIDTH / 1.3547f;
                            pointY *= ApplicationResources.BG_HEIGHT;
                            pointY /= ApplicationResources.A5_HEIGHT / 1.3758f;
                        }
                        // Both formats add the same screen offsets, with the vertical offset
                        // applied twice.
                        pointX += ApplicationResources.A5_X_OFFSET;
                        pointY += ApplicationResources.A5_Y_OFFSET * 2;
                        // The test uses strict inequalities, so a point exactly on an edge is
                        // outside. The start point must be the top-left corner and the stop point
                        // the bottom-right. A single point inside is enough to mark the whole
                        // stroke.
                        if (pointX > startX &&
                                pointY > startY &&
                                pointX < stopX &&
                                pointY < stopY){
                            mStrokes.setDelete(true);
                        }
                    }
                    // Each point fills its own index in the buffers, while point_c, color, width,
                    // record id and stroke_ep are overwritten row by row. For a three-row stroke,
                    // point_c ends at 2 and the other values come from the last row.
                    mStrokes.setPoint_c(pointNumber);
                    mStrokes.setPointID(pointID);
                    mStrokes.setStroke_ep(strokeEP);
                    mStrokes.setBuf1_x(pointNumber, xValue);
                    mStrokes.setBuf1_y(pointNumber, yValue);
                    mStrokes.setBuf1_z(pointNumber, zValue);
                    mStrokes.setStroke_color(color);
                    mStrokes.setStroke_width(width);
                    mStrokes.setRecordId(recordID);
                    mStrokes.setRecordTimestamp(pointNumber, recordTime);
                    pointNumber++;
                }
                // initFlag still at -1 means no row was read, so no stroke is stored. Otherwise
                // the last stroke is stored here, because the loop stores a stroke only when the
                // next one begins.
                if (initFlag != -1){
                    strokesArray[index][strokeCount[index]] = mStrokes;
                    strokeCount[index]++;
                    ApplicationResources.getService().strokesHashMap.put(gCurBookID, strokesArray);
                    ApplicationResources.getService().strokeCountHashMap.put(gCurBookID, strokeCount);
                }
                // Runs after all strokes are stored, so the slot numbers are final. Each marked
                // stroke is deleted from the table by its stroke id and its slot set to null.
                // strokeCount is not reduced, so later readers must skip null slots, as
                // saveDataToPoint() does.
                if (ApplicationResources.isWipe){
                    for (int i = 0; i < strokeCount[index]; i ++){
                        Strokes strokes = strokesArray[index][i];
                        if (strokes != null && strokes.isDelete()){
                            ApplicationResources.getService().DeleteStroke(tableName, strokes.getStroksID());
                            Strokes[][] strokesArrays = ApplicationResources.getService().strokesHashMap.get(gCurBookID);
                            strokesArrays[index][i] = null;
                            ApplicationResources.getService().strokesHashMap.put(gCurBookID, strokesArrays);
                        }
                    }
                    // The flag is cleared so a wipe is applied by one load only. If an exception
                    // skips this line, the flag stays set for the next load.
                    ApplicationResources.isWipe = false;
                }
            }
        } catch (Exception e) {

        } finally {
            if (lineCursor != null) {
                lineCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return pointList;
    }

    /**
     * max(id) yields one row even for an empty table. The result stays 0 when the cursor has no
     * row or the query fails.
     */
    public int getPointTableMaxID(String pointTableName) {
        int id = 0;
        String queryUrl = "select max(id) as maxID from " + pointTableName + ";";
        Log.i(TAG, "queryUrl = " + queryUrl);
        Cursor lineCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            lineCursor = database.rawQuery(queryUrl, null);
            if (lineCursor != null && lineCursor.moveToLast()) {
                id = lineCursor.getInt(lineCursor.getColumnIndexOrThrow("maxID"));
            }
        } catch (Exception e) {

        } finally {
            if (lineCursor != null) {
                lineCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * Builds a Point in memory only. time is set here but addDataToPoint() does not store it.
     */
    public Point getPoint(float x_value, float y_value, int z_value, int stroke_id,
                          int stroke_sp, int stroke_ep, int color, int width, int time,
                          String recordID, int recordTime) {
        Point mPoint = new Point();
        mPoint.setX_value(x_value);
        mPoint.setY_value(y_value);
        mPoint.setZ_value(z_value);
        mPoint.setStroke_id(stroke_id);
        mPoint.setStroke_sp(stroke_sp);
        mPoint.setStroke_ep(stroke_ep);
        mPoint.setColor(color);
        mPoint.setWidth(width);
        mPoint.setTime(time);
        mPoint.setRecordID(recordID);
        mPoint.setRecordTime(recordTime);
        return mPoint;
    }

    /**
     * The unique index on id is gated by the shared preference "index". The first point table
     * created while that preference is not yet "index" gets the index and sets the preference, and
     * later point tables get none here. SQLite index names are unique per database, so a second
     * CREATE UNIQUE INDEX index_id would throw.
     */
    private void CreatePointTable(String pointTableName) {
        createTable(Constants.getCreatePointTableNameString(pointTableName));
        String index = Constants.getData(ApplicationResources.getContext(), "index", "");
        if (!index.equals("index")) {
            Constants.saveData(ApplicationResources.getContext(), "index", "index");
            String createIndexStr = "CREATE UNIQUE INDEX index_id ON " + pointTableName + " (id)";
            execSQL(createIndexStr);
        }
    }

    /**
     * Inserts a single point row. The id comes from the table, and the Point's time is not
     * written.
     */
    public void addDataToPoint(String table_name, Point syncPoint) {
        ContentValues cv = new ContentValues();
        cv.put("x_value", syncPoint.getX_value());
        cv.put("y_value", syncPoint.getY_value());
        cv.put("z_value", syncPoint.getZ_value());
        cv.put("stroke_id", syncPoint.getStroke_id());
        cv.put("stroke_sp", syncPoint.getStroke_sp());
        cv.put("stroke_ep", syncPoint.getStroke_ep());
        cv.put("color", syncPoint.getColor());
        cv.put("width", syncPoint.getWidth());
        cv.put("record_id", syncPoint.getRecordID());
        cv.put("record_time", syncPoint.getRecordTime());
        insert(table_name, cv);
    }

    /**
     * Writes the in-memory strokes at slot index of the book to a point table in one transaction.
     * Each stroke is stored as rows from stroke_sp to stroke_ep inclusive. For example sp 0 and ep
     * 4 give five rows, so the buffers must hold those indices. The stroke_id column gets the slot
     * number i, not the stroke's own id, so reloading renumbers strokes by slot.
     */
    public void saveDataToPoint(String table_name, int bookID, int index, boolean isDeleteTable) {
        int[] strokeCount = ApplicationResources.getService().strokeCountHashMap.get(bookID);
        Strokes[][] strokesArray = ApplicationResources.getService().strokesHashMap.get(bookID);
        // With no maps for the book the method returns before anything else, so even with
        // isDeleteTable set the existing table keeps its rows.
        if (strokeCount == null || strokesArray == null) {
            return;
        }
        // Clearing first makes the table mirror memory instead of adding a second copy of strokes
        // it already holds. tabIsExist() guards clearTable(), which throws on a missing table.
        if (isDeleteTable) {
            if (tabIsExist(table_name)) {
                clearTable(table_name);
            }
        }
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String sql = "insert into " + table_name
                + "(x_value,y_value,z_value,stroke_id,stroke_sp,stroke_ep,color,width,record_id,record_time) values(?,?,?,?,?,?,?,?,?,?)";
        // Compiled once and rebound for every row, which together with the single transaction
        // keeps a large page to one commit.
        SQLiteStatement stat = database.compileStatement(sql);
        database.beginTransaction();
        for (int i = 0; i < strokeCount[index]; i++) {
            Strokes mStrokes = strokesArray[index][i];
            // Null slots are strokes removed by a wipe in getPointListFromTable() and are skipped.
            if (mStrokes != null) {
                for (int j = mStrokes.getStroke_sp(); j <= mStrokes.getStroke_ep(); j++) {
                    stat.bindDouble(1, mStrokes.getBuf1_x().get(j));
                    stat.bindDouble(2, mStrokes.getBuf1_y().get(j));
                    stat.bindLong(3, mStrokes.getBuf1_z().get(j));
                    stat.bindLong(4, i);
                    stat.bindLong(5, mStrokes.getStroke_sp());
                    stat.bindLong(6, mStrokes.getStroke_ep());
                    // Color is converted with SignedToUnsigned before storage, and the loader
                    // converts it back with UnSignedToSigned, so the pair must stay matched.
                    stat.bindLong(7, Utils.SignedToUnsigned(mStrokes.getStroke_color()));
                    stat.bindLong(8, mStrokes.getStroke_width());
                    // Concatenating with "" keeps bindString from receiving null. A null record id
                    // is stored as the text "null".
                    stat.bindString(9, "" + mStrokes.getRecordId());
                    stat.bindLong(10, mStrokes.getRecordTimestamp().get(j));
                    stat.executeInsert();
                }
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Selects every row of the highest stroke_id and reads it from the last row. The result is 0
     * for an empty table or on error.
     */
    public int getPageLastStrokeID(String pointTableName) {
        int strokeID = 0;
        String queryUrl = "select * from " + pointTableName + " where stroke_id = (select max(stroke_id) from "
                + pointTableName + ");";
        Log.i(TAG, "queryUrl = " + queryUrl);
        Cursor lineCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            lineCursor = database.rawQuery(queryUrl, null);
            if (lineCursor != null && lineCursor.moveToLast()) {
                strokeID = lineCursor.getInt(lineCursor.getColumnIndex("stroke_id"));
            }
        } catch (Exception e) {

        } finally {
            if (lineCursor != null) {
                lineCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return strokeID;
    }

    /**
     * Removes every point of one stroke. The stroke number is concatenated as an integer literal,
     * and the table name must be a plain identifier.
     */
    public void ClearDateFromTableName(String tableName, int strokes) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String queryUrl = "delete from " + tableName + " where stroke_id = " + strokes;
        database.execSQL(queryUrl);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Deletes one point row by its auto id.
     */
    public void DeletePointFromTable(String tableName, int pointID) {
        String whereClause = "id=?";
        delete(tableName, whereClause, new String[]{String.valueOf(pointID)});
    }

    /**
     * className serves both as the name of the table to create and as class_table_name, while
     * showName is stored as class_name. Empty names return early, and null names throw. The table
     * is created and registered only when no row already has this class_table_name, so repeating
     * the call does nothing.
     */
    public void InsertClassRecord(String className, String showName, String customerId, int classType) {
        if (className.isEmpty() || showName.isEmpty()) return;
        String tableName = "class_type_table";
        ContentValues cv = new ContentValues();
        cv.put("customer_id", customerId);
        cv.put("class_name", showName);
        cv.put("class_table_name", className);
        cv.put("class_type", classType);
        if (!isRecordExist(tableName, "class_table_name", className)) {
            String createTableStr = Constants.getCreateClassTableString(className);
            createTable(createTableStr);
            insert(tableName, cv);
        }
    }

    /**
     * Table and column names are concatenated, and the value is cast to String inside the try, so
     * a non-String value yields false. The result is true as soon as one matching row exists.
     */
    public boolean isRecordExist(String tableName, String key, Object date) {
        Cursor mCursor = null;
        boolean isExist = false;
        String requestStr = "select * from " + tableName + " where " + key + " = ?";
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, new String[]{(String) date});
            if (mCursor != null && mCursor.moveToNext()) {
                isExist = true;
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return isExist;
    }

    /**
     * Inserts the caller's ContentValues into class_type_table unchanged. No class table is
     * created here, unlike InsertClassRecord().
     */
    public void InsertClassTypeToTable(ContentValues contentValues) {
        String tableName = "class_type_table";
        insert(tableName, contentValues);
    }

    /**
     * Updates class_type_table rows matched by the caller's clause, and a null clause updates
     * every row.
     */
    public void UpdataClassType(ContentValues values, String whereClause, String[] whereArgs) {
        String tableName = "class_type_table";
        update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Removes matching class_type_table rows only. The class tables they name are not dropped.
     */
    public void DeleteClassType(String whereClause, String[] whereArgs) {
        String tableName = "class_type_table";
        delete(tableName, whereClause, whereArgs);
    }

    /**
     * Reads class_type_table despite its name. It returns an empty ClassType object rather than
     * null when nothing matches, so callers cannot test for null. With several matches, the fields
     * of the last row read win.
     */
    public ClassType getClassifyByTable(String whereClause, String[] whereArgs) {
        ClassType mClassType = new ClassType();
        String requestStr = "select * from class_type_table WHERE " + whereClause;
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, whereArgs);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    mClassType.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mClassType.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                    mClassType.setClassName(mCursor.getString(mCursor.getColumnIndex("class_name")));
                    mClassType.setClassTableName(mCursor.getString(mCursor.getColumnIndex("class_table_name")));
                    mClassType.setClassType(mCursor.getInt(mCursor.getColumnIndex("class_type")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mClassType;
    }

    /**
     * Returns every class type row in table order. The list is empty when the table is empty.
     */
    public List<ClassType> getClassTypeList() {
        List<ClassType> classTypeLists = new ArrayList<>();
        String requestStr = "select * from class_type_table";
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    ClassType mClassType = new ClassType();
                    mClassType.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mClassType.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                    mClassType.setClassName(mCursor.getString(mCursor.getColumnIndex("class_name")));
                    mClassType.setClassTableName(mCursor.getString(mCursor.getColumnIndex("class_table_name")));
                    mClassType.setClassType(mCursor.getInt(mCursor.getColumnIndex("class_type")));
                    classTypeLists.add(mClassType);
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return classTypeLists;
    }

    /**
     * The where clause is appended after WHERE and must not be empty. whereArgs fills its '?'
     * placeholders.
     */
    public List<ClassType> getClassType(String whereClause, String[] whereArgs) {
        List<ClassType> classTypeLists = new ArrayList<>();
        String str = "select * from class_type_table WHERE " + whereClause;
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(str, whereArgs);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    ClassType mClassType = new ClassType();
                    mClassType.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mClassType.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                    mClassType.setClassName(mCursor.getString(mCursor.getColumnIndex("class_name")));
                    mClassType.setClassTableName(mCursor.getString(mCursor.getColumnIndex("class_table_name")));
                    mClassType.setClassType(mCursor.getInt(mCursor.getColumnIndex("class_type")));
                    classTypeLists.add(mClassType);
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return classTypeLists;
    }

    /**
     * Takes the last row of an unordered select, or null when the table is empty.
     */
    public ClassType getLastClassType() {
        ClassType mClassType = null;
        String requestStr = "select * from class_type_table";
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null && mCursor.moveToLast()) {
                mClassType = new ClassType();
                mClassType.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                mClassType.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                mClassType.setClassName(mCursor.getString(mCursor.getColumnIndex("class_name")));
                mClassType.setClassTableName(mCursor.getString(mCursor.getColumnIndex("class_table_name")));
                mClassType.setClassType(mCursor.getInt(mCursor.getColumnIndex("class_type")));
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mClassType;
    }

    /**
     * Reads every row of a per-class table created through InsertClassRecord(). This is the one
     * reader here that logs its exception message instead of staying silent.
     */
    public List<Classify> getClassifyList(String tableName) {
        List<Classify> classifyLists = new ArrayList<>();
        String requestStr = Constants.getQueryUrl(tableName, "*", null);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    Classify mClassify = new Classify();
                    mClassify.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mClassify.setCreateDate(mCursor.getString(mCursor.getColumnIndex("create_date")));
                    mClassify.setCreateTime(mCursor.getString(mCursor.getColumnIndex("create_time")));
                    mClassify.setBookCustomerId(mCursor.getString(mCursor.getColumnIndex("book_customer_id")));
                    mClassify.setPageGroupId(mCursor.getString(mCursor.getColumnIndex("page_group_id")));
                    mClassify.setInputType(mCursor.getInt(mCursor.getColumnIndex("type")));
                    mClassify.setInputID(mCursor.getInt(mCursor.getColumnIndex("input_id")));
                    mClassify.setPageNO(mCursor.getInt(mCursor.getColumnIndex("page_no")));
                    mClassify.setChildFileName(mCursor.getString(mCursor.getColumnIndex("child_file_name")));
                    mClassify.setContext(mCursor.getString(mCursor.getColumnIndex("input_context")));
                    mClassify.setRecordTableName(mCursor.getString(mCursor.getColumnIndex("record_table")));
                    mClassify.setPointTableName(mCursor.getString(mCursor.getColumnIndex("point_table_name")));
                    mClassify.setShotCut(mCursor.getBlob(mCursor.getColumnIndex("shot_cut")));
                    mClassify.setScreenShot(mCursor.getBlob(mCursor.getColumnIndex("screen_shot")));
                    mClassify.setOffLineFlag(mCursor.getInt(mCursor.getColumnIndex("off_line_flag")));
                    classifyLists.add(mClassify);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, " error : " + e.getMessage().toString());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return classifyLists;
    }

    /**
     * page_group_id, id and the create date/time are not written, so the table supplies them.
     */
    public void InsertClassify(String tableName, Classify classify) {
        ContentValues cv = new ContentValues();
        cv.put("type", classify.getInputType());
        cv.put("input_id", classify.getInputID());
        cv.put("book_customer_id", classify.getBookCustomerId());
        cv.put("page_no", classify.getPageNO());
        cv.put("child_file_name", classify.getChildFileName());
        cv.put("input_context", classify.getContext());
        cv.put("record_table", classify.getRecordTableName());
        cv.put("point_table_name", classify.getPointTableName());
        cv.put("shot_cut", classify.getShotCut());
        cv.put("screen_shot", classify.getScreenShot());
        cv.put("off_line_flag", classify.getOffLineFlag());
        insert(tableName, cv);
    }

    /**
     * Matches both the point table name and the type, with the type bound as text. The last
     * matching row wins, and the result is null when none match.
     */
    public Classify getClassifyByPointTableName(String classTable, String pointTableName, int type) {
        Classify classify = null;
        String requestStr = Constants.getQueryUrl(classTable, "*",
                "point_table_name = ? AND type = ?");
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, new String[]{pointTableName,
                    String.valueOf(type)});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    classify = new Classify();
                    classify.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    classify.setCreateDate(mCursor.getString(mCursor.getColumnIndex("create_date")));
                    classify.setCreateTime(mCursor.getString(mCursor.getColumnIndex("create_time")));
                    classify.setBookCustomerId(mCursor.getString(mCursor.getColumnIndex("book_customer_id")));
                    classify.setPageGroupId(mCursor.getString(mCursor.getColumnIndex("page_group_id")));
                    classify.setInputType(mCursor.getInt(mCursor.getColumnIndex("type")));
                    classify.setInputID(mCursor.getInt(mCursor.getColumnIndex("input_id")));
                    classify.setChildFileName(mCursor.getString(mCursor.getColumnIndex("child_file_name")));
                    classify.setContext(mCursor.getString(mCursor.getColumnIndex("input_context")));
                    classify.setRecordTableName(mCursor.getString(mCursor.getColumnIndex("record_table")));
                    classify.setPageNO(mCursor.getInt(mCursor.getColumnIndex("page_no")));
                    classify.setPointTableName(mCursor.getString(mCursor.getColumnIndex("point_table_name")));
                    classify.setShotCut(mCursor.getBlob(mCursor.getColumnIndex("shot_cut")));
                    classify.setScreenShot(mCursor.getBlob(mCursor.getColumnIndex("screen_shot")));
                    classify.setOffLineFlag(mCursor.getInt(mCursor.getColumnIndex("off_line_flag")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return classify;
    }

    /**
     * Generic single-row lookup on any class table. whereArgs must match the placeholders in
     * whereClause, and the last matching row wins.
     */
    public Classify getClassifyFromTable(String table, String whereClause, String[] whereArgs) {
        Classify classify = null;
        String requestStr = Constants.getQueryUrl(table, "*", whereClause);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, whereArgs);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    classify = new Classify();
                    classify.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    classify.setCreateDate(mCursor.getString(mCursor.getColumnIndex("create_date")));
                    classify.setCreateTime(mCursor.getString(mCursor.getColumnIndex("create_time")));
                    classify.setBookCustomerId(mCursor.getString(mCursor.getColumnIndex("book_customer_id")));
                    classify.setPageGroupId(mCursor.getString(mCursor.getColumnIndex("page_group_id")));
                    classify.setInputType(mCursor.getInt(mCursor.getColumnIndex("type")));
                    classify.setInputID(mCursor.getInt(mCursor.getColumnIndex("input_id")));
                    classify.setChildFileName(mCursor.getString(mCursor.getColumnIndex("child_file_name")));
                    classify.setContext(mCursor.getString(mCursor.getColumnIndex("input_context")));
                    classify.setRecordTableName(mCursor.getString(mCursor.getColumnIndex("record_table")));
                    classify.setPageNO(mCursor.getInt(mCursor.getColumnIndex("page_no")));
                    classify.setPointTableName(mCursor.getString(mCursor.getColumnIndex("point_table_name")));
                    classify.setShotCut(mCursor.getBlob(mCursor.getColumnIndex("shot_cut")));
                    classify.setScreenShot(mCursor.getBlob(mCursor.getColumnIndex("screen_shot")));
                    classify.setOffLineFlag(mCursor.getInt(mCursor.getColumnIndex("off_line_flag")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return classify;
    }

    /**
     * Updates one classify row by its auto id.
     */
    public void upDateClassifyInfo(String tableName, int id, ContentValues cv) {
        update(tableName, cv, "id= ?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes one classify row by its auto id.
     */
    public void DeleteClassify(String tableName, int classifyID) {
        delete(tableName, "id=?", new String[]{String.valueOf(classifyID)});
    }

    /**
     * In record_table the id is left to the table to assign. In any other table the record's own
     * id is written, so copying a record elsewhere keeps its id, and a duplicate id there makes
     * the insert fail without notice.
     */
    public void InsertRecord(String tableName, Record record) {
        ContentValues cv = new ContentValues();
        cv.put("customer_id", record.getCustomerId());
        cv.put("booK_id", record.getBookId());
        cv.put("page_id", record.getPageId());
        cv.put("class_id", record.getClassId());
        cv.put("record_show_name", record.getShowName());
        cv.put("record_file_name", record.getSaveName());
        cv.put("child_record_table_name", record.getChildRecordTableName());
        cv.put("dtime", record.getRecordTime());

        if (!tableName.equals("record_table")) {
            cv.put("id", record.getId());
        }
        insert(tableName, cv);
    }

    /**
     * Looks only in record_table, by auto id. The result is null when the id is absent.
     */
    public Record getRecordFromTableByID(int id) {
        Record mRecord = null;
        String requestStr = Constants.getQueryUrl("record_table", "*", "id=?");
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, new String[]{String.valueOf(id)});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    mRecord = new Record();
                    mRecord.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mRecord.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                    mRecord.setBookId(mCursor.getInt(mCursor.getColumnIndex("booK_id")));
                    mRecord.setPageId(mCursor.getInt(mCursor.getColumnIndex("page_id")));
                    mRecord.setClassId(mCursor.getInt(mCursor.getColumnIndex("class_id")));
                    mRecord.setSaveName(mCursor.getString(mCursor.getColumnIndex("record_file_name")));
                    mRecord.setShowName(mCursor.getString(mCursor.getColumnIndex("record_show_name")));
                    mRecord.setChildRecordTableName(mCursor.getString(mCursor.getColumnIndex("child_record_table_name")));
                    mRecord.setRecordTime(mCursor.getLong(mCursor.getColumnIndex("dtime")));

                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mRecord;
    }

    /**
     * Returns every record_table row in table order.
     */
    public List<Record> getRecordFromTable() {
        List<Record> mRecordLists = new ArrayList<>();
        Cursor mCursor = null;
        String requestStr = Constants.getQueryUrl("record_table", "*", null);
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    Record mRecord = new Record();
                    mRecord.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mRecord.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                    mRecord.setBookId(mCursor.getInt(mCursor.getColumnIndex("booK_id")));
                    mRecord.setPageId(mCursor.getInt(mCursor.getColumnIndex("page_id")));
                    mRecord.setClassId(mCursor.getInt(mCursor.getColumnIndex("class_id")));
                    mRecord.setSaveName(mCursor.getString(mCursor.getColumnIndex("record_file_name")));
                    mRecord.setShowName(mCursor.getString(mCursor.getColumnIndex("record_show_name")));
                    mRecord.setChildRecordTableName(mCursor.getString(mCursor.getColumnIndex("child_record_table_name")));
                    mRecord.setRecordTime(mCursor.getLong(mCursor.getColumnIndex("dtime")));
                    mRecordLists.add(mRecord);
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mRecordLists;
    }

    /**
     * Returns only records whose audio file exists, named saveName + ".amr" under
     * Constants.getRecordFilePath(). As a side effect, rows whose file is missing are deleted from
     * the table, so a record saved as "r1" with no r1.amr is removed on the first call.
     */
    public List<Record> getRecordFromTable(String tableName) {
        List<Record> mRecordLists = new ArrayList<>();
        List<Record> recordList = getRecordFromTableByTableName(tableName);
        if (recordList.size() > 0){
            for (Record record : recordList){
                File file = new File(Constants.getRecordFilePath(),
                        record.getSaveName() + ".amr");
                Log.i(TAG, "filePath = " + file.getAbsolutePath().toString());
                if (FileHelper.isFileExist(file)){
                    mRecordLists.add(record);
                }else{
                    DeleteRecord(tableName, "id=?", new String[]{String.valueOf(record.getId())});
                }
            }
        }
        return mRecordLists;
    }

    /**
     * Reads every row of the named record table with no file check and no deletion.
     */
    public List<Record> getRecordFromTableByTableName(String tableName) {
        List<Record> mRecordLists = new ArrayList<>();
        Cursor mCursor = null;
        String requestStr = Constants.getQueryUrl(tableName, "*", null);
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    Record mRecord = new Record();
                    mRecord.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mRecord.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                    mRecord.setBookId(mCursor.getInt(mCursor.getColumnIndex("booK_id")));
                    mRecord.setPageId(mCursor.getInt(mCursor.getColumnIndex("page_id")));
                    mRecord.setClassId(mCursor.getInt(mCursor.getColumnIndex("class_id")));
                    mRecord.setSaveName(mCursor.getString(mCursor.getColumnIndex("record_file_name")));
                    mRecord.setShowName(mCursor.getString(mCursor.getColumnIndex("record_show_name")));
                    mRecord.setChildRecordTableName(mCursor.getString(mCursor.getColumnIndex("child_record_table_name")));
                    mRecord.setRecordTime(mCursor.getLong(mCursor.getColumnIndex("dtime")));
                    mRecordLists.add(mRecord);
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mRecordLists;
    }

    /**
     * A null table name falls back to record_table. The match is on record_show_name, and the last
     * matching row wins.
     */
    public Record getRecordFromTable(String tableName, String showName) {
        Record mRecord = null;
        String requestStr = Constants.getQueryUrl(tableName == null ? "record_table" :
                tableName, "*", "record_show_name=?");
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, new String[]{showName});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    mRecord = new Record();
                    mRecord.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mRecord.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                    mRecord.setBookId(mCursor.getInt(mCursor.getColumnIndex("booK_id")));
                    mRecord.setPageId(mCursor.getInt(mCursor.getColumnIndex("page_id")));
                    mRecord.setClassId(mCursor.getInt(mCursor.getColumnIndex("class_id")));
                    mRecord.setSaveName(mCursor.getString(mCursor.getColumnIndex("record_file_name")));
                    mRecord.setShowName(mCursor.getString(mCursor.getColumnIndex("record_show_name")));
                    mRecord.setChildRecordTableName(mCursor.getString(mCursor.getColumnIndex("child_record_table_name")));
                    mRecord.setRecordTime(mCursor.getLong(mCursor.getColumnIndex("dtime")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mRecord;
    }

    /**
     * Same fallback as above, matching record_file_name instead of the show name.
     */
    public Record getRecordFromSaveName(String tableName, String saveName) {
        Record mRecord = null;
        String requestStr = Constants.getQueryUrl(tableName == null ? "record_table" :
                tableName, "*", "record_file_name=?");
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, new String[]{saveName});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    mRecord = new Record();
                    mRecord.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mRecord.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                    mRecord.setBookId(mCursor.getInt(mCursor.getColumnIndex("booK_id")));
                    mRecord.setPageId(mCursor.getInt(mCursor.getColumnIndex("page_id")));
                    mRecord.setClassId(mCursor.getInt(mCursor.getColumnIndex("class_id")));
                    mRecord.setChildRecordTableName(mCursor.getString(mCursor.getColumnIndex("child_record_table_name")));
                    mRecord.setSaveName(mCursor.getString(mCursor.getColumnIndex("record_file_name")));
                    mRecord.setShowName(mCursor.getString(mCursor.getColumnIndex("record_show_name")));
                    mRecord.setRecordTime(mCursor.getLong(mCursor.getColumnIndex("dtime")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mRecord;
    }

    /**
     * Thin wrapper over update(), with the caller choosing table and filter.
     */
    public void UpDataRecordInfo(String tableName, ContentValues cv, String whereClause, String[] whereArgs) {
        update(tableName, cv, whereClause, whereArgs);
    }

    /**
     * Thin wrapper over delete(). It removes rows only, not the audio files.
     */
    public void DeleteRecord(String tableName, String whereClause, String[] whereArgs) {
        delete(tableName, whereClause, whereArgs);
    }

    /**
     * Schedules live in a table literally named "table_name". The id is written from the Schedule,
     * so a duplicate id makes the insert fail without notice.
     */
    public void InsertScheduleToTable(Schedule schedule) {
        ContentValues cv = new ContentValues();
        cv.put("id", schedule.getId());
        cv.put("type", schedule.getInputType());
        cv.put("input_id", schedule.getInputId());
        cv.put("child_file_name", schedule.getChildFileName());
        cv.put("main_file_name", schedule.getMainFileName());
        cv.put("input_context", schedule.getContext());
        cv.put("point_table_name", schedule.getPointTableName());
        cv.put("shot_cut", schedule.getShotCut());
        cv.put("screen_shot", schedule.getScreenShot());
        cv.put("notes", schedule.getNotes());
        insert("table_name", cv);
    }

    /**
     * Returns every schedule row in table order.
     */
    public List<Schedule> getScheduleList() {
        List<Schedule> mScheduleLists = new ArrayList<>();
        Cursor mCursor = null;
        String requestStr = Constants.getQueryUrl("table_name", "*", null);
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    Schedule mSchedule = new Schedule();
                    mSchedule.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mSchedule.setCreateData(mCursor.getString(mCursor.getColumnIndex("create_date")));
                    mSchedule.setCreateTime(mCursor.getString(mCursor.getColumnIndex("create_time")));
                    mSchedule.setInputType(mCursor.getInt(mCursor.getColumnIndex("type")));
                    mSchedule.setInputId(mCursor.getInt(mCursor.getColumnIndex("input_id")));
                    mSchedule.setChildFileName(mCursor.getString(mCursor.getColumnIndex("child_file_name")));
                    mSchedule.setMainFileName(mCursor.getString(mCursor.getColumnIndex("main_file_name")));
                    mSchedule.setContext(mCursor.getString(mCursor.getColumnIndex("input_context")));
                    mSchedule.setPointTableName(mCursor.getString(mCursor.getColumnIndex("point_table_name")));
                    mSchedule.setShotCut(mCursor.getBlob(mCursor.getColumnIndex("shot_cut")));
                    mSchedule.setScreenShot(mCursor.getBlob(mCursor.getColumnIndex("screen_shot")));
                    mSchedule.setNotes(mCursor.getString(mCursor.getColumnIndex("notes")));
                    mScheduleLists.add(mSchedule);
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mScheduleLists;
    }

    /**
     * Single schedule lookup. The last matching row wins, and the result is null when nothing
     * matches.
     */
    public Schedule getScheduleFromTable(String whereClause, String[] whereArgs) {
        Schedule mSchedule = null;
        String requestStr = Constants.getQueryUrl("table_name", "*", whereClause);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, whereArgs);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    mSchedule = new Schedule();
                    mSchedule.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mSchedule.setCreateData(mCursor.getString(mCursor.getColumnIndex("create_date")));
                    mSchedule.setCreateTime(mCursor.getString(mCursor.getColumnIndex("create_time")));
                    mSchedule.setInputType(mCursor.getInt(mCursor.getColumnIndex("type")));
                    mSchedule.setInputId(mCursor.getInt(mCursor.getColumnIndex("input_id")));
                    mSchedule.setChildFileName(mCursor.getString(mCursor.getColumnIndex("child_file_name")));
                    mSchedule.setMainFileName(mCursor.getString(mCursor.getColumnIndex("main_file_name")));
                    mSchedule.setContext(mCursor.getString(mCursor.getColumnIndex("input_context")));
                    mSchedule.setPointTableName(mCursor.getString(mCursor.getColumnIndex("point_table_name")));
                    mSchedule.setShotCut(mCursor.getBlob(mCursor.getColumnIndex("shot_cut")));
                    mSchedule.setScreenShot(mCursor.getBlob(mCursor.getColumnIndex("screen_shot")));
                    mSchedule.setNotes(mCursor.getString(mCursor.getColumnIndex("notes")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mSchedule;
    }

    /**
     * This overload deletes by schedule id from the table the caller names, while the one below is
     * fixed to "table_name".
     */
    public void DeleteSchedule(String tableName, Schedule schedule) {
        String whereClause = "id = ?";
        delete(tableName, whereClause, new String[]{String.valueOf(schedule.getId())});
    }

    public void DeleteSchedule(String whereClause, String[] whereArgs) {
        String tableName = "table_name";
        delete(tableName, whereClause, whereArgs);
    }

    /**
     * Builds an InputData in memory only, with id, customer id and create date/time left unset.
     */
    public InputData initInputData(String childFileName, String mainFileName, String inputContext) {
        InputData inputData = new InputData();
        inputData.setChildFileName(childFileName);
        inputData.setMainFileName(mainFileName);
        inputData.setContext(inputContext);
        return inputData;
    }

    /**
     * Only the file names and context are written, so id, customer_id and the date/time columns
     * come from the table.
     */
    public void InsertInputDataToTable(InputData inputData) {
        Log.e(TAG, "inputDatagetChildFileName===" + inputData.getChildFileName());
        ContentValues cv = new ContentValues();
        cv.put("child_file_name", inputData.getChildFileName());
        cv.put("main_file_name", inputData.getMainFileName());
        cv.put("input_context", inputData.getContext());
        insert("input_table", cv);
    }

    /**
     * Takes the last row of an unordered select on input_table, or null when it is empty.
     */
    public InputData getLastInputData() {
        InputData inputData = null;
        String requestStr = Constants.getQueryUrl("input_table", "*", null);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null && mCursor.moveToLast()) {
                inputData = new InputData();
                inputData.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                inputData.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                inputData.setCreateDate(mCursor.getString(mCursor.getColumnIndex("input_date")));
                inputData.setCreateTime(mCursor.getString(mCursor.getColumnIndex("input_time")));
                inputData.setChildFileName(mCursor.getString(mCursor.getColumnIndex("child_file_name")));
                inputData.setMainFileName(mCursor.getString(mCursor.getColumnIndex("main_file_name")));
                inputData.setContext(mCursor.getString(mCursor.getColumnIndex("input_context")));
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return inputData;
    }

    /**
     * Looks up by id and reads from the last row the cursor holds. The result is null when the id
     * is absent or on error.
     */
    public InputData getInputDataFromTableByID(int inputDataID) {
        InputData inputData = null;
        String requestStr = Constants.getQueryUrl("input_table",
                "*", "id=?");
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, new String[]{String.valueOf(inputDataID)});
            if (mCursor != null && mCursor.moveToLast()) {
                inputData = new InputData();
                inputData.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                inputData.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                inputData.setCreateDate(mCursor.getString(mCursor.getColumnIndex("input_date")));
                inputData.setCreateTime(mCursor.getString(mCursor.getColumnIndex("input_time")));
                inputData.setChildFileName(mCursor.getString(mCursor.getColumnIndex("child_file_name")));
                inputData.setMainFileName(mCursor.getString(mCursor.getColumnIndex("main_file_name")));
                inputData.setContext(mCursor.getString(mCursor.getColumnIndex("input_context")));
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return inputData;
    }

    /**
     * When several rows share the child file name, the last one read is returned.
     */
    public InputData getInputDataByChildFileName(String childFileName) {
        InputData inputData = null;
        String requestStr = Constants.getQueryUrl("input_table", "*", "child_file_name=?");
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, new String[]{childFileName});
            if (mCursor != null && mCursor.moveToLast()) {
                inputData = new InputData();
                inputData.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                inputData.setCustomerId(mCursor.getString(mCursor.getColumnIndex("customer_id")));
                inputData.setCreateDate(mCursor.getString(mCursor.getColumnIndex("input_date")));
                inputData.setCreateTime(mCursor.getString(mCursor.getColumnIndex("input_time")));
                inputData.setChildFileName(mCursor.getString(mCursor.getColumnIndex("child_file_name")));
                inputData.setMainFileName(mCursor.getString(mCursor.getColumnIndex("main_file_name")));
                inputData.setContext(mCursor.getString(mCursor.getColumnIndex("input_context")));
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return inputData;
    }

    /**
     * Updates input_table rows matched by the caller's clause.
     */
    public void upDataInputData(ContentValues contentValues, String whereClause, String[] whereArgs) {
        Log.i(TAG, "==================upDataInputData==================");
        String tableName = "input_table";
        update(tableName, contentValues, whereClause, whereArgs);
    }

    /**
     * Deletes input_table rows matched by the caller's clause.
     */
    public void DeleteInputData(String whereClause, String[] whereArgs) {
        String tableName = "input_table";
        delete(tableName, whereClause, whereArgs);
    }

    /**
     * Single share insert that includes notes, unlike the batch insert below. Id and create
     * date/time are left to the table.
     */
    public void InsertShareFileToTable(Share shareFile) {
        ContentValues cv = new ContentValues();
        cv.put("share_type", shareFile.getShareType());
        cv.put("type", shareFile.getInputType());
        cv.put("input_id", shareFile.getInputId());
        cv.put("child_file_name", shareFile.getChildFileName());
        cv.put("main_file_name", shareFile.getMainFileName());
        cv.put("input_context", shareFile.getContext());
        cv.put("point_table_name", shareFile.getPointTableName());
        cv.put("shot_cut", shareFile.getShotCut());
        cv.put("screen_shot", shareFile.getScreenShot());
        cv.put("notes", shareFile.getNotes());
        insert("share_table", cv);
    }

    /**
     * Batch insert in one transaction. A null or empty list returns without opening the database.
     * notes is not written. Null strings are stored as the text "null" because of the "" +
     * concatenation, and null images as empty blobs, since bindBlob needs a non-null array.
     */
    public void AddShareRecordToTable(List<Share> shareList) {
        if (shareList != null && shareList.size() > 0) {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            String sql = "insert into share_table(share_type,type,input_id,main_file_name,input_context,"
                    + "child_file_name,point_table_name,shot_cut,screen_shot) values(?,?,?,?,?,?,?,?,?)";

            SQLiteStatement stat = database.compileStatement(sql);
            database.beginTransaction();
            for (Share share : shareList) {
                stat.bindLong(1, share.getShareType());
                stat.bindLong(2, share.getInputType());
                stat.bindLong(3, share.getInputId());
                stat.bindString(4, "" + share.getMainFileName());
                stat.bindString(5, "" + share.getContext());
                stat.bindString(6, "" + share.getChildFileName());
                stat.bindString(7, "" + share.getPointTableName());
                if (share.getShotCut() == null) {
                    stat.bindBlob(8, new byte[]{});
                } else {
                    stat.bindBlob(8, share.getShotCut());
                }

                if (share.getScreenShot() == null) {
                    stat.bindBlob(9, new byte[]{});
                } else {
                    stat.bindBlob(9, share.getScreenShot());
                }

                stat.executeInsert();
            }

            database.setTransactionSuccessful();
            database.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Returns every share row in table order.
     */
    public List<Share> getShareFileList() {
        List<Share> mShareLists = new ArrayList<>();
        Cursor mCursor = null;
        String requestStr = Constants.getQueryUrl("share_table", "*", null);
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    Share mShare = new Share();
                    mShare.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mShare.setCreateData(mCursor.getString(mCursor.getColumnIndex("create_date")));
                    mShare.setCreateTime(mCursor.getString(mCursor.getColumnIndex("create_time")));
                    mShare.setShareType(mCursor.getInt(mCursor.getColumnIndex("share_type")));
                    mShare.setInputType(mCursor.getInt(mCursor.getColumnIndex("type")));
                    mShare.setInputId(mCursor.getInt(mCursor.getColumnIndex("input_id")));
                    mShare.setChildFileName(mCursor.getString(mCursor.getColumnIndex("child_file_name")));
                    mShare.setMainFileName(mCursor.getString(mCursor.getColumnIndex("main_file_name")));
                    mShare.setContext(mCursor.getString(mCursor.getColumnIndex("input_context")));
                    mShare.setPointTableName(mCursor.getString(mCursor.getColumnIndex("point_table_name")));
                    mShare.setShotCut(mCursor.getBlob(mCursor.getColumnIndex("shot_cut")));
                    mShare.setScreenShot(mCursor.getBlob(mCursor.getColumnIndex("screen_shot")));
                    mShare.setNotes(mCursor.getString(mCursor.getColumnIndex("notes")));
                    mShareLists.add(mShare);
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mShareLists;
    }

    /**
     * Single share lookup. The last matching row wins, and the result is null when nothing
     * matches.
     */
    public Share getShareFromTable(String whereClause, String[] whereArgs) {
        Share mShare = null;
        String requestStr = Constants.getQueryUrl("share_table", "*", whereClause);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, whereArgs);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    mShare = new Share();
                    mShare.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mShare.setCreateData(mCursor.getString(mCursor.getColumnIndex("create_date")));
                    mShare.setCreateTime(mCursor.getString(mCursor.getColumnIndex("create_time")));
                    mShare.setShareType(mCursor.getInt(mCursor.getColumnIndex("share_type")));
                    mShare.setInputType(mCursor.getInt(mCursor.getColumnIndex("type")));
                    mShare.setInputId(mCursor.getInt(mCursor.getColumnIndex("input_id")));
                    mShare.setChildFileName(mCursor.getString(mCursor.getColumnIndex("child_file_name")));
                    mShare.setMainFileName(mCursor.getString(mCursor.getColumnIndex("main_file_name")));
                    mShare.setContext(mCursor.getString(mCursor.getColumnIndex("input_context")));
                    mShare.setPointTableName(mCursor.getString(mCursor.getColumnIndex("point_table_name")));
                    mShare.setShotCut(mCursor.getBlob(mCursor.getColumnIndex("shot_cut")));
                    mShare.setScreenShot(mCursor.getBlob(mCursor.getColumnIndex("screen_shot")));
                    mShare.setNotes(mCursor.getString(mCursor.getColumnIndex("notes")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mShare;
    }

    /**
     * Deletes the share row with the id of the given Share.
     */
    public void DeleteShareFile(Share shareFile) {
        String tableName = "share_table";
        String whereClause = "id=?";
        delete(tableName, whereClause, new String[]{String.valueOf(shareFile.getId())});
    }

    /**
     * Upsert keyed on login name: an unknown login is inserted, and a known one is updated through
     * UpDataUserInfo(). The row is then read back into gCurUser and its login is persisted through
     * mContext. The returned user reflects stored values, including fields the update kept.
     */
    public Users RegisterUser(Users user) {
        ApplicationResources.gCurUser = isUserExist(user.getLogin());
        if (ApplicationResources.gCurUser == null) {
            InsertUser(user);
        } else {
            UpDataUserInfo(user);
        }
        ApplicationResources.gCurUser = isUserExist(user.getLogin());
        ApplicationResources.setCurUser(mContext, ApplicationResources.gCurUser.getLogin());
        return ApplicationResources.gCurUser;
    }

    /**
     * Writes every user column from the object, including nulls. Id comes from the table.
     */
    private void InsertUser(Users mUser) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", mUser.getUserId());
        cv.put("login_name", mUser.getLogin());
        cv.put("password", mUser.getPassword());
        cv.put("user_name", mUser.getName());
        cv.put("email", mUser.getEmail());
        cv.put("snapshop", mUser.getSnapshop());
        insert("user_table", cv);
    }

    /**
     * Matches on login_name. The last matching row wins, and the result is null when nothing
     * matches or the query fails.
     */
    private Users isUserExist(String phoneNumber) {
        Users mUser = null;
        String requestStr = Constants.getQueryUrl("user_table", "*", "login_name=?");
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, new String[]{phoneNumber});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    mUser = new Users();
                    mUser.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mUser.setUserId(mCursor.getString(mCursor.getColumnIndex("user_id")));
                    mUser.setLogin(mCursor.getString(mCursor.getColumnIndex("login_name")));
                    mUser.setPassword(mCursor.getString(mCursor.getColumnIndex("password")));
                    mUser.setName(mCursor.getString(mCursor.getColumnIndex("user_name")));
                    mUser.setEmail(mCursor.getString(mCursor.getColumnIndex("email")));
                    mUser.setSnapshop(mCursor.getBlob(mCursor.getColumnIndex("snapshop")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mUser;
    }

    /**
     * user_id, login_name and password are always overwritten. Name, email and snapshop are
     * written only when non-empty or non-null, so blanks keep the stored values. For example an
     * empty email keeps the old email while a new password replaces the old one. Rows are matched
     * by login name.
     */
    public void UpDataUserInfo(Users mUser) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", mUser.getUserId());
        cv.put("login_name", mUser.getLogin());
        cv.put("password", mUser.getPassword());
        if (!TextUtils.isEmpty(mUser.getName()))
            cv.put("user_name", mUser.getName());
        if (!TextUtils.isEmpty(mUser.getEmail()))
            cv.put("email", mUser.getEmail());
        if (mUser.getSnapshop() != null)
            cv.put("snapshop", mUser.getSnapshop());
        String tableName = "user_table";
        String whereClause = "login_name=?";
        update(tableName, cv, whereClause, new String[]{mUser.getLogin()});
    }

    /**
     * Generic user lookup. strArr must fill the placeholders in whereClause, and the last matching
     * row wins.
     */
    public Users getUserInfo(String whereClause, String[] strArr) {
        Users mUser = null;
        String requestStr = Constants.getQueryUrl("user_table", "*", whereClause);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, strArr);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    mUser = new Users();
                    mUser.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mUser.setUserId(mCursor.getString(mCursor.getColumnIndex("user_id")));
                    mUser.setLogin(mCursor.getString(mCursor.getColumnIndex("login_name")));
                    mUser.setPassword(mCursor.getString(mCursor.getColumnIndex("password")));
                    mUser.setName(mCursor.getString(mCursor.getColumnIndex("user_name")));
                    mUser.setEmail(mCursor.getString(mCursor.getColumnIndex("email")));
                    mUser.setSnapshop(mCursor.getBlob(mCursor.getColumnIndex("snapshop")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mUser;
    }

    /**
     * Returns every user row in table order.
     */
    public List<Users> getUserList() {
        List<Users> mUsersLists = new ArrayList<>();
        Cursor mCursor = null;
        String requestStr = Constants.getQueryUrl("user_table", "*", null);
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    Users mUser = new Users();
                    mUser.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mUser.setUserId(mCursor.getString(mCursor.getColumnIndex("user_id")));
                    mUser.setLogin(mCursor.getString(mCursor.getColumnIndex("login_name")));
                    mUser.setPassword(mCursor.getString(mCursor.getColumnIndex("password")));
                    mUser.setName(mCursor.getString(mCursor.getColumnIndex("user_name")));
                    mUser.setEmail(mCursor.getString(mCursor.getColumnIndex("email")));
                    mUser.setSnapshop(mCursor.getBlob(mCursor.getColumnIndex("snapshop")));
                    mUsersLists.add(mUser);
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mUsersLists;
    }

    /**
     * Matches on user_name, not login_name. When several users share the name, the last password
     * read is returned, and the result is null when none match.
     */
    public String getPassWord(String userName) {
        String passWrod = null;
        String requestStr = Constants.getQueryUrl("user_table",
                "password", "user_name=?");
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, new String[]{userName});
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    passWrod = mCursor.getString(mCursor.getColumnIndex("password"));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return passWrod;
    }

    /**
     * Inserts all links in one transaction. A null or empty list returns without opening the
     * database. bindString throws IllegalArgumentException on null, so both table names of every
     * Relevance must be non-null.
     */
    public void AddRelevanceToTable(List<Relevance> relevanceList) {
        if (relevanceList != null && relevanceList.size() > 0) {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            String sql = "insert into share_link_table(main_class_table,child_class_table,main_class_id,"
                    + "child_class_id) values(?,?,?,?)";

            SQLiteStatement stat = database.compileStatement(sql);
            database.beginTransaction();
            for (Relevance relevance : relevanceList) {
                stat.bindString(1, relevance.getMainClassTableName());
                stat.bindString(2, relevance.getChildClassTableName());
                stat.bindLong(3, relevance.getMainClassID());
                stat.bindLong(4, relevance.getChildClassID());
                stat.executeInsert();
            }

            database.setTransactionSuccessful();
            database.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }


    /**
     * Reads links from the table the caller names, filtered by the caller's clause, and returns
     * them in table order.
     */
    public List<Relevance> getRelevanceList(String tableName, String whereClause, String[] whereArgs) {
        List<Relevance> relevanceList = new ArrayList<>();
        String requestStr = Constants.getQueryUrl(tableName, "*", whereClause);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, whereArgs);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    Relevance mRelevance = new Relevance();
                    mRelevance.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mRelevance.setMainClassTableName(mCursor.getString(mCursor.getColumnIndex("main_class_table")));
                    mRelevance.setMainClassID(mCursor.getInt(mCursor.getColumnIndex("main_class_id")));
                    mRelevance.setChildClassTableName(mCursor.getString(mCursor.getColumnIndex("child_class_table")));
                    mRelevance.setChildClassID(mCursor.getInt(mCursor.getColumnIndex("child_class_id")));
                    relevanceList.add(mRelevance);
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return relevanceList;
    }

    /**
     * Logs the built query, then returns the last matching link, or null when none match.
     */
    public Relevance getRelevanceFromTable(String tableName, String whereClause, String[] whereArgs) {
        Relevance mRelevance = null;
        String requestStr = Constants.getQueryUrl(tableName, "*", whereClause);
        Log.i(TAG, "requestStr = " + requestStr);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, whereArgs);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    mRelevance = new Relevance();
                    mRelevance.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mRelevance.setMainClassTableName(mCursor.getString(mCursor.getColumnIndex("main_class_table")));
                    mRelevance.setMainClassID(mCursor.getInt(mCursor.getColumnIndex("main_class_id")));
                    mRelevance.setChildClassTableName(mCursor.getString(mCursor.getColumnIndex("child_class_table")));
                    mRelevance.setChildClassID(mCursor.getInt(mCursor.getColumnIndex("child_class_id")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mRelevance;
    }

    /**
     * Deletes share_link_table rows matched by the caller's clause.
     */
    public void DeleteRelevanceFile(String whereClause, String[] whereArgs) {
        delete("share_link_table", whereClause, whereArgs);
    }


    /**
     * Inserts one group row. Id and changed_time come from the table, which is why
     * initDefaultBook() reads the row back to learn its id.
     */
    public void AddGroupToTable(String groupID, String groupType, String groupDes, int groupUpdataStates) {
        ContentValues cv = new ContentValues();
        cv.put("g_id", groupID);
        cv.put("g_type", groupType);
        cv.put("g_describe", groupDes);
        cv.put("update_status", groupUpdataStates);
        insert("group_table", cv);
    }

    /**
     * Takes the last row of an unordered select on group_table, or null when it is empty.
     */
    public Group getLastGroupFromTable() {
        Group mGroup = null;
        String requestStr = Constants.getQueryUrl("group_table", "*", null);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null && mCursor.moveToLast()) {
                mGroup = new Group();
                mGroup.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                mGroup.setGroupID(mCursor.getString(mCursor.getColumnIndex("g_id")));
                mGroup.setGroupType(mCursor.getString(mCursor.getColumnIndex("g_type")));
                mGroup.setGroupDescribe(mCursor.getString(mCursor.getColumnIndex("g_describe")));
                mGroup.setGroupUpdataStates(mCursor.getInt(mCursor.getColumnIndex("update_status")));
                mGroup.setGroupChangeTime(mCursor.getString(mCursor.getColumnIndex("changed_time")));
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mGroup;
    }

    /**
     * The lookup initDefaultBook() relies on for its get-or-create of groups. The last matching
     * row wins, and the result is null when nothing matches or the query fails.
     */
    public Group getGroupFromTable(String whereClause, String[] whereArgs) {
        Group mGroup = null;
        String requestStr = Constants.getQueryUrl("group_table", "*", whereClause);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, whereArgs);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    mGroup = new Group();
                    mGroup.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mGroup.setGroupID(mCursor.getString(mCursor.getColumnIndex("g_id")));
                    mGroup.setGroupType(mCursor.getString(mCursor.getColumnIndex("g_type")));
                    mGroup.setGroupDescribe(mCursor.getString(mCursor.getColumnIndex("g_describe")));
                    mGroup.setGroupUpdataStates(mCursor.getInt(mCursor.getColumnIndex("update_status")));
                    mGroup.setGroupChangeTime(mCursor.getString(mCursor.getColumnIndex("changed_time")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mGroup;
    }

    /**
     * Returns every group row in table order.
     */
    public List<Group> getGroupListFromTable() {
        List<Group> groupList = new ArrayList<>();
        String requestStr = Constants.getQueryUrl("group_table", "*", null);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    Group mGroup = new Group();
                    mGroup.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mGroup.setGroupID(mCursor.getString(mCursor.getColumnIndex("g_id")));
                    mGroup.setGroupType(mCursor.getString(mCursor.getColumnIndex("g_type")));
                    mGroup.setGroupDescribe(mCursor.getString(mCursor.getColumnIndex("g_describe")));
                    mGroup.setGroupUpdataStates(mCursor.getInt(mCursor.getColumnIndex("update_status")));
                    mGroup.setGroupChangeTime(mCursor.getString(mCursor.getColumnIndex("changed_time")));
                    groupList.add(mGroup);
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return groupList;
    }

    /**
     * Updates group_table rows matched by the caller's clause, as initDefaultBook() does to store
     * the derived g_id.
     */
    public void UpDataGroupToTable(ContentValues contentValues, String whereClause, String[] whereArgs) {
        update("group_table", contentValues, whereClause, whereArgs);
    }


    /**
     * Deletes group_table rows matched by the caller's clause.
     */
    public void DeleteDroupFromTable(String whereClause, String[] whereArgs) {
        delete("group_table", whereClause, whereArgs);
    }

    /**
     * Stores only the message text. Id and the create date/time come from the table.
     */
    public void AddMessageToTable(String message) {
        ContentValues cv = new ContentValues();
        cv.put("message_info", message);
        insert("message_table", cv);
    }

    /**
     * Single message lookup. The last matching row wins, and the result is null when nothing
     * matches.
     */
    public Messages getMessageFromTable(String whereClause, String[] strArr) {
        Messages mMessages = null;
        String requstStr = Constants.getQueryUrl("message_table", "*", whereClause);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requstStr, strArr);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    mMessages = new Messages();
                    mMessages.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mMessages.setCreateDate(mCursor.getString(mCursor.getColumnIndex("message_create_date")));
                    mMessages.setCreateTime(mCursor.getString(mCursor.getColumnIndex("message_create_time")));
                    mMessages.setMessageContent(mCursor.getString(mCursor.getColumnIndex("message_info")));
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return mMessages;
    }

    /**
     * Returns every message row in table order.
     */
    public List<Messages> getMessageListFromTable() {
        List<Messages> messagesList = new ArrayList<>();
        String requestStr = Constants.getQueryUrl("message_table", "*", null);
        Cursor mCursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            mCursor = database.rawQuery(requestStr, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    Messages mMessages = new Messages();
                    mMessages.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                    mMessages.setCreateDate(mCursor.getString(mCursor.getColumnIndex("message_create_date")));
                    mMessages.setCreateTime(mCursor.getString(mCursor.getColumnIndex("message_create_time")));
                    mMessages.setMessageContent(mCursor.getString(mCursor.getColumnIndex("message_info")));
                    messagesList.add(mMessages);
                }
            }
        } catch (Exception e) {

        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return messagesList;
    }

    /**
     * Updates message_table rows matched by the caller's clause.
     */
    public void UpDataMessageToTable(ContentValues contentValues, String whereClause, String[] whereArgs) {
        update("message_table", contentValues, whereClause, whereArgs);
    }

    /**
     * Deletes message_table rows matched by the caller's clause, and a null clause empties the
     * table.
     */
    public void DeleteMessageFromTable(String whereClause, String[] whereArgs) {
        delete("message_table", whereClause, whereArgs);
    }

}
