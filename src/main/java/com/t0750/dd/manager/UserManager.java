/*
 * Holds the app-wide login session and sends HTTP calls through afinal's FinalHttp. The single
 * instance Ins keeps one cookie store and sets it on every request, so cookies from the login call
 * go with later UserOperate, download and gallery requests. Login saves a listener and hands off
 * to AppController, and the result comes back through OnLoginComplete with a code or through
 * OnLoginError. UserOperate and UserOperateGetImage report to an IUserOperate and pass back the
 * caller's code, so one target can tell its requests apart.
 */
package com.t0750.dd.manager;

import android.os.Environment;

import com.t0750.dd.app.AppController;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.interfaces.ILoginResult;
import com.t0750.dd.model.ShopDetailModel;
import com.t0750.dd.model.UserModel;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager{
    private UserManager(){}
    /**
     * The sole instance, created eagerly; the private constructor keeps others from being built.
     */
    public static UserManager Ins = new UserManager();

    private UserModel user;
    private ShopDetailModel myShop;
    /**
     * Each FinalHttp built in this class is configured with this store, which is how the session
     * carries over between requests.
     */
    private CookieStore store = new BasicCookieStore();
    /**
     * Set by Login and cleared after the first success or failure report in OnLoginComplete, so
     * each Login call gets one answer from that path.
     */
    private ILoginResult loginListener;
    private boolean isLogin = false;
    private ArrayList<String> myGallary;
    public void Login(ILoginResult target){
        loginListener = target;
        AppController.getInstance().Login();
    }
    /**
     * Sends the code to the login endpoint. A body that builds a UserModel becomes the current
     * user.
     */
    public void OnLoginComplete(String code){
        String url = "https://api.shop.example/api.php?c=user&a=login&from=weixin&code=" + code;
        FinalHttp fh = new FinalHttp();
        fh.configCookieStore(store);
        fh.get(url, new AjaxCallBack<String>(){
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject obj = new JSONObject(s);
                    setUser(new UserModel(obj));
                    // Login is marked only after the user model is built. A parse failure leaves
                    // isLogin unchanged and tells the listener the login failed.
                    isLogin = true;
                    if(null != loginListener){
                        loginListener.loginComplete(0);
                        loginListener = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(null != loginListener){
                        loginListener.loginFail(0);
                        loginListener = null;
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if(null != loginListener){
                    loginListener.loginFail(0);
                    loginListener = null;
                }
            }
        });
    }

    /**
     * Downloads link to a fixed tmp.png path on external storage, so every call writes to the same
     * path. On success, the File goes to OnOperateResult(File); the code is passed back only on
     * failure.
     */
    public void UserOperateGetImage(final IUserOperate target,String link,final int code)
    {
        FinalHttp fh = new FinalHttp();
        fh.configCookieStore(store);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+
                "/tmp.png";
        fh.download(link, path, new AjaxCallBack<File>(){

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                target.OnOperateResult(file);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                target.OnOperateFail(code);
            }
        });
    }

    /**
     * A GET whose body must parse as a JSON object. The catch also wraps target.OnOperateResult,
     * so an exception thrown inside the target's handler comes back to that same target as
     * OnOperateFail with the same code.
     */
    public void UserOperate(final IUserOperate target,String link, final int code){
        FinalHttp fh = new FinalHttp();
        fh.configCookieStore(store);
        fh.get(link, new AjaxCallBack<String>(){
            @Override
            public void onSuccess(String s) {
                 super.onSuccess(s);
                try {
                    JSONObject obj = new JSONObject(s);
                    target.OnOperateResult(obj,code);
                } catch (Exception e) {
                    target.OnOperateFail(code);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                target.OnOperateFail(code);
            }
        });
    }

    /**
     * Works like the GET form but posts param. The progress override passes progress reports
     * through unchanged.
     */
    public void UserOperate(final IUserOperate target,String link, final int code,AjaxParams param){
        FinalHttp fh = new FinalHttp();
        fh.configCookieStore(store);
        fh.post(link, param, new AjaxCallBack<String>(){

            @Override
            public AjaxCallBack<String> progress(boolean progress, int rate) {
                return super.progress(progress, rate);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONObject obj = new JSONObject(s);
                    target.OnOperateResult(obj,code);
                } catch (Exception e) {
                    target.OnOperateFail(code);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                target.OnOperateFail(code);
            }
        });
    }

    /**
     * Marks the session logged out and reports loginFail, but keeps loginListener, so a later
     * OnLoginComplete still reports to it.
     */
    public void OnLoginError(){
        isLogin = false;
        if(null != loginListener){
            loginListener.loginFail(0);
        }
    }

    public boolean isLogin(){
        return isLogin;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public ShopDetailModel getMyShop() {
        return myShop;
    }

    public void setMyShop(ShopDetailModel myShop) {
        this.myShop = myShop;
    }

    /**
     * Fetches the gallery for the shop id. The body must be a JSON array whose items are read as
     * strings, and notify may be null.
     */
    public void getMyShopGallary(String id,final IDataNotify notify){
        String url = "https://api.shop.example/api.php?c=supplier&a=galleryIndex&id=" + id;
        FinalHttp fh = new FinalHttp();
        fh.configCookieStore(store);
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    JSONArray arr = new JSONArray(s);
                    // A new list replaces the old one only after the array parses. If reading an
                    // item then fails, myGallary keeps the items read so far and OnLoadError is
                    // sent.
                    myGallary = new ArrayList<String>();
                    for(int i=0;i<arr.length();i++){
                        getMyGallary().add(arr.getString(i));
                    }
                    if(null != notify) {
                        notify.OnReload();
                    }
                } catch (Exception e) {
                    if (null != notify) {
                        notify.OnLoadError();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if(null != notify) {
                    notify.OnLoadError();
                }
            }
        });
    }

    /**
     * Null until the first gallery response parses as an array.
     */
    public ArrayList<String> getMyGallary() {
        return myGallary;
    }
}
