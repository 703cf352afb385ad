/*
 * Parses JSON text into beans: GroupJSONParse turns a page-group document with "file" and "info"
 * arrays into a JsonBean, and UserJSONParse turns a user document into Users and loads the avatar
 * image from disk or a bundled drawable. The keys read match those JSONObjectMaker writes.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.bean.FileInfo;
import com.jaldazo.smartpen.t_one_zero_one.bean.JsonBean;
import com.jaldazo.smartpen.t_one_zero_one.bean.Users;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JSONUtils {

    private static String TAG = JSONUtils.class.getSimpleName();

    /**
     * 解析点阵组的json串
     *
     * @param jsonString
     * @return
     */
    public static JsonBean GroupJSONParse(String jsonString) {
        // Null input returns null; any other input returns a bean, which may be only partly filled
        // if a JSONException interrupts parsing.
        JsonBean mJsonBean = null;
        if (jsonString != null) {
            Log.i(TAG, "jsonString = " + jsonString);
            mJsonBean = new JsonBean();
            try {
                // json解析
                JSONObject jsonObject = JSON.parseObject(jsonString);

                // start 解析文件信息
                JSONArray fileJsonArray = jsonObject.getJSONArray("file");
                List<FileInfo> fileInfoList = new ArrayList<>();
                for (int i = 0; i < fileJsonArray.size(); i++) {
                    JSONObject resultJsonObject = fileJsonArray.getJSONObject(i);

                    FileInfo fileInfo = new FileInfo();

                    // Entries with dataType 3 carry two extra fields, showName and recordTime;
                    // other types keep only the type and file name.
                    int dataType = resultJsonObject.getInteger("dataType");
                    fileInfo.setDataType(dataType);
                    fileInfo.setFileName(resultJsonObject.getString("fileName"));
                    if (dataType == 3) {
                        String showName = resultJsonObject.getString("showName");
                        // A missing or empty showName is stored as "", so the bean never holds
                        // null there.
                        if (showName == null || showName.isEmpty()) {
                            fileInfo.setShowName("");
                        } else {
                            fileInfo.setShowName(showName);
                        }
                        long recordTime = resultJsonObject.getLong("recordTime");
                        fileInfo.setRecordTime(recordTime);
                    }
                    Log.i(TAG, "fileInfo = " + fileInfo.toString());
                    fileInfoList.add(fileInfo);
                }
                // The file list is stored before "info" is read, so it stays on the bean if the
                // info block fails.
                mJsonBean.setFileInfoList(fileInfoList);
                // end 解析文件信息

                // start 解析当前笔记本信息
                JSONArray infoJsonArray = jsonObject.getJSONArray("info");
                // Only the first element of "info" is read; any later elements are ignored.
                JSONObject infoJsonObject = infoJsonArray.getJSONObject(0);
                mJsonBean.setBookNO(infoJsonObject.getInteger("bookNO"));// 笔记本ID
                mJsonBean.setBookName(infoJsonObject.getString("bookName")); // 笔记本名称
                mJsonBean.setBookCover(infoJsonObject.getInteger("bookCover"));
                mJsonBean.setWidth(infoJsonObject.getFloat("width")); // 宽
                mJsonBean.setHeight(infoJsonObject.getFloat("height")); // 高
                mJsonBean.setPageNO(infoJsonObject.getInteger("pageNO")); // 页数
                mJsonBean.setClassName(infoJsonObject.getString("className"));

                // end 解析当前笔记本信息
                Log.i(TAG, "mJsonBean = " + mJsonBean.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mJsonBean;
    }

    public static Users UserJSONParse(Context context, String userJsonString) {

        // Logs only the length, 0 for null, not the text itself.
        Log.i(TAG, "userJsonString length = " + (userJsonString == null ? 0 : userJsonString.length()));

        Users mUser = new Users();

        // Unlike GroupJSONParse, no JSONException is caught here, so malformed text propagates to
        // the caller.
        JSONObject jsonObject = JSON.parseObject(userJsonString);

        mUser.setUserId(jsonObject.getString("userId"));
        mUser.setLogin(jsonObject.getString("phoneNumber"));
        mUser.setPassword(jsonObject.getString("password"));
        mUser.setEmail(jsonObject.getString("email"));
        mUser.setName(jsonObject.getString("userName"));
        // The avatar path is built from the userId inside the JSON. When that file exists it is
        // decoded and converted to bytes with Utils.Bitmap2Bytes; otherwise the bundled touxiang
        // drawable is used, so both branches set a snapshop.
        String headFilePath = Constants.getUserSnapshopFilePath(jsonObject.getString("userId")) + File.separator + Constants.getUserSnapshopFileName();
        File hradFile = new File(headFilePath);
        if (hradFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(headFilePath);
            mUser.setSnapshop(Utils.Bitmap2Bytes(bitmap));
        } else {
            mUser.setSnapshop(Utils.Bitmap2Bytes(BitmapFactory.decodeResource(context.getResources(), R.mipmap.touxiang)));
        }

        Log.i(TAG, "mUser = " + mUser.toString());
        return mUser;
    }
}
