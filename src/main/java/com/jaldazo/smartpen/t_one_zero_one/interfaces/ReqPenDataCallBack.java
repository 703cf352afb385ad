/*
 * Result of a pen data request, reported as one int number.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface ReqPenDataCallBack {
    void onDataCallBack(int number);
}
