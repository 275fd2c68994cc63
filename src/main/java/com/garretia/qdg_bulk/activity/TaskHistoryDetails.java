/*
 * Fills a read-only detail screen from one BulkDriverTask that the caller puts in the intent as a
 * Serializable under "task_detail". onCreate sets the layout, binds the view fields through
 * ButterKnife and then hands control to initData. initData copies task fields into the views,
 * turning coded strings ("0", "1", "2") into coloured status labels and adding units to amounts.
 * It also builds a QR code text and shows the QR block only for certain mt_code and plan_type
 * values. Any exception during filling is caught and reported with one message, so a screen may be
 * partly filled.
 */
package com.garretia.qdg_bulk.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.BulkDriverTask;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.PhotoUtils;
import com.garretia.qdg_bulk.utils.QRCodeUtil;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.garretia.qdg_bulk.utils.TimeUtil;

/**
 * 历史指令详情页
 */

public class TaskHistoryDetails extends BaseActivity {

    /**
     * Each field is assigned by ButterKnife.bind in onCreate and stays null until then.
     */
    @BindView(R.id.tv_load_place)
    TextView tv_load_place;
    @BindView(R.id.tv_delivery_place)
    TextView tv_delivery_place;
    @BindView(R.id.tv_order_status)
    TextView tv_order_status;
    @BindView(R.id.tv_goods_name)
    TextView tv_goods_name;
    @BindView(R.id.tv_tdh)
    TextView tv_tdh;
    @BindView(R.id.tv_lxh)
    TextView tv_lxh;
    @BindView(R.id.tv_grab_single_time)
    TextView tv_grab_single_time;
    @BindView(R.id.tv_pick_time)
    TextView tv_pick_time;
    @BindView(R.id.tv_task_releaseman)
    TextView tv_task_releaseman;
    @BindView(R.id.tv_task_phone)
    TextView tv_task_phone;
    @BindView(R.id.tv_shipper_name)
    TextView tv_shipper_name;
    @BindView(R.id.tv_set_owner)
    TextView tv_set_owner;
    @BindView(R.id.tv_get_owner)
    TextView tv_get_owner;
    @BindView(R.id.tv_confirm_status)
    TextView tv_confirm_status;
    @BindView(R.id.tv_confirm_time)
    TextView tv_confirm_time;
    @BindView(R.id.tv_if_print)
    TextView tv_if_print;
    @BindView(R.id.tv_print_person)
    TextView tv_print_person;
    @BindView(R.id.tv_car_random)
    TextView tv_car_random;
    @BindView(R.id.tv_car_no)
    TextView tv_car_no;
    @BindView(R.id.tv_ship_name)
    TextView tv_ship_name;
    /**
     * The field name differs from its view id (tv_balance_money), and the binding class uses the
     * same pairing, so a rename must change both.
     */
    @BindView(R.id.tv_balance_money)
    TextView tv_settle;
    @BindView(R.id.tv_pre_tons)
    TextView tv_pre_tons;
    @BindView(R.id.tv_note)
    TextView tv_note;
    @BindView(R.id.tv_mt_bang)
    TextView tv_mt_bang;
    @BindView(R.id.tv_reach_weight)
    TextView tv_reach_weight;
    @BindView(R.id.tv_gross_weight)
    TextView tv_gross_weight;
    @BindView(R.id.tv_tare_weight)
    TextView tv_tare_weight;
    @BindView(R.id.tv_tare_time)
    TextView tv_tare_time;
    @BindView(R.id.tv_gross_time)
    TextView tv_gross_time;
    @BindView(R.id.tv_bangdan)
    TextView tv_bangdan;
    @BindView(R.id.iv_bangdan)
    ImageView iv_bangdan;
    @BindView(R.id.tv_cw_name)
    TextView tv_cw_name;
    @BindView(R.id.tv_place_label)
    TextView tv_place_label;

    @BindView(R.id.iv_qr_code)
    ImageView iv_qr_code;

    @BindView(R.id.rl_qr_code)
    RelativeLayout rl_qr_code;

    /**
     * Stays null when the intent carries no "task_detail" extra; initData then changes no view, so
     * the layout defaults show.
     */
    private BulkDriverTask task;

