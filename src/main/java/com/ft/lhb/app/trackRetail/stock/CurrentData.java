/*
 * Holds one chosen entry across the parallel names and codes lists, picked by index; the getters
 * return "" whenever the lists are not usable.
 */
package com.ft.lhb.app.trackRetail.stock;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前选中机构的数据
 */
class CurrentData {
    int index;
    List<String> names = new ArrayList<>();
    List<String> codes = new ArrayList<>();

    public String getName() {
        return isValid() ? names.get(index) : "";
    }

    public String getCode() {
        return isValid() ? codes.get(index) : "";
    }

    /**
     * Valid only when both lists have the same non-zero length and index is below it; for example,
     * two names, two codes and index 2 give "".
     */
    public boolean isValid() {
        int len = names.size();
        return len > 0 && len == codes.size() && len > index;
    }
}
