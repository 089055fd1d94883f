/*
 * Lists id-name pairs read from a bundled get_source.json asset, binding each entry's id and name
 * into the two text fields of a row. The title bar is found and wired after the base onCreate. The
 * setTitle hook, empty here, then lets subclasses change the title before the data loads.
 */
package com.zalrivio.client.ui;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.AssetsTool;
import com.zalrivio.client.model.IdNameEntity;
import com.zalrivio.client.widget.TitleBar;
import com.gardefen.general.base.ViewHolder;
import com.gardefen.general.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class HowToGetSourceActivity extends BaseSlidrListActivity<IdNameEntity> implements TitleBar.OnTitleBarClickListener {
	protected TitleBar mTitleBar;

	@Override
	protected void initializeView() {
		setContentView(R.layout.activity_how_to_get_source);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTitleBar = (TitleBar) findViewById(R.id.mTitleBar);
		mTitleBar.setTitleBarClick(this);

		setTitle();

		initData();

	}

	/**
	 * Empty here; subclasses override it to set their title, and mTitleBar is already assigned
	 * when it runs.
	 */
	protected void setTitle() {
	};

	private void initData() {
		// 读取本地Json
		String json = AssetsTool.readToString(HowToGetSourceActivity.this, "get_source.json");
		// 反序列化
		Type listType = new TypeToken<List<IdNameEntity>>() {
		}.getType();
		// The TypeToken above keeps the List element type for Gson, which a plain class literal
		// would lose to erasure.
		List<IdNameEntity> content = GsonUtils.deserialiFromJson(json, listType);
		addAdapterItems(content);
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_list_how_to_get_source;
	}

	@Override
	protected void convertView(int position, ViewHolder helper, IdNameEntity item) {
		helper.setText(R.id.mGetSourceName, item.id);
		helper.setText(R.id.mGetSourceValue, item.name);
	}

}
