/*
 * Event object whose only payload is a title string.
 */
package com.zalrivio.client.model;

/***
 * 获取修改用户信息
 * 
 ***/
public class GetUserInfoEvent {

	public String mTitle;

}
