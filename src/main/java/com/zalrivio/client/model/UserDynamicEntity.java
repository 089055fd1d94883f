/*
 * Serializable record of one user post with a uri, an id, a description, a day text, the owner id
 * and the fields d and m.
 */
package com.zalrivio.client.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/***
 * 用户的动态实体
 *
 ***/
@SuppressWarnings("serial")
public class UserDynamicEntity implements Serializable {

	/***
	 * 头图
	 * */
	public String uri;

	/***
	 * id
	 * */
	public String id;

	/***
	 * 描述
	 * */
	public String desc;

	/***
	 * 草图
	 * */
	public String d;

	/***
	 * 主图
	 * */
	public String m;
	
	
	/***
	 * srt
	 * */
	public String day;
	
	
	@Expose
	public String user_id;

}
