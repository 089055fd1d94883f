/*
 * Chat message record with both parties' ids, names and thumbnails, the content, send time and
 * status codes, plus @Expose fields for local delivery tracking.
 */
package com.zalrivio.client.model;

import com.google.gson.annotations.Expose;

public class MessageDetailsEntity {

    public String id;

    /**
     * 发信息的对方
     */
    public String fuser_id;
    public String fuser_name;
    /**
     * 对方头像
     */
    public String fuser_thumb;
    /**
     * 与你聊天的用户id
     */
    public String user_id;
    public String user_name;
    public String user_thumb;
    public String content;
    /**
     * 发送时间
     */
    public long add_time;
    /**
     * 是否已读
     */
    public int last;

    public int status;


    /**
     * 以下添加字段不属于网络返回;
     */
    @Expose
    public int messageType = 0;
    public static final int MSG_STATE_SENDING = 0;
    public static final int MSG_STATE_SUCCESS = 1;
    public static final int MSG_STATE_FAIL = 2;
    /**
     * state and sendSucces are boxed, so they stay null until set, unlike the primitive isSend,
     * which starts as false.
     */
    @Expose
    public Integer state;
    /**
     * 表示发送成功;
     */
    @Expose
    public Boolean sendSucces;
    @Expose
    public boolean isSend;

}
