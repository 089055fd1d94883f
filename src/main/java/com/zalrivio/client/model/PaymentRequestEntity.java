package com.zalrivio.client.model;

/**
 * 付款请求实体
 * 
 ***/
public class PaymentRequestEntity {

	/***
	 * 用户id
	 * */
	public String user_id;

	/**
	 * 支付渠道
	 * */
	public String channel;

	/**
	 * 商品价格RMB
	 * */
	public String money;

	/**
	 * 对应请求接口名称
	 * */
	public String action = "pay";

	/**
	 * 支付类型
	 * */
	public String status = "1";
}
