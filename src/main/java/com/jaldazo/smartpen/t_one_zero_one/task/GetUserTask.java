package com.jaldazo.smartpen.t_one_zero_one.task;

import android.app.Activity;
import android.util.Log;

import com.evernote.client.android.EvernoteSession;
import com.evernote.edam.type.User;

import net.vrallev.android.task.Task;
import net.vrallev.android.task.TaskExecutor;

/**
 * Fetches the logged-in Evernote user on a background thread. The result (null on failure) is
 * delivered to the activity's @TaskResult method that takes a User.
 */
public class GetUserTask extends Task<User> {

    private static final String TAG = "GetUserTask";

    public void start(Activity activity) {
        // The activity is passed so the executor can deliver the result to it.
        TaskExecutor.getInstance().execute(this, activity);
    }

    @Override
    protected User execute() {
        // Any exception from the session or the call is logged and becomes a null result instead
        // of being thrown.
        try {
            return EvernoteSession.getInstance().getEvernoteClientFactory().getUserStoreClient().getUser();
        } catch (Exception e) {
            Log.e(TAG, "execute: 获取印象笔记用户失败", e);
            return null;
        }
    }

    /**
     * Given explicitly so that a null result still finds the @TaskResult method (the library
     * otherwise takes the type from the result object).
     */
    @Override
    protected Class<User> getResultClass() {
        return User.class;
    }
}
