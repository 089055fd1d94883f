package com.zalrivio.client.model;

/**
 * 邀请好友
 * 
 ***/
@SuppressWarnings("serial")
public class ParamsInviteUser {

	/**
	 * 约会实体
	 * */
	public DateEntity dateEntity;

	/**
	 * 邀请好友id
	 * */
	public String toUserId;

	/**
	 * 付款类型
	 * */
	public String type;

	/**
	 * 智豆
	 * */
	public String mCost;

	/**
	 * 当前用户id
	 * */
	public static final String CURRENT_USER_ID = "user_id";

	/**
	 * 邀请好友id
	 * */
	public static final String TO_USER_ID = "fuser_id";

	/**
	 * 到期时间key
	 * */
	public static final String EXPIRE = "expire";

}
