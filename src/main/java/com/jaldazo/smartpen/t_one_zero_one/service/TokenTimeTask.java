/*
 * Fetches a fresh token by posting the current user's login and password as JSON, and reports the
 * outcome through an UpdateTokenCallBack. start() sends the request with a BaseHandler bound to
 * the main looper. The network layer's reply comes back as a Message to toHandleMessage, which
 * parses it and calls onUpdateTimeOut. The callback gets the tokenId on HTTP 200, and an empty
 * string when there is no user, the request did not run normally or the status was not 200. Set
 * the callback before calling start().
 */
package com.jaldazo.smartpen.t_one_zero_one.service;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jaldazo.smartpen.t_one_zero_one.R;
import com.jaldazo.smartpen.t_one_zero_one.common.ApplicationResources;
import com.jaldazo.smartpen.t_one_zero_one.interfaces.UpdateTokenCallBack;
import com.jaldazo.smartpen.t_one_zero_one.network.NetWorkConnectUtils;
import com.jaldazo.smartpen.t_one_zero_one.task.BaseHandler;
import com.jaldazo.smartpen.t_one_zero_one.utils.Constants;
import com.jaldazo.smartpen.t_one_zero_one.utils.Utils;

import org.json.JSONObject;

public class TokenTimeTask implements BaseHandler.BaseHandlerInterface {

    Context context;

    private BaseHandler baseHandler;

    public UpdateTokenCallBack updateTokenCallBack;

    /**
     * Token 更新 任务类
     */
    public TokenTimeTask(Context context) {
        this.context = context;
    }

    /**
     * 使用当前用户的账号密码请求新的Token
     */
    public void start() {
        // The cached user is loaded from the context only when missing; if that load also yields
        // null, the else branch below reports failure at once without sending any request.
        if (ApplicationResources.gCurUser == null) {
            ApplicationResources.gCurUser = ApplicationResources.getCurUser(context);
        }
        try {
            if (baseHandler == null) {
                // Created once and then reused; the main looper makes replies, and the toasts they
                // trigger, run on the UI thread.
                baseHandler = new BaseHandler(this, Looper.getMainLooper());
            }

            JSONObject getTokenValue = new JSONObject();
            Log.e("TAG", "gCurUser-====================" + ApplicationResources.gCurUser);
            if (ApplicationResources.gCurUser != null) {
                getTokenValue.put("username", ApplicationResources.gCurUser.getLogin());
                getTokenValue.put("password", ApplicationResources.gCurUser.getPassword());
                NetWorkConnectUtils.postJsonDataWithoutParams(context, Constants.REQUEST_USER_URL, getTokenValue.toString()
                        , baseHandler);
            } else {
                //没有当前用户 直接回调 类似失败
                onUpdateTimeOut("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setUpdateTokenCallBack(UpdateTokenCallBack updateTokenCallBack) {
        this.updateTokenCallBack = updateTokenCallBack;
    }


    /**
     * Single exit to the listener for both success and failure; with no callback set, the result
     * is dropped.
     */
    public void onUpdateTimeOut(String tokenId) {
        if (updateTokenCallBack != null) {
            updateTokenCallBack.onUpdateCallBack(tokenId);
        }
    }

    @Override
    public void toHandleMessage(Message msg) {
        switch (msg.what) {
            case NetWorkConnectUtils.REQUEST_CODE_SEND_COMMON: //Token请求的回调
                Log.e("TAG", "==========回调执行了");
                try {
                    // arg1 is read as the run status, where 1 marks a normal run, and arg2 as the
                    // HTTP status code.
                    int ret = msg.arg1;
                    int responseCode = msg.arg2;
                    if (1 == ret) {//正常执行
                        if (responseCode == 200) {
                            String response = msg.obj.toString();
                            // getString throws when the reply lacks tokenId, so a 200 without that
                            // key lands in the catch below and the callback is never invoked.
                            String tokenId = new JSONObject(response).getString("tokenId");
                            if (tokenId != null) {
                                onUpdateTimeOut(tokenId);
                            }
                        } else {
                            onUpdateTimeOut("");
                            Utils.showToast(context, context.getString(R.string.identity_authentication_failure));
                        }
                        Log.i("TAG", "=====================responseCode==================" + responseCode);
                    } else {
                        //请求失败提示
                        onUpdateTimeOut("");
                        Utils.showToast(context, context.getString(R.string.identity_authentication_failure));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
