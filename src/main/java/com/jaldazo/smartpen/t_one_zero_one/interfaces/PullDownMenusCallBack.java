/*
 * Pull-down menu actions: add notation and add to-do take no arguments, while handwriting
 * recognition carries a string.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface PullDownMenusCallBack {
    void OnAddNotationCallBack();
    void OnHandwriteRecognizeCallBack(String str);
    void OnAddToDoCallBack();
}
