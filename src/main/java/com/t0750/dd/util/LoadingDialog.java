package com.t0750.dd.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.t0750.dd.R;

/**
 * Modal spinner showing "loading" until setText replaces the message.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.loading));
        setCanceledOnTouchOutside(false);
    }

    public void setText(String text) {
        setMessage(text);
    }
}
