/*
 * Holds one index row for SearchIndexAdapter: a map of display strings keyed by IndexDefinitions
 * keys, and a type code that the adapter uses as the row's view type.
 */
package com.SyleNex.search;

import java.util.HashMap;

public class SearchUtil {
    public HashMap<String, String> listItem = new HashMap<>();
    public int Type;

    public HashMap<String, String> getMap() {
        return listItem;
    }

    public int getType() {
        return Type;
    }

    public void setMap(HashMap<String, String> map) {
        listItem = map;
    }

    public void setType(int type) {
        Type = type;
    }

    @Override
    public String toString() {
        return "listitem = " + listItem + " ,type = " + Type;
    }
}
