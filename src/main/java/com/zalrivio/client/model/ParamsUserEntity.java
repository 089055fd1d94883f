package com.zalrivio.client.model;

/**
 * 更新用户信息
 * 
 ***/
@SuppressWarnings("serial")
public class ParamsUserEntity {

	/**
	 * 用户id
	 * */
	public String user_id;
	/**
	 * 性取向,0异性1同性2异性和同性
	 * */
	public String interest;
	/**
	 * 性别
	 * */
	public String sex;
	/**
	 * 纬度
	 * */
	public double latitude;
	/**
	 * 经度
	 * */
	public double longitude;
	/**
	 * 所处城市
	 * */
	public String city;
}
