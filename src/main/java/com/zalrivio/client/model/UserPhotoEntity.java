/*
 * Holder for one photo uri; the img lists in UserEntity and UserDetailsEntity2 hold these.
 */
package com.zalrivio.client.model;

/***
 * 用户相册实体
 * 
 ***/
@SuppressWarnings("serial")
public class UserPhotoEntity {
	
	public String uri;

}
