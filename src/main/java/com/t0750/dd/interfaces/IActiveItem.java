/*
 * Callbacks for activity items: open a shop by id, cancel by activity id, or share an object.
 */
package com.t0750.dd.interfaces;

public interface IActiveItem {
    void OnGotoShop(String shopId);

    void OnCancel(String activeId);

    void OnShare(Object obj);
}
