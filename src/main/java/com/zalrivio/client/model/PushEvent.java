package com.zalrivio.client.model;

/***
 * 推消息
 * 
 ***/
public class PushEvent {

	/**
	 * 推送消息的实体
	 * */
	public PushEntity mEntity;
	
}
