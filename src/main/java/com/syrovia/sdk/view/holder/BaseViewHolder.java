/*
 * Keeps an inflated root view and looks up child views by id inside it for subclasses.
 */
package com.syrovia.sdk.view.holder;

import android.view.View;

public abstract class BaseViewHolder {
	
	private View contentView;
	
	public BaseViewHolder(View contentView) {
		this.contentView = contentView;
	}
	
	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

}
