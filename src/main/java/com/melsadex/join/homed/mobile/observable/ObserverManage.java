/*
 * Supplies one lazily created shared Observable whose setMessage broadcasts any object to all
 * registered observers.
 */
package com.melsadex.join.homed.mobile.observable;

import java.util.Observable;

public class ObserverManage extends Observable{
	
	public static ObserverManage mObserverManage;
	
	public static ObserverManage getObserverManage()
	{
		if (mObserverManage==null) {
			mObserverManage = new ObserverManage();
		}
		return mObserverManage;
	}
	
	public void setMessage(Object object)
	{
		// Without setChanged first, notifyObservers sends nothing.
		mObserverManage.setChanged();
		mObserverManage.notifyObservers(object);
	}

}
