/*
 * Wraps SharedPreferences for the given Context. Each method opens the named preference file in
 * MODE_PRIVATE, and writes go through an Editor and commit, which stores them before returning.
 * When a key is absent, reads fall back to "" for strings, 0 for numbers and false for booleans.
 * Objects are stored as Base64 text of their Java serialization, and writing a null object removes
 * the key instead.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharePreferencesUtils {
    //上下文对象
    Context context;
    //当前类的构造方法
    public SharePreferencesUtils(Context context) {
        this.context = context;
    }

    public void saveInt(String xmlName, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                xmlName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // commit writes synchronously; its boolean result is ignored here and in the other scalar
        // save methods.
        editor.commit();
    }

    /**
     *
     * @param xmlName xml文件的名称
     * @param key  索引关键字
     * @param value 保存的值
     */
    public void save(String xmlName, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                xmlName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void save(String xmlName, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                xmlName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void save(String xmlName, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                xmlName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     *  key[]数据与 value[]数据要对应
     * @param xmlName
     * @param keys
     * @param args
     */
    public void save(String xmlName, String[] keys,String[] args){
        SharedPreferences sharePreferencesUtils = context.getSharedPreferences(
                xmlName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePreferencesUtils.edit();
        // Values are paired by index, so args needs at least as many entries as keys. If either
        // array is empty nothing is put, though commit still runs.
        if(keys.length>0 && args.length>0){
            for (int i = 0; i < keys.length; i++) {
                editor.putString(keys[i], args[i]);
            }
        }
        editor.commit();
    }


    //根据key值得到参数值
    public String[] get(String xmlName, String[] keys) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                xmlName, Context.MODE_PRIVATE);
        // The result always has 1024 slots: the first keys.length hold values ("" when absent) and
        // the rest stay null. More than 1024 keys throws ArrayIndexOutOfBoundsException.
        String[] args = new String[1024];
        for (int i = 0;i < keys.length;i++) {
            args[i]= sharedPreferences.getString(keys[i], "");
        }
        return args;
    }

    public Long get(String xmlName, String key) {
        // Returns 0 when the key is absent, boxed as a Long.
        long time = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE).getLong(key, 0);
        return time;
    }

    public String getFrom(String xmlName, String key) {
        String value = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE).getString(key, "");
        return value;
    }

    public boolean setObjectToShare(String xmlName, Object object, String key){
        boolean z = false;

        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        // After removal getObjectFromShare finds no text and returns null; the commit result is
        // returned.
        if (object == null){//若传入的object对象为空，则删除该key值
            SharedPreferences.Editor editor = sharedPreferences.edit().remove(key);
            z = editor.commit();
        }else{//若传入的object不为空，则保存
            // 创建字节输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //创建字节对象输出流
            ObjectOutputStream oos;
            try {
                oos = new ObjectOutputStream(baos);
                // The object must be serializable, or writeObject throws NotSerializableException,
                // an IOException. In that case false is returned and the preferences are
                // untouched.
                oos.writeObject(object); //将object对象写入到ByteArrayOutputStream输出流中，
            } catch (IOException e) {
                e.printStackTrace();
                return z;
            }
            //然后使用base64将字节数组转换为字符串
            String objectStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            try {
                baos.close();
                oos.close();
            } catch (IOException e) {
                 e.printStackTrace();
            }
            // Base64.DEFAULT output contains line breaks, which decoding with the same flag
            // accepts; the commit result becomes the return value.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, objectStr);
            z = editor.commit();
        }
        return z;
    }

    /**
     * 获取保存的Object对象
     * @param xmlName
     * @param key
     * @return
     */
    public Object getObjectFromShare(String xmlName, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        Object o = null;
        try {
            // A missing key reads as "", so decoding is skipped and null is returned.
            String wordBase64 = sharedPreferences.getString(key, "");
            //将base64格式字符串还原成byte数组
            if (wordBase64 != null && !wordBase64.equals("")){
                byte[] objBytes = Base64.decode(wordBase64.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(objBytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                //将byte数组转换成object对象
                o = ois.readObject();
                bais.close();
                ois.close();
            }
        } catch (Exception e) {
            // Any failure, such as bad Base64, bytes that are not a serialized object, or an
            // unknown class, is printed and yields null.
            e.printStackTrace();
        }
        return o;
    }

    public boolean getBoolean(String xmlName, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key,false);
    }

    public int getInt(String xmlName, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }
}
