/*
 * Serializable user summary covering identity, location, thumbnail, phone, birthday, body
 * measures, payment status and education. The serial warning is suppressed because no
 * serialVersionUID is declared.
 */
package com.zalrivio.client.model;

import java.io.Serializable;

/***
 * 简单用户实体
 * 
 ***/
@SuppressWarnings("serial")
public class SimpleUserEntity implements Serializable {

	/***
	 * 用户id
	 * */
	public String id;

	/***
	 * 性别
	 * */
	public int sex;

	/**
	 * 密友
	 * */
	public int interest;

	/***
	 * 年纪
	 * */
	public int age;

	/**
	 * 用户所处省
	 * */
	public String addr;

	/**
	 * 用户状态
	 * */
	public int face;

	/**
	 * 头图
	 * */
	public String thumb;

	/***
	 * 用户名
	 * */
	public String nickname;

	public String phone;

	/**
	 * Birthday is a long here, while UserEntity keeps it as a String.
	 */
	public long birthday;

	/**
	 * 体重
	 * */
	public int weight;

	/**
	 * 身高
	 * */
	public int height;

	/***
	 * 支付状态
	 * */
	public String pay_status;

	/**
	 * 学历水平
	 * */
	public String education;
}
