/*
 * An AlertDialog that can ignore a single dismiss call. After setShouldDismiss(false), the next
 * dismiss() leaves the dialog open and re-enables normal dismissal.
 */
package com.solnefen.filebrowserwidget.view;

import android.app.AlertDialog;
import android.content.Context;

public class CustomAlertDialog extends AlertDialog {
	
	private boolean mShouldDismiss = true;

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setShouldDismiss(boolean shouldDismiss) {
		mShouldDismiss  = shouldDismiss;
	}
	
	@Override
	public void dismiss() {
		if (mShouldDismiss)
			super.dismiss();
		else 
			mShouldDismiss = true;
	}

}
