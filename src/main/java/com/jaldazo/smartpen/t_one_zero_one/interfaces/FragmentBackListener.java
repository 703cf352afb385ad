/*
 * Single hook, onBackForward, for handling back navigation in a fragment.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface FragmentBackListener {

    void onBackForward();
}
