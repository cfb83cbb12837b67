/*
 * Runs as the process's Application. In onCreate it first publishes itself as the static instance,
 * then loads the caches through CacheManager, then creates and registers the WeChat api. Login
 * sends a WeChat sign-in request through that api. Network work shares one Volley queue, created
 * on first use by either addToRequestQueue or getImageLoader. The image loader keeps decoded
 * bitmaps in a small in-memory cache.
 */
package com.t0750.dd.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.t0750.dd.manager.CacheManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The application: loads the caches at start and holds the WeChat api and the Volley queue.
 */
public class AppController extends Application {
    public static final String APP_ID = "wx0000000000000000";

    /**
     * This is null until onCreate runs, so getInstance returns null if it is called before then.
     */
    private static AppController Ins;

    public IWXAPI api;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public static AppController getInstance() {
        return Ins;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: CacheManager.init() opens its preferences through getInstance().
        Ins = this;
        CacheManager.getIns().init();
        // The api is created and registered before any other code can call Login, and
        // WXEntryActivity also reads it.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * Asks WeChat for an auth code; WXEntryActivity hands the answer to UserManager.
     */
    public void Login() {
        SendAuth.Req req = new SendAuth.Req();
        // This scope asks WeChat for the user's profile as well as the code. The state string
        // comes back in the response but is not checked by WXEntryActivity.
        req.scope = "snsapi_userinfo";
        req.state = "t0750_login";
        api.sendReq(req);
    }

    private RequestQueue getRequestQueue() {
        // The queue is built on the first request or the first getImageLoader call, and every
        // later caller shares that one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // This LruCache is built without a sizeOf override, so it counts entries rather
                // than bytes: it holds 20 bitmaps of any size, and the 21st evicts the one used
                // least recently.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
