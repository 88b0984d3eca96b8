/*
 * Filter configuration reply: a total plus a list in which each entry ties a content type to its
 * filter groups, and each group pairs a heading Filter with the Filter choices beneath it, every
 * Filter being an id and a name.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class ConfigFilterObject extends BaseResponse{

	private static final long serialVersionUID = 1L;
	@Expose
	public int total;
	@Expose
	public List<ConfigFilterItem> list; 
	
	public class ConfigFilterItem  implements Serializable {
		@Expose
		public int contenttype;
		@Expose
		public List<FilterItem> filter_info; 
	}
	
	public class FilterItem  implements Serializable {
		@Expose
		public Filter type;
		@Expose
		public List<Filter> items; 
	}
	
	public class Filter  implements Serializable {  
		@Expose
		public int id ;
		@Expose
		public String name ; 
	}
	
}
