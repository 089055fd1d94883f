/*
 * Full user profile, used as the entries of NearUserEntity lists. It holds identity, experience
 * and score, location names, an online flag, age and body measures, toggles such as open and
 * push_status, photos, payment status and special status fields. Everything is a public field with
 * no logic. Codes and counts are ints and ids, image references and time texts are strings, so an
 * unset int reads 0 and an unset string reads null.
 */
package com.zalrivio.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 邀约人实体
 *
 ***/
public class UserDetailsEntity2 {


    /**
     * 用户id
     */
    public String id;


    /**
     * 昵称
     */
    public String nickname;


    /**
     * 头图
     */
    public String thumb;


    /**
     * 经验值
     */
    public int experience;

    /**
     * 智豆
     */
    public int score;

    /**
     * 用户等级名字
     */
    public String level_name;

    /**
     * 用户等级
     */
    public int resource;

    /**
     * 护肤
     */
    public int face;

    /**
     * 用户的所处省
     */
    public String province;

    /**
     * 用户的所处城市
     */
    public String city;

    /**
     * 用户所处地址
     */
    public String addr;

    /**
     * 是否在线
     */
    public int really;

    /**
     * 年龄
     */
    public int age;


    /**
     * 身高
     */
    public int height;

    /**
     * 体重
     */
    public int weight;

    /**
     * 职业
     */
    public String education;

    /**
     * 婚恋状态
     */
    public String engagement;

    /**
     * 用户的所处的地区
     */
    public String district;

    /**
     * 绅士
     */
    public int sex;

    /**
     * The JSON key is "do", a Java keyword, so Gson binds it to doX here as well.
     */
    @SerializedName("do")
    public int doX;

    /**
     * 经验
     */
    public int gold;

    /**
     * 接受邀约
     */
    public int interest;

    /**
     * 邀约用户
     */
    public String invite;

    /**
     * 上线时间
     */
    public String last_login_time;

    /**
     * 接受邀约
     */
    public int open;

    /***
     * 最新动态
     * */
    public List<UserPhotoEntity> img;

    /***
     * 收费标准
     * */
    public int paying;

    /***
     * 推荐顺序
     * */
    public int recommend;

    /***
     * 推荐类型
     * */
    public int state;


    /***
     *电话
     * */
    public String phone;


    /***
     * 主图obj
     * */
    public String master_img;

    /***
     * 主图obj.id
     * */
    public String master_img_id;

    /**
     * 支付状态 空为未支付
     */
    public String pay_status;


    /** 极光推送 渠道id */
    public String channel_id;


    /** 1开启，0关闭*/
    public int push_status;


    /**
     * Special status is an int, with its name and time kept as separate strings.
     */
    public int special;
    public String special_name;
    public String special_time;

    /**
     * A numeric login time held as a long, next to the string last_login_time.
     */
    public long last_login_time_now;

    

}
