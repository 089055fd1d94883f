/*
 * Invite event carrying the date parameters, a cost as a string, and an int origin field with two
 * named codes.
 */
package com.zalrivio.client.model;

/**
 * 邀请好友
 * 
 ***/
public class InviteUserEvent {

	/**
	 * 参数实体
	 * */
	public DateEntity mDateEntity;

	/**
	 * 邀请好友所需智豆
	 * */
	public String mCost;
	
	
	public int mStartedBy;
	public static final int STARTED_BY_NEAR_USER = 0x65;
	public static final int STARTED_BY_USER_DETAILS = 0x66;
	
}
