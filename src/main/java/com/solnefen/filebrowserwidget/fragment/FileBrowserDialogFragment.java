package com.solnefen.filebrowserwidget.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;

/**
 * Base of the app's dialogs: tells a listener when the dialog is dismissed, so the activity that
 * hosts it can finish.
 */
public class FileBrowserDialogFragment extends DialogFragment {

    private DialogInterface.OnDismissListener mOnDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
