/*
 * Holds one search keyword that dbHelper.saveSearch writes to table_search.
 */
package com.melsadex.join.homed.database;

public final class SearchItem {
    public String keyword;

    public SearchItem() {
    }

    public SearchItem(String keyword) {
        this.keyword = keyword;
    }
}
