package com.jaldazo.smartpen.t_one_zero_one.view;

import android.content.Context;
import android.widget.Gallery;

/**
 * Cover-flow gallery once meant for the home notebooks; HomeView only declares a field of this
 * type (the home pager with ScalePageTransformer took its place).
 */
public class FancyCoverFlow extends Gallery {

    /**
     * Only the code constructor exists; inflating from XML needs a (Context, AttributeSet) one.
     */
    public FancyCoverFlow(Context context) {
        super(context);
    }
}
