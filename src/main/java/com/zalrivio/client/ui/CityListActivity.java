/*
 * Shows one flat list of every city in the bundled province JSON, in file order, with the province
 * level dropped. A tap wraps the chosen city name in a city-type SearchEvent, posts it on the
 * default EventBus and closes the screen. The title bar's left button closes the screen without
 * posting anything.
 */
package com.zalrivio.client.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalrivio.client.R;
import com.zalrivio.client.engine.AssetsTool;
import com.zalrivio.client.model.SearchEvent;
import com.zalrivio.client.widget.TitleBar;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 切换城市. Lists the cities of the bundled province_city.json; a pick posts a city SearchEvent and
 * closes.
 */
public class CityListActivity extends BaseSlidrActivity implements TitleBar.OnTitleBarClickListener,
        AdapterView.OnItemClickListener {

    private ArrayAdapter<String> mAdapter;

    @Override
    protected void initializeView() {
        setContentView(R.layout.activity_city_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.mTitleBar);
        titleBar.setTitleBarClick(this);
        // Starts empty. The JSON loop below fills it through add, and onItemClick reads the name
        // back by position.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView cityList = (ListView) findViewById(R.id.city_list);
        cityList.setAdapter(mAdapter);
        cityList.setOnItemClickListener(this);

        // 读取本地Json: [{"name": 省, "cities": [市, ...]}, ...]
        try {
            JSONArray provinces = new JSONArray(AssetsTool.readToString(this, "province_city.json"));
            for (int i = 0; i < provinces.length(); i++) {
                // getJSONObject and getJSONArray throw on a missing key, so one malformed province
                // stops the loop and keeps only the cities added before it.
                JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
                for (int j = 0; j < cities.length(); j++) {
                    mAdapter.add(cities.getString(j));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchEvent event = new SearchEvent();
        event.mSearchType = SearchEvent.SEARCH_TYPE_CITY;
        // The stored value is the exact city string taken from the JSON.
        event.put(SearchEvent.CITY, mAdapter.getItem(position));
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    /**
     * The right title button has no action on this screen.
     */
    @Override
    public void onRightClick() {
    }
}
