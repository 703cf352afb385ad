/*
 * Adds a bearer token to each request. On a 401 it logs in again with the current user's
 * credentials and retries the request once with the new token. The token sent is read from the
 * lastToken entry of the user named under before_user/phoneNumber, and a renewed token is saved
 * under the current user's login. The owning client must be passed in through setCurrentClient
 * after it is built. If the login call returns a non-200 status, or no response, the interceptor
 * cancels all of that client's calls.
 */
package com.jaldazo.smartpen.t_one_zero_one.network;

import android.content.Context;
import android.util.Log;

import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.F;
import com.jaldazo.smartpen.t_one_zero_one.utils.SharePreferencesUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理Token过期
 */

public class TokenInterceptor implements Interceptor {
    private Context mContext;
    /**
     * Null until setCurrentClient is called; getNewToken then only logs instead of cancelling.
     */
    OkHttpClient okHttpClient;

    public TokenInterceptor(Context content) {
        this.mContext = content;
    }

    /**
     * Must be called after build(), since the interceptor is added to the builder before the
     * client exists.
     */
    public void setCurrentClient(OkHttpClient client) {
        this.okHttpClient = client;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        F.out("======================zgpChain================" + chain.request());
        SharePreferencesUtils sharePreferencesUtils=new SharePreferencesUtils(mContext);
        //构造新的请求
        Request.Builder newBuilder = chain.request().newBuilder();
        // The value stored under before_user/phoneNumber names the preferences entry whose
        // lastToken is sent.
        String before_user = sharePreferencesUtils.getFrom("before_user", "phoneNumber");
        // With no stored token, the request keeps whatever Authorization header it already had.
        if(!sharePreferencesUtils.getFrom(before_user,"lastToken").isEmpty()){
            newBuilder.removeHeader("Authorization").addHeader("Authorization", "Bearer " +sharePreferencesUtils.getFrom(before_user,"lastToken")).build();
        }
        //拿去原始请求
        Response response=null;
        // The original request, not the rewritten one, supplies the data_file_name header used
        // during renewal.
        Request request =chain.request();
        //发起第一次请求
        response = chain.proceed(newBuilder.build());
        // Only one retry: the second response is returned even if it is also 401.
        if (isTokenExpired(response)) {
            F.out("=======zgpnewresponse==========="+response);
            String fileName = request.header("data_file_name");
            // getNewToken returns an empty string when login fails, and the retry is still sent
            // with it.
            String newToken = getNewToken(sharePreferencesUtils,fileName);
            //重新构造新的请求
            Request newRequest = chain.request().newBuilder()
                    .removeHeader("Authorization")
                    .addHeader("Authorization", "Bearer " + newToken)
                    .build();
            // Closing the 401 response releases its connection before the retry.
            response.close();
            response = chain.proceed(newRequest);
        }
        return response;
    }

    


    /**
     * Synchronized on this interceptor only. Each client built in NetWorkConnectUtils has its own
     * interceptor, so renewals from different clients are not serialized.
     */
    public synchronized String getNewToken(SharePreferencesUtils sharePreferencesUtils, String fileName) {
        // 使用当前用户的账号和密码 同步请求一次，获取新的 Token
        MediaType mediaType;
        // Loads the current user lazily from the context when it is not yet cached.
        if (ApplicationResources.gCurUser == null) {
            ApplicationResources.gCurUser = ApplicationResources.getCurUser(mContext);
        }
        String hz = "";
        if (fileName != null && fileName.contains(".")) {
            hz = fileName.substring(fileName.indexOf("."), fileName.length());
        }
        switch (hz) {
            case "png":
                mediaType = MediaType.parse("image/png");
                break;
            case "csv":
                mediaType = MediaType.parse("application/json; charset=utf-8");
                break;
            case "txt":
                mediaType = MediaType.parse("application/json; charset=utf-8");
                break;
            case "amr":
                mediaType = MediaType.parse("audio/*");
                break;
            default:
                mediaType= MediaType.parse("application/json; charset=utf-8");
                break;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", ApplicationResources.gCurUser.getLogin());
            jsonObject.put("password", ApplicationResources.gCurUser.getPassword());
            // The login body carries username and password as JSON.
            RequestBody body = RequestBody.create(mediaType, jsonObject.toString());
            Request request = new Request.Builder()
                    .url(Constants.REQUEST_USER_URL)
                    .post(body)
                    .build();
            // A separate plain client without this interceptor, so the login call cannot recurse
            // into renewal; execute blocks the interceptor's thread until login finishes.
            Response newResponse = new OkHttpClient().newCall(request).execute();
            if (newResponse != null) {
                // A non-200 login cancels every call on the owning client, including the one being
                // retried, and falls through to return an empty token.
                if (newResponse.code() != 200) {
                    if (okHttpClient!=null){
                        //The host request failed to cancel all Requests
                        okHttpClient.dispatcher().cancelAll();
                    }else {
                        Log.e("TAG", "okhttpClient"+ okHttpClient);
                    }
                } else if (newResponse.code() == 200) {
                    ResponseBody reponseBody = newResponse.body();
                    // A body lacking tokenId throws JSONException, which is caught below and leads
                    // to an empty token.
                    String token = new JSONObject(reponseBody.string()).getString("tokenId");
                    if (!token.isEmpty()) {
                        // 如果重新获取了 Token, 需保存
                        sharePreferencesUtils.save(ApplicationResources.gCurUser.getLogin(),"lastToken", token);
                    }
                    return token;
                }
            } else {
                if (okHttpClient!=null){
                    okHttpClient.dispatcher().cancelAll();
                }else {
                    Log.e("TAG", "okhttpClient"+okHttpClient);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on every failure path: non-200, null response, or an exception.
        return "";
    }

    // 通过 code 判断 Token 是否过期

    public boolean isTokenExpired(Response response) {
        // Only status 401 counts as an expired token; a 403, for example, is returned unchanged.
        if (response.code() == 401) {
            return true;
        }
        return false;
    }
}
