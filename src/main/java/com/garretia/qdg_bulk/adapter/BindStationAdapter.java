/*
 * ListView adapter for a single-choice list of distribution stations by name, with the checked row
 * taken from the static StationActivity.selectionPosition instead of from state in the adapter.
 */
package com.garretia.qdg_bulk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.garretia.qdg_bulk.activity.StationActivity;
import com.garretia.qdg_bulk.bean.DistributionStation;

import java.util.List;

/**
 * 配送站单选列表，选中项取自 StationActivity.selectionPosition
 */
public class BindStationAdapter extends BaseAdapter {
    private List<DistributionStation> stations;

    public BindStationAdapter(List<DistributionStation> stations) {
        this.stations = stations;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public DistributionStation getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when the list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when there is none to reuse; text and check are set again on
        // each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(stations.get(position).name);
        // Read on every row, so after selectionPosition changes the list must be redrawn for the
        // check to move; a value matching no position leaves every row unchecked.
        textView.setChecked(position == StationActivity.selectionPosition);
        return convertView;
    }
}
