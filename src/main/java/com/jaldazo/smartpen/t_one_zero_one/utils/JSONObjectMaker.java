/*
 * Builds one JSON document in memory and writes it as text to a file, for a user record, a page
 * group or a book. Scalar values go straight into jsonObject, and list values are appended to the
 * current jsonArray, which is then stored under the key. Each make method fills the object,
 * serializes it with getJSONString and passes the text to FileHelper.writeTextFile at a path built
 * from Constants. Keys accumulate across calls, so one instance holds one document.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jaldazo.smartpen.t_one_zero_one.bean.Book;
import com.jaldazo.smartpen.t_one_zero_one.bean.BookInfo;
import com.jaldazo.smartpen.t_one_zero_one.bean.FileInfo;
import com.jaldazo.smartpen.t_one_zero_one.bean.Group;
import com.jaldazo.smartpen.t_one_zero_one.bean.JsonBean;
import com.jaldazo.smartpen.t_one_zero_one.bean.Users;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JSONObjectMaker {

    private static final String TAG = JSONObjectMaker.class.getSimpleName();

    /**
     * The document being built; a put on an existing key replaces its value.
     */
    private JSONObject jsonObject;
    /**
     * The array the list overloads append to. It changes only where a new JSONArray is assigned,
     * so two keys filled without that step hold the same array and share all its elements.
     */
    private JSONArray jsonArray;

    public JSONObjectMaker() {
        super();
        jsonObject = new JSONObject();
        jsonArray = new JSONArray();
    }

    public void addParams(String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "addParams1 error = " + e);
        }
    }

    /**
     * On a fresh maker jsonArray is empty, so the key receives exactly fileInfoList; after earlier
     * list calls it also carries their elements.
     */
    public void addParams(String key, List<FileInfo> fileInfoList) {
        jsonArray.addAll(fileInfoList);
        jsonObject.put(key, jsonArray);
    }

    public void addInfoParams(String key, List<JsonBean> list) {
        jsonArray.addAll(list);
        jsonObject.put(key, jsonArray);
    }

    public void addObjectParams(String key, List<JSONObject> jsonObjectList) {

        jsonArray.addAll(jsonObjectList);
        jsonObject.put(key, jsonArray);
    }

    /**
     * Logs the top-level keys, then serializes the whole object; both makeJSONObject calls return
     * the same instance.
     */
    public String getJSONString() {
        Log.i(TAG, "jsonObjectString keys = " + makeJSONObject().keySet());
        return makeJSONObject().toString();
    }

    private JSONObject makeJSONObject() {
        return jsonObject;
    }

    /**
     * 用户
     */
    public void makeUserJSONObject(Context context, Users users) {

        // phoneNumber is taken from getLogin and userName from getName; JSONUtils.UserJSONParse
        // reads these same keys back.
        addParams("userId", users.getUserId());
        addParams("phoneNumber", users.getLogin());
        addParams("password", users.getPassword());
        addParams("userName", users.getName());
        addParams("email", users.getEmail());

        FileInfo fileInfo = new FileInfo();
        List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
        // A single file entry of dataType 4 that names the user snapshop file.
        fileInfo.setDataType(4);
        fileInfo.setFileName(Constants.getUserSnapshopFileName());
        fileInfoList.add(fileInfo);

        addParams("snapshop", fileInfoList);

        // The directory comes from ApplicationResources.gCurUserId, not from users.getUserId().
        String filePath = Constants.getUserJsonFilePath(ApplicationResources.gCurUserId) + File.separator +
                Constants.getUserJSONInfoFileName();
        FileHelper.writeTextFile(new File(filePath), getJSONString());
    }

    /**
     * 点阵组
     */
    public void makePointJSONObject(Context context, JsonBean jsonBean, List<FileInfo> fileInfo, String groupId) {

        addParams("file", fileInfo);
        // "info" 使用单独的数组，避免与 "file" 共用
        jsonArray = new JSONArray();
        // "info" holds one element, which JSONUtils.GroupJSONParse reads back as index 0.
        List<JsonBean> list = new ArrayList<JsonBean>();
        list.add(jsonBean);
        addInfoParams("info", list);

        Log.e(TAG, "jsonString======" + getJSONString());

        // 写入本地数据库中
        String filePath = Constants.getJSONFilePath(groupId, "P") + File.separator + Constants.getPageJsonFileName();
        FileHelper.writeTextFile(new File(filePath), getJSONString());
    }

    /**
     * 点阵书
     */
    public void makeBookJSONObject(Book book, Group group) {
        BookInfo bookInfo = new BookInfo();
        bookInfo.setCustomerId(book.getCustomerId());
        bookInfo.setBookNO(book.getBookNO());
        bookInfo.setBookName(book.getBookName());
        bookInfo.setWidth(book.getWidth());
        bookInfo.setHeight(book.getHeight());

        List<BookInfo> jsonObjectList = new ArrayList<BookInfo>();
        jsonObjectList.add(bookInfo);
        // Appended to the current array, so "info" holds just this BookInfo only when the maker is
        // fresh.
        jsonArray.addAll(jsonObjectList);
        jsonObject.put("info", jsonArray);

        FileInfo fileInfo = new FileInfo();
        List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
        fileInfo.setDataType(2);
        fileInfo.setFileName(Constants.getPageTableName(book.getCustomerId()));
        fileInfoList.add(fileInfo);
        // A new array keeps the dataType 2 page-table entry out of "info".
        jsonArray = new JSONArray();
        jsonArray.addAll(fileInfoList);
        jsonObject.put("file", jsonArray);

        // 写入本地数据库中
        String filePath = Constants.getJSONFilePath(
                group.getGroupID(),
                group.getGroupType()) + File.separator +
                Constants.getBookJsonFileName();
        FileHelper.writeTextFile(new File(filePath), getJSONString());
    }
}
