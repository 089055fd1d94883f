package com.zalrivio.client.model;

/***
 * 定位事件
 * 
 ***/
public class LocationEvent {

	/***
	 * 城市名字
	 * */
	public String cityName;

}
