/*
 * Reports a recording stop with start and end strings plus an IsStop flag.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface RecordStopCallBack {
    void onStopRecord(String start,String end,boolean IsStop);
}
