/*
 * Shows vehicles as list rows, each with a plate number, audit and order-status labels, a
 * default-vehicle checkbox, and edit and delete actions. getView recycles row views through a
 * ViewHolder bound by ButterKnife and wires each control to that row's Car. Toggling the checkbox
 * sends the whole vehicle record to the update endpoint through saveCarInfo. Delete asks for
 * confirmation, then deleteVehicle drives the same dialog through progress, success and error
 * states. Both network paths post an EventBusDriver tagged with VehicleFragment on success, and
 * saveCarInfo redraws the list on failure so each checkbox falls back to its stored value.
 */
package com.garretia.qdg_bulk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.activity.CarInfoUpdateActivity;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.bean.Car;
import com.garretia.qdg_bulk.bean.EventBusDriver;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.db.Driver;
import com.garretia.qdg_bulk.fragment.VehicleFragment;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class VehicleListViewAdapter extends BaseAdapter {
    /**
     * Backing list, held by reference. Its size is the row count, and each row reads its Car by
     * position.
     */
    private List<Car> mCarList;
    /**
     * Used to show dialogs and messages, read string resources and start the edit screen.
     */
    private Context context;

    public VehicleListViewAdapter(Context context, List<Car> carList) {
        this.mCarList = carList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mCarList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its holder stored as the view's tag. A recycled row reuses the
        // tag, so every widget set below still shows the previous position's data until it is
        // overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Car car = mCarList.get(position);
        holder.tv_car_no.setText(car.car_no);

        // The audit code picks one of three labels: 0 and 2 are drawn in red, and 1 in opaque
        // green (0xFF008000).
        if ("0".equals(car.if_audit))
        {
            holder.tv_car_audit.setText("未审核");
            holder.tv_car_audit.setTextColor(Color.RED);
        }else if ("1".equals(car.if_audit))
        {
            holder.tv_car_audit.setText("已通过");
            holder.tv_car_audit.setTextColor(0xFF008000);
        }else if ("2".equals(car.if_audit))
        {
            holder.tv_car_audit.setText("未通过");
            holder.tv_car_audit.setTextColor(Color.RED);
        }

        // The order-receiving code 0, 1 or 2 picks one of three status labels; the text colour is
        // not touched.
        if ("0".equals(car.car_receive)){
            holder.tv_car_receive.setText("未接单");
        }else if ("1".equals(car.car_receive)){
            holder.tv_car_receive.setText("接单中");
        }else if ("2".equals(car.car_receive)){
            holder.tv_car_receive.setText("已接单");
        }

        // The checked state comes from the stored if_default. The listener is replaced on each
        // bind so that it captures this position's car and holder rather than a recycled row's.
        holder.cb_default_vehicle.setChecked("1".equals(car.if_default));
        holder.cb_default_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click listener runs after the checkbox has already toggled, so this reads the
                // new state: checking sends "1" and unchecking sends "0".
                String isDefault = holder.cb_default_vehicle.isChecked() ? "1" : "0";
                saveCarInfo(car, isDefault);
            }
        });
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("请确认是否要删除车辆【" + car.car_no + "】？")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Confirming turns the same dialog into a progress spinner. It is
                                // made non-cancelable so it stays up until deleteVehicle switches
                                // it to a result state.
                                sweetAlertDialog.setTitleText("正在删除...").showCancelButton(false).changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                                sweetAlertDialog.setCancelable(false);
                                deleteVehicle(car, sweetAlertDialog);
                            }
                        })
                        .setCancelText("取消").setCancelClickListener(null).show();
            }
        });

        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CarInfoUpdateActivity.class);
                // The whole Car goes in as an extra, which requires Car to be Serializable or
                // Parcelable.
                intent.putExtra("car_detail", car);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Checks every driver and returns the last one whose car_id equals the current user's user_id.
     * It returns null when none match or the list is empty.
     */
    public Driver getBindDriver(List<Driver> lstDrivers) {
        Driver bindDriver = null;
        for (int i = 0; i < lstDrivers.size(); i++) {
            if (lstDrivers.get(i).car_id.equals(BulkApplication.getInstance().getCurrentUser().user_id)) {
                bindDriver = lstDrivers.get(i);
            }
        }
        return bindDriver;
    }

    /**
     * Caches a row's widgets so recycled rows skip the view lookups. The fields are
     * package-private so the generated binding class can assign them.
     */
    static class ViewHolder {
        @BindView(R.id.tv_car_no)
        TextView tv_car_no;
        @BindView(R.id.tv_car_receive)
        TextView tv_car_receive;
        @BindView(R.id.tv_car_audit)
        TextView tv_car_audit;
        @BindView(R.id.tv_edit)
        TextView tv_edit;
        @BindView(R.id.tv_delete)
        TextView tv_delete;
        @BindView(R.id.cb_default_vehicle)
        CheckBox cb_default_vehicle;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * 删除车辆
     *
     * @param car
     */
    private void deleteVehicle(Car car, final SweetAlertDialog sweetAlertDialog) {
        // Sends car_id as a query parameter of a GET request. The callbacks update the dialog
        // passed in rather than opening new ones.
        OkHttpUtils
                .get()
                .url(QDG_url.appDeleteVehicle)
                .addParams("car_id", car.car_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, final Exception e, int id) {
                        // A network failure turns the progress dialog into an error dialog whose
                        // confirm button only closes it.
                        sweetAlertDialog.setTitleText("删除失败").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        ResponseBean result = null;
                        // An unparsable body, like a null result below, closes the dialog and
                        // shows a data-error message instead of a result state.
                        try {
                            result = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        } catch (Exception e) {
                            sweetAlertDialog.dismiss();
                            UIHelp.showMessage(context, "返回数据异常，请检查网络设置");
                            return;
                        }
                        if (null == result) {
                            sweetAlertDialog.dismiss();
                            UIHelp.showMessage(context, "返回数据异常，请检查网络设置");
                            return;
                        }
                        // The server's message becomes the title either way. Only on success does
                        // confirming post the EventBusDriver event before closing.
                        if (result.success) {
                            sweetAlertDialog.setTitleText(result.message).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    EventBus.getDefault().post(new EventBusDriver(VehicleFragment.class));
                                    sweetAlertDialog.dismiss();
                                }
                            }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        } else {
                            sweetAlertDialog.setTitleText(result.message).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }
                    }
                });
    }

    /**
     * Sends the car's full record with ifDefault in place of its stored if_default, so the server
     * receives every field, not just the changed flag. car.if_default itself is never updated
     * here.
     */
    private void saveCarInfo(Car mCar, String ifDefault) {
        // Non-cancelable loading dialog; every callback path below dismisses it first.
        LoadDialog.show(context, "", false);
        GetBuilder g = OkHttpUtils
                .get()
                .url(QDG_url.appUpdateVehicle)
                .addParams("id", mCar.id)
                .addParams("car_no", mCar.car_no)
                .addParams("car_tel", mCar.car_tel)
                .addParams("car_load", mCar.car_load)
                .addParams("car_type_id", mCar.car_type_id)
                .addParams("station_id", mCar.corp_id)
                .addParams("station_name", mCar.corp_name)
                .addParams("certificate_date", mCar.certificate_date)
                .addParams("license_date", mCar.license_date)
                .addParams("certificate_photo_url", mCar.certificate_photo_url)
                .addParams("license_photo_url", mCar.license_photo_url)
                .addParams("if_default", ifDefault)
                .addParams("certificate_no", mCar.certificate_no)
                .addParams("energy_type", mCar.energy_type)
                .addParams("car_no_color", mCar.car_no_color);
        // The two emission fields are added only when StringUtils.isNotEmpty accepts them; every
        // other field is always added.
        if (StringUtils.isNotEmpty(mCar.ct_emission_standards)) {
            g.addParams("ct_emission_standards", mCar.ct_emission_standards);
        }
        if (StringUtils.isNotEmpty(mCar.environmental_documents_photo)) {
            g.addParams("environmental_documents_photo", mCar.environmental_documents_photo);
        }
        g.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LoadDialog.dismiss(context);
                DebugUtil.error("saveCarInfo", "onError: " + e.getMessage());
                UIHelp.showMessage(context, context.getString(R.string.network_error));
                // Redrawing rebinds each checkbox from the unchanged if_default, which undoes the
                // user's toggle.
                notifyDataSetChanged();
            }

            @Override
            public void onResponse(final String response, int id) {
                LoadDialog.dismiss(context);
                DebugUtil.error("saveCarInfo", "onResponse: " + response);
                ResponseBean result = null;
                try {
                    result = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                } catch (Exception e) {
                    UIHelp.showMessage(context, "返回数据异常，请检查网络设置");
                    notifyDataSetChanged();
                    return;
                }
                // A null result reverts the toggle by redrawing but shows no message.
                if (null == result) {
                    notifyDataSetChanged();
                    return;
                }
                // On success the toggled checkbox keeps its state and the event is posted. On
                // failure the server message is shown and the redraw reverts the toggle.
                if (result.success) {
                    EventBus.getDefault().post(new EventBusDriver(VehicleFragment.class));
                } else {
                    UIHelp.showMessage(context, result.message);
                    notifyDataSetChanged();
                }
            }
        });
    }

}
