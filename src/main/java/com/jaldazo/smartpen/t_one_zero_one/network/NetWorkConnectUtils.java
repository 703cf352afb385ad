/*
 * Sends HTTP requests with OkHttp and reports each result to the caller as a message on its
 * BaseHandler. Each public method builds a new OkHttpClient with the same timeouts and assembles
 * one request: a multipart file upload, a JSON POST, or a GET with headers and optional query
 * parameters. It then passes the request to callOkHttp, which enqueues it asynchronously. Messages
 * carry what = request code, arg1 = REQUEST_SUCCESS or REQUEST_FAILED, arg2 = HTTP status, and obj
 * = a parsed JSONObject where one is built. Upload paths, and paths where flag is 3024, attach a
 * TokenInterceptor and hand it the client it belongs to. Failed upload calls are wrapped in an
 * UpFailFileBean and posted with INTENT_FAIL_CALL, so a caller can resend them through
 * failFileAgainUp.
 */
package com.jaldazo.smartpen.t_one_zero_one.network;

import android.content.Context;
import android.util.Log;

import com.jaldazo.smartpen.t_one_zero_one.bean.UpFailFileBean;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.task.BaseHandler;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联网处理类
 */

public class NetWorkConnectUtils {
    /**
     * Goes in Message.arg1. REQUEST_SUCCESS means a response arrived, whatever its HTTP status,
     * which travels in arg2. REQUEST_FAILED is sent from onFailure, when no response arrived at
     * all.
     */
    public static final int REQUEST_SUCCESS = 1;
    public static final int REQUEST_FAILED = -1;

    /**
     * These request codes double as Message.what, and callOkHttp branches on them. SEND_FILE is
     * set by the upload methods and SEND_COMMON by the JSON POST methods; callers pass the other
     * codes in.
     */
    public static final int REQUEST_CODE_SEND_FILE = 3243;
    public static final int REQUEST_CODE_SEND_COMMON = 3244;

    /**
     * For this code the response is handed to FileStorageHelper.setFile on 200 and no handler
     * message is posted, whatever the status.
     */
    public static final int REQUEST_CODE_COMMON_FILE = 3247;

    /**
     * For this code the int returned by FileStorageHelper.setFile, or -1 on a non-200 status, is
     * posted as Message.what in place of this code.
     */
    public static final int REQUEST_CODE_USER_OR_CONFIG_FILE = 3246;

    /**
     * Message.what for the failed-call bean built by addFailfile; its obj is an UpFailFileBean.
     */
    public static final int INTENT_FAIL_CALL = 1001;

    /**
     * Timeouts in seconds, applied by every client builder in this class.
     */
    private static final int WRITE_TIME_OUT = 120;
    private static final int CONNECT_TIME_OUT = 120;
    private static final int READ_TIME_OUT = 60;
    /**
     * Content type of the JSON bodies built by both postJson methods.
     */
    public static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");


    /**
     * 上传文件的请求
     * @param context   上下文
     * @param urlString 访问路径
     * @param file      文件对象
     * @param headMap   请求头集合
     * @param baseHandler 接收 成功或者失败信息的 消息对象
     * @param fileKey   请求参数 文件对应的key
     */
    public static void sendFileToServer(Context context, String urlString, File file, ConcurrentHashMap<String,String> headMap, BaseHandler baseHandler, String fileKey) {
        // Client and interceptor are new for each upload. setCurrentClient has to follow build(),
        // because the interceptor is added before the client exists and needs it in order to
        // cancel its calls when token renewal fails.
        TokenInterceptor tokenInterceptor = new TokenInterceptor(context);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(tokenInterceptor)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .build();
        tokenInterceptor.setCurrentClient(okHttpClient);

        // The caller's headMap becomes the whole header set; the interceptor adds or replaces
        // Authorization when the call runs.
        Headers headers = Headers.of(headMap);
        MediaType MEDIA_TYPE_JSON_M = null;
        String fileName = file.getName();
        // 截取文件的后缀名 据此确定上传内容的类型
        String hz = fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
        switch (hz) {
            case "png":
                MEDIA_TYPE_JSON_M = MediaType.parse("image/png");
                break;
            case "csv":
                MEDIA_TYPE_JSON_M = MediaType.parse("application/json; charset=utf-8");
                break;
            case "txt":
                MEDIA_TYPE_JSON_M = MediaType.parse("application/json; charset=utf-8");
                break;
            case "amr":
                MEDIA_TYPE_JSON_M = MediaType.parse("audio/*");
                break;
            default:
                break;
        }
        // Any other extension, or none, leaves the type null, so no request is sent and the
        // handler gets no message.
        if (MEDIA_TYPE_JSON_M != null) {
            RequestBody body1 = RequestBody.create(MEDIA_TYPE_JSON_M, file);
            // A single form part named by fileKey, carrying the file's own name as filename;
            // OkHttp reads the file when it writes the body.
            RequestBody fileBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addPart(Headers.of("Content-Disposition", "form-data; name=\"" + fileKey + "\";filename=\"" + file.getName() + "\""), body1)
                    .build();
            Request request = new Request.Builder().url(urlString).post(fileBody).headers(headers).build();
            callOkHttp(context, okHttpClient, request, NetWorkConnectUtils.REQUEST_CODE_SEND_FILE, baseHandler);
        }
    }

