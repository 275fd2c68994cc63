/*
 * Feeds a RecyclerView with one pallet_item_layout row per DriverTask. onBindViewHolder first
 * passes the task to the holder's bindData, which resets the countdown and, for tasks with a
 * positive coundown, shows the time left until the task's end time. It then fills the place, time,
 * sender, cargo, plan-type, price, remaining-amount and circle-percentage views, and attaches the
 * click listener if one is set. A listener set with setOnItemClickListener reaches only rows bound
 * after that call. The constructor also builds a non-cancelable dialog from the given context.
 */
package com.garretia.qdg_bulk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.iwgang.countdownview.CountdownView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.DriverTask;
import com.garretia.qdg_bulk.toolbox.CirclePercentView;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.garretia.qdg_bulk.utils.TimeUtil;

import java.util.List;

public class PalletRecyViewAdapter extends RecyclerView.Adapter<PalletRecyViewAdapter.ViewHolder> {
    private int mLastPosition = -1;
    /**
     * Held by reference: item count and row contents follow this list.
     */
    private List<DriverTask> driverTasks;
    private Context context;

    public PalletRecyViewAdapter(Context context, List<DriverTask> driverTasks) {
        this.driverTasks = driverTasks;
        this.context = context;

        // A single dialog is built per adapter, and setCancelable(false) stops the back key or an
        // outside touch from dismissing it.
        dialog = new SweetAlertDialog(context);
        dialog.setCancelable(false);
    }

    private OnItemClickListener mOnItemClickListener;
    private SweetAlertDialog dialog;

    /**
     * The listener is attached in onBindViewHolder, so rows already on screen get it only when
     * they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params without attaching it;
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pallet_item_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final DriverTask driverTask = driverTasks.get(position);

        // Runs before the texts are set, so the countdown of a reused holder is reset to zero
        // before the new task's values appear.
        holder.bindData(driverTask);

        //装货地点
        holder.tv_load_place.setText(driverTask.getLoad_place());

        //装货时间
        String timeload = TimeUtil.substringTime(driverTask.getLoad_time1(), true);
        holder.tv_load_time.setText(timeload);

        //卸货地点
        holder.tv_delivery_place.setText(driverTask.getUnload_place());

        //卸货时间
        String unloadtime = TimeUtil.substringTime(driverTask.getArrive_time2(), true);
        holder.tv_delivery_time.setText(unloadtime);

        //发布人
        holder.tv_publish_person.setText(driverTask.getSend_corp());

        //货物名称
        holder.tv_goods_name.setText(driverTask.getCargoname());

        //计划类型
        if ("0".equals(driverTask.getPlan_type())) {
            holder.tv_plan_type.setText("市提");
            // The cargo location goes in parentheses into the label for this plan type, and the
            // other label is cleared because holders are reused. For example, type "1" with code
            // A3 gives tv_cw_name_1 "(A3)" and an empty tv_cw_name_0.
            holder.tv_cw_name_0.setText(StringUtils.isNotEmpty(driverTask.cargoloccode) ? "(" + driverTask.cargoloccode + ")" : "");
            holder.tv_cw_name_1.setText("");
        } else if ("1".equals(driverTask.getPlan_type())) {
            holder.tv_plan_type.setText("市入");
            holder.tv_cw_name_1.setText(StringUtils.isNotEmpty(driverTask.cargoloccode) ? "(" + driverTask.cargoloccode + ")" : "");
            holder.tv_cw_name_0.setText("");
        } else {
            holder.tv_plan_type.setText("");
            holder.tv_cw_name_0.setText("");
            holder.tv_cw_name_1.setText("");
        }

        //单价
        holder.tv_goods_price.setText(driverTask.getSettle() + "元/吨");

        //剩余   如果剩余单位是吨就显示小数，其他单位只显示整数
        if("吨".equals(driverTask.getTask_unit())){
            holder.tv_surplus.setText(driverTask.getTask_rest() + driverTask.getTask_unit());
        }else {
            // The cast truncates instead of rounding: a rest of 12.7 shows as 12 followed by the
            // unit.
            holder.tv_surplus.setText((int)driverTask.getTask_rest() + driverTask.getTask_unit());
        }

        //圆形百分比
        float percent = (float)( driverTask.getTask_rest() * 100.0 / driverTask.getTask_number());
        // A share of zero or below, such as a rest of 0 or a negative rest, draws a full circle.
        if (percent <= 0) {
            holder.circlePercentView.setPercent(100f);
        } else {
            holder.circlePercentView.setPercent(100f - percent);
        }


        //如果设置了监听，调用
        if (mOnItemClickListener != null) {
            // A new listener replaces the old one on every bind, so listeners do not stack on
            // reused rows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is clicked, not at bind time, so it
                    // reflects any moves made after binding.
                    int position = holder.getLayoutPosition();

                    mOnItemClickListener.onItemClick(holder.itemView, position);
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
        // Every row reports id 0.
        return 0;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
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
        @BindView(R.id.tv_reset_time)
        TextView tv_reset_time;
        @BindView(R.id.ll_reset_time)
        LinearLayout ll_reset_time;

        @BindView(R.id.cv_countdownView)
        CountdownView countdownView;

        //仓位
        @BindView(R.id.tv_cw_name_0)
        TextView tv_cw_name_0;
        @BindView(R.id.tv_cw_name_1)
        TextView tv_cw_name_1;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

        }

        /**
         * The task from the latest bindData; refreshTime and getBean read it.
         */
        private DriverTask task;

        /**
         * A positive coundown resets the countdown to zero and immediately shows the time left;
         * any other value leaves it at zero.
         */
        void bindData(DriverTask task) {
            this.task = task;
            if (task.coundown > 0L) {
                countdownView.allShowZero();
                refreshTime(System.currentTimeMillis());
            } else {
                countdownView.allShowZero();
            }
        }

        /**
         * Parses the task's end time with the pattern yyyy-MM-dd HH:mm:ss and subtracts
         * currentTime. An end of 10:00:00 at 09:58:30 gives 90000 ms to show. When no time is
         * left, the display is not updated, and calling again with a later time advances it.
         */
        void refreshTime(long currentTime) {
            //当前时间
            long timeMillis = currentTime;
            //结束时间  时间戳
            long time = TimeUtil.date2Millis(task.getEnd_time(), "yyyy-MM-dd HH:mm:ss");
            //距离结束时间
            long leftTimeMillis = time - timeMillis;

            //如果还未到结束时间，更新倒计时
            if (task != null)
                if (leftTimeMillis > 0)
                    countdownView.updateShow(leftTimeMillis);
                else
                    return;

        }


        /**
         * Returns the task from the most recent bindData, or null if none has been bound.
         */
        public DriverTask getBean() {
            return task;
        }

    }

    /**
     * item 点击事件接口
     */
    public interface OnItemClickListener {
        /**
         * view is the clicked row's itemView; position is its layout position at the moment of the
         * click.
         */
        void onItemClick(View view, int position);
    }

}
