/*
 * Login request data: phone, password, token, channel id, coordinates and region names.
 */
package com.zalrivio.client.model;

@SuppressWarnings("serial")
public class TempLoginEntity {

	public String phone;

	public String pwd;

	public String token;

	public String channel_id;

	public double lng;

	public double lat;
	
	public String province;
	public String city;
	public String district;

}
