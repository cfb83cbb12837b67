/*
 * Plain public-field holder with no methods; callers read and write its four strings directly.
 */
package com.t0750.dd.model;

public class ShopDetailImgItem {
    public String id;
    public String json;
    public String picUrl;
    public String title;
}
