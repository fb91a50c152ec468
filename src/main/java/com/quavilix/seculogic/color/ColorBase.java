/*
 * Keeps one product's color entries keyed by color name in a concurrent sorted map. Lists
 * therefore come out in ascending name order, and readers can iterate while other threads add
 * entries.
 */
package com.quavilix.seculogic.color;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class ColorBase {
    static Logger logger = Logger.getLogger(ColorBase.class);

    public String productName = null;
    private ConcurrentNavigableMap<String, ColorDbItem> mColorItem = new ConcurrentSkipListMap<String, ColorDbItem>();

    public ColorBase(String productName) {
        this.productName = productName;
    }

    /**
     * Both branches store ci under its name, so the end result matches a plain put. A null
     * colorName is rejected by ConcurrentSkipListMap.
     */
    public void addColorItem(ColorDbItem ci) {
        if (mColorItem.containsKey(ci.colorName)) {
            mColorItem.replace(ci.colorName, ci);
        } else {
            mColorItem.put(ci.colorName, ci);
        }
    }

    public ColorDbItem getColorItem(String colorName) {
        return mColorItem.get(colorName);
    }

    public List<ColorDbItem> getColorItemList() {
        // Returns a snapshot copy, so changing the list does not touch the map.
        return new ArrayList(mColorItem.values());
    }
    
    public List<String> getColorItemKeyList() {
        return mColorItem.keySet().stream().collect(Collectors.toList());
    }
}
