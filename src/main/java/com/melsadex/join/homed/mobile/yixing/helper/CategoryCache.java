/*
 * Looks up display styling for a content category, keyed by string: a title, a symbol string, a
 * start and end colour and an icon drawable. Keys are numeric type or column ids written as
 * decimal text, plus several fixed section names. The map is static and is filled only by
 * initCategories. getInstance runs initCategories on its first call or whenever the map is empty.
 * getCategory only reads the map, so until getInstance has run, every lookup gets the fallback
 * entry.
 */
package com.melsadex.join.homed.mobile.yixing.helper;

import android.text.TextUtils;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.yixing.R;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.HashMap;

public final class CategoryCache {
    /**
     * Shared by every caller. Numeric ids are stored as their decimal text, so id 1600 is found
     * under "1600`, and an int must be converted the same way before lookup.
     */
    static HashMap<String, CategoryInfo> categories = new HashMap<String, CategoryInfo>();

    private static CategoryCache instance;

    /**
     * Never returns null. An empty map, a null or empty id, or a key not present each give a newly
     * built fallback under AppConfig.typeTwo. That fallback's symbol and colours are not those of
     * the typeTwo entry stored by initCategories.
     */
    public static CategoryInfo getCategory(String id) {
        if (categories.size() <= 0 || TextUtils.isEmpty(id))
            return new CategoryInfo(AppConfig.typeTwo, "精彩点播", "劔", "#6e9eee", "#6b6ddf", R.drawable
                    .imageicon_vod);
        if (null != categories.get(id))
            return categories.get(id);
        else return new CategoryInfo(AppConfig.typeTwo, "精彩点播", "劔", "#6e9eee", "#6b6ddf", R.drawable
                .imageicon_vod);
    }

    /**
     * Synchronized so that concurrent first calls create one instance and fill the map once. A
     * later call refills the map if it has been emptied.
     */
    public synchronized static CategoryCache getInstance() {
        if (instance == null) {
            instance = new CategoryCache();
            initCategories();
        } else if (categories.size() <= 0)
            initCategories();
        return instance;
    }

    /**
     * 分类信息的对象
     */
    public static final class CategoryInfo {
        private int    id;
        private String title; // 名称
        public  String symbol; // 符号
        public  String colorStart; // 开始颜色
        public  String colorEnd; // 结束颜色
        public  int iconRes; // 背景图

        public CategoryInfo(int id, String title, String symbol, String colorStart, String colorEnd, int icon) {
            this.id = id;
            this.title = title;
            this.symbol = symbol;
            this.colorStart = colorStart;
            this.colorEnd = colorEnd;
            this.iconRes = icon;
        }

        /**
         * Leaves colorEnd null and iconRes 0, so the "0" entry built this way has no end colour or
         * icon.
         */
        public CategoryInfo(String title, String symbol, String colorStart) {
            this.id = 0;
            this.title = title;
            this.symbol = symbol;
            this.colorStart = colorStart;
        }
    }

    /**
     * Clears the map first, so a repeat call rebuilds the same set. Keys built from constants with
     * + "" overwrite each other if two constants share a value. The name-keyed entries below reuse
     * partyColumnId as their id without colliding, because their keys are text.
     */
    private static void initCategories() {
        categories.clear();
        categories.put("0", new CategoryInfo("全部", "乷", "#b16b37"));
        categories.put(AppConfig.typeOne + "", new CategoryInfo(AppConfig.typeOne, "电视直播", "买", "#F73085", "#F65EF1", R.drawable.imageicon_live));
        categories.put(AppConfig.typeTwo + "", new CategoryInfo(AppConfig.typeTwo, "精彩点播", "乼", "#94CF67", "#189869", R.drawable.imageicon_vod));
        categories.put(AppConfig.typeTen + "", new CategoryInfo(AppConfig.typeTen, "回看", "会", "#B986FF", "#5E5EF7", R.drawable.imageicon_lookback));
        categories.put(AppConfig.typeNine + "", new CategoryInfo(AppConfig.typeNine, "", "\u5469", "#49D3F1", "#4956FD", R.drawable.imageicon_kanyixing));
        categories.put("1600", new CategoryInfo(1600, "精彩点播", "乼", "#94CF67", "#189869", R.drawable.imageicon_vod)); // 栏目也为精彩点播
        categories.put(MobileApplication.partyColumnId + "", new CategoryInfo(MobileApplication.partyColumnId, "党建", "\u5342", "#FE735C", "#FB304D", R.drawable.imageicon_dangjian));
        categories.put("1500", new CategoryInfo(1500, "", "恤", "#FF9946", "#FF5A3A", R.drawable.imageicon_zuimeiyixing));
        categories.put("1755", new CategoryInfo(1755, "", "恤", "#FF9946", "#FF5A3A", R.drawable.image_icon_renwenzisha));// 人文紫砂
        categories.put("游宜兴", new CategoryInfo(MobileApplication.partyColumnId, "", "恤", "#FF9946", "#FF5A3A", R.drawable.imageicon_zuimeiyixing));
        categories.put("宜帮菜", new CategoryInfo(MobileApplication.partyColumnId, "", "恤", "#FF9946", "#FF5A3A", R.drawable.imageicon_zuimeiyixing));
        categories.put("住宜兴", new CategoryInfo(MobileApplication.partyColumnId, "", "恤", "#FF9946", "#FF5A3A", R.drawable.imageicon_zuimeiyixing));
        categories.put("农家乐", new CategoryInfo(MobileApplication.partyColumnId, "", "恤", "#FF9946", "#FF5A3A", R.drawable.imageicon_zuimeiyixing));
        categories.put("人文紫砂", new CategoryInfo(MobileApplication.partyColumnId, "", "恣", "#DDA263", "#8A5E3D", R.drawable.image_icon_renwenzisha));
        categories.put("美丽乡镇", new CategoryInfo(MobileApplication.partyColumnId, "", "\u5884", "#FFD93F", "#FC561C", R.drawable.image_icon_meilixiangzhen));
        categories.put("智慧乡镇", new CategoryInfo(MobileApplication.partyColumnId, "", "\u5884", "#FFD93F", "#FC561C", R.drawable.image_icon_zhihuixiangzhen));
        categories.put("智慧社区", new CategoryInfo(MobileApplication.partyColumnId, "", "\u5884", "#FFD93F", "#FC561C", R.drawable.imageicon_zhihuishequ));

        categories.put("13", new CategoryInfo(13, "", "\u5884", "#FFD93F", "#FC561C", R.drawable.image_icon_civilization_exposure));// 文明曝光台
        categories.put("6", new CategoryInfo(6, "", "\u5884", "#FFD93F", "#FC561C", R.drawable.image_icon_civilization_yixing));// 文明宜兴
    }
}
