/*
 * Maps content type codes, keyed by their decimal string, to display info: the numeric type, a
 * stage name, an icon-font glyph string and a hex color. A lazily created singleton fills one
 * static HashMap on the first getInstance call and refills it whenever getInstance finds the map
 * empty. geTypeItemInfo looks a code up and returns a fresh VOD entry when the map is empty, the
 * key is null or empty, or nothing matches.
 */
package com.melsadex.join.homed.mobile.yixing.utils;

import android.text.TextUtils;

import com.melsadex.join.homed.mobile.yixing.MobileConfig;

import java.util.HashMap;

public class TypeUtils {
	/**
	 * Mutable holder for one type's display data. Entries stored in the map are shared, so calling
	 * a setter on a returned entry changes what every later lookup of that key sees.
	 */
	public static class TypeItemInfo {
		private int type;
		private  String stagename;
		private  String icon;
		private String color;
		
		public TypeItemInfo( int _type, String _stagename,String _icon, String _color){
			type = _type;
			stagename = _stagename;
			icon = _icon;
			color = _color;
		}
		
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getStagename() {
			return stagename;
		}
		public void setStagename(String stagename) {
			this.stagename = stagename;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public String getColor() {
			return color;
		}
		public void setColor(String color) {
			this.color = color;
		}
}

	private static TypeUtils mUtils;
	
	/**
	 * Synchronized so two threads cannot both create the instance and run initData at the same
	 * time. The else branch reloads the table if the static map was emptied after creation.
	 */
	public synchronized static TypeUtils getInstance(){
		if(mUtils == null){
			mUtils = new TypeUtils();
			initData();
		}else{
			if(typeLists.size() <= 0){
				initData();
			}
		}
		return mUtils;
	}
	
	static HashMap<String, TypeItemInfo> typeLists = new HashMap<String, TypeItemInfo>();
	private static void initData() {
		// Clearing first means a reload starts from a fresh table. Keys are the type code
		// concatenated onto an empty string, so a later put with an equal code replaces the
		// earlier entry.
		typeLists.clear();
		typeLists.put("0",  new TypeItemInfo(0,"全部","\u4e77","#b16b37"));
		typeLists.put(""+MobileConfig.LABEL_CHANNEL, new TypeItemInfo(MobileConfig.LABEL_CHANNEL,"电视直播", "\u4e70", "#E7507B"));
		typeLists.put(""+MobileConfig.LABEL_VOD, new TypeItemInfo(MobileConfig.LABEL_VOD,"精彩点播","\u4e71", "#F26C60"));
		typeLists.put(""+MobileConfig.LABEL_LOOKBACK, new TypeItemInfo(MobileConfig.LABEL_LOOKBACK,"电视回看", "\u4e72" ,"#7687F1"));
		typeLists.put(""+MobileConfig.LABEL_ZONGYI, new TypeItemInfo(MobileConfig.LABEL_ZONGYI,"","\u4e73","#FBA405"));
		typeLists.put(""+MobileConfig.LABEL_MUSIC, new TypeItemInfo(MobileConfig.LABEL_MUSIC,"","\u4e74","#58B2D4"));
		typeLists.put(""+MobileConfig.LABEL_IPANEL, new TypeItemInfo(MobileConfig.LABEL_IPANEL,"","\u4e75","#F28300"));
		typeLists.put(""+MobileConfig.LABEL_NEWS, new TypeItemInfo(MobileConfig.LABEL_NEWS,"", "\u4e78","#65CCED"));
		typeLists.put(""+MobileConfig.LABEL_SERIES, new TypeItemInfo(MobileConfig.LABEL_SERIES,"","\u4f1e","#FF7C9E"));
		typeLists.put(""+MobileConfig.LABEL_SPORT, new TypeItemInfo(MobileConfig.LABEL_SPORT,"","\u4f84","#4690e9"));
		typeLists.put(""+MobileConfig.LABEL_LIFE, new TypeItemInfo(MobileConfig.LABEL_LIFE,"","\u4f84","#4690e9"));
		typeLists.put(""+MobileConfig.LABEL_JIAOYU, new TypeItemInfo(MobileConfig.LABEL_JIAOYU,"","\u4e2b","#69Ba53"));
	
		// Codes with no MobileConfig constant are keyed by their literal decimal string.
		typeLists.put("10001",  new TypeItemInfo(10001,"","\u4e76","#4690e9"));
		typeLists.put("10002",  new TypeItemInfo(10002,"","\u4eb0","#EBB523"));
		typeLists.put("879",  new TypeItemInfo(879,"","\u4f7b","#F28300"));
		typeLists.put("926",  new TypeItemInfo(926,"","\u4e65","#19B5B6"));
		typeLists.put("940",  new TypeItemInfo(940,"","\u4e78","#65CCED"));
	}
	
	// Unknown or empty keys fall back to the VOD entry
	public TypeItemInfo geTypeItemInfo(String type){
		TypeItemInfo item = null;
		if(typeLists.size() <= 0 || TextUtils.isEmpty(type)){
			return new TypeItemInfo(MobileConfig.LABEL_VOD,"精彩点播","\u4e71", "#F26C60");
		}
		
		// Exact string match only: "879" finds its entry, but "0879" or " 879" falls through to
		// the fallback below.
		item = typeLists.get(type);
		
		if(item == null){
			// The fallback is a new object on every miss and is not stored in the map.
			item =  new  TypeItemInfo(MobileConfig.LABEL_VOD,"精彩点播","\u4e71", "#F26C60");
		}
		
		return item;
		
	}
	
}
