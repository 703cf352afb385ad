/*
 * Confirms or rejects adding a postil through one boolean flag.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface EnsureAddPostilCallBack {
    void onEnsureAddPostilCallBack(boolean isEnsure);
}
