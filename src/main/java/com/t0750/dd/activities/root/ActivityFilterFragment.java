/*
 * Drives a four-menu filter bar over an activity list. Tapping a menu opens an overlay and one or
 * two lists in a shared panel. Choosing an entry stores its list position in a sel field and saves
 * that position and the shown name through CacheManager settings. getQueryParam turns the five
 * positions into "&key=value" pairs read from the cached category, region, sort and activity-type
 * lists, and passes any non-empty result to the IDataNotify target. onActivityCreated must run
 * before the other public methods, since it binds every view and restores saved positions, and
 * setTarget must come before any call that notifies the target.
 */
package com.t0750.dd.activities.root;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.t0750.dd.R;
import com.t0750.dd.activities.Template;
import com.t0750.dd.adapter.ActivityFilterAdapter;
import com.t0750.dd.db.IDataModel;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.model.SortModel;

import java.util.ArrayList;

public class ActivityFilterFragment extends Fragment implements
        OnClickListener {

    private View view;
    private ViewGroup shopType;
    private ViewGroup areaType;
    private ViewGroup sortType;
    private ViewGroup actType;
    private TextView shopTypeText;
    private TextView areaTypeText;
    private TextView sortTypeText;
    private TextView actTypeText;
    /**
     * The overlay is looked up in the hosting activity rather than in this fragment's own layout,
     * so it can cover more than the filter bar.
     */
    private View viewStyle;
    private ViewGroup filterPanel;
    private ListView leftView;
    private ListView leftView2;
    private ListView rightView;
    private ListView sortView;
    private ListView actView;

    private ActivityFilterAdapter adapter;
    private ActivityFilterAdapter adapter2;
    private ActivityFilterAdapter rightAdapter;
    private ActivityFilterAdapter sortAdapter;
    private ActivityFilterAdapter actAdapter;

    /**
     * Adapter positions of the current choices. For category, region and sub-region, 0 adds no
     * filter and position n reads cache entry n-1. Sort and activity type read entry n directly
     * and are used from 0 up.
     */
    private int selCate;
    private int selRegion;
    private int selSubRegion;
    private int selSort;
    private int selActSort;

    /**
     * Settings keys for persisted state. Name keys hold the label text, id keys hold positions as
     * decimal strings, and saveLastParam holds the last built query.
     */
    private String saveCateNameKey = "actCateName";
    private String saveCateIdKey = "actCateId";
    private String saveRegionNameKey = "actRegionName";
    private String saveRegionIdKey = "actRegionId";
    private String saveRegionSubIdKey = "actRegionSubId";
    private String saveSortNameKey = "actSortName";
    private String saveSortIdKey = "actSortId";
    private String saveLastParam = "actLastParam";
    private String saveActivityIdKey = "actId";
    private String saveActivityNameKey = "actName";

    /**
     * Receives the city name on city changes and the built query string on filter changes. A null
     * target fails on the first notification.
     */
    private IDataNotify target;

    /**
     * An empty city only forwards "" to the target; any other value must parse as an int city id,
     * and both region selections are reset and saved because they belong to the old city.
     */
    public void refreshCity(String city) {
        if (!city.equals("")) {

            selRegion = 0;
            selSubRegion = 0;

            // The region list is rebuilt from getRegionCate(0), the same list getQueryParam reads
            // region positions from, so list positions and the query stay aligned.
            adapter2 = new ActivityFilterAdapter(getActivity(),
                    CacheManager.getIns().getRegionCate(0), -1);
            leftView2.setAdapter(adapter2);
            adapter2.notifyDataSetChanged();

            // The sub-region list is emptied and hidden so no entries from the old city can be
            // picked.
            rightAdapter = new ActivityFilterAdapter(getActivity(),
                    new ArrayList<IDataModel>(), -1);
            rightView.setAdapter(rightAdapter);
            rightView.setVisibility(View.GONE);

            // A non-numeric city throws NumberFormatException here. If no cached city matches, the
            // target is not told and the label keeps its old text, which is still saved below as
            // the region name.
            for (IDataModel m : CacheManager.getIns().getCacheCity()) {
                if (m.getId() == Integer.parseInt(city)) {
                    target.OnCityChange(m.getName());
                    areaTypeText.setText(m.getName());
                    break;
                }
            }
            CacheManager.getIns().saveSetting(saveRegionNameKey,
                    areaTypeText.getText().toString());
            CacheManager.getIns().saveSetting(saveRegionIdKey, "" + selRegion);
            CacheManager.getIns().saveSetting(saveRegionSubIdKey, "" + selSubRegion);

            // With both region positions now 0, the rebuilt query carries no area or area2.
            getQueryParam();
        } else {
            target.OnCityChange(city);
        }
    }

    public void getQueryParam() {

        // Pairs are appended with a leading ampersand each. For example, category position 2 whose
        // entry 1 has id 7, plus a sort entry with an empty key, gives
        // "&cate=7&xpoint=<lon>&ypoint=<lat>".
        String param = "";

        if (selCate > 0) {
            // As for the region, entry n-1 of the category list is sent, and position 0 or an id
            // of 0 or less adds no cate.
            IDataModel m = CacheManager.getIns().getCacheCate().get(selCate - 1);
            if (m.getId() > 0) {
                param += "&cate=" + m.getId();
            }
        }

        // Unlike category, the region id is sent without checking that it is positive.
        if (selRegion > 0) {
            IDataModel m = CacheManager.getIns().getRegionCate(0)
                    .get(selRegion - 1);
            param += "&area=" + m.getId();
        }

        // The sub-region list is fetched by the parent region's id, so selRegion must be positive
        // whenever selSubRegion is, or get(-1) throws.
        if (selSubRegion > 0) {

            IDataModel m = CacheManager.getIns().getRegionCate(0)
                    .get(selRegion - 1);

            if (selSubRegion > 0) {
                IDataModel sm = CacheManager.getIns()
                        .getRegionCate(m.getId())
                        .get(selSubRegion - 1);
                param += "&area2=" + sm.getId();
            }
        }

        // An empty sort key sends the current location from Template.Ins instead of a sort value.
        // A sort is added only when both name and key are non-empty.
        if (selSort >= 0) {
            SortModel m = (SortModel) CacheManager.getIns().getSortCache().get(selSort);
            if (m.getKey().equalsIgnoreCase("")) {
                param += "&xpoint="
                        + Template.Ins.getLoc().getLon()
                        + "&ypoint="
                        + Template.Ins.getLoc().getLat();
            }
            if (!m.getName().equals("") && !m.getKey().equals("")) {
                param += "&sort=" + m.getKey();
            }
        }

        // The activity type follows the same non-empty name and key rule and is sent as
        // event_type.
        if (selActSort >= 0) {
            SortModel m = (SortModel) CacheManager.getIns().getActSortCache()
                    .get(selActSort);
            if (!m.getName().equals("") && !m.getKey().equals("")) {
                param += "&event_type=" + m.getKey();
            }
        }

        // An empty query is not sent to the target but is still saved, replacing any earlier saved
        // query with "".
        if (!param.equals("")) {
            target.OnFilterChange(param);
        }

        CacheManager.getIns().saveSetting(saveLastParam, param);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is not attached here; the framework adds the returned view to the container.
        view = inflater.inflate(R.layout.activities_list_filter, container,
                false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 获取4个主菜单
        shopType = (ViewGroup) view.findViewById(R.id.shopType);
        areaType = (ViewGroup) view.findViewById(R.id.areaType);
        sortType = (ViewGroup) view.findViewById(R.id.sortType);
        actType = (ViewGroup) view.findViewById(R.id.activityType);

        // 分类主菜单显示
        shopTypeText = (TextView) view.findViewById(R.id.shopTypeText);
        areaTypeText = (TextView) view.findViewById(R.id.areaTypeText);
        sortTypeText = (TextView) view.findViewById(R.id.sortTypeText);
        actTypeText = (TextView) view.findViewById(R.id.activityTypeText);

        // 遮罩层
        viewStyle = getActivity().findViewById(R.id.viewStyle2);
        // 筛选面板
        filterPanel = (ViewGroup) view.findViewById(R.id.choosePanel);

        // 筛选面板里的5个ListView
        leftView = (ListView) view.findViewById(R.id.leftView);
        leftView2 = (ListView) view.findViewById(R.id.leftView2);
        rightView = (ListView) view.findViewById(R.id.rightView);
        sortView = (ListView) view.findViewById(R.id.sortView);
        actView = (ListView) view.findViewById(R.id.activityView);

        // 点遮罩层，隐藏菜单
        viewStyle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideFilterPanel();
            }
        });

        // The stored position is the raw adapter position, which getQueryParam shifts by one when
        // reading the category cache.
        leftView.setOnItemClickListener(new OnItemClickListener() {
            // 点了商户分类
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                IDataModel m = (IDataModel) parent.getAdapter().getItem(position);
                hideFilterPanel();
                selCate = position;
                adapter.setCurIndex(position);
                shopTypeText.setText(m.getName());
                getQueryParam();
                CacheManager.getIns().saveSetting(saveCateNameKey,
                        shopTypeText.getText().toString());
                CacheManager.getIns().saveSetting(saveCateIdKey, "" + selCate);
            }
        });

        // The region name and position are saved at once. Position 0 closes the panel and queries
        // immediately; any other position opens that region's sub-region list and waits for a
        // second pick before querying.
        leftView2.setOnItemClickListener(new OnItemClickListener() {
            // 点了城区
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                IDataModel m = (IDataModel) parent.getAdapter().getItem(position);
                selRegion = position;
                // 清空selSubRegion
                selSubRegion = 0;
                areaTypeText.setText(m.getName());

                CacheManager.getIns().saveSetting(saveRegionNameKey,
                        areaTypeText.getText().toString());
                CacheManager.getIns()
                        .saveSetting(saveRegionIdKey, "" + selRegion);
                CacheManager.getIns().saveSetting(saveRegionSubIdKey,
                        "" + selSubRegion);

                if (position == 0) {
                    hideFilterPanel();
                    getQueryParam();
                } else {
                    // 显示右边商圈
                    rightAdapter = new ActivityFilterAdapter(getActivity(), CacheManager
                            .getIns().getRegionCate(m.getId()),
                            m.getId());
                    rightView.setAdapter(rightAdapter);
                    rightView.setVisibility(View.VISIBLE);
                }

            }
        });
        // Sub-region position 0 keeps the region's name as the label and clears area2, so the
        // query narrows only by area.
        rightView.setOnItemClickListener(new OnItemClickListener() {
            // 点了商圈
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                hideFilterPanel();
                selSubRegion = position;
                if (position > 0) {
                    areaTypeText.setText(((IDataModel) parent.getAdapter()
                            .getItem(position)).getName());

                }
                getQueryParam();

                CacheManager.getIns().saveSetting(saveRegionNameKey,
                        areaTypeText.getText().toString());
                CacheManager.getIns().saveSetting(saveRegionSubIdKey,
                        "" + selSubRegion);
            }
        });
        // The sort position indexes the sort cache directly, so position 0 is a real sort entry,
        // not "no sort".
        sortView.setOnItemClickListener(new OnItemClickListener() {
            // 点了综合排序
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                hideFilterPanel();
                selSort = position;
                sortTypeText.setText(((IDataModel) parent.getAdapter().getItem(
                        position)).getName());
                getQueryParam();

                CacheManager.getIns().saveSetting(saveSortNameKey,
                        sortTypeText.getText().toString());
                CacheManager.getIns().saveSetting(saveSortIdKey, "" + selSort);
            }
        });

        // The activity-type position also indexes its cache directly.
        actView.setOnItemClickListener(new OnItemClickListener() {
            // 点了活动类型
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                hideFilterPanel();
                selActSort = position;
                actTypeText.setText(((IDataModel) parent.getAdapter().getItem(
                        position)).getName());
                getQueryParam();

                CacheManager.getIns().saveSetting(saveActivityNameKey,
                        actTypeText.getText().toString());
                CacheManager.getIns().saveSetting(saveActivityIdKey,
                        "" + selActSort);
            }
        });

        // 恢复保存的筛选设置

        String value;

        // Labels are restored first; an empty saved value leaves the layout's default text.
        value = CacheManager.getIns().getSetting(saveCateNameKey);
        if (value.length() > 0) {
            shopTypeText.setText(value);
        }
        value = CacheManager.getIns().getSetting(saveRegionNameKey);
        if (value.length() > 0) {
            areaTypeText.setText(value);
        }
        value = CacheManager.getIns().getSetting(saveSortNameKey);
        if (value.length() > 0) {
            sortTypeText.setText(value);
        }

        value = CacheManager.getIns().getSetting(saveActivityNameKey);
        if (value.length() > 0) {
            actTypeText.setText(value);
        }

        // Saved positions are parsed back as ints; a saved value that is not a number throws here.
        value = CacheManager.getIns().getSetting(saveCateIdKey);
        if (value.length() > 0) {
            selCate = Integer.parseInt(value);
        }
        value = CacheManager.getIns().getSetting(saveRegionIdKey);
        if (value.length() > 0) {
            selRegion = Integer.parseInt(value);
        }
        value = CacheManager.getIns().getSetting(saveRegionSubIdKey);
        if (value.length() > 0) {
            selSubRegion = Integer.parseInt(value);
        }
        value = CacheManager.getIns().getSetting(saveSortIdKey);
        if (value.length() > 0) {
            selSort = Integer.parseInt(value);
        }
        value = CacheManager.getIns().getSetting(saveActivityIdKey);
        // A positive activity type set earlier by SwapActivityType takes precedence over the saved
        // one.
        if (value.length() > 0 && selActSort < 1) {
            selActSort = Integer.parseInt(value);
        }

        shopType.setOnClickListener(this);
        areaType.setOnClickListener(this);
        sortType.setOnClickListener(this);
        actType.setOnClickListener(this);

        // Each adapter is built only while its field is null. The category adapter gets a copy of
        // the cached list, while the others are given the cache lists themselves.
        if (adapter == null) {
            adapter = new ActivityFilterAdapter(getActivity(),
                    new ArrayList<IDataModel>(CacheManager.getIns().getCacheCate()), -1);
            leftView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        if (adapter2 == null) {
            adapter2 = new ActivityFilterAdapter(getActivity(),
                    CacheManager.getIns().getRegionCate(0), -1);
            leftView2.setAdapter(adapter2);
            adapter2.notifyDataSetChanged();
        }
        if (sortAdapter == null) {
            sortAdapter = new ActivityFilterAdapter(getActivity(),
                    CacheManager.getIns().getSortCache(), -1);
            sortView.setAdapter(sortAdapter);
            sortAdapter.notifyDataSetChanged();
        }
        if (actAdapter == null) {
            actAdapter = new ActivityFilterAdapter(getActivity(),
                    CacheManager.getIns().getActSortCache(), -1);
            actView.setAdapter(actAdapter);
            actAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Hiding and then showing resets all five lists to GONE, so only the tapped menu's lists
        // are made visible below.
        hideFilterPanel();
        showFilterPanel();

        if (v == shopType) {
            // When the category or region cache is empty, a refresh is requested and the panel
            // stays open with no list visible until the user taps again.
            if (CacheManager.getIns().getCacheCate().size() == 0) {
                CacheManager.getIns().refreshCate();
            } else {
                leftView.setVisibility(View.VISIBLE);
            }
        } else if (v == areaType) {
            if (CacheManager.getIns().getCacheRegion().size() == 0) {
                CacheManager.getIns().refreshRegion();
            } else {
                leftView2.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.VISIBLE);
            }
        } else if (v == sortType) {
            sortView.setVisibility(View.VISIBLE);
        } else if (v == actType) {
            actView.setVisibility(View.VISIBLE);
        }
    }

    public void setTarget(IDataNotify target) {
        this.target = target;
    }

    private void hideFilterPanel() {
        viewStyle.setVisibility(View.GONE);
        filterPanel.setVisibility(View.GONE);
    }

    private void showFilterPanel() {
        viewStyle.setVisibility(View.VISIBLE);
        filterPanel.setVisibility(View.VISIBLE);
        leftView.setVisibility(View.GONE);
        leftView2.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        sortView.setVisibility(View.GONE);
        actView.setVisibility(View.GONE);
    }

    /**
     * Only the positions change here: neither the labels nor the query are updated, so callers
     * follow with refreshFilterText and getQueryParam. A non-numeric type throws
     * NumberFormatException.
     */
    public void SwapActivityType(String type) {
        selCate = 0;
        selRegion = 0;
        selSubRegion = 0;
        // Resetting sort to 0 still selects the first sort entry, which getQueryParam sends.
        selSort = 0;
        selActSort = Integer.parseInt(type);

    }

    /**
     * Each label is read from its adapter at the stored position, the same indexing the click
     * handlers use. Any failure, such as a missing adapter, an out-of-range position or a failed
     * cast, is swallowed, and that label keeps its current text.
     */
    public void refreshFilterText() {
        try {
            IDataModel m = (IDataModel) leftView.getAdapter().getItem(selCate);
            shopTypeText.setText(m.getName());
        } catch (Exception e) {
        }

        try {
            IDataModel m = (IDataModel) leftView2.getAdapter().getItem(
                    selRegion);
            areaTypeText.setText(m.getName());
        } catch (Exception e) {
        }

        try {
            IDataModel m = (IDataModel) sortView.getAdapter().getItem(selSort);
            sortTypeText.setText(m.getName());
        } catch (Exception e) {
        }

        try {
            IDataModel m = (IDataModel) actView.getAdapter()
                    .getItem(selActSort);
            actTypeText.setText(m.getName());
        } catch (Exception e) {
        }
    }

}
