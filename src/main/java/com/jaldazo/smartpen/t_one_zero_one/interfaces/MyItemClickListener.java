/*
 * Item click listener that receives the clicked View and its list position.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

import android.view.View;

public interface MyItemClickListener {

    void onItemClick(View view, int postion);
}
