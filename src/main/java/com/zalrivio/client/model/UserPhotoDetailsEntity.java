/*
 * Serializable photo record with a day, an id, a description and a uri, plus the fields d and m.
 */
package com.zalrivio.client.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 用户相册详情实体
 * 
 ***/
@SuppressWarnings("serial")
public class UserPhotoDetailsEntity implements Serializable {

	public String day;

	public String id;

	public String desc;

	public String uri;

	@Expose
	public String d;

	@Expose
	public String m;

}
