/*
 * Empty FileProvider subclass; all file sharing comes from the support library.
 */
package com.melsadex.join.homed.provider;

import android.support.v4.content.FileProvider;

public class CacheFileProvider extends FileProvider
{

}
