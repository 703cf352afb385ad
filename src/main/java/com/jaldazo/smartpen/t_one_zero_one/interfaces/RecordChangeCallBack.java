/*
 * Notifies a listener of a change, passing the affected Record.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import com.jaldazo.smartpen.t_one_zero_one.bean.Record;

public interface RecordChangeCallBack {
    void recordChange(Record record);
}
