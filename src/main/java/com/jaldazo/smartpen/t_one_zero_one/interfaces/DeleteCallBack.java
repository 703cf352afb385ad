/*
 * Single no-argument notification raised for a delete action.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface DeleteCallBack {
    void onDeleteCallBack();
}
