/*
 * Maps a content type code, written as its decimal string, to display data: a type number, a
 * label, an icon string and a hex color. getInstance lazily creates the singleton and fills the
 * shared static table through initData, refilling it whenever it finds the table empty.
 * geTypeItemInfo reads that table and falls back to a fresh on-demand entry when the key is
 * missing, empty or unknown. TypeItemInfo is the mutable value object that is stored in the table
 * and handed to callers.
 */
package com.melsadex.join.homed.utils;

import android.text.TextUtils;

import com.melsadex.join.homed.Config;

import java.util.HashMap;

public class TypeUtils {
	private static TypeUtils mUtils;

	/**
	 * Synchronized on the class, so two threads cannot both see a null instance or an empty table
	 * and build it at the same time. The else branch repopulates the table if it was emptied after
	 * the singleton was created.
	 */
	public static synchronized TypeUtils getInstance() {
		if (mUtils == null) {
			mUtils = new TypeUtils();
			initData();
		}else{
			if(typeLists.size()<=0){
				initData();
			}
		}
		return mUtils;
	}

	/**
	 * Keys are the type number as decimal text, for example Config.LABEL_VOD + "", so callers must
	 * look up with the string form, not the int. Static and package-private, so every caller
	 * shares one table.
	 */
	static HashMap<String, TypeItemInfo> typeLists = new HashMap<String,TypeItemInfo>();
	private static void initData() {
		// Clearing first means a refill never mixes leftover entries with new ones.
		typeLists.clear();
		typeLists.put("0",new TypeItemInfo(0,"全部","\u4e77","#b16b37"));
		typeLists.put("10001",new TypeItemInfo(10001,"","\u4e76","#4690e9"));
		typeLists.put("10002",new TypeItemInfo(10002,"","\u4eb0","#EBB523"));
		typeLists.put("879",new TypeItemInfo(879,"","\u4f7b","#F28300"));
		typeLists.put("926",new TypeItemInfo(926,"","\u4e65","#19B5B6"));
		typeLists.put("940",new TypeItemInfo(940,"","\u4e78","#65CCED"));
		typeLists.put("-1",new TypeItemInfo(-1,"排行榜","\u5541","#7687F1"));
		typeLists.put(Config.LABEL_CHANNEL+"",new TypeItemInfo(Config.LABEL_CHANNEL,"电视直播","\uff8e","#E7507B"));
		typeLists.put(Config.LABEL_VOD+"",new TypeItemInfo(Config.LABEL_VOD,"精彩点播","\uff9e","#F26C60"));
		typeLists.put(Config.LABEL_LOOKBACK+"",new TypeItemInfo(Config.LABEL_LOOKBACK,"电视回看","\u4e72","#7687F1"));
		typeLists.put(Config.LABEL_ZONGYI+"",new TypeItemInfo(Config.LABEL_ZONGYI,"","\u1f7c","#FBA405"));
		typeLists.put(Config.LABEL_MUSIC+"",new TypeItemInfo(Config.LABEL_MUSIC,"","\u4e74","#58B2D4"));
		typeLists.put(Config.LABEL_IPANEL+"",new TypeItemInfo(Config.LABEL_IPANEL,"","\u4e75","#F28300"));
		typeLists.put(Config.LABEL_NEWS+"",new TypeItemInfo(Config.LABEL_NEWS,"","\u4e78","#65CCED"));
		typeLists.put(Config.LABEL_SERIES+"",new TypeItemInfo(Config.LABEL_SERIES,"","\u1f8c","#FF7C9E"));
		typeLists.put(Config.LABEL_SPORT+"",new TypeItemInfo(Config.LABEL_SPORT,"","\uff7c","#4690e9"));
		typeLists.put(Config.LABEL_LIFE+"",new TypeItemInfo(Config.LABEL_LIFE,"","\uff7c","#4690e9"));
		typeLists.put(Config.LABEL_JIAOYU+"",new TypeItemInfo(Config.LABEL_JIAOYU,"","\uff6c","#69Ba53"));
		
		// HashMap.put replaces the value for an equal key, so for keys written twice the later put
		// wins; "-1" ends up with the icon from the last line.
		typeLists.put("10001",new TypeItemInfo(10001,"","\u4e76","#4690e9"));
		typeLists.put("10002",new TypeItemInfo(10002,"","\u4eb0","#EBB523"));
		typeLists.put("879",new TypeItemInfo(879,"","\u4f7b","#F28300"));
		typeLists.put("926",new TypeItemInfo(926,"","\u4e65","#19B5B6"));
		typeLists.put("940",new TypeItemInfo(940,"","\u4e78","#65CCED"));
		typeLists.put("-1",new TypeItemInfo(-1,"排行榜","\uff66","#7687F1"));
	}
	
	/**
	 * Known keys return the shared stored object, so a setter called on it changes what later
	 * lookups return; every fallback is a new object. Example: "940" returns the stored entry,
	 * while a code with no entry returns a new LABEL_VOD item labelled 精彩点播.
	 */
	public TypeItemInfo geTypeItemInfo(String type) {
		TypeItemInfo typeitemInfo;
		// A null or empty type and an empty table both take the else branch and get the same
		// fallback.
		if(typeLists.size()>0&&!TextUtils.isEmpty(type)){
			typeitemInfo = typeLists.get(type);
			if(typeitemInfo==null){
				//未知类型时按精彩点播处理
				typeitemInfo = new TypeItemInfo(Config.LABEL_VOD,"精彩点播","\uff9e","#F26C60");
			}
			
		}else {
			typeitemInfo = new TypeItemInfo(Config.LABEL_VOD,"精彩点播","\uff9e","#F26C60");
		}
		return typeitemInfo;
	}
	
	/**
	 * Plain holder: type is the numeric code, stagename is the shown label (empty for many
	 * entries), icon is a short text glyph and color is "#RRGGBB" text.
	 */
	public static class TypeItemInfo{
		private int type;
		private String stagename;
		private String icon;
		private String color;
		
		public TypeItemInfo(int _type,String _stagename,String _icon,String _color){
			this.type = _type;
			this.stagename = _stagename;
			this.icon = _icon;
			this.color = _color;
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

}
