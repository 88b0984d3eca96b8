/*
 * Gson target for push custom content: an item id and push type.
 */
package com.melsadex.join.mobile.receiver;

public class PushPayload {

    public String pushId;
    public String pushType;

}
