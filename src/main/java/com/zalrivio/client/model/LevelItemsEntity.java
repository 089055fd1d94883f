/*
 * Level item with an id, a name and a gold amount, all stored as strings.
 */
package com.zalrivio.client.model;

/**
 * 等级项
 * 
 ***/
@SuppressWarnings("serial")
public class LevelItemsEntity {

	public String id;

	public String name;

	/**
	 * 智豆,积分
	 * */
	public String gold;

	public LevelItemsEntity() {

	}
}
