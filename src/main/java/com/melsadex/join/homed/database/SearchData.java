package com.melsadex.join.homed.database;

/**
 * One stored search keyword of the search history (table_search).
 */
public final class SearchData {
    private String name;

    /**
     * Leaves name null until setName is called.
     */
    public SearchData() {
    }

    public SearchData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
