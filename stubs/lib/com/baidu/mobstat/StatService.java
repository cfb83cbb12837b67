// Stand-in for Baidu mobstat's StatService (com.baidu.mobstat), page-visit analytics: the calls
// do nothing.
package com.baidu.mobstat;

import android.app.Fragment;
import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Fragment fragment) {
    }

    public static void onPause(Fragment fragment) {
    }
}
