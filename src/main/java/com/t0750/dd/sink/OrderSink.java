/*
 * Connects an order page, through IDataNotify, to an OrderManager. The page triggers a reload or
 * the next page, the manager answers through OnSuccess or OnError, and the sink keeps the loaded
 * orders and notifies the page after each change.
 */
package com.t0750.dd.sink;

import com.t0750.dd.interfaces.IDataComplete;
import com.t0750.dd.interfaces.IDataHandle;
import com.t0750.dd.interfaces.IDataNotify;
import com.t0750.dd.manager.OrderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单页面，管理订单管理对象，属于管理者
 * 
 *
 */
public class OrderSink implements IDataComplete, IDataHandle {

	private IDataNotify target;
	private OrderManager manager;
	/**
	 * Never replaced, so a view bound to getData() stays current.
	 */
	private List<Object> data;

	@SuppressWarnings("unused")
	private OrderSink() {
	}

	public OrderSink(IDataNotify target) {
		this.target = target;
		manager = new OrderManager(this);
		data = new ArrayList<Object>();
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
		manager.getMore("");
	}

	@Override
	public void loadMore() {
		target.OnPreLoad();
		manager.getMore("");
	}

	@Override
	public boolean canGetMore() {
		return manager.canGetMore();
	}

	public List<Object> getData() {
		return data;
	}

}
