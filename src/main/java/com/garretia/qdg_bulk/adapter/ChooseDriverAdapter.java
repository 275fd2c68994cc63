/*
 * Turns each DriverInfo in a shared list into a row with an avatar, name, phone, audit status and
 * radio button. Rows are recycled through a tagged ViewHolder, and the checked radio follows
 * DriverChooseActivity.selectionPosition, so the activity redraws the list after each change to
 * that index.
 */
package com.garretia.qdg_bulk.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.activity.DriverChooseActivity;
import com.garretia.qdg_bulk.bean.DriverInfo;

import java.util.List;

public class ChooseDriverAdapter extends BaseAdapter {

    /**
     * This is the activity's own list, so the count and the rows always reflect its current
     * contents without being copied.
     */
    private List<DriverInfo> driverInfos;
    public ChooseDriverAdapter(List<DriverInfo> driverInfos) {
        this.driverInfos = driverInfos;
    }

    @Override
    public int getCount() {
        return driverInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row layout is inflated and its holder made only when no recycled view is passed in;
        // otherwise the holder stored in the tag is reused.
        if (view == null){
            view = View.inflate(viewGroup.getContext(), R.layout.driver_item_choose_layout, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        DriverInfo info = driverInfos.get(i);
        holder.tv_name.setText(info.getDriver());
        holder.tv_phone.setText(info.getPhone());
        // Glide loads the avatar from real_head_photo into this row's image view.
        Glide.with(viewGroup.getContext()).load(info.real_head_photo).into(holder.iv_avatar);
        // Audit codes "0", "1" and "2" each set their own label and colour. Any other value
        // changes neither, so a recycled row keeps the status text of the driver it showed before.
        if("0".equals(info.getIf_audit())){
            holder.tv_review_status.setText("未审核");
            holder.tv_review_status.setTextColor(Color.parseColor("#ffff0000"));
        }else if("1".equals(info.getIf_audit())){
            holder.tv_review_status.setText("审核通过");
            holder.tv_review_status.setTextColor(Color.parseColor("#ff3bd58d"));
        }else if("2".equals(info.getIf_audit())){
            holder.tv_review_status.setText("审核未通过");
            holder.tv_review_status.setTextColor(Color.parseColor("#ffff0000"));
        }

        // Both states are set on purpose, because a recycled row may still carry a check from
        // another position.
        if (DriverChooseActivity.selectionPosition == i) {
            holder.rb_choose_driver.setChecked(true);
        } else {
            holder.rb_choose_driver.setChecked(false);
        }
        return view;
    }

    static class ViewHolder{
        @BindView(R.id.tv_name) TextView tv_name;
        @BindView(R.id.iv_avatar) ImageView iv_avatar;
        @BindView(R.id.tv_phone) TextView tv_phone;
        @BindView(R.id.tv_review_status) TextView tv_review_status;
        @BindView(R.id.rb_choose_driver) RadioButton rb_choose_driver;
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
