package com.zalrivio.client.model;

/***
 * 用户资料修改事件
 * 
 ***/
public class UserInfoModifyEvent {

}
