/*
 * Plain holder pairing a cost amount with a friend count.
 */
package com.zalrivio.client.model;

public class CostEntity {
	
	/**
	 * 奖励智豆
	 */
	public int cost;
	
	/**
	 * 好友个数
	 */
	public int friends;
}
