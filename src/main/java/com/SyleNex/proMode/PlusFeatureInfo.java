package com.SyleNex.proMode;

import org.json.JSONObject;

/**
 * One row of the Plus feature list: a = row type ("banner", "item", "carousal", other = the
 * price footer), b = icon drawable name, c = title, d = subtitle, e = price text, f = link of
 * its "more" page.
 */
public class PlusFeatureInfo {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public String f;

    public PlusFeatureInfo(JSONObject row) {
        a = row.optString("type", "item");
        b = row.optString("icon");
        c = row.optString("title");
        d = row.optString("subtitle");
        e = row.optString("price");
        f = row.optString("url");
    }
}
