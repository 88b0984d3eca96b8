/*
 * Carries a hot-keyword response: a total and a list of items, each holding one keyword string.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

public class HotKeywordResponse extends BaseResponse {

    public List<HotKeywordItem> list;
    public int total;
    public final class HotKeywordItem {
        public String hot_keyword;
    }
}
