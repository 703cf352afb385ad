/*
 * Listener told when all text is selected or deselected, or when a download starts for one page
 * named by a string.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface AllTextBeSelectedCallBack{
    void allTextBeSelected();
    void allTextNoSelected();
    void startDownloadOne(String pageName);
}
