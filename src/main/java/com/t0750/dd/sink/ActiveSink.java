/*
 * Connects a page, through IDataNotify, to an ActivePageManager. The page calls reloadData or
 * loadMore, the manager answers through OnSuccess or OnError, and the sink updates its list before
 * telling the page which redraw to do.
 */
package com.t0750.dd.sink;

import com.t0750.dd.interfaces.IDataComplete;
import com.t0750.dd.interfaces.IDataHandle;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.manager.ActivePageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动页面，管理活动页管理对象，属于管理者
 * 
 *
 */
public class ActiveSink implements IDataComplete, IDataHandle {
	private IDataNotify target;
	private ActivePageManager manager;
	/**
	 * Created once and never replaced; only its contents change, so a view holding getData() sees
	 * each update.
	 */
	private List<Object> data;
	private String keyword;
	private String cateRegion;

	/**
	 * Private and empty, so other classes cannot build a sink without a target.
	 */
	@SuppressWarnings("unused")
	private ActiveSink() {
	}

	public ActiveSink(IDataNotify target) {
		this.target = target;
		manager = new ActivePageManager(this);
		data = new ArrayList<Object>();
		keyword = "";
		cateRegion = "";
	}

	@Override
	public void OnSuccess(List<Object> data, boolean isLoadMore) {
		if (data != null) {
			if (isLoadMore) {
				this.getData().addAll(data);
			} else {
				this.getData().clear();
				this.getData().addAll(data);
			}
			if (isLoadMore) {
				target.OnLoadMore();
			} else {
				target.OnReload();
			}
		} else {
			target.OnLoadError();
		}
	}

	@Override
	public void OnError() {
		target.OnLoadError();
	}

	/**
	 * The query is cateRegion then keyword joined: "ab" and "cd" send "abcd"; both start as "", so
	 * the first request sends "".
	 */
	@Override
	public void reloadData() {
		target.OnPreLoad();
		manager.reset();
		manager.getMore(this.getCateRegion() + this.getKeyword());
	}

	@Override
	public void loadMore() {
		target.OnPreLoad();
		manager.getMore(this.getCateRegion() + this.getKeyword());
	}

	@Override
	public boolean canGetMore() {
		return manager.canGetMore();
	}

	public List<Object> getData() {
		return data;
	}

	public String getKeyword() {
		return keyword;
	}

	/**
	 * Setting this fetches nothing; the next reloadData or loadMore picks it up.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getCateRegion() {
		return cateRegion;
	}

	public void setCateRegion(String cateRegion) {
		this.cateRegion = cateRegion;
	}
}
