/*
 * Provides a full-screen-style loading indicator. initProcessDialog creates it with the MyDialog
 * style and keeps it in a static field. show inflates the layout after the window is shown, blocks
 * dismissal by outside touches and starts the frame animation. The animation is rebuilt and
 * restarted whenever the window gets focus back.
 */
package com.jaldazo.smartpen.t_one_zero_one.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.jaldazo.smartpen.t_one_zero_one.R;

/**
 * Loading dialog showing a frame animation; show and a regained focus draw on this instance and
 * closeDialog stops the static instance.
 */
public class MyProcessDialog extends Dialog {
	
	Context context;
	private ImageView ivProgress;
	AnimationDrawable animationDrawable;
	/**
	 * Shared across all instances, and each initProcessDialog call overwrites it. closeDialog
	 * therefore needs initProcessDialog to have run first, and it cancels the most recently
	 * created dialog.
	 */
	private static MyProcessDialog dialog = null;
	
	public MyProcessDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public MyProcessDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public static MyProcessDialog initProcessDialog(Context context) {
		dialog = new MyProcessDialog(context, R.style.MyDialog);
		return dialog;
	}
	
	@Override
	public void show() {
		super.show();
        this.setContentView(R.layout.mydialog_layout);
        this.setCanceledOnTouchOutside(false);
        ivProgress = (ImageView) this.findViewById(R.id.ivProgress);
    	ivProgress.setBackgroundResource(R.drawable.loading_anim);
        animationDrawable= (AnimationDrawable) ivProgress.getBackground();
        animationDrawable.start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);  
		
        // Loading the background again gives a fresh AnimationDrawable and starts it, so the
        // spinner runs again after another window that covered it goes away.
        if (hasFocus) {
        	ivProgress = (ImageView) this.findViewById(R.id.ivProgress);
        	ivProgress.setBackgroundResource(R.drawable.loading_anim);
        	animationDrawable = (AnimationDrawable) ivProgress.getBackground();    
        	animationDrawable.start();  
        }
        
	}
	
	public void closeDialog() {
        dialog.cancel();
	}

}
