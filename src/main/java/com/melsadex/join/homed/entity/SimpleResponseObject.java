/*
 * Bare reply with a request id, return code and message as public fields.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;

public class SimpleResponseObject implements Serializable{
 
	public String request_id ;
	public int ret ; 
	public String ret_msg ; 
	 
}
