/*
 * Splash image references, one per device target.
 */
package com.zalrivio.client.model;

public class SplashImgEntity {

	public String android_1080p;

	public String iphone5;

	public String iphone4;

}
