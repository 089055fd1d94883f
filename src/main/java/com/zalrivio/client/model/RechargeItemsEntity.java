package com.zalrivio.client.model;

/**
 * 充值项实体
 * 
 ***/
@SuppressWarnings("serial")
public class RechargeItemsEntity {
	
	/**
	 * Id
	 * */

	public String id;
	
	/**
	 * 名字
	 * */
	
	public String name;
	
	/**
	 * 价格
	 * */
	public String price;

}
