// Stand-in for afinal's AjaxCallBack (net.tsz.afinal.http): the answer of a FinalHttp request,
// delivered on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status, or 0 when the request failed before an answer came. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }

    /** This stand-in reports no progress; kept for the callers that override it. */
    public AjaxCallBack<T> progress(boolean progress, int rate) {
        return this;
    }
}
