/*
 * Shows the full details of one bulk driver task passed in through the intent and offers a
 * navigation action for it. onCreate binds the views, reads the task and fills the labelled views
 * from it in initData. It then fetches port base information over HTTP for the port code that
 * initData derived from the task's mt_code. The fetched PortBaseInformation is kept in a field and
 * read by onClick, which packs it with the car number and cargo location into extras for
 * NavigationActivity. Until that request has succeeded, the navigation action only shows a retry
 * message.
 */
package com.garretia.qdg_bulk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.bean.BulkDriverTask;
import com.garretia.qdg_bulk.bean.PortBaseInformation;
import com.garretia.qdg_bulk.navigation.NavigationActivity;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.JsonUtils;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.garretia.qdg_bulk.utils.TimeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class TaskActiveDetailActivity extends BaseActivity implements View.OnClickListener {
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
    @BindView(R.id.tv_balance_money)
    TextView tv_settle;
    @BindView(R.id.tv_pre_tons)
    TextView tv_pre_tons;
    @BindView(R.id.tv_note)
    TextView tv_note;
    @BindView(R.id.tv_cw_name)
    TextView tv_cw_name;
    @BindView(R.id.tv_task_type)
    TextView tv_task_type;
    @BindView(R.id.tv_driver)
    TextView tv_driver;
    @BindView(R.id.tv_car_note)
    TextView tv_car_note;
    @BindView(R.id.tv_new_cw)
    TextView tv_new_cw_tag;
    @BindView(R.id.tv_cw_name_new)
    TextView tv_cw_new_name;
    @BindView(R.id.tv_tare_weight)
    TextView tv_tare_weight;
    @BindView(R.id.tv_gross_weight)
    TextView tv_gross_weight;
    @BindView(R.id.tv_net_weight)
    TextView tv_net_weight;
    @BindView(R.id.tv_tare_time)
    TextView tv_tare_time;
    @BindView(R.id.tv_gross_time)
    TextView tv_gross_time;

    /**
     * Task shown on this screen, read from the "task_detail" extra; if the extra is absent it is
     * null and initData leaves every view as laid out.
     */
    private BulkDriverTask task;
    /**
     * Port code sent with the base-info request; it is set only in initData and stays null when
     * mt_code matches none of the three names checked there, which skips the request.
     */
    private String gqdm;
    /**
     * Result of the base-info request; it is null until a response has been parsed, and onClick
     * refuses to navigate while it is null.
     */
    private PortBaseInformation information;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_active_details);
        ButterKnife.bind(this);
        setActionBar("当前任务详情");
        task = (BulkDriverTask) getIntent().getSerializableExtra("task_detail");
        // The navigation entry is only enabled when the base activity provides a right-hand title
        // view; onClick dispatches on that view's id.
        if (rightTextView != null) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText("导航");
            rightTextView.setOnClickListener(this);
        }
        // An exception while filling the views is reported with a toast instead of ending the
        // activity; views set before the failure keep their values, and gqdm keeps whatever was
        // already assigned.
        try {
            initData();
        } catch (Exception e) {
            UIHelp.showMessage(this, "数据加载异常！");
        }
        // This must follow initData, because gqdm is only derived there.
        getNavigationBaseInfo(gqdm);
    }

    /**
     * Copies task fields into the views, maps coded values to labels and colors, and adds units. A
     * code that is not recognised leaves its view unchanged.
     */
    private void initData() {

        if (task != null) {
            // Maps the terminal name to a port code; for example, mt_code "董矿公司" gives gqdm "2",
            // and any other name leaves gqdm null.
            if ("前港".equals(task.mt_code)) {
                gqdm = "1";
            } else if ("董矿公司".equals(task.mt_code)) {
                gqdm = "2";
            } else if ("董分公司".equals(task.mt_code)) {
                gqdm = "4";
            }
            // For plan_type "0" the terminal is the loading place and unload_place is the delivery
            // place. Every other value, including null, swaps them, so plan_type "1" shows
            // unload_place as the load place.
            if ("0".equals(task.plan_type)) {
                tv_load_place.setText(task.mt_code);
                tv_delivery_place.setText(task.unload_place);
            } else {
                tv_load_place.setText(task.unload_place);
                tv_delivery_place.setText(task.mt_code);
            }
            /**
             * 订单状态 (0:正常;其他:作废)
             */
            if ("0".equals(StringUtils.valueOf(task.if_del))) {
                tv_order_status.setText("正常");
                tv_order_status.setTextColor(Color.parseColor("#ff3bd58d"));
            } else {
                tv_order_status.setText("作废");
                tv_order_status.setTextColor(Color.parseColor("#ffff0000"));
            }
            tv_goods_name.setText(task.cargoname);
            tv_tdh.setText(task.tdh);
            // Stays empty when input_time is empty, so the view is cleared and no raw value is
            // passed to TimeUtil.
            String input_time = "";
            if (StringUtils.isNotEmpty(task.input_time)) {
                input_time = TimeUtil.substringTime(task.input_time, false);
            }
            tv_grab_single_time.setText(input_time);
            tv_pick_time.setText(task.pick_time);
            tv_task_releaseman.setText(task.send_corp);
            tv_task_phone.setText(task.send_corp_tel);
            tv_shipper_name.setText(task.shipper_name);
            tv_set_owner.setText(task.setowner);
            tv_get_owner.setText(task.getowner);
            /**
             * '0:未审核、1:审核通过、2:审核拒绝'
             */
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
            // Unlike the grab time, the confirm time view is left untouched when confirm_time is
            // empty.
            if (StringUtils.isNotEmpty(task.confirm_time)) {
                String confirm_time = TimeUtil.substringTime(task.confirm_time, false);
                tv_confirm_time.setText(confirm_time);
            }
            /**
             * '0:未出单、1:已出单'
             */
            if ("0".equals(task.if_print)) {
                tv_if_print.setText("未出单");
                tv_if_print.setTextColor(Color.parseColor("#ffff0000"));
            } else if ("1".equals(task.if_print)) {
                tv_if_print.setText("已出单");
                tv_if_print.setTextColor(Color.parseColor("#ff3bd58d"));
            }
            tv_print_person.setText(task.input_user);
            tv_car_random.setText(task.car_ram);
            tv_car_no.setText(task.car_no);
            tv_ship_name.setText(task.shipname);
            // The per-ton unit is appended only to a non-empty price; settle "12.5" shows
            // "12.5元/吨", and an empty settle shows nothing.
            String settle = "";
            if (StringUtils.isNotEmpty(task.settle)) {
                settle = task.settle + "元/吨";
            }
            tv_settle.setText(settle);
            // Planned tonnage gets a 吨 suffix, so "30" becomes "30吨"; when it is empty the view
            // keeps its layout text.
            if (StringUtils.isNotEmpty(task.plan_ton)) {
                tv_pre_tons.setText(task.plan_ton + "吨");
            }
            tv_note.setText(task.note);
            tv_cw_name.setText(StringUtils.valueOf(task.cargoloccode));
            /**
             * 计划类型 (0-市提，1-市入)
             */
            if ("0".equals(task.plan_type)) {
                tv_task_type.setText("市提");
            } else if ("1".equals(task.plan_type)) {
                tv_task_type.setText("市入");
            }
            // Joins driver and phone with " / "; driver A and phone B show "A / B", and by Java
            // string concatenation a null part appears as "null".
            tv_driver.setText(task.driver + " / " + task.phone);
            tv_car_note.setText(StringUtils.valueOf(task.print_note));
            // A new cargo location is only shown when one is set
            if (StringUtils.isNotEmpty(task.new_cargoloccode)) {
                tv_new_cw_tag.setVisibility(View.VISIBLE);
                tv_cw_new_name.setVisibility(View.VISIBLE);
                tv_cw_new_name.setText(task.new_cargoloccode);
            }
            tv_tare_weight.setText(StringUtils.valueOf(task.tare_weight));
            tv_gross_weight.setText(StringUtils.valueOf(task.gross_weight));
            tv_net_weight.setText(StringUtils.valueOf(task.net_weight));
            String tare_time = TimeUtil.substringTime(task.tare_time, false);
            tv_tare_time.setText(tare_time);
            String gross_time = TimeUtil.substringTime(task.gross_time, false);
            tv_gross_time.setText(gross_time);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the right-hand title view is given this listener in this class, so other ids fall
        // through with no action.
        switch (v.getId()) {
            case R.id.rightTextView:
                // information is still null if the base-info request has not finished, has failed,
                // or was never sent because gqdm was empty.
                if (information == null) {
                    UIHelp.showMessage(TaskActiveDetailActivity.this, "进入导航失败，请稍后重试");
                    return;
                }
                // Navigation targets the new cargo location when one is set and otherwise the
                // original one; an empty new_cargoloccode with cargoloccode "A3" sends "A3".
                String cargoloccode = StringUtils.isEmpty(task.new_cargoloccode) ? task.cargoloccode : task.new_cargoloccode;
                Intent intent = new Intent(TaskActiveDetailActivity.this, NavigationActivity.class);
                intent.putExtra("carnum", task.car_no);
                intent.putExtra("massnum", cargoloccode);
                // Server, map and port settings are copied straight from the fetched
                // PortBaseInformation fields.
                intent.putExtra("serverip", information.SERVERIP);
                intent.putExtra("mapip", information.MAPIP);
                intent.putExtra("gqdm", information.GQDM);
                intent.putExtra("gqmc", information.GQMC);
                intent.putExtra("mapversion", information.MAPVERSION);
                intent.putExtra("layers", information.LAYERS);
                intent.putExtra("bounds", information.BOUNDS);
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends a GET request with method getAllBaseInfo and the given port code, and shows a loading
     * dialog while it runs. An empty code returns before the dialog appears.
     */
    private void getNavigationBaseInfo(String gqdm) {
        if (StringUtils.isEmpty(gqdm)) {
            return;
        }
        LoadDialog.show(TaskActiveDetailActivity.this, "", false);
        OkHttpUtils.get().url("http://port-navigation.example/QGDH/msgForAndroid.do")
                .addParams("method", "getAllBaseInfo")
                .addParams("gqdm", gqdm)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // On failure only the dialog is closed; information stays null, so the
                        // navigation action keeps showing its retry message.
                        LoadDialog.dismiss(TaskActiveDetailActivity.this);
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        // The raw body is logged, then parsed into information, which onClick
                        // reads on the next tap.
                        DebugUtil.e("base_info", "" + s);
                        LoadDialog.dismiss(TaskActiveDetailActivity.this);
                        information = JsonUtils.fromJson(s, PortBaseInformation.class);
                    }
                });

    }
}
