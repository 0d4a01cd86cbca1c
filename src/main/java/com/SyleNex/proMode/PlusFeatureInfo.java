package com.SyleNex.proMode;

import org.json.JSONObject;

/**
 * One row of the Plus feature list: type is the row type ("banner", "item", "carousal", other =
 * the price footer), icon the icon drawable name, price the price text and url the link of its
 * "more" page.
 */
public class PlusFeatureInfo {
    public String type;
    public String icon;
    public String title;
    public String subtitle;
    public String price;
    public String url;

    public PlusFeatureInfo(JSONObject row) {
        type = row.optString("type", "item");
        icon = row.optString("icon");
        title = row.optString("title");
        subtitle = row.optString("subtitle");
        price = row.optString("price");
        url = row.optString("url");
    }
}
