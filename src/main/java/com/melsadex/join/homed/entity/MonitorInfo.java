/*
 * Carries channel play details: area, token, channel name and number, rates and purchase flag. It
 * also picks one on-demand address from demand_url by position, rewriting it when a rewrite key is
 * set.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.UrlRewriter;

import java.util.List;

public class MonitorInfo extends BaseResponse {

	public long area_id;
	public String play_token;
	public String chnl_name;
	public int chnl_num;
	public List<String> rate_list;
	public int is_purchased;
    @SerializedName("abstract")
	@Expose
	private String abstract_Introduction;
	public List<String> demand_url;//点播链接

	//获取适配后的点播链接
	public String getDemandUrlByPosition(int position){
		// Null or empty demand_url gives null. With two urls, position 3 falls back to index 0 and
		// returns the first. A negative position reaches get and throws IndexOutOfBoundsException.
		// The rewrite is applied only after an element has been chosen.
		String res=null;
		if(demand_url!=null&&demand_url.size()>0) {
			if(position<demand_url.size()) { res = demand_url.get(position);  }
			else { res = demand_url.get(0);  }//数量不够取第一个
			if (!TextUtils.isEmpty(AppConfig.urlRewriteKey)) {//不为空且不为空字符串
				res = UrlRewriter.rewrite(res);//进行url重写
			}
		}

		return res;
	}
}
