/*
 * Action and score string pair.
 */
package com.zalrivio.client.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("serial")
public class RecordEntity {

	/**
	 * The JSON key is "do", a Java keyword, so Gson binds it to doX.
	 */
	@SerializedName("do")
	public String doX;

	public String score;
}
