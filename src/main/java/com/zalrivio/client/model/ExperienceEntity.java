package com.zalrivio.client.model;

import java.util.List;

/**
 * 
 * @Description 经验实体
 *
 ***/
@SuppressWarnings("serial")
public class ExperienceEntity {

	/**
	 * 经验规则
	 * */
	public List<RecordEntity> data;

	/**
	 * 当前经验
	 * */
	public String sum_experience;

	/**
	 * 下一等级经验
	 * */
	public String next_experience;

	/**
	 * 当前等级
	 * */
	public String sum_level;

	/**
	 * 下一等级
	 * */
	public String next_levl;

}
