package com.t0750.dd.manager;

import com.android.volley.VolleyError;
import com.t0750.dd.interfaces.IDataComplete;

/**
 * Holds the shared paging state. index is the last requested page and becomes 1 on the first
 * getMore after a reset.
 */
public abstract class PageManager {
    private PageManager(){}
    public PageManager(IDataComplete idc){
        target = idc;
    }
    /**
     * This is built once when the class loads, and getMore rebuilds it before every request.
     */
    public static String domain =    "https://api.shop.example/api.php?city_id=" + CacheManager.getIns().nowCity ;
    protected boolean hasMore = true;
    protected IDataComplete target;
    protected abstract void getMore(int index,String filter);
    protected int index = 0;

    public boolean canGetMore(){
        return hasMore;
    }

    public void getMore(String filter){
        // The counter is incremented before the request, so a fresh or reset manager asks for page
        // 1.
        index++;
        // the city may have changed since the last request
        domain = "https://api.shop.example/api.php?city_id=" + CacheManager.getIns().nowCity ;
        getMore(index,filter);
    }

    public void reset(){
        index = 0;
    }

    /**
     * A failed page, which each manager reports here, steps the counter back so the next getMore
     * asks for the same page again.
     */
    public void onErrorResponse(VolleyError volleyError) {
        if (index > 0) index--;
        target.OnError();
    }
}
