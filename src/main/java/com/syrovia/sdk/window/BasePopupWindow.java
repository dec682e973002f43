/*
 * Base for the SDK's popup windows: subclasses fill in five init hooks, init runs them in a fixed
 * order, and showUp then shows the window over the activity's content view. Dismissal is routed
 * through an inner listener to the PopupWindowListener onDismiss, and showUp calls onShowup first,
 * so subclasses can dim and restore the activity with backgroundMask.
 */
package com.syrovia.sdk.window;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.syrovia.sdk.controller.UserLoginController;
import com.syrovia.sdk.listener.PopupWindowListener;

public abstract class BasePopupWindow extends PopupWindow implements PopupWindowListener {

	protected Activity context;
	
	protected View contentView;
	
	protected UserLoginController controller;
	
	protected int prev_popup_window_id;
	
	public BasePopupWindow(Activity context, int w, int h) {
		super(w, h); 
		this.context = context;
		super.setOnDismissListener(new ExtOnDismissListener());
	}
	
	public int getPrev_popup_window_id() {
		return prev_popup_window_id;
	}

	public void setPrev_popup_window_id(int prev_popup_window_id) {
		this.prev_popup_window_id = prev_popup_window_id;
	}
	
	/**
	 * initContent must come first, because initViews looks children up through contentView, which
	 * stays null until initContent sets it.
	 */
	public void init() {
		initContent();
		initViews();
		initConfig();
		initLogic();
		initListener();
	}
	
	protected abstract void initContent();
	
	protected abstract void initViews();
	
	protected abstract void initConfig();
	
	protected abstract void initLogic();
	
	protected abstract void initListener();
	
	protected View getParent(){
		return context.findViewById(android.R.id.content);
	}
	
	public void showUp(int gravity){
		onShowup();
		this.showAtLocation(getParent(), gravity, 0, 0);
	}
	
	public void showUp(int gravity, int x, int y){
		onShowup();
		this.showAtLocation(getParent(), gravity, x, y);
	}
	
	protected View findViewById(int id) {
		return contentView.findViewById(id);
	}
	
	/**
	 * Changes the alpha of the whole activity window, not of the popup; the phone-binding subclass
	 * passes 0.5f on show and 1f on dismiss to restore it.
	 */
	protected void backgroundMask(float alpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();     
        lp.alpha = alpha;      
        lp.dimAmount = 0.5f;
        context.getWindow().setAttributes(lp);  
	}

	public abstract void toggleLoadStatus();
	
	class ExtOnDismissListener implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {
			BasePopupWindow.this.onDismiss();
		}
		
	}
}
