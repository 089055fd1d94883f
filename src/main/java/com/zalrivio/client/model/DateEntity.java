/*
 * Describes a date posting through its type, content, gift, location and expiry fields, with
 * string key constants alongside them. Most keys repeat a field name.
 */
package com.zalrivio.client.model;

/**
 * 约会实体
 *
 ***/
public class DateEntity {

    public int present_num;
    /***
     * 约会类型(0:见面1:交友)
     */
    public int type;
    /***
     * 约会id
     */
    public String id;
    /***
     * 用户id
     */
    public String uesr_id;
    /***
     * 约会描述
     */
    public String desc;
    /***
     * 约会内容
     */
    public String content;
    /***
     * 经度
     */
    public String location;
    /***
     * 礼物id
     */
    public String present_id;
    /***
     * 用户性别
     */
    public String user_sex;
    /***
     * 约会有效期
     */
    public String expire_type;
    /***
     * 所处省
     */
    public String local;
    public static final String TYPE = "type";
    public static final String PRESENT_NUM = "present_num";
    public static final String DESC = "desc";
    public static final String CONTENT = "content";
    public static final String LOCATION = "location";
    public static final String PRESENT_ID = "present_id";
    /**
     * The key is "sex", not the field name user_sex.
     */
    public static final String USER_SEX = "sex";
    public static final String EXPIRE_TYPE = "expire_type";
    public static final String LOCAL = "local";
}
