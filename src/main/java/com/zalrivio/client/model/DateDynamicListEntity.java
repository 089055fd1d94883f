package com.zalrivio.client.model;

import java.util.List;

/***
 * 动态约会列表实体
 * 
 ***/
@SuppressWarnings("serial")
public class DateDynamicListEntity {

	/**
	 * 好友列表
	 * */
	public List<String> friends;

	/**
	 * 关注列表
	 * */
	public List<String> relation;

	/***
	 * 数据分页
	 * */
	public List<DateDynamicEntity> result;

}
