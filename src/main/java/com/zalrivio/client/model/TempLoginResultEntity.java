/*
 * Login result whose fields are private, so other code reaches them through the getter and setter
 * pairs. Each accessor reads or writes its field directly. Strings hold id, sex, interest and
 * thumbnail. The ints status, level, info and paying stay 0 until set.
 */
package com.zalrivio.client.model;

@SuppressWarnings("serial")
public class TempLoginResultEntity {

	/**
	 * sex : 男 id : 457 interest : 异性 status : 0 level : info : 0 thumb :
	 * paying : 0
	 */

	private String id;

	private String sex;

	private String interest;

	private int status;

	private int level;

	private String thumb;

	private int info;

	private int paying;

	/**
	 * Setters accept any value, including null, and nothing is validated or derived.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setInfo(int info) {
		this.info = info;
	}

	public void setPaying(int paying) {
		this.paying = paying;
	}

	public String getId() {
		return id;
	}

	public String getSex() {
		return sex;
	}

	public String getInterest() {
		return interest;
	}

	public int getStatus() {
		return status;
	}

	public int getLevel() {
		return level;
	}

	public String getThumb() {
		return thumb;
	}

	public int getInfo() {
		return info;
	}

	public int getPaying() {
		return paying;
	}
}
