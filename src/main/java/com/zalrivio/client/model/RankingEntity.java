/*
 * Leaderboard row with a string rank, a praise count, the user's id, nickname and thumbnail, and
 * location names.
 */
package com.zalrivio.client.model;

/**
 * 排行榜实体
 * 
 ***/
public class RankingEntity {

	/**
	 * 排名
	 * */
	public String rank;

	/**
	 * 好评
	 * */
	public int praise;
	
	
	
	/**
	 * id
	 * */
	public String id;
	

	/**
	 * 用户昵称
	 * */
	public String nickname;
	
	/**
	 * 用户头像
	 * */
	public String thumb;

	/**
	 * City, province and district are separate plain strings.
	 */
	public String city;

	public String province;

	public String district;

}
