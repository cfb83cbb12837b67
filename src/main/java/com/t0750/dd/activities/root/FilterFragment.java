/*
 * Drop-down filter bar for category, area and sort. Tapping a header opens a shared panel showing
 * one list. Picking an item stores its list position, updates the header text, saves both to
 * CacheManager settings and rebuilds a query string. getQueryParam turns the stored positions back
 * into ids from CacheManager's category, region and sort caches and passes the string to the
 * IDataNotify target given by setTarget. The area choice has two levels: a region list on the left
 * opens that region's sub-regions on the right. onActivityCreated and setTarget must both have run
 * before refreshCity or any pick, because these use the views and target.
 */
package com.t0750.dd.activities.root;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.t0750.dd.R;
import com.t0750.dd.activities.Template;
import com.t0750.dd.adapter.FilterAdapter;
import com.t0750.dd.db.IDataModel;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.manager.CacheManager;
import com.t0750.dd.model.SortModel;

import java.util.ArrayList;

public class FilterFragment extends Fragment implements View.OnClickListener{
	private ViewGroup shopType;
	//筛选折叠面板
	private ViewGroup filterPanel;
	private ListView leftView, leftView2, rightView, sortView;
	/**
	 * adapter, adapter2 and sortAdapter are created the first time their list is opened and reused
	 * afterwards. refreshCity replaces adapter2, and both refreshCity and a region pick replace
	 * rightAdapter.
	 */
	private FilterAdapter adapter, adapter2, rightAdapter, sortAdapter;
	private TextView shopTypeText,areaTypeText, sortTypeText;
	private ViewGroup areaType, sortType;
	/**
	 * viewStyle is a mask found in the host activity's layout, not in this fragment's view;
	 * tapping it closes the panel.
	 */
	private View view, viewStyle;
	private IDataNotify target;
	/**
	 * These are list positions, not ids. For sort, position n reads element n directly. For
	 * category, region and sub-region, 0 adds no parameter and position n reads element n-1.
	 */
	private int selCate = 0, selRegion = 0, selSubRegion = 0, selSort = 0;

	public FilterFragment(){
	}

	/**
	 * cityCode must be numeric when not empty, since Integer.parseInt throws otherwise. An empty
	 * code skips the reset and passes the empty string straight to the target.
	 */
	public void refreshCity(String cityCode){
		// A new city resets the area choice to "all", saves it, and empties and hides the sub-area
		// list. The area text only changes when a cached city matches the code.
		if(!cityCode.equals("")){
			selRegion = 0;
			selSubRegion = 0;
			adapter2 = new FilterAdapter(getActivity(), CacheManager.getIns().getRegionCate(0),-1);
			leftView2.setAdapter(adapter2);
			adapter2.notifyDataSetChanged();
			rightAdapter = new FilterAdapter(getActivity(), new ArrayList<>(),-1);
			rightView.setAdapter(rightAdapter);
			rightView.setVisibility(View.GONE);
			for(IDataModel model : CacheManager.getIns().getCacheCity()){
				// If no cached city has this id, the target is not told of a name and the area
				// text keeps its old value, which is then saved as is.
				if(model.getId() == Integer.parseInt(cityCode)){
					target.OnCityChange(model.getName());
					areaTypeText.setText(model.getName());
					break;
				}
			}
			CacheManager.getIns().saveSetting("areaName", areaTypeText.getText().toString());
			CacheManager.getIns().saveSetting("region", selRegion + "");
			CacheManager.getIns().saveSetting("region2", selSubRegion + "");
			// The query is rebuilt here so the list reloads with the area filter dropped.
			getQueryParam();
		}else{
			target.OnCityChange(cityCode);
		}
	}

