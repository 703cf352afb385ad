/*
 * Confirms or rejects an insert through one boolean flag.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface EnsureInsertCallBack {
    void onEnsureInsertCallBack(boolean isEnsure);
}
