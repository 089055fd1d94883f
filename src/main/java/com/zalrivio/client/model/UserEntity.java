/*
 * Serializable user profile holding identity, credentials, profile details, location, settings
 * flags, score and gold, and lists of related user ids. Besides the public fields, merge helpers
 * append incoming friend, relation, liker and date-user id lists and merge a date_id map. Each
 * helper creates its collection on first use, so these fields can stay null until a helper or a
 * direct assignment fills them. The string constants give the key names.
 */
package com.zalrivio.client.model;

import com.google.gson.annotations.SerializedName;
import com.gardefen.general.utils.ValidateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户实体
 * 
 ***/
@SuppressWarnings("serial")
public class UserEntity implements Serializable {

	/***
	 * 用户id
	 */
	public String id;

	/***
	 * 性别
	 */
	public String sex;

	/**
	 * As a nested enum, it is referred to elsewhere as UserEntity.UserToggle.
	 */
	public enum UserToggle {
		OPEN, INVITE, PUSH
	}

	/***
	 * 密友
	 */
	public String interest;

	/**
	 * 头图
	 */
	public String thumb;

	/***
	 * 信息是否完善
	 */
	public int info;

	/***
	 * 用户名
	 */
	public String nickname;

	public String phone;

	public String password;
	/**
	 * 护肤
	 */
	public int face;

	/***
	 * 年龄
	 */
	public int age;

	/***
	 * 用户性状态
	 */
	public int status;

	/**
	 * 邮箱
	 */
	public String email;

	/***
	 * 用户每月邂逅的数量
	 */
	public int experience;

	public String location;

	/**
	 * 学历水平
	 */
	public String education;
	/**
	 * 等级
	 */
	public int level;

	/***
	 * 用户女郎绅士
	 */
	@SerializedName("do")
	public int doX;

	/**
	 * 用户是否接受接受邀约
	 */
	public int invite;

	/***
	 * 用户是否真实
	 */
	public int really;

	/**
	 * 上次登录时间
	 */
	public String last_login_time;

	/**
	 * 上次登录时间
	 */
	public long last_login_time_now;

	/**
	 * 身高
	 */
	public int height;

	/**
	 * 体重
	 */
	public int weight;

	/**
	 * 婚恋状态
	 */
	public String engagement;

	/**
	 * 是否接受推送用户
	 */
	public int push_status;

	/***
	 * 美化和甜美
	 */
	public int resource;

	/**
	 * 积分
	 */
	public int score;

	/***
	 * 最新动态
	 */
	public List<UserPhotoEntity> img;

	/***
	 * 主图url
	 */
	public String master_img;

	/***
	 * 主图ID
	 */
	public String master_img_id;

	/**
	 * 兴趣用户
	 */
	public List<String> relation;

	/***
	 * 非好友
	 */
	public List<String> date_user;

	/***
	 * 约会主图内容与id
	 */
	public Map<String, Integer> date_id;

	/**
	 * 是否接受邀约
	 */
	public int open;

	/**
	 * 付费状态
	 */
	public int paying;

	/***
	 * 开放平台
	 */
	public int special;

	/***
	 * 是否支付(空为未支付)
	 */
	public String pay_status;

	/***
	 * 勿扰模式，0为关闭，1为开启
	 */
	public int recommend;

	public String special_name;

	public String special_time;

	public int state;
	/**
	 * 用户点赞列表
	 */
	public List<String> parise_users;

	/**
	 * 所处省
	 */
	public String province;

	/**
	 * 当前用户所处城市
	 */
	public String city;
	/**
	 * vip
	 */
	public String level_name;

	/**
	 * 市
	 */
	public String district;

	/***
	 * 用户所处地区
	 */
	public String addr;

	/***
	 * 生日
	 */
	public String birthday;

	/***
	 * 智豆
	 */
	public int gold;

	/**
	 * 经纬度
	 */
	public String card;

	/***
	 * 朋友
	 */
	public List<String> friends;
	/***
	 * 渠道id
	 */
	public String channel_id;

	/**
	 * Most keys match a field name, but USER_ID is "user_id" while the id field is id.
	 */
	public static final String USER_ID = "user_id";
	public static final String PHONE = "phone";
	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";
	public static final String LOCATION = "location";
	public static final String INTEREST = "interest";
	public static final String SEX = "sex";
	public static final String THUMB = "thumb";
	public static final String CARD = "card";
	public static final String NICKNAME = "nickname";
	public static final String BIRTHDAY = "birthday";
	public static final String WEIGHT = "weight";
	public static final String HEIGHT = "height";
	public static final String EDUCATION = "education";
	public static final String PROVINCE = "province";
	public static final String CITY = "city";
	public static final String DISTRICT = "district";
	public static final String ADDR = "addr";
	public static final String LEVEL = "level";
	public static final String GOLD = "gold";

	/**
	 * Appends only when list is non-null and ValidateUtils.validateConnection accepts it, and
	 * creates friends as an ArrayList on first use. addAll keeps duplicates, so friends ["a"] plus
	 * ["a","b"] gives ["a","a","b"].
	 */
	public void addAllFriends(List<String> list) {
		if (list != null && ValidateUtils.validateConnection(list)) {
			if (friends == null) {
				friends = new ArrayList<String>();
			}
			friends.addAll(list);
		}
	}

	/**
	 * Same rule as addAllFriends, applied to relation.
	 */
	public void addAllRelation(List<String> list) {
		if (list != null && ValidateUtils.validateConnection(list)) {
			if (relation == null) {
				relation = new ArrayList<String>();
			}
			relation.addAll(list);
		}
	}

	/**
	 * Same rule as addAllFriends, applied to parise_users.
	 */
	public void addAllPariseUser(List<String> list) {
		if (list != null && ValidateUtils.validateConnection(list)) {
			if (parise_users == null) {
				parise_users = new ArrayList<String>();
			}
			parise_users.addAll(list);
		}
	}

	/**
	 * Merges only a non-null, non-empty map and does not call ValidateUtils. putAll overwrites, so
	 * {"x":1} followed by {"x":2} leaves x mapped to 2.
	 */
	public void addDateId(Map<String, Integer> map) {
		if (map != null && map.size() > 0) {
			if (date_id == null) {
				date_id = new HashMap<String, Integer>();
			}
			date_id.putAll(map);
		}
	}

	/**
	 * Same rule as addAllFriends, applied to date_user; duplicates are kept.
	 */
	public void addDateUser(List<String> list) {
		if (list != null && ValidateUtils.validateConnection(list)) {
			if (date_user == null) {
				date_user = new ArrayList<String>();
			}
			date_user.addAll(list);
		}
	}

}
