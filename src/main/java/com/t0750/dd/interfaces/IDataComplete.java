package com.t0750.dd.interfaces;

import java.util.List;

/**
 * Reports a finished load; canGetMore tells whether further items remain.
 */
public interface IDataComplete {
    void OnSuccess(List<Object> items, boolean canGetMore);

    void OnError();
}
