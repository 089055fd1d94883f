package com.zalrivio.client.model;

/**
 * 附近约会实体
 * 
 ***/
@SuppressWarnings("serial")
public class NearDateEntity2 {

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
    // "present_num": 0,//礼物等级 0为普通 1为高级
    // "thumb": "thumb.jpg"//sex =2  头图,1为缩略图

    /**
     * 用户id
     */
    public String user_id;

    /***
     * 活动id
     */
    public String id;

    /**
     * 用户昵称
     */
    public String nickname;

    /**
     * 性别
     */
    public int sex;

    /**
     * 年纪
     */
    public String age;

    /**
     * 活动地点
     */
    public String addr;

    /***
     * 内容
     */
    public String content;

    /**
     * 头图
     */
    public String thumb;

    /**
     * 约会类型
     */
    public int type;

    /**
     * 约会时间
     */
    public String time;

    /**
     * 添加日期
     */
    public String add_time;

    /**
     * 距离
     */
    public String distance;

    /**
     * 礼物名字
     */
    public String present_name;

    /**
     * 礼物数量
     */
    public int present_num;

    /**
     * ip地址
     */
    public String geoIp;

    /**
     * 国
     */
    public String local;

    /**
     * 礼物id
     */
    public String present_id;

    /**
     * 礼物名
     */
    public String present;

    /**
     * 手机
     */
    public String phone;

    /**
     * 描述
     */
    public String desc;

    /**
     * 到期时间
     */
    public String expire;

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
    
}
