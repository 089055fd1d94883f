package com.zalrivio.client.model;

import java.io.Serializable;

/**
 * 消息实体
 * 
 ***/
@SuppressWarnings("serial")
public class MessageEntity implements Serializable {

	/**
	 * 你对方用户id
	 * */
	public String to_user_id;

	/***
	 * 你的用户id
	 * */
	public String curent_user_id;

	/**
	 * 内容
	 * */
	public String content;

	/**
	 * 消息id
	 * */
	public String id;
	
	
    /**
     * 消息发送时间
     * */
    public long time;
	
	/***
	 * 发信对方key
	 * */
	public static final String TO_USER_ID = "user_id";
	
	/**
	 * 你的用户key
	 * */
	public static final String CURENT_USER_ID = "fuser_id";
	
	
	/***
	 * 发信内容key
	 * */
	public static final String CONTENT = "content";
	
}
