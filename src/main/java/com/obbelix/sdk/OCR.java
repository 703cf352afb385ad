/*
 * Client for online handwriting recognition. recognize_online_handwriting puts the model type and
 * strokes into JSON and encrypts that with the appkey through RequestCodec. It then wraps the
 * result with the appid, posts it via Utils.postJsonData, and copies status, message and
 * recognize_result from the JSON reply. JSON and request failures come back as
 * STATUS_UNKNOWN_ERROR inside the result rather than being thrown.
 */
package com.obbelix.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OCR {
    
    /**
     * The host can be overridden through a system property; the endpoint path is appended in
     * recognize_online_handwriting.
     */
    private static final String ROOT_URL = System.getProperty("smartpen.ocr.host", "http://open.obbelix100.com");
    
    // TODO : 更新SDK请修改版本号
    public static final String version = "v0.1 2017/09/25 16:12"; 
    
    // 简体中文
    public static final String type_simplified_chinese = "chi";
    
    // 英文
    public static final String type_english = "eng";
    
    // API错误码
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_UNKNOWN_ERROR = 1;
    public static final int STATUS_INVALIDATE_PARAM = 2;
    public static final int STATUS_NOT_SUPPORT = 3;
    public static final int STATUS_AUTH_ERROR = 4;
    
    public OCR() {
        
    }
    
    public static class RecognizeOutputDesc {
        
        /**
         * 错误码
         */
        public int status;
        
        /**
         * 错误码的字符串描述
         */
        public String message;
        
        /**
         * 识别结果
         */
        public String recognize_result;
        
        /**
         * Starts out as a success with an empty result; the error paths overwrite only status and
         * message.
         */
        public RecognizeOutputDesc() {
            status = 0;
            message = "success";
            recognize_result = "";
        }
    }
    
    public static class RecognizeInputDesc {
        
        /**
         * 请求时所使用的appid
         */
        public String appid;
        
        /**
         * 用于加密请求参数的appkey
         */
        public String appkey;
        
        /**
         * 识别模型类型
         * 
         * @see #type_simplified_chinese
         * @see #type_english
         */
        public String type;
        
        /**
         * 输入的笔迹数据
         */
        public String strokes;
        
        /**
         * 请求超时时间，单位毫秒
         */
        public int timeout;
        
        public RecognizeInputDesc(){
            
        }
    }
    
    /**
     * 联机手写识别：用appkey加密识别参数后提交到识别接口，并解析返回结果。
     */
    public static RecognizeOutputDesc recognize_online_handwriting(RecognizeInputDesc inputs) {
        
        RecognizeOutputDesc result = new RecognizeOutputDesc();
        
        try {
            
            JSONObject params_obj = new JSONObject();
            params_obj.put("type", inputs.type);
            params_obj.put("strokes", inputs.strokes);

            String params = params_obj.toString(); 
            String data = RequestCodec.encrypt(inputs.appkey, params);
            
            // The appid is sent unencrypted beside the encrypted data.
            JSONObject root_obj = new JSONObject();
            root_obj.put("appid", inputs.appid);
            root_obj.put("data", data);
            
            String post_data = root_obj.toString();
            // The timeout is applied only as the connection timeout inside postJsonData.
            String result_str = Utils.postJsonData(ROOT_URL + "/api/ocr/online_handwriting_recognition",
                    post_data,
                    inputs.timeout);
            
            JSONObject result_obj = new JSONObject(result_str);
            // getInt and getString throw JSONException when a field is missing, so a reply without
            // recognize_result lands in the catch and its status becomes STATUS_UNKNOWN_ERROR.
            result.status = result_obj.getInt("status");
            result.message = result_obj.getString("message");
            
            result.recognize_result = result_obj.getString("recognize_result");
            
        } catch(JSONException e) {
            e.printStackTrace();
            Log.e("wbocr", e.getMessage());
            result.status = STATUS_UNKNOWN_ERROR;
            result.message = "JSON parse error";
        } catch (Utils.LogicException e) {
            e.printStackTrace();
            Log.e("wbocr", e.getMessage());
            result.status = STATUS_UNKNOWN_ERROR;
            result.message = e.getMessage();
        }
        
        return result;
    }
}
