/*
 * Connects a notice page, through IDataNotify, to a NoticeManager. The page calls reloadData or
 * loadMore, the manager answers through OnSuccess or OnError, and the sink updates its list before
 * telling the page to redraw. Every request passes the current key.
 */
package com.t0750.dd.sink;

import com.t0750.dd.interfaces.IDataComplete;
import com.t0750.dd.interfaces.IDataHandle;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.manager.NoticeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告页面，管理公告管理对象，属于管理者
 * 
 *
 */
public class NoticeSink implements IDataComplete, IDataHandle {

	private IDataNotify target;
	private NoticeManager manager;
	private List<Object> data;
	/**
	 * Sent unchanged as the query; starts as "".
	 */
	private String key;

	@SuppressWarnings("unused")
	private NoticeSink() {
	}

	public NoticeSink(IDataNotify target) {
		this.target = target;
		manager = new NoticeManager(this);
		data = new ArrayList<Object>();
		key = "";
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

	@Override
	public void reloadData() {
		target.OnPreLoad();
		manager.reset();
		manager.getMore(this.getKey());
	}

	@Override
	public void loadMore() {
		target.OnPreLoad();
		manager.getMore(this.getKey());
	}

	@Override
	public boolean canGetMore() {
		return manager.canGetMore();
	}

	public List<Object> getData() {
		return data;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Setting the key fetches nothing; the next reloadData or loadMore sends it.
	 */
	public void setKey(String key) {
		this.key = key;
	}

}
