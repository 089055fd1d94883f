package com.zalrivio.client.model;

import java.util.List;

/**
 * 个人资料实体
 *
 ***/
@Deprecated
@SuppressWarnings("serial")
public class UserDetailsEntity {

	/**
	 * 用户id
	 */
	public String user_id;

	/***
	 * 用户id
	 *
	 */
	public String id;

	/***
	 * 用户昵称
	 */
	public String nickname;

	/***
	 * 护肤
	 * */
	public String face;

	/***
	 * 身高
	 * */
	public int height;

	/***
	 * 体重
	 * */
	public int weight;

	/***
	 * 用户等级职业
	 * */
	public String education;

	/***
	 * 婚恋状态
	 * */
	public String engagement;

	/***
	 * 用户所处地址
	 * */
	public String addr;

	/***
	 * 兴趣取向
	 * */
	public int interest;

	/**
	 * 用户所处城市
	 * */
	public String city;

	/***
	 * 开放平台
	 * */
	public int open;

	/**
	 * 用户电话
	 * */
	public String phone;

	/***
	 * 用户注销头图
	 * */
	public String thumb;

	/***
	 * 性别
	 * */
	public int sex;

	/***
	 * 年龄
	 * */
	public int age;

	/***
	 * 上次登录时间
	 * */
	public String last_login_time;

	/***
	 * 当前用户所处ip
	 * */
	public String geoIp;

	/***
	 * 距离
	 * */
	public String distance;

	/***
	 * 兴趣用户
	 * */
	public List<String> relation;

	/***
	 * 用户基础信息
	 * */
	public List<UserImgEntity> img;

	/***
	 * 邀约用户
	 * */
	public int invite;

	/**
	 * 声望，好评
	 * */
	public int praise;

	/**
	 * 约会价格
	 * */
	public int phone_cost;

	/**
	 * 排名
	 * */
	public String rank;

	/**
	 * 智豆
	 * */
	public String gold;

	/***
	 * 隶属省
	 * */
	public String province;

	/***
	 * 隶属地区
	 * */
	public String district;

	/**
	 * 积分
	 * */
	public int score;

	/**
	 * 等级名称
	 * */
	public String level_name;

	/**
	 * 等级
	 * */
	public int level;

	/***
	 * 主图url
	 * */
	public String master_img;

	/**
	 * 人民币
	 * */
	public int money;

	/**
	 * 经度
	 * 没获取经度时内容为""
	 * 不能设置为double类型, 因为接口回来的确有"null"的情况
	 * */
	public String lng = "";

	/**
	 * User point
	 * 没获取纬度时内容为""
	 * 不能设置为double类型, 因为接口回来的确有"null"的情况
	 * */
	public String lat = "";

	/***
	 * 生日
	 * */
	public long birthday;

	/**
	 * 帐号状态
	 * */
	public int status;

	/**
	 * 注册时间
	 * */
	public long add_time;

	/**
	 * Client onloginget.
	 *
	 * */
	public String token;

}
