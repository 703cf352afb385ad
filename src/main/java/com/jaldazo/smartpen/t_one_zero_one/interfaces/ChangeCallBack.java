/*
 * Outcome of a selection: finish and continue both carry SelectData, while cancel carries nothing.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import com.jaldazo.smartpen.t_one_zero_one.bean.SelectData;

public interface ChangeCallBack {
    public void onFinsh(SelectData selectData);
    public  void onCancel();
    public void onContinue(SelectData selectData);
}