	/**
	 * 查询字符串
	 */
	private void getQueryParam(){
		// Each part is appended only when set. For example, category id 5 at position 1 plus the
		// first region with id 12 gives "&cate=5&area=12".
		String param = "";
		if(selCate > 0){
			IDataModel modelCate = CacheManager.getIns().getCacheCate().get(selCate - 1);
			if(modelCate.getId() > 0){
				param += "&cate=" + modelCate.getId();
			}
		}

		// Region ids come from getRegionCate(0), the top-level list, offset by one for the leading
		// "all" row.
		if(selRegion > 0){
			IDataModel modelRegion = CacheManager.getIns().getRegionCate(0).get(selRegion - 1);
			param += "&area=" + modelRegion.getId();
		}

		if(selSubRegion > 0){
			// The parent region is looked up again to get its id, because the sub-region list is
			// keyed by that id.
			IDataModel modelRegion = CacheManager.getIns().getRegionCate(0).get(selRegion - 1);
			if(selSubRegion > 0){
				IDataModel modelRegionSub = CacheManager.getIns().getRegionCate(modelRegion.getId()).get(selSubRegion - 1);
				param += "&area2=" + modelRegionSub.getId();
			}
		}

		if(selSort >= 0){
			SortModel modelSort = (SortModel) CacheManager.getIns().getSortCache().get(selSort);
			// A sort entry with an empty key sends the current longitude as xpoint and latitude as
			// ypoint instead of a sort key.
			if(modelSort.getKey().equalsIgnoreCase("")){
				//使用当前位置
				param += "&xpoint=" + Template.Ins.getLoc().getLon() + "&ypoint=" + Template.Ins.getLoc().getLat();
			}

			// &sort is added only when both the entry's name and key are non-empty, so the
			// location entry never adds &sort.
			if(!modelSort.getName().equals("") && !modelSort.getKey().equals("")){
				param += "&sort=" + modelSort.getKey();
			}
		}

		// An empty string does not notify the target, so the list is not reloaded, yet it is still
		// saved as lastQuery.
		if(!param.equals("")){
			target.OnFilterChange(param);
		}
		//记录筛选代码
		CacheManager.getIns().saveSetting("lastQuery", param);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept because onActivityCreated finds every child through it.
		view = inflater.inflate(R.layout.fragment_filter, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//筛选
		shopType = (ViewGroup) view.findViewById(R.id.shopType);
		areaType = (ViewGroup) view.findViewById(R.id.areaType);
		sortType = (ViewGroup) view.findViewById(R.id.sortType);

		//筛选文字
		shopTypeText = (TextView) view.findViewById(R.id.shopTypeText);
		areaTypeText = (TextView) view.findViewById(R.id.areaTypeText);
		sortTypeText = (TextView) view.findViewById(R.id.sortTypeText);

		// 遮罩
		viewStyle = getActivity().findViewById(R.id.viewStyle);

		//筛选面板
		filterPanel = (ViewGroup) view.findViewById(R.id.choosePanel);
		leftView = (ListView) view.findViewById(R.id.leftView);
		leftView2 = (ListView) view.findViewById(R.id.leftView2);
		rightView = (ListView) view.findViewById(R.id.rightView);
		sortView = (ListView) view.findViewById(R.id.sortView);

		//动作
		viewStyle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFilterPanel();
			}
		});

		leftView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				IDataModel m = (IDataModel) adapterView.getAdapter().getItem(position);
				hideFilterPanel();
				// adapter is never null here, because leftView gets its adapter only in onClick,
				// where adapter is created.
				selCate = position;
				adapter.setCurIndex(position);
				shopTypeText.setText(m.getName());
				getQueryParam();
				//记录筛选代码
				CacheManager.getIns().saveSetting("cateName", shopTypeText.getText().toString());
				CacheManager.getIns().saveSetting("cate", selCate + "");
			}
		});

		leftView2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				IDataModel m = (IDataModel) adapterView.getAdapter().getItem(position);
				selRegion = position;
				// Choosing a new region always clears any sub-region, and both are saved before
				// the sub-region is picked.
				selSubRegion =0;
				areaTypeText.setText(m.getName());
				//记录筛选代码
				CacheManager.getIns().saveSetting("areaName", areaTypeText.getText().toString());
				CacheManager.getIns().saveSetting("region", selRegion + "");
				CacheManager.getIns().saveSetting("region2", selSubRegion + "");
				// Position 0 is "all areas", which has no sub-list, so the panel closes and the
				// query runs at once. Other rows open the sub-list, and the query waits for a pick
				// there.
				if(position == 0){
					hideFilterPanel();
					getQueryParam();
				}else{
					// The sub-list adapter is keyed by the chosen region's id, for example id 12
					// loads getRegionCate(12).
					rightAdapter = new FilterAdapter(getActivity(), CacheManager.getIns().getRegionCate(m.getId()), m.getId());
					rightView.setAdapter(rightAdapter);
					rightView.setVisibility(View.VISIBLE);
				}
			}
		});

		rightView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				hideFilterPanel();
				selSubRegion =position;
				// Position 0 selects the whole region, so the header keeps the region name set by
				// the left list.
				if(position > 0){
					IDataModel m = (IDataModel) adapterView.getAdapter().getItem(position);
					areaTypeText.setText(m.getName());
				}
				getQueryParam();
				//记录筛选代码
				CacheManager.getIns().saveSetting("areaName", areaTypeText.getText().toString());
				CacheManager.getIns().saveSetting("region2", selSubRegion + "");
			}
		});

		sortView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				hideFilterPanel();
				// Sort positions map directly to getSortCache entries with no offset.
				selSort = position;
				IDataModel m = (IDataModel) adapterView.getAdapter().getItem(position);
				sortTypeText.setText(m.getName());
				getQueryParam();
				//记录筛选代码
				CacheManager.getIns().saveSetting("sortName", sortTypeText.getText().toString());
				CacheManager.getIns().saveSetting("sort", selSort + "");
			}
		});

		//恢复筛选字符串信息
		String value = CacheManager.getIns().getSetting("cateName");
		// Only non-empty saved values are restored, so a first run keeps the layout's default
		// texts and positions of 0.
		if(value.length() > 0){
			shopTypeText.setText(value);
		}

		//恢复筛选字符串信息
		value = CacheManager.getIns().getSetting("areaName");
		if(value.length() > 0){
			areaTypeText.setText(value);
		}

		//恢复筛选字符串信息
		value = CacheManager.getIns().getSetting("sortName");
		if(value.length() > 0){
			sortTypeText.setText(value);
		}

		//恢复筛选代码
		value = CacheManager.getIns().getSetting("cate");
		if(value.length() > 0){
			// Restored positions are only stored here, with no query sent. They take effect the
			// next time getQueryParam runs.
			selCate = Integer.parseInt(value);
		}

		//恢复筛选代码
		value = CacheManager.getIns().getSetting("region");
		if(value.length() > 0){
			selRegion = Integer.parseInt(value);
		}

		//恢复筛选代码
		value = CacheManager.getIns().getSetting("region2");
		if(value.length() > 0){
			selSubRegion = Integer.parseInt(value);
		}

		//恢复筛选代码
		value = CacheManager.getIns().getSetting("sort");
		if(value.length() > 0){
			selSort = Integer.parseInt(value);
		}

		// Header clicks are attached last, after saved state is restored.
		shopType.setOnClickListener(this);
		areaType.setOnClickListener(this);
		sortType.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Hiding first and then showing resets all four lists to gone, so only the list for the
		// tapped header becomes visible.
		hideFilterPanel();
		showFilterPanel();
		if(v == shopType){
			// With an empty cache a refresh is requested, and the panel opens with no list shown.
			// A later tap shows the list once data has arrived.
			if(CacheManager.getIns().getCacheCate().size() == 0){
				CacheManager.getIns().refreshCate();
			}else{
				leftView.setVisibility(View.VISIBLE);
				if(adapter == null){
					// The category adapter wraps a new ArrayList filled from the cache, so later
					// changes to the cached list do not reach it.
					adapter = new FilterAdapter(getActivity(), new ArrayList<>(CacheManager.getIns().getCacheCate()), -1);
					leftView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		}else if(v == areaType){
			if(CacheManager.getIns().getCacheRegion().size() == 0){
				CacheManager.getIns().refreshRegion();
			}else{
				leftView2.setVisibility(View.VISIBLE);
				// The sub-region list is shown too, keeping whatever adapter a previous region
				// pick or refreshCity gave it.
				rightView.setVisibility(View.VISIBLE);
				if(adapter2 == null){
					adapter2 = new FilterAdapter(getActivity(), CacheManager.getIns().getRegionCate(0),-1);
					leftView2.setAdapter(adapter2);
					adapter2.notifyDataSetChanged();
				}
			}
		}else if(v == sortType){
			sortView.setVisibility(View.VISIBLE);
			if(sortAdapter == null){
				sortAdapter = new FilterAdapter(getActivity(), CacheManager.getIns().getSortCache(),-1);
				sortView.setAdapter(sortAdapter);
				sortAdapter.notifyDataSetChanged();
			}
		}
	}

	public void setTarget(IDataNotify target){
		this.target = target;
	}

	/**
	 * 隐藏筛选面板
	 */
	private void hideFilterPanel(){
		viewStyle.setVisibility(View.GONE);
		filterPanel.setVisibility(View.GONE);
	}

	/**
	 * 打开筛选面板
	 */
	private void showFilterPanel(){
		viewStyle.setVisibility(View.VISIBLE);
		filterPanel.setVisibility(View.VISIBLE);
		leftView.setVisibility(View.GONE);
		leftView2.setVisibility(View.GONE);
		rightView.setVisibility(View.GONE);
		sortView.setVisibility(View.GONE);
	}
}
