/*
 * A single callback that receives the id of a shop to follow.
 */
package com.t0750.dd.interfaces;

public interface IShopFollow {
    void OnFollow(String shopID);
}
