/*
 * An image view used as a two-state toggle whose icon follows mChecked: ic_checked when true,
 * ic_uncheck when false. setChecked sets state and icon directly, while toSwitch flips both and
 * returns the new state.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.jaldazo.smartpen.t_one_zero_one.R;

public class ImageSwitch extends AppCompatImageView {
    /**
     * Starts true because every constructor calls toSwitch once, so a new view ends up unchecked
     * and showing ic_uncheck.
     */
    boolean mChecked = true;
    public ImageSwitch(Context context) {
        super(context);
        toSwitch();
    }

    public ImageSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        toSwitch();
    }

    public ImageSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        toSwitch();
    }

    public boolean getChecked(){
        return mChecked;
    }

    public void setChecked(boolean checked){
        mChecked = checked;
        if(mChecked)
            setImageResource(R.mipmap.ic_checked);
        else
            setImageResource(R.mipmap.ic_uncheck);
    }

    public boolean toSwitch(){
        if(mChecked){
            mChecked = false;
            setImageResource(R.mipmap.ic_uncheck);
        }else{
            mChecked = true;
            setImageResource(R.mipmap.ic_checked);
        }
        return mChecked;
    }

}
