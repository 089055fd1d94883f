/*
 * Collects search criteria as string pairs, with key constants for each criterion, plus a search
 * type code. The map is created lazily by put, so getItems and getEntrySet return null until the
 * first put.
 */
package com.zalrivio.client.model;

import com.gardefen.general.utils.ValidateUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 搜索事件
 * 
 ***/
public class SearchEvent {

	private Map<String, String> items;
	public int mSearchType;

	/***
	 * 城市
	 */
	public static final int SEARCH_TYPE_CITY = 0xbe;

	/***
	 * 其它
	 */
	public static final int SEARCH_TYPE_OTHER = 0xbf;

	public static final String AGE = "age";
	public static final String HEIGHT = "height";
	public static final String WEIGHT = "weight";
	public static final String EDUCATION = "education";
	public static final String PROVINCE = "province";
	public static final String CITY = "city";
	public static final String PUBLISH = "publish";
	public static final String THUMB = "thumb";

	/**
	 * A later put under the same key replaces the earlier value.
	 */
	public void put(String key, String data) {
		if (items == null) {
			items = new HashMap<String, String>();
		}

		items.put(key, data);
	}

	/**
	 * Returns "" if no put has happened yet or if ValidateUtils.validateString rejects the key.
	 * Otherwise it returns the map value, which is null for a key that was never put.
	 */
	public String get(String key) {
		if (items == null) {
			return "";
		} else if (!ValidateUtils.validateString(key)) {
			return "";
		} else {
			return items.get(key);
		}
	}

	public Map<String, String> getItems() {
		return items;
	}

	public Set<Map.Entry<String, String>> getEntrySet() {
		return items == null ? null : items.entrySet();
	}
}
