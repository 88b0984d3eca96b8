/*
 * A serializable holder for a list of monitor packages, each with a name, a package id and a
 * level.
 */
package com.melsadex.join.homed.mobile.yixing.data;

import java.io.Serializable;
import java.util.List;

public class MonitorPackageResponse implements Serializable{
	
	public List<PackageItem> monitorPackage;
	
	public class PackageItem implements Serializable{
		
		public String monitorName;
		public String packageId;
		public Long level;
		
	}
	
}
