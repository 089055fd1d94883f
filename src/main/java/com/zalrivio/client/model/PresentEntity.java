/*
 * Gift record with an id, an image url, an integer price, a name and an int count.
 */
package com.zalrivio.client.model;

public class PresentEntity {

    /**
     * 礼物id
     */
    public String id;

    /**
     * 缩略图
     */
    public String imgurl;

    /**
     * 面额
     */
    public int price;

    /**
     * 礼物名字
     */
    public String surname;

    public int num;
}
