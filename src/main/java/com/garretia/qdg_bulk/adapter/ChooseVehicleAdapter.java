/*
 * Shows cars as a single-choice list of car_no entries. The checked row is not stored here: each
 * bind reads the static VehicleChooseActivity.selectionPosition, so the check mark moves only
 * after that field changes and the list is refreshed.
 */
package com.garretia.qdg_bulk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.garretia.qdg_bulk.activity.VehicleChooseActivity;
import com.garretia.qdg_bulk.bean.Car;

import java.util.List;

/**
 * 车辆单选列表，选中项取自 VehicleChooseActivity.selectionPosition
 */
public class ChooseVehicleAdapter extends BaseAdapter {
    private List<Car> cars;

    public ChooseVehicleAdapter(List<Car> cars) {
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        // The root of the system single-choice layout is itself a CheckedTextView, so the row view
        // is cast directly.
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(cars.get(position).car_no);
        // A selectionPosition outside 0..count-1, such as -1, leaves every row unchecked.
        textView.setChecked(position == VehicleChooseActivity.selectionPosition);
        return convertView;
    }
}
