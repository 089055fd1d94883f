/*
 * Post or reply record holding the time, content, ids, the replying user's nickname and thumbnail,
 * and an int status code.
 */
package com.zalrivio.client.model;

/***
 * 动态普通实体
 * 
 * */
@SuppressWarnings("serial")
public class NormalDynamicEntity {

	/***
	 * 时间
	 * */
	public long add_time;

	/**
	 * 评论
	 * */
	public String content;

	/**
	 * id
	 * */
	public String id;

	/***
	 * 用户id
	 * */
	public String user_id;

	/**
	 * 回复id
	 * */
	public String fuser_id;

	/**
	 * 回复用户的昵称
	 * */
	public String fuser_nickname;

	/**
	 * 回复的用户头图
	 * */
	public String fuser_thumb;
	
	
	public int status;	
}
