package com.jaldazo.smartpen.t_one_zero_one.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Row of actions shown over a text selection; handed to
 * CustomActionMenuCallBack.onCreateCustomActionMenu so the callback can fill it.
 */
public class ActionMenu extends LinearLayout {

    public ActionMenu(Context context) {
        super(context);
        // Lays the actions out side by side in one row.
        setOrientation(HORIZONTAL);
    }
}