    /**
     * Holds "tdh+lxh+car_no" joined with '+'; it is set only in initData and used to draw the QR
     * image.
     */
    private String qrcodeMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_task_details);
        // Binding has to follow setContentView, because the lookup searches the window's decor
        // view; bound any earlier, every field would be null in initData.
        ButterKnife.bind(this);
        setActionBar("历史任务详情");

        task = (BulkDriverTask) getIntent().getSerializableExtra("task_detail");
        // Any exception thrown while filling shows a single error message; views set before the
        // failure keep their values and later ones keep layout defaults.
        try {
            initData();
        } catch (Exception e) {
            UIHelp.showMessage(this, this.getString(R.string.exp_data));
        }
    }

    private void initData() {
        if (task != null) {
            String lxh;
            // The location code prefers new_cargoloccode and falls back to cargoloccode when
            // StringUtils.isEmpty reports the new one empty.
            if (StringUtils.isEmpty(task.new_cargoloccode)) {
                lxh = task.cargoloccode;
            } else {
               lxh = task.new_cargoloccode;
            }

            // Example: tdh "T1", empty new_cargoloccode, cargoloccode "A3" and car_no "X9" give
            // "T1+A3+X9".
            qrcodeMsg = task.tdh + "+" + lxh + "+" + task.car_no;
            // The QR block shows when mt_code equals the first constant, whatever plan_type is, or
            // when it equals the second constant and plan_type is exactly "1"; every other case
            // hides it with GONE, so it takes no space.
            if ("\u8463\u5206\u516c\u53f8".equals(task.mt_code) ||
                    ("\u8463\u77ff\u516c\u53f8".equals(task.mt_code) && "1".equals(task.plan_type))) {
                rl_qr_code.setVisibility(View.VISIBLE);
                QRCodeUtil.showThreadImage(this, qrcodeMsg, iv_qr_code, -1);
            } else {
                rl_qr_code.setVisibility(View.GONE);
            }

            // plan_type "0" puts mt_code as the load place and unload_place as the delivery place;
            // any other value, null included, swaps the two.
            if ("0".equals(task.plan_type)) {
                tv_load_place.setText(task.mt_code);
                tv_delivery_place.setText(task.unload_place);
            } else {
                tv_load_place.setText(task.unload_place);
                tv_delivery_place.setText(task.mt_code);
            }
            //如果是0代表正常 1代表作废
            if ("0".equals(StringUtils.valueOf(task.if_del))) {
                tv_order_status.setText("正常");
                tv_order_status.setTextColor(Color.parseColor("#ff3bd58d"));
            } else {
                tv_order_status.setText("作废");
                tv_order_status.setTextColor(Color.parseColor("#ffff0000"));
            }

            tv_goods_name.setText(StringUtils.valueOf(task.cargoname));
            tv_tdh.setText(StringUtils.valueOf(task.tdh));
            tv_grab_single_time.setText(StringUtils.valueOf(task.input_time));
            tv_pick_time.setText(StringUtils.valueOf(task.pick_time));
            tv_task_releaseman.setText(StringUtils.valueOf(task.send_corp));
            tv_task_phone.setText(StringUtils.valueOf(task.send_corp_tel));
            tv_shipper_name.setText(StringUtils.valueOf(task.shipper_name));
            tv_set_owner.setText(StringUtils.valueOf(task.setowner));
            tv_get_owner.setText(StringUtils.valueOf(task.getowner));

            //（0未审核，1通过，2未通过）
            if ("0".equals(task.if_confirm)) {
                tv_confirm_status.setText("未审核");
                tv_confirm_status.setTextColor(Color.parseColor("#ffff0000"));
            } else if ("1".equals(task.if_confirm)) {
                tv_confirm_status.setText("审核通过");
                tv_confirm_status.setTextColor(Color.parseColor("#ff3bd58d"));
            } else if ("2".equals(task.if_confirm)) {
                tv_confirm_status.setText("审核拒绝");
                tv_confirm_status.setTextColor(Color.parseColor("#ffff0000"));
            }

            // The confirm time is formatted only when it is non-empty, while tare and gross times
            // below go to substringTime without that check.
            if (StringUtils.isNotEmpty(task.confirm_time)) {
                String confirm_time = TimeUtil.substringTime(task.confirm_time, false);
                tv_confirm_time.setText(confirm_time);
            }

            // Only "0" and "1" are mapped; anything else leaves the view as laid out.
            if ("0".equals(task.if_print)) {
                tv_if_print.setText("未出单");
                tv_if_print.setTextColor(Color.parseColor("#ffff0000"));
            } else if ("1".equals(task.if_print)) {
                tv_if_print.setText("已出单");
                tv_if_print.setTextColor(Color.parseColor("#ff3bd58d"));
            }

            tv_print_person.setText(StringUtils.valueOf(task.input_user));
            tv_car_random.setText(StringUtils.valueOf(task.car_ram));
            tv_car_no.setText(StringUtils.valueOf(task.car_no));
            tv_ship_name.setText(StringUtils.valueOf(task.shipname));
            // Example: settle "35" becomes "35元/吨"; an empty settle leaves the view unset.
            if (StringUtils.isNotEmpty(task.settle)) {
                tv_settle.setText(StringUtils.valueOf(task.settle).concat("元/吨"));
            }
            if (StringUtils.isNotEmpty(task.plan_ton)) {
                tv_pre_tons.setText(task.plan_ton.concat("吨"));
            }

            tv_note.setText(StringUtils.valueOf(task.note));
            // The image loads only when if_upload parses to 1 and upload_url is not the literal
            // text "null". The label reads "not uploaded" only for 0, so a value of 2 shows
            // "uploaded" but no image.
            int if_upload = StringUtils.toInt(task.if_upload);
            if (if_upload == 1 && !"null".equals(task.upload_url)) {
                iv_bangdan.setVisibility(View.VISIBLE);
                PhotoUtils.glideImage(this, task.upload_url, iv_bangdan);
            }
            tv_bangdan.setText(if_upload == 0?"未上传":"已上传");
            tv_bangdan.setTextColor(Color.parseColor(if_upload == 0 ? "#ffff0000" : "#ff3bd58d"));
            // The three mapped pairs are (0,0), (1,0) and (1,1). Other pairs, such as (0,1), leave
            // the weighbridge view unchanged.
            int if_inport = StringUtils.toInt(task.if_inport);
            int if_outport = StringUtils.toInt(task.if_outport);
            if ((if_inport == 0) && (if_outport == 0)) {
                tv_mt_bang.setText("未进港");
                tv_mt_bang.setTextColor(Color.parseColor("#ffff0000"));
            } else if ((if_inport == 1) && (if_outport == 0)) {
                tv_mt_bang.setText("过空磅");
                tv_mt_bang.setTextColor(Color.parseColor("#ff3bd58d"));
            } else if ((if_inport == 1) && (if_outport == 1)) {
                tv_mt_bang.setText("过重磅");
                tv_mt_bang.setTextColor(Color.parseColor("#ff3bd58d"));
            }

            // Unlike the place swap above, the label is set only for exactly "0" or "1", so
            // another plan_type swaps the places but keeps the default label.
            if ("0".equals(task.plan_type)) {
                tv_place_label.setText("卸货地净重：");
            } else if ("1".equals(task.plan_type)) {
                tv_place_label.setText("装货地净重：");
            }

            // Each weight gets the ton suffix only when non-empty, so missing weights keep the
            // layout text rather than a bare unit.
            if (StringUtils.isNotEmpty(task.reach_weight)) {
                tv_reach_weight.setText(StringUtils.valueOf(task.reach_weight).concat("吨"));
            }
            if (StringUtils.isNotEmpty(task.gross_weight)) {
                tv_gross_weight.setText(StringUtils.valueOf(task.gross_weight).concat("吨"));
            }
            if (StringUtils.isNotEmpty(task.tare_weight)) {
                tv_tare_weight.setText(StringUtils.valueOf(task.tare_weight).concat("吨"));
            }
            String tare_time = TimeUtil.substringTime(task.tare_time, false);
            tv_tare_time.setText(tare_time);
            String gross_time = TimeUtil.substringTime(task.gross_time, false);
            tv_gross_time.setText(gross_time);

            // This view shows the raw cargoloccode, not the lxh choice made above, so
            // new_cargoloccode appears only inside the QR text.
            tv_cw_name.setText(StringUtils.valueOf(task.cargoloccode));
        }
    }
}
