/*
 * Keeps app-wide lookup data in one eagerly created singleton: city, category and region lists
 * fetched over HTTP, two fixed sort-option lists, search keywords and string settings, each store
 * backed by its own SharedPreferences file. init has to run before the preference-backed methods
 * and the refreshes, because it opens the preference handles they and the sinks use, reads the
 * current city and starts the three fetches. Each fetch reports to a CitySink, CateSink or
 * RegionSink, which on success refills the in-memory list and rewrites its preferences file, and
 * from onFailure rebuilds the list from that file. The refresh methods repeat one fetch behind a
 * shared loading dialog that the sinks dismiss.
 */
package com.t0750.dd.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.t0750.dd.R;
import com.t0750.dd.activities.Template;
import com.t0750.dd.app.AppController;
import com.t0750.dd.db.CateModel;
import com.t0750.dd.db.CityModel;
import com.t0750.dd.db.IDataModel;
import com.t0750.dd.db.RegionModel;
import com.t0750.dd.model.SortModel;
import com.t0750.dd.util.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {
    private static CacheManager Ins = new CacheManager();

    private CacheManager() {}

    public static CacheManager getIns() {
        return Ins;
    }

    /**
     * Id of the current city; init loads it from settings, where it defaults to "1", and SwapCity
     * replaces and saves it.
     */
    public String nowCity;

    private SharedPreferences setting;
    private SharedPreferences cityShare;
    private SharedPreferences cateShare;
    private SharedPreferences regionShare;
    private SharedPreferences searchShare;

    /**
     * The sinks clear and refill these lists in place, so a list obtained earlier from a getter
     * sees the new data; setCacheCate and setRegionCate replace the list object instead, and
     * earlier references keep the old one.
     */
    private List<IDataModel> cacheCity = new ArrayList<IDataModel>();
    private List<IDataModel> cacheCate = new ArrayList<IDataModel>();
    private List<IDataModel> cacheRegion = new ArrayList<IDataModel>();

    public List<IDataModel> getCacheCate() {
        return cacheCate;
    }

    public void setCacheCate(List<IDataModel> cacheCate) {
        this.cacheCate = cacheCate;
    }

    public List<IDataModel> getRegionCate()
    {
        return getCacheRegion();
    }

    /**
     * Builds a new list of the cached regions whose parent id equals pid, in cache order, or an
     * empty list when none match; every cached element must be a RegionModel or the cast throws.
     */
    public List<IDataModel> getRegionCate(int pid)
    {
        List<IDataModel> result = new ArrayList<IDataModel>();
        for(int i = 0;i < getCacheRegion().size(); i ++)
        {
            RegionModel m = (RegionModel) getCacheRegion().get(i);
            if(m.getPid() == pid)
                result.add(m);
        }
        return result;
    }

    public void setRegionCate(List<IDataModel> regionCate) {
        this.cacheRegion = regionCate;
    }

    public void saveSearchKeyword(String keyword)
    {
        // The keyword is stored as both key and value, and the contains check means a repeated
        // search is stored only once.
        if(!searchShare.contains(keyword))
        {
            SharedPreferences.Editor ed = searchShare.edit();
            ed.putString(keyword,keyword);
            ed.commit();
        }
    }

    public void clearSearchKeyword()
    {
        SharedPreferences.Editor ed = searchShare.edit();
        ed.clear().commit();
    }

    public List<String> getSearchKeywords()
    {
        @SuppressWarnings("unchecked")
        Map<String,?>keywords = searchShare.getAll();
        // The order follows the key set of the Map from getAll, which is not guaranteed to match
        // the order the keywords were saved in.
        return new ArrayList<>(keywords.keySet());
    }

    private List<IDataModel> sortCache = new ArrayList<IDataModel>();
    private List<IDataModel> actSortCache = new ArrayList<IDataModel>();

    /**
     * Each call appends the nine sort options again, so a second call leaves duplicates in both
     * sort lists.
     */
    public void init()
    {
        SortModel model = new SortModel();
        model.setKey("event");
        model.setName("最新活动");
        getSortCache().add(model);

        SortModel model1 = new SortModel();
        model1.setKey("member");
        model1.setName("按浏览量");
        getSortCache().add(model1);

        SortModel model2 = new SortModel();
        model2.setKey("follow");
        model2.setName("按关注量");
        getSortCache().add(model2);

        SortModel model3 = new SortModel();
        model3.setKey("");
        model3.setName("附近周边");
        getSortCache().add(model3);

        SortModel model4 = new SortModel();
        model4.setName("全部活动");
        model4.setKey("0");
        actSortCache.add(model4);

        SortModel model5 = new SortModel();
        model5.setName("全城免费");
        model5.setKey("3");
        actSortCache.add(model5);

        SortModel model6 = new SortModel();
        model6.setName("抢红包");
        model6.setKey("4");
        actSortCache.add(model6);

        SortModel model7 = new SortModel();
        model7.setName("立减活动");
        model7.setKey("5");
        actSortCache.add(model7);

        SortModel model8 = new SortModel();
        model8.setName("会员折扣");
        model8.setKey("1");
        actSortCache.add(model8);

        // Until these handles are opened, saveSetting, getSetting, the keyword methods and the
        // sinks' preference reads and writes would throw NullPointerException on the null fields.
        setting = AppController.getInstance().getSharedPreferences("setting",Context.MODE_PRIVATE);
        cityShare = AppController.getInstance().getSharedPreferences("city",Context.MODE_PRIVATE);
        cateShare = AppController.getInstance().getSharedPreferences("cate",Context.MODE_PRIVATE);
        regionShare = AppController.getInstance().getSharedPreferences("region",Context.MODE_PRIVATE);
        searchShare = AppController.getInstance().getSharedPreferences("search",Context.MODE_PRIVATE);

        // nowCity must be read before the region request is built, since that link carries the
        // city id.
        nowCity = getSetting("now_city");
        // The three requests run independently and may finish in any order; each sink touches only
        // its own list and file. No dialog is shown here, so the sinks' null and isShowing checks
        // skip the dismiss.
        FinalHttp http = new FinalHttp();
        http.get("http://api.deals.example/api.php?c=supplier&a=cityList",new CacheManager.CitySink());
        http.get("http://api.deals.example/api.php?c=supplier&a=cateList",new CacheManager.CateSink());
        http.get("http://api.deals.example/api.php?c=supplier&a=areaList&city_id="+nowCity,new CacheManager.RegionSink(nowCity));
    }

    private LoadingDialog loading;

    public void refreshCate()
    {
        // A single dialog, created on first use with Template.Ins as its context, is shared by all
        // three refresh methods.
        if(loading == null)
        {
            loading = new LoadingDialog(Template.Ins);
        }

        // Each sink dismisses this dialog at the start of both onSuccess and onFailure, so it
        // closes whichever way the request ends.
        loading.show();
        FinalHttp http = new FinalHttp();
        http.get("http://api.deals.example/api.php?c=supplier&a=cateList",new CacheManager.CateSink());
    }

    public void refreshCity()
    {
        if(loading == null)
        {
            loading = new LoadingDialog(Template.Ins);
        }

        loading.show();
        FinalHttp http = new FinalHttp();
        http.get("http://api.deals.example/api.php?c=supplier&a=cityList",new CacheManager.CitySink());
    }

    public void refreshRegion()
    {
        if(loading == null)
        {
            loading = new LoadingDialog(Template.Ins);
        }

        loading.show();
        FinalHttp http = new FinalHttp();
        // Reads nowCity at call time and hands it to RegionSink, which later names that city in
        // its refresh callback.
        http.get("http://api.deals.example/api.php?c=supplier&a=areaList&city_id="+nowCity,new CacheManager.RegionSink(nowCity));
    }

    public List<IDataModel> getCacheRegion() {
        return cacheRegion;
    }

    public List<IDataModel> getSortCache() {
        return sortCache;
    }

    public List<IDataModel> getCacheCity() {
        return cacheCity;
    }

    public List<IDataModel> getActSortCache() {
        return actSortCache;
    }

    public void SwapCity(String cityId)
    {
        // The same city, compared ignoring case, sends no request and only refreshes the UI.
        if(nowCity.equalsIgnoreCase(cityId))
        {
            if(Template.Ins != null)
                Template.Ins.refreshCity(cityId);
            return;
        }

        // nowCity changes and is saved right away, before the region response arrives; if that
        // request fails, the list is rebuilt from regionShare, which holds the regions of the last
        // city that loaded successfully.
        FinalHttp http = new FinalHttp();
        http.get("http://api.deals.example/api.php?c=supplier&a=areaList&city_id="+cityId,new CacheManager.RegionSink(cityId));
        nowCity = cityId;
        saveSetting("now_city", nowCity);
    }

    public void saveSetting(String key,String value)
    {
        SharedPreferences.Editor edit = setting.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public String getSetting(String key)
    {
        // now_city falls back to "1" when it has not been saved; any other missing key gives an
        // empty string.
        return key.equalsIgnoreCase("now_city") ? setting.getString("now_city","1") : setting.getString(key,"");
    }

    /**
     * Holds the city id it was created for, so the refresh callback names the requested city even
     * if nowCity has changed since.
     */
    final class RegionSink extends AjaxCallBack<String>
    {
        private String cityid;

        public RegionSink(String cityid) {
            this.cityid = cityid;
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            if(loading != null && loading.isShowing())
                loading.dismiss();
            super.onFailure(t, errorNo, strMsg);
            // A region failure reloads from regionShare but does not call refreshCity, unlike the
            // success and parse-error paths.
            getRegionCate().clear();
            @SuppressWarnings("unchecked")
            Map<String,?> saved = regionShare.getAll();
            for(String k : saved.keySet())
            {
                RegionModel model = new RegionModel();
                // Each saved value is the toStr text written by onSuccess, read back by fromStr.
                model.fromStr((String) saved.get(k));
                getCacheRegion().add(model);
            }
        }

        @Override
        public void onSuccess(String t) {
            if(loading != null && loading.isShowing())
                loading.dismiss();
            try {
                JSONArray jsonArr = new JSONObject(t).getJSONArray("data");

                getCacheRegion().clear();
                for(int i = 0 ;i < jsonArr.length();i ++)
                {
                    // Build returns a collection for each data entry and addAll adds all of it, so
                    // one entry can yield several regions.
                    getCacheRegion().addAll(RegionModel.Build(jsonArr.getJSONObject(i)));
                }

                SharedPreferences.Editor ed = regionShare.edit();
                // The clear is committed at once; the puts below go into the same editor and are
                // saved by the commit after the loop. Keys are ids as strings, so regions sharing
                // an id keep only the last one.
                ed.clear().commit();
                for(int i= 0 ;i< getCacheRegion().size();i ++)
                {
                    IDataModel dm = getCacheRegion().get(i);
                    ed.putString(""+dm.getId(),dm.toStr());
                }
                ed.commit();
                if(Template.Ins != null)
                    Template.Ins.refreshCity(cityid);
            } catch (JSONException e) {
                // Unlike the category and city sinks, a region parse error does not reload the
                // saved copy; it refreshes with an empty city id and shows a retry toast.
                if(Template.Ins != null)
                {
                    Template.Ins.refreshCity("");
                    Toast.makeText(Template.Ins,Template.Ins.getString(R.string.error_retry),Toast.LENGTH_SHORT).show();
                }
            }
            // super.onSuccess runs after the cache work on both the parsed path and the
            // failed-parse path.
            super.onSuccess(t);
        }
    }

    final class CateSink extends AjaxCallBack<String>
    {
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            if(loading != null && loading.isShowing())
                loading.dismiss();
            super.onFailure(t, errorNo, strMsg);
            getCacheCate().clear();
            @SuppressWarnings("unchecked")
            Map<String,?> saved = cateShare.getAll();
            for(String k : saved.keySet())
            {
                CateModel model = new CateModel();
                model.fromStr((String) saved.get(k));
                getCacheCate().add(model);
            }
        }

        @Override
        public void onSuccess(String t) {
            if(loading != null && loading.isShowing())
                loading.dismiss();
            try {
                JSONArray jsonArr = new JSONObject(t).getJSONArray("data");

                // A parse error falls back to the saved copy, which is only replaced after a full
                // parse.
                getCacheCate().clear();
                for(int i = 0 ;i < jsonArr.length();i ++)
                {
                    JSONObject obj = jsonArr.getJSONObject(i);
                    getCacheCate().add(CateModel.Build(obj));
                }

                SharedPreferences.Editor ed = cateShare.edit();
                ed.clear().commit();
                for(int i= 0 ;i< getCacheCate().size();i ++)
                {
                    IDataModel dm = getCacheCate().get(i);
                    ed.putString(""+dm.getId(),dm.toStr());
                }
                ed.commit();
            } catch (JSONException e) {
                // Reuses onFailure with errorNo 0 and a null message; the dialog is already
                // dismissed, so the check there does nothing, and super.onSuccess below still runs
                // afterwards.
                onFailure(e, 0, null);
            }
            super.onSuccess(t);
        }
    }

    final class CitySink extends AjaxCallBack<String>
    {
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            if(loading != null && loading.isShowing())
                loading.dismiss();
            super.onFailure(t, errorNo, strMsg);
            getCacheCity().clear();
            @SuppressWarnings("unchecked")
            Map<String,?> saved = cityShare.getAll();
            for(String k : saved.keySet())
            {
                CityModel model = new CityModel();
                model.fromStr((String) saved.get(k));
                getCacheCity().add(model);
            }
        }

        @Override
        public void onSuccess(String t) {
            if(loading != null && loading.isShowing())
                loading.dismiss();
            try {
                // Same flow as CateSink, using cityShare and CityModel; a parse error is routed to
                // this sink's own onFailure.
                JSONArray jsonArr = new JSONObject(t).getJSONArray("data");

                // A parse error falls back to the saved copy, which is only replaced after a full
                // parse.
                getCacheCity().clear();
                for(int i = 0 ;i < jsonArr.length();i ++)
                {
                    JSONObject obj = jsonArr.getJSONObject(i);
                    getCacheCity().add(CityModel.Build(obj));
                }

                SharedPreferences.Editor ed = cityShare.edit();
                ed.clear().commit();
                for(int i= 0 ;i< getCacheCity().size();i ++)
                {
                    IDataModel dm = getCacheCity().get(i);
                    ed.putString(""+dm.getId(),dm.toStr());
                }
                ed.commit();
            } catch (JSONException e) {
                onFailure(e, 0, null);
            }
            super.onSuccess(t);
        }
    }
}
