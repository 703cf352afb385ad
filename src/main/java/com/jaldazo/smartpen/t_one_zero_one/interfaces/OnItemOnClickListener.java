/*
 * Item listener with separate tap and long-press methods, each given the View and its position.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import android.view.View;

public interface OnItemOnClickListener {

    void onItemOnClick(View view, int position);

    void onItemLongOnClick(View view, int position);

}
