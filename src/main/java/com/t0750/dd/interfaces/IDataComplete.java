package com.t0750.dd.interfaces;

import java.util.List;

/**
 * Reports a finished load; isLoadMore is true when the items are a later page to add to the list
 * and false when they replace it (the first page).
 */
public interface IDataComplete {
    void OnSuccess(List<Object> items, boolean isLoadMore);

    void OnError();
}
