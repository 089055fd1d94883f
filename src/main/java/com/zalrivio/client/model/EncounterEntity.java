/*
 * Encounter match record holding the matched user's id, sex, interest and a thumbnail uri.
 */
package com.zalrivio.client.model;

/**
 * 邂逅实体
 *
 ***/
@SuppressWarnings("serial")
public class EncounterEntity {

	/**
	 * Record id, separate from the matched user's user_id.
	 */
	public String id;

	/***
	 * 邂逅中与你匹配的用户id
	 * */
	public String user_id;

	/**
	 * 用户的性别
	 * */
	public int sex;

	/***
	 * 缩略头图
	 * */
	public String uri;

	/**
	 * 用户兴趣
	 * */
	public int interest;

}
