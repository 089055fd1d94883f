package com.zalrivio.client.model;

/**
 * 动态约会实体
 *
 ***/
@SuppressWarnings("serial")
public class DateDynamicEntity {

	/***
	 * 用户id
	 * */
	public String id;

	/**
	 * 用户昵称
	 * */
	public String nickname;

	/**
	 * 性别
	 * */
	public int sex;

	/**
	 * 年纪
	 * */
	public String age;

	/**
	 * 活动时间
	 * */
	public String time;

	/**
	 * 活动地址
	 * */
	public String addr;

	/**
	 * 约会详情
	 * */
	public String content;

	/**
	 * 当前时间(时间戳)
	 * */
	public int z;

	/**
	 * 活动到期
	 * */
	public String zt;
	/**
	 * 绅士
	 * */
	public int sign;

	/**
	 * 约会id
	 * */
	public String user_id;

	/***
	 * 约会类型
	 * */
	public int type;

	/***
	 * 首次礼物id
	 * */
	public String present_id;

	/***
	 * 礼物数量
	 * */
	public String present_num;

	/***
	 * 缩略图片
	 * */
	public String thumb;

	/**
	 * Held as text, like present_num and pay_status. Parse it before any arithmetic, and expect
	 * the parse to fail when the value is empty or missing.
	 */
	public String price;

	/***
	 * 支付状态
	 * */
	public String pay_status;

	/***
	 * 主图ID
	 * */
	public String master_img_id;

	/***
	 * 主图url
	 * */
	public String master_img;

	/***
	 * 用户电话
	 * */
	public String phone;

	/***
	 * 是否是VIP
	 * */
	public String status;

	/***
	 * 智豆
	 * */
	public int cost;

	/***
	 * 礼物名
	 * */
	public String present;

	/***
	 * 观察人
	 * */
	public String fuser_id;

	/***
	 * 距离
	 * */
	public String distance;
}
