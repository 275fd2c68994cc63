/*
 * Feeds a ListView with one row per DriverTask in the list it was given. getView inflates
 * pallet_item_layout only when no recycled row is offered, caches a ViewHolder in the row's tag,
 * and then fills places, sender, cargo, plan type, price, remaining amount and a circle percentage
 * from the task at that position. getItem and getItemId expose no real data, so callers must index
 * the list themselves. changeImageVisible toggles mLastPosition between a position and -1 and
 * redraws the list.
 */
package com.garretia.qdg_bulk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.DriverTask;
import com.garretia.qdg_bulk.toolbox.CirclePercentView;

import java.util.List;

public class PalletListViewAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Held by reference, not copied: the row count and contents follow this list, and changes
     * appear after notifyDataSetChanged.
     */
    private List<DriverTask> driverTasks;

    public PalletListViewAdapter(List<DriverTask> driverTasks) {
        this.driverTasks = driverTasks;
    }

    @Override
    public int getCount() {
        return driverTasks.size();

    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed, so any code that calls getItem on this adapter receives null
        // rather than the task.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row to reuse, so a new one is inflated and
        // given a holder.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.pallet_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            // Storing the holder in the tag lets later calls skip the id lookups for a recycled
            // row.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DriverTask driverTask = driverTasks.get(position);
        viewHolder.tv_load_place.setText(driverTask.getLoad_place());
        viewHolder.tv_delivery_place.setText(driverTask.getUnload_place());
        viewHolder.tv_publish_person.setText(driverTask.getSend_corp());
        viewHolder.tv_goods_name.setText(driverTask.getCargoname());
        // Only plan types "0" and "1" set this label; any other value clears the text the reused
        // row already had.
        if ("0".equals(driverTask.getPlan_type())) {
            viewHolder.tv_plan_type.setText("市提");
        } else if ("1".equals(driverTask.getPlan_type())) {
            viewHolder.tv_plan_type.setText("市入");
        } else {
            viewHolder.tv_plan_type.setText("");
        }
        // The settle value is followed by a per-ton price unit, for example 85 gives "85元/吨".
        viewHolder.tv_goods_price.setText(driverTask.getSettle() + "元/吨");
        viewHolder.tv_surplus.setText(driverTask.getTask_rest() + driverTask.getTask_unit());
        // Remaining share of the task as a whole percent, truncated: rest 30 of number 120 gives
        // 25, so the circle is drawn at 75, the part already used.
        int percent = (int) (driverTask.getTask_rest() * 100.0 / driverTask.getTask_number());
        // A share of 0, including any rest below 1% such as 0.5 of 100, draws a full circle.
        if (percent == 0) {
            viewHolder.circlePercentView.setPercent(100f);
        } else {
            viewHolder.circlePercentView.setPercent(100 - percent);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {

    }



    /**
     * -1 means no row is marked.
     */
    private int mLastPosition = -1;

    /**
     * Choosing the marked position again clears the mark to -1; choosing any other position moves
     * the mark there. Either way the list redraws.
     */
    private void changeImageVisible(int position) {
        if (position != mLastPosition) {
            mLastPosition = position;
        } else {
            mLastPosition = -1;
        }
        notifyDataSetChanged();
    }


    static class ViewHolder {
        @BindView(R.id.tv_load_place)
        TextView tv_load_place;
        @BindView(R.id.tv_load_time)
        TextView tv_load_time;
        @BindView(R.id.tv_delivery_place)
        TextView tv_delivery_place;
        @BindView(R.id.tv_delivery_time)
        TextView tv_delivery_time;
        @BindView(R.id.tv_publish_person)
        TextView tv_publish_person;
        @BindView(R.id.tv_goods_name)
        TextView tv_goods_name;
        @BindView(R.id.tv_plan_type)
        TextView tv_plan_type;
        @BindView(R.id.tv_goods_price)
        TextView tv_goods_price;
        @BindView(R.id.tv_surplus)
        TextView tv_surplus;
        @BindView(R.id.circlePercentView)
        CirclePercentView circlePercentView;

        /**
         * Fills the annotated fields from this row view through the matching ViewBinding class.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
