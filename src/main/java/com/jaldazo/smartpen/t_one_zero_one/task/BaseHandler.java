/*
 * Routes each Message delivered to this Handler to a BaseHandlerInterface listener held only
 * through a weak reference, so queued messages do not keep the listener reachable. Once the
 * listener has been collected, messages are logged and dropped.
 */
package com.jaldazo.smartpen.t_one_zero_one.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class BaseHandler extends Handler {

    private WeakReference<BaseHandlerInterface> baseHandlerInterfaceWeakReference;

    /**
     * Binds to the looper of the calling thread, so it must be built on a thread that has one.
     */
    public BaseHandler(BaseHandlerInterface baseHandlerInterface) {
        this.baseHandlerInterfaceWeakReference = new WeakReference<BaseHandlerInterface>(baseHandlerInterface);
        //设置为弱引用
    }

    public BaseHandler(BaseHandlerInterface baseHandlerInterface,Looper looper) {
        super(looper);
        this.baseHandlerInterfaceWeakReference = new WeakReference<BaseHandlerInterface>(baseHandlerInterface);
        //设置为弱引用
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        BaseHandlerInterface baseHandlerInterface = baseHandlerInterfaceWeakReference.get();
        if (baseHandlerInterface != null){
            Log.i("TAG","==================baseHandlerInterface != null=================");
            baseHandlerInterface.toHandleMessage(msg);
        }else {
            Log.i("TAG","==================baseHandlerInterface == null=================");
        }
    }

    /**
     * Implemented by receivers such as TokenTimeTask to get the messages this handler forwards.
     */
    public static interface BaseHandlerInterface {
        public void toHandleMessage(Message msg);
    }



}
