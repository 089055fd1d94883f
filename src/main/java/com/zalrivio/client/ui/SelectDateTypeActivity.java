/*
 * Shows a bottom-anchored grid of date-content choices that are read from a JSON asset. The first
 * choice starts out checked. Tapping an item makes it the only checked one, posts a
 * SelectDateTypeEvent carrying that item on the default EventBus, and closes the screen. Each cell
 * shows its name, plus its selected or normal image loaded from assets.
 */
package com.zalrivio.client.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zalrivio.client.R;
import com.zalrivio.client.engine.AssetsTool;
import com.zalrivio.client.model.DateContentEntity;
import com.zalrivio.client.model.SelectDateTypeEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gardefen.general.base.BaseActivity;
import com.gardefen.general.utils.GsonUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

@Deprecated
public class SelectDateTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView mDateType;

    private DateContentAdapter mAdapter;

    @Override
    protected void initializeView() {
        // The content view is set here by hand, and the view setup must happen before the adapter
        // is filled.
        setContentView(R.layout.activity_select_date);
        mDateType = (GridView) findViewById(R.id.publish_date_content);
        mDateType.setOnItemClickListener(this);
        mAdapter = new DateContentAdapter(this);
        mDateType.setAdapter(mAdapter);
        initDateContent();
        //设置点击窗口外部不触发窗口销毁事件
        this.setFinishOnTouchOutside(false);
        // Bottom gravity plus full width and wrap-content height makes the window appear as a
        // panel along the bottom edge.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        //设置显示的位置
        params.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(params);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 载入约会内容
     */
    private void initDateContent() {
        String json = AssetsTool.readToString(this, "date_content.json");
        // A TypeToken keeps the generic List<DateContentEntity> type so Gson can build the list of
        // elements.
        Type type = new TypeToken<List<DateContentEntity>>(){}.getType();
        List<DateContentEntity> content = GsonUtils.deserialiFromJson(json, type);
        mAdapter.addAll(content);
        // Default selection. getItem(0) throws if the JSON yields an empty list, and addAll throws
        // if it yields null.
        mAdapter.getItem(0).isChecked = true;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 保证选中的值只有一个，默认选中第一个
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if(i == position) {
                mAdapter.getItem(i).isChecked = true;
            } else {
                mAdapter.getItem(i).isChecked = false;
            }
        }
        mAdapter.notifyDataSetChanged();
        SelectDateTypeEvent event = new SelectDateTypeEvent();
        // The event carries the adapter's own entity instance, not a copy made here.
        event.entity = mAdapter.getItem(position);
        EventBus.getDefault().post(event);
        finish();
    }

    class ViewHolder {
        ImageView img;
        TextView name;
    }

    class DateContentAdapter extends ArrayAdapter<DateContentEntity> {

        public DateContentAdapter(Context context) {
            // The built-in row layout passed here is never used, because getView inflates its own
            // layout and never calls super.
            super(context, android.R.layout.simple_list_item_2);
        }

        /**
         * Adds items one at a time and notifies the view once at the end.
         */
        public void addAll(List<DateContentEntity> list) {
            for (DateContentEntity entity : list) {
                add(entity);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is created on every call; when a row is recycled it is thrown away and
            // the tagged one is used.
            ViewHolder holder = new ViewHolder();
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_publish_date_content, null);
                    holder.img = (ImageView) convertView.findViewById(R.id.date_content_img);
                    holder.name = (TextView) convertView.findViewById(R.id.date_content_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(getItem(position).name);
            if(getItem(position).isChecked) {
                ImageLoader.getInstance().displayImage("assets://" + getItem(position).selectImg, holder.img);
            } else {
                ImageLoader.getInstance().displayImage("assets://" + getItem(position).normalImg, holder.img);
            }
            return convertView;
        }
    }
}