    /**
     * 文件上传失败  将失败请求的请求头和请求体 放到失败信息的bean类中
     * @param call 失败的请求
     * @param baseHandler
     */
    public static void addFailfile(Call call, BaseHandler baseHandler) {
        /* 上传文件失败 将call请求中的请求头 和 请求体获取出来  准备二次请求*/
        UpFailFileBean upFailFileBean = new UpFailFileBean();
        // Headers and body come from the request as it was built, before the interceptor rewrote
        // it, so a resend through failFileAgainUp passes the interceptor again and picks up the
        // current token. The URL is not kept and must be supplied again.
        upFailFileBean.setHeaders(call.request().headers());
        upFailFileBean.setRequestBody(call.request().body());
        /* 通过handler 将失败信息的bean 类传出 */
        baseHandler.obtainMessage(INTENT_FAIL_CALL, upFailFileBean).sendToTarget();
    }

    /**
     * 文件下载失败
     * @param call 失败的请求
     */
    public static void addFailFileAsDownLoad(Call call) {
        // Logs the data_file_name header of the failed download; nothing is posted to a handler.
        String data_file_name = call.request().header("data_file_name");
        Log.e("TAG","下载失败文件"+data_file_name);
        Headers headers = call.request().headers();
    }


    /**
     * 再次上传功能
     * @param context
     * @param urlString
     * @param requestBody
     * @param headers
     * @param baseHandler
     */
    public static void failFileAgainUp(Context context, String urlString, RequestBody requestBody, Headers headers, BaseHandler baseHandler) {
        // Resends a body and headers saved in an UpFailFileBean. The reply is handled as
        // REQUEST_CODE_SEND_FILE, so a second failure yields another INTENT_FAIL_CALL message.
        TokenInterceptor tokenInterceptor = new TokenInterceptor(context);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(tokenInterceptor).build();
        tokenInterceptor.setCurrentClient(okHttpClient);
        Request request = new Request.Builder().url(urlString).post(requestBody).headers(headers).build();
        callOkHttp(context, okHttpClient, request, NetWorkConnectUtils.REQUEST_CODE_SEND_FILE, baseHandler);
    }

