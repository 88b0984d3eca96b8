/*
 * Creates one PartyBuild through a nested holder class; the constructor is private.
 */
package com.melsadex.join.homed.mobile.yixing.partybuild;

public final class PartyBuild {
	
	static final class InstanceHolder {
		static PartyBuild instance = new PartyBuild();
	}
	
	private PartyBuild() {}
	
}
