/*
 * Paging control for a data source: load the next page, check whether more exist, or reload.
 */
package com.t0750.dd.interfaces;

public interface IDataHandle {
    void loadMore();

    boolean canGetMore();

    void reloadData();
}
