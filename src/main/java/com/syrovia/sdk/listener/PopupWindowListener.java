/*
 * Callbacks for a popup window being shown and dismissed.
 */
package com.syrovia.sdk.listener;

public interface PopupWindowListener {
	void onShowup();

	void onDismiss();
}
