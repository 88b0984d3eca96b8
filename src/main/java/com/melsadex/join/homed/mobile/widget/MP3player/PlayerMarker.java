/*
 * Declares an empty interface with an empty nested Listener interface.
 */
package com.melsadex.join.homed.mobile.widget.MP3player;

public abstract interface PlayerMarker
{
  public static abstract interface Listener
  {
    
  }
}
