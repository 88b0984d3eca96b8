/*
 * Models an ad list response and its AdItem entries, and can reorder those entries in place by
 * their insert_time string.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AdListResp extends BaseResponse {
	public int ad_type;
	public int version;
	public int total;
	public List<AdItem> list;
	public int is_vip;

	public static final class AdItem {
		public String url;
		public String ad_url;
		public String duration;
		public String adid;
		public String insert_time;
		public String show_time;
		public int is_vip;

		public String[] urls;
		public int[] url_times;
		public int[] link_types;
		public int link_type;
		public int custom_type;

	}
	
	/**
	 * Rebuilds list in three passes: entries whose insert_time is "0", then every other non-empty
	 * value except "-1", then "-1", keeping order inside each group. Null or empty insert_time
	 * entries are dropped, so ["5","0",null,"-1"] becomes ["0","5","-1"]. If no entry has a
	 * non-empty insert_time, temp stays empty and list is left as it was. list must be non-null.
	 */
	public void sortAdByInsertTime() {
		List<AdItem> temp = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			if (!TextUtils.isEmpty(list.get(i).insert_time) && list.get(i).insert_time.equals("0")) {
				temp.add(list.get(i));
			}
		}
		
		for (int i = 0; i < list.size(); i++) {
			if (!TextUtils.isEmpty(list.get(i).insert_time) && !list.get(i).insert_time.equals("0")
					&& !list.get(i).insert_time.equals("-1")) {
				temp.add(list.get(i));
			}
		}
		
		for (int i = 0; i < list.size(); i++) {
			if (!TextUtils.isEmpty(list.get(i).insert_time) && list.get(i).insert_time.equals("-1")) {
				temp.add(list.get(i));
			}
		}
		
		if (temp.size() > 0) {
			list.clear();
			list.addAll(temp);
		}
	}
}
