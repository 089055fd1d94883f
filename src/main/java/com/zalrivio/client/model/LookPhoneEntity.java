package com.zalrivio.client.model;

/**
 * 查看电话实体
 * 
 ***/
@SuppressWarnings("serial")
public class LookPhoneEntity {

	/**
	 * 要查看的的用户id
	 * */
	public String user_id;
	
	/**
	 * 号码
	 * */
	public String phone;
}
