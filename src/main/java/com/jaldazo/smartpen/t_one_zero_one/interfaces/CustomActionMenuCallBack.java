/*
 * Lets an implementer fill a custom ActionMenu and report a boolean, then receive item clicks as
 * name and content strings.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import com.jaldazo.smartpen.t_one_zero_one.view.ActionMenu;

public interface CustomActionMenuCallBack {
    boolean onCreateCustomActionMenu(ActionMenu menu);
    void onCustomActionItemClicked(String name, String content);
}
