// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), billing: no payment is ever made;
// every pay() answers "cancelled by the user" (status 6001), never paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers in the SDK's result format resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
