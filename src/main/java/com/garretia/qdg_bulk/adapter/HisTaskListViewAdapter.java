/*
 * Shows past tasks in a RecyclerView, one card per BulkDriverTask, and reports row taps to an
 * optional listener. onBindViewHolder fills the texts from the task and swaps which place appears
 * as loading and which as delivery, depending on plan type. The tap handler is attached only when
 * a listener was set before the row was bound.
 */
package com.garretia.qdg_bulk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.BulkDriverTask;
import com.garretia.qdg_bulk.utils.StringUtils;

import java.util.List;

public class HisTaskListViewAdapter extends RecyclerView.Adapter<HisTaskListViewAdapter.ViewHolder> {

    /**
     * Callback that receives the tapped row view and its layout position at the moment of the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private List<BulkDriverTask> driverTasks;
    private int mLastPosition = -1;
    private OnItemClickListener mOnItemClickListener;

    public HisTaskListViewAdapter(List<BulkDriverTask> driverTasks) {
        this.driverTasks = driverTasks;
    }

    /**
     * Must be set before rows are bound. Rows bound earlier get no click handler until they are
     * bound again.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public HisTaskListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.histask_item_layout, parent, false);
        HisTaskListViewAdapter.ViewHolder viewHolder = new HisTaskListViewAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final HisTaskListViewAdapter.ViewHolder holder, int position) {
        final BulkDriverTask task = driverTasks.get(position);
        holder.tv_publish_person.setText(task.send_corp);
        holder.tv_goods_name.setText(task.cargoname);
        holder.tv_cw_name.setText(task.cargoloccode);
        // Plan type "0" shows mt_code as the load place and unload_place as the delivery place.
        // "1" swaps the two. Other values set none of the plan type or place texts.
        if ("0".equals(task.plan_type)) {
            holder.tv_plan_type.setText("市提");
            holder.tv_load_place.setText(task.mt_code);
            holder.tv_delivery_place.setText(task.unload_place);
        } else if ("1".equals(task.plan_type)) {
            holder.tv_plan_type.setText("市入");
            holder.tv_load_place.setText(task.unload_place);
            holder.tv_delivery_place.setText(task.mt_code);
        }
        holder.tv_tdh.setText(task.tdh);
        // The ton suffix is added only when plan_ton is non-empty. For example, "30" shows "30吨",
        // while an empty value shows blank, so a recycled row never keeps an old tonnage.
        if(StringUtils.isNotEmpty(task.plan_ton)){
            holder.tv_pre_tons.setText(task.plan_ton + "吨");
        }else {
            holder.tv_pre_tons.setText("");
        }

        holder.tv_pick_time.setText(task.pick_time);

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays current after items are inserted or moved.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return driverTasks.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * RecyclerView holder whose text views are found by ButterKnife.bind from the annotated ids
     * when the holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_publish_person)
        TextView tv_publish_person;
        @BindView(R.id.tv_load_place)
        TextView tv_load_place;
        @BindView(R.id.tv_delivery_place)
        TextView tv_delivery_place;
        @BindView(R.id.tv_tdh)
        TextView tv_tdh;
        @BindView(R.id.tv_goods_name)
        TextView tv_goods_name;
        @BindView(R.id.tv_plan_type)
        TextView tv_plan_type;
        @BindView(R.id.tv_pre_tons)
        TextView tv_pre_tons;
        @BindView(R.id.tv_pick_time)
        TextView tv_pick_time;
        @BindView(R.id.tv_cw_name)
        TextView tv_cw_name;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
