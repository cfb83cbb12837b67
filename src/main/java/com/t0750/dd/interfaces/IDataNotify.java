/*
 * Events a data list reports: load start, load more, error and reload, plus changes of city id,
 * keywords or filter order.
 */
package com.t0750.dd.interfaces;

public interface IDataNotify {
    void OnPreLoad();

    void OnLoadMore();

    void OnLoadError();

    void OnReload();

    void OnCityChange(String cityID);

    void OnKeywordChange(String keywords);

    void OnFilterChange(String order);
}
