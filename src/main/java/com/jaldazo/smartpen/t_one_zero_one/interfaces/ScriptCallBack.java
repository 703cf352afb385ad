/*
 * Single no-argument notification for a script event.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface ScriptCallBack {
    void onScriptCallBack();
}
