/*
 * Keeps one icon address read from the JSON key "140x140". The getter passes it through
 * UrlRewriter.rewrite only while AppConfig.urlRewriteKey is non-empty, and otherwise returns it
 * unchanged.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.api.UrlRewriter;

import java.io.Serializable;

public class IconUrl implements Serializable {
	@SerializedName("140x140") @Expose private String icon_140;

	public String getIcon_140() {
		return !TextUtils.isEmpty(AppConfig.urlRewriteKey)?UrlRewriter.rewrite(icon_140):icon_140;
	}
}
