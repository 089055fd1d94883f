package com.zalrivio.client.model;

/***
 * 订单信息报名约会请求
 *
 ***/
public class ParamsEnrollDate {

    /**
     * 约会id
     */
    public String dateId;

    /**
     * 当前用户id
     */
    public String currentUserId;

    /**
     * 对方用户id
     */
    public String toId;

    /**
     * 礼物id
     */
    public String presentId;

    /**
     * 支付方式
     */
    public String type;

    /**
     * 礼物数量
     */
    public int presentNum;
}
