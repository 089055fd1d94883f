package com.zalrivio.client.model;

/**
 * 附近约会实体
 * 
 ***/
@Deprecated
@SuppressWarnings("serial")
public class NearDateEntity {

	// "age": "24", "nickname": "么么哒", "sex": 2,
	// "id": 7,
	// "user_id": 4141414,
	// "type": 0,//0:见面  1:
	// "time""o",//活动时间
	// "addr": "活动地点",
	// "content": "约会内容",
	// "add_time":4141414,//发布时间
	// "expire_time":4141414,//到期时间
	// "present_name": "鲜花",
	// "present_num": 1级,//礼物等级 0为普通 1为高级
	// "thumb": "thumb.jpg"//sex =2  头图,1为缩略图

	/**
	 * 用户id
	 * */
	public String user_id;

	/***
	 * 活动id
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

	/***
	 * 内容
	 * */
	public String content;

	/**
	 * 头图
	 * */
	public String thumb;

	/**
	 * 本地头图
	 * */
	public String face;

	/**
	 * 约会类型
	 * */
	public int type;

	/**
	 * 约会时间
	 * */
	public String time;

	/**
	 * 添加日期
	 * */
	public long add_time;

	/**
	 * 到期时间
	 * */
	public long expire_time;

	/**
	 * 礼物等级
	 * */
	public int present_num;

	/**
	 * 礼物名字
	 * */
	public String present_name;
	
	
	/**
	 * User point
	 * */
	public double lat;
	/**
	 * User point
	 * */
	public double lng;

	/**
	 * ip地址
	 * */
	public String geoIp;
	/**
	 * 国
	 * */
	public String local;
	
	/**
	 * 省
	 * */
	public String province;
	
	
	/**
	 * 市
	 * */
	public String city;
	
	/**
	 * 区
	 * */
	public String district;
	
	/**
	 * 距离
	 * */
	public String distance;
	
	/**
	 * 优惠码支付的剩余次数
	 * */
	public int expire;
	
	/**
	 * 礼物id
	 * */
	public String present_id;
	
	/**
	 * 手机
	 * */
	public String phone;
	
	/**
	 * 描述
	 * */
	public String desc;
	
	/**
	 * 智豆
	 * */
	public int cost;
	
	/**
	 * 礼物名
	 * */
	public String present;
	
	
}
