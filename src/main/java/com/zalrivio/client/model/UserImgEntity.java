/*
 * Holder for a single user image uri string.
 */
package com.zalrivio.client.model;

/***
 * 用户图片
 * 
 ***/
@SuppressWarnings("serial")
public class UserImgEntity {

	public String uri;
}
