package com.zalrivio.client.model;

/**
 * 推送实体
 * 
 ***/
public class PushMsgEntity {

	/**
	 * 推送总消息
	 * */
	public int sum;

	/**
	 * 消息
	 * */
	public int sy_message;

	/**
	 * 约会
	 * */
	public int sy_date;

	/**
	 * 动态
	 * */
	public int dynamic;

}
