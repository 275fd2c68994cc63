/*
 * Adapts a list of Car records to two-line system list rows. The first line shows car_no, and the
 * second shows car_load in tonnes followed by an audit label taken from if_audit. The adapter
 * keeps the caller's list reference, so changes to that list appear once the adapter is notified.
 */
package com.garretia.qdg_bulk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretia.qdg_bulk.bean.Car;
import com.garretia.qdg_bulk.utils.StringUtils;

import java.util.List;

/**
 * 挂车列表：每行挂车号，下面是载重和审核状态
 */
public class CarGuaListViewAdapter extends BaseAdapter {
    private Context context;
    private List<Car> cars;

    public CarGuaListViewAdapter(Context context, List<Car> cars) {
        this.context = context;
        this.cars = cars;
    }

    @Override
    public int getCount() {
        return cars.size();
    }

    @Override
    public Car getItem(int position) {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is passed in; a reused row already has both
            // system text views.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Car car = cars.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(car.car_no);
        String audit;
        // An if_audit of "1" gives 已通过 and "2" gives 未通过; null or any other value, "0" included,
        // falls through to 未审核.
        if ("1".equals(car.if_audit)) {
            audit = "已通过";
        } else if ("2".equals(car.if_audit)) {
            audit = "未通过";
        } else {
            audit = "未审核";
        }
        ((TextView) convertView.findViewById(android.R.id.text2))
                .setText("载重：" + StringUtils.valueOf(car.car_load) + "吨　" + audit);
        return convertView;
    }
}
