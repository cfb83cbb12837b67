/*
 * Hides the soft keyboard for the window holding the given EditText, and does nothing when the
 * field is null.
 */
package com.t0750.dd.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextHideUtil {
    /**
     * 隐藏键盘
     */
    public static void editTextHide(Context context,EditText editText){
        if (editText!=null){
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard however it was shown.
            imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
        }
    }
}
