/*
 * Holds server endpoint addresses. Each page URL is built by appending a page name to one private
 * base. The fields are instance members, so callers create a MainInterface to read them.
 */
package com.t0750.dd.interfaces;

public class MainInterface {
    /**
     * All the page URLs below are concatenated onto this base, so changing it moves every endpoint
     * together.
     */
    private final String serverURL = "http://192.168.1.213/";
    public final String serverImageURL = "";
    public final String indexShopURL = serverURL + "index_shop_list.html";
    public final String shopDetailURL = serverURL + "shop_detail.html";
    public final String activitiesURL = serverURL + "activity_json.html";
    public final String spyShopMyRankURL = serverURL + "spy_shop_my_rank_json.html";
    public final String spyShopRankListURL = serverURL + "spy_shop_rank_list_json.html";
    public final String spyActiveRankListURL = serverURL + "spy_active_rank_list_json.html";
}