    /**
     * 上传Json格式的数据  没有请求参数
     * @param context
     * @param urlString
     * @param message
     * @param baseHandler
     */
    public static void postJsonDataWithoutParams(Context context, String urlString, String message, BaseHandler baseHandler) {
        // The only header supplied is Accept, and no TokenInterceptor is attached, so this path
        // adds no Authorization header.
        ConcurrentHashMap<String, String> concurrentHashMap = new ConcurrentHashMap<>();
        concurrentHashMap.put("Accept", "application/json");
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                .build();
        Headers headers = Headers.of(concurrentHashMap);
        /* 创建请求体 该请求体为json格式 */
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, message);
        // Posts with REQUEST_CODE_SEND_COMMON, so a 200 JSON reply reaches the handler as a
        // JSONObject in obj.
        Request request = new Request.Builder().url(urlString).headers(headers).post(requestBody).build();
        /* 请求结果的处理 */
        callOkHttp(context, okHttpClient, request, NetWorkConnectUtils.REQUEST_CODE_SEND_COMMON, baseHandler);
    }

    /**
     * 上传Json格式的数据  并且带有请求参数  flag为3024时 加入处理token过期的拦截器
     * @param context
     * @param urlString
     * @param message
     * @param baseHandler
     */
    public static void postJsonDataWithParams(Context context, String urlString, ConcurrentHashMap<String,String> headMap, String message, BaseHandler baseHandler, ConcurrentHashMap<String, String> mapParams, int flag) {
        OkHttpClient okHttpClient;
        // 3024 is the signal to attach the TokenInterceptor; any other flag builds a plain client
        // with the same timeouts.
        if (flag == 3024){
            TokenInterceptor tokenInterceptor = new TokenInterceptor(context);
            okHttpClient = new OkHttpClient.Builder().addInterceptor(tokenInterceptor)
                    .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                    .build();
            tokenInterceptor.setCurrentClient(okHttpClient);
        }else {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                    .build();
        }

        // HttpUrl.parse returns null for a malformed URL, so newBuilder throws here on the
        // caller's thread before anything is sent.
        HttpUrl.Builder httpBuilderUrl = HttpUrl.parse(urlString).newBuilder();
        Iterator<Map.Entry<String, String>> iter = mapParams.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            httpBuilderUrl.addQueryParameter(entry.getKey().toString(), entry.getValue().toString());
        }

        /* 设置请求头 */
        Headers headers = Headers.of(headMap);
        /* 创建请求体 该请求体为json格式 */
        /* 将json数据 以二进制数据的方式加入到请求体中 */
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, message);
        // Parameters go in the query string and the JSON message in the body, both in the same
        // POST.
        Request request = new Request.Builder().url(httpBuilderUrl.build().toString()).headers(headers).post(requestBody).build();
        /* 请求结果的处理 */
        callOkHttp(context, okHttpClient, request, NetWorkConnectUtils.REQUEST_CODE_SEND_COMMON, baseHandler);
    }


    /**
     * Sends a GET with no body. mapParams becomes the request headers, not query parameters.
     * requestCode passes straight through, so the caller chooses how callOkHttp treats the reply;
     * for example, REQUEST_CODE_USER_OR_CONFIG_FILE stores the body as a file.
     */
    public static void jsonFromServerAboutGet(Context context, String urlString, ConcurrentHashMap<String, String> mapParams, BaseHandler baseHandler, int flag, int requestCode) {
        OkHttpClient okHttpClient=null;
        TokenInterceptor tokenInterceptor = new TokenInterceptor(context);
        // The interceptor is created in both branches but is attached and given its client only
        // when flag is 3024.
        if (flag == 3024){
            okHttpClient= new OkHttpClient.Builder().addInterceptor(tokenInterceptor)
                    .connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                    .build();
            tokenInterceptor.setCurrentClient(okHttpClient);
        }else {
            okHttpClient = new OkHttpClient.Builder().connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                    .build();
        }

        Headers headers = Headers.of(mapParams);
        Request request;

        request = new Request.Builder().url(urlString)
                .headers(headers)
                .get()
                .build();
        callOkHttp(context, okHttpClient, request, requestCode, baseHandler);
    }

    /**
     * 发送以Get请求为请求方式，并且带有请求参数的请求
     * @param context
     * @param urlString url
     * @param concurrentHashMap
     * @param baseHandler
     * @param arguiumentsMap 请求参数
     */
    public static void requestOfGetAndQuery(Context context, String urlString, ConcurrentHashMap<String,String> concurrentHashMap, BaseHandler baseHandler, ConcurrentHashMap<String, String> arguiumentsMap, int requestCode) {
        // No TokenInterceptor is attached, so any Authorization header must come from
        // concurrentHashMap; arguiumentsMap goes into the query string.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS)
                .build();
        Request request;
        HttpUrl.Builder httpBuilderUrl = HttpUrl.parse(urlString).newBuilder();
        Iterator<Map.Entry<String, String>> iter = arguiumentsMap.entrySet().iterator();
        while (iter.hasNext()){
            Map.Entry<String, String> entry = iter.next();
            httpBuilderUrl.addQueryParameter(entry.getKey().toString(), entry.getValue().toString());
        }
        Headers headers = Headers.of(concurrentHashMap);
        request = new Request.Builder().url(httpBuilderUrl.build().toString())
                .headers(headers)
                .get()
                .build();
        callOkHttp(context, okHttpClient, request, requestCode, baseHandler);
    }

    /**
     * 网络请求的入口
     * @param context
     * @param okHttpClient
     * @param request
     * @param requestCode
     * @param baseHandler
     */
    public static void callOkHttp(final Context context, OkHttpClient okHttpClient, final Request request, final int requestCode, final BaseHandler baseHandler) {
        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, and results
        // reach the caller through baseHandler messages.
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TAG", "" + e);
                /* 请求发生错误的时候 记录失败的请求 */
                addFailfile(call, baseHandler);
                // Follows the INTENT_FAIL_CALL message with a second message whose arg1 is
                // REQUEST_FAILED; arg2 is 0 because there is no status.
                baseHandler.obtainMessage(requestCode, REQUEST_FAILED, 0).sendToTarget();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("TAG", "" + response);
                try {
                    // 3245 is handled like SEND_COMMON. string() reads and closes the body once. A
                    // 404 with a text body posts arg2 = 404 and no obj; a 200 with {"a":1} posts
                    // that object as obj.
                    if (requestCode == NetWorkConnectUtils.REQUEST_CODE_SEND_COMMON || requestCode == 3245) {
                        String jsonEnglish = response.body().string();
                        // An empty body posts the status alone, whatever its value.
                        if (jsonEnglish != null && !jsonEnglish.equals("")) {
                            if (response.code() != 200) {
                                baseHandler.obtainMessage(requestCode, REQUEST_SUCCESS, response.code()).sendToTarget();
                            } else {
                                Log.e("TAG", ""+jsonEnglish);
                                // A 200 body that is not a JSON object throws JSONException, which
                                // is caught at the end, and no message is posted.
                                JSONObject jsonObject = new JSONObject(jsonEnglish);
                                Log.e("TAG", "" + jsonObject);
                                Log.i("TAG", "baseHandler==" + String.valueOf(baseHandler));
                                baseHandler.obtainMessage(requestCode, REQUEST_SUCCESS, response.code(), jsonObject).sendToTarget();
                            }
                        } else {
                            baseHandler.obtainMessage(requestCode, REQUEST_SUCCESS, response.code()).sendToTarget();
                        }
                    } else if (requestCode == NetWorkConnectUtils.REQUEST_CODE_SEND_FILE) {
                        // A non-200 upload first posts an INTENT_FAIL_CALL bean for resending,
                        // then the usual SEND_FILE message with the status in arg2.
                        if (response.code() != 200) {
                            addFailfile(call,baseHandler);
                        }
                        Log.i("TAG", "requestCode==****" + requestCode);
                        baseHandler.obtainMessage(requestCode, REQUEST_SUCCESS, response.code()).sendToTarget();
                    } else if (requestCode == REQUEST_CODE_USER_OR_CONFIG_FILE) {
                        int retKey;//文件保存的key
                        /**
                         * 无论成功与否都通过handler返回
                         */
                        if (response.code() != 200) {
                            addFailFileAsDownLoad(call);
                            retKey=-1;
                        } else {
                            // The int returned by FileStorageHelper.setFile becomes Message.what,
                            // so the handler must listen for that value rather than requestCode.
                            retKey = FileStorageHelper.setFile(context, ApplicationResources.gCurUserId, response, call);
                        }
                        Log.i("TAG", "retKey = " + retKey);
                        baseHandler.obtainMessage(retKey, REQUEST_SUCCESS, response.code()).sendToTarget();

                    } else if (requestCode == REQUEST_CODE_COMMON_FILE) {
                        // No message is posted for this code on either branch.
                        if (response.code() != 200) {
                            addFailFileAsDownLoad(call);
                        } else {
                            FileStorageHelper.setFile(context, ApplicationResources.gCurUserId, response, call);
                        }
                    } else if (requestCode == 3248){
                        String jsonEnglish = response.body().string();
                        if (!jsonEnglish.isEmpty()) {
                            Log.e("TAG", ""+jsonEnglish);
                            /**
                             * 获得response的值 通过handler 将其传出
                             */
                            if (response.code() == 200) {
                                JSONObject jsonObject = new JSONObject(jsonEnglish);
                                baseHandler.obtainMessage(requestCode, REQUEST_SUCCESS, response.code(), jsonObject).sendToTarget();
                            } else {
                                baseHandler.obtainMessage(requestCode, REQUEST_SUCCESS, response.code()).sendToTarget();
                            }
                        } else {
                            baseHandler.obtainMessage(requestCode, REQUEST_SUCCESS, response.code()).sendToTarget();
                        }
                    }
                }catch (JSONException e1) {
                    // JSON errors are printed and swallowed. An IOException while reading the body
                    // propagates out of onResponse to OkHttp.
                    e1.printStackTrace();
                }
            }
        });
    }
}
