/*
 * Shows a list of drivers, one row each with avatar, name, phone, audit status and actions to set
 * the default driver, delete or edit. getView reuses row views through a tagged holder and reads
 * the locally stored Driver rows on every bind to decide which checkbox is ticked. It wires
 * listeners that write the local Driver table, post the DriverInfo as a sticky EventBus event and
 * redraw the list. Delete goes through a confirm dialog, then deleteDriver calls the server and
 * updates that same dialog with the outcome.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.activity.DriverEditActivity;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.bean.DriverInfo;
import com.garretia.qdg_bulk.bean.EventBusDriver;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.db.Driver;
import com.garretia.qdg_bulk.fragment.VehicleFragment;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class DriverListViewAdapter extends BaseAdapter {
    /**
     * Backing list, read by position in getCount and getView, so it must not be null. The caller's
     * list is held by reference, so the caller's changes appear after notifyDataSetChanged.
     */
    private List<DriverInfo> driverInfos;
    private Context context;
    /**
     * When true, rows hide the default checkbox and the delete action, and the flag is forwarded
     * to the edit screen. The two-argument constructor leaves it false.
     */
    private boolean ifEditPwd;

    public DriverListViewAdapter(Context context, List<DriverInfo> driverInfos) {
        this.driverInfos = driverInfos;
        this.context = context;
    }

    public DriverListViewAdapter(Context context, boolean ifEditPwd, List<DriverInfo> driverInfos) {
        this.driverInfos = driverInfos;
        this.context = context;
        this.ifEditPwd = ifEditPwd;
    }

    @Override
    public int getCount() {
        return driverInfos.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in its tag, so views are inflated and looked
        // up only for new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.driver_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The flag is fixed for the adapter, so every row gets the same visibility and no branch
        // needs to restore it.
        if(ifEditPwd){
            holder.cb_default_driver.setVisibility(View.GONE);
            holder.tv_delete.setVisibility(View.GONE);
        }
        final DriverInfo driverInfo = driverInfos.get(position);
        holder.tv_name.setText(driverInfo.getDriver());
        holder.tv_phone.setText(driverInfo.getPhone());
        Glide.with(context).load(driverInfo.real_head_photo).into(holder.iv_avatar);
        // Audit code "0" shows red "not audited", "1" shows green "approved" and "2" shows red
        // "rejected". Other values set nothing here.
        if ("0".equals(driverInfo.getIf_audit())) {
            holder.tv_review_status.setText("未审核");
            holder.tv_review_status.setTextColor(Color.parseColor("#ffff0000"));
        } else if ("1".equals(driverInfo.getIf_audit())) {
            holder.tv_review_status.setText("审核通过");
            holder.tv_review_status.setTextColor(Color.parseColor("#ff3bd58d"));
        } else if ("2".equals(driverInfo.getIf_audit())) {
            holder.tv_review_status.setText("审核未通过");
            holder.tv_review_status.setTextColor(Color.parseColor("#ffff0000"));
        }
        // Queries the whole local Driver table on every row bind. The result decides which row
        // shows as the default.
        final List<Driver> drivers = new Select().from(Driver.class).execute();
        Driver bindDriver = getBindDriver(drivers);
        // The listener is cleared before setChecked so that restoring the checkbox state of a
        // recycled row does not fire the previous row's listener and rewrite the table.
        holder.cb_default_driver.setOnCheckedChangeListener(null);
        // Ticked only when a stored Driver whose car_id equals the current user's id has this
        // row's driver id. For example, stored driver_id 12 with car_id equal to user_id ticks the
        // row for driver 12 and no other.
        if(drivers.size()>0 && bindDriver != null && bindDriver.driver_id==driverInfo.getId()){
            holder.cb_default_driver.setChecked(true);
        }else {
            holder.cb_default_driver.setChecked(false);
        }

        holder.cb_default_driver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking deletes every stored Driver whose car_id equals the current user's id,
                // then saves a copy of this row's fields. Unchecking deletes only the entry
                // matching both this driver and the user.
                if(buttonView.isChecked()){
                    new Delete().from(Driver.class).where("car_id =?", BulkApplication.getInstance().getCurrentUser().user_id).execute();
                    Driver driver = new Driver();
                    driver.driver_id = driverInfo.getId();
                    driver.driver = driverInfo.getDriver();
                    driver.phone = driverInfo.getPhone();
                    driver.first_time = driverInfo.getFirst_time();
                    driver.if_audit = driverInfo.getIf_audit();
                    driver.if_default = driverInfo.getIf_default();
                    driver.if_lock = driverInfo.getIf_lock();
                    driver.note = driverInfo.getNote();
                    driver.valid_time = driverInfo.getValid_time();
                    driver.relation_type = driverInfo.getRelation_type();
                    driver.certificate_no = driverInfo.getCertificate_no();
                    driver.real_head_photo = driverInfo.real_head_photo;
                    driver.personid_photo_url = driverInfo.personid_photo_url;
                    driver.personid_back_url = driverInfo.personid_back_url;
                    driver.certificate_photo_url = driverInfo.certificate_photo_url;
                    driver.car_id = driverInfo.getCar_id();
                    driver.save();

                    UIHelp.showMessage(context, "默认司机设置成功");
                }else {
                    new Delete().from(Driver.class).where("driver_id =? and car_id =?",driverInfo.getId(),
                            BulkApplication.getInstance().getCurrentUser().user_id).execute();
                }
                // Posted for both check and uncheck. Because the event is sticky, a subscriber
                // that registers later still receives the latest change.
                EventBus.getDefault().postSticky(driverInfo);
                // Redraws every row so the other checkboxes reflect the new stored default.
                notifyDataSetChanged();
            }
        });

        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first. Confirming turns the same dialog into a
                // non-cancelable progress dialog before the request starts, so it cannot be
                // dismissed while the delete is running.
                final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("请确认是否要删除该司机？")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.setTitleText("正在删除...").showCancelButton(false)
                                        .changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                                sweetAlertDialog.setCancelable(false);
                                deleteDriver(view, driverInfo, sweetAlertDialog);
                            }
                        })
                        .setCancelText("取消").setCancelClickListener(null);
                sweetAlertDialog.show();

            }
        });

        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DriverEditActivity.class);
                // putExtra accepts the DriverInfo object, so DriverInfo must be Serializable or
                // Parcelable.
                intent.putExtra("driver_info", driverInfo);
                intent.putExtra("ifEditPwd",ifEditPwd);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Scans all stored drivers and returns the last one whose car_id equals the current user's id,
     * or null if none matches. When several entries share that id, the last match wins, not the
     * first.
     */
    public Driver getBindDriver(List<Driver> drivers){
        Driver driver = null;
        for(int i=0;i<drivers.size();i++){
            if(drivers.get(i).car_id.equals(BulkApplication.getInstance().getCurrentUser().user_id)){
                driver = drivers.get(i);
            }
        }
        return driver;
    }

    /**
     * Sends a GET request carrying the relation id and reports the result in the dialog passed in,
     * which is already showing its progress state.
     */
    private void deleteDriver(View view, final DriverInfo driverInfo, final SweetAlertDialog sweetAlertDialog) {
        OkHttpUtils
                .get()
                .url(QDG_url.appDeleteRelation)
                .addParams("id", driverInfo.getId() + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DebugUtil.error("deleteDriver", "onError: " + e.getMessage());
                        sweetAlertDialog.setTitleText("删除失败").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("deleteDriver", "onResponse: " + response);
                        ResponseBean bean;
                        // Unparseable JSON or a null result closes the dialog and shows a "data
                        // error, check network" message instead of an error dialog.
                        try {
                            bean = JSON.toJavaObject(JSON.parseObject(response), ResponseBean.class);
                        } catch (Exception e) {
                            sweetAlertDialog.dismiss();
                            UIHelp.showMessage(context, "返回数据异常，请检查网络设置");
                            return;
                        }
                        if (bean == null) {
                            sweetAlertDialog.dismiss();
                            UIHelp.showMessage(context, "返回数据异常，请检查网络设置");
                            return;
                        }
                        // On success, the local default entry for this driver and user is removed
                        // and the DriverInfo is posted sticky, as when unchecking. The fragment
                        // refresh event is posted only when the user confirms the success dialog.
                        if (bean.success) {
                            sweetAlertDialog.setTitleText(bean.message).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    EventBus.getDefault().post(new EventBusDriver(VehicleFragment.class));
                                    sweetAlertDialog.dismiss();
                                }
                            }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            new Delete().from(Driver.class).where("driver_id =? and car_id =?",driverInfo.getId(),
                                    BulkApplication.getInstance().getCurrentUser().user_id).execute();
                            EventBus.getDefault().postSticky(driverInfo);
                        } else {
                            // If the server refuses, its message is shown in an error dialog that
                            // only dismisses.
                            sweetAlertDialog.setTitleText(bean.message).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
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
     * Row view references filled by ButterKnife.bind from the annotated ids. The holder is kept in
     * the row view's tag.
     */
    static class ViewHolder {
        @BindView(R.id.iv_avatar)
        ImageView iv_avatar;
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_phone)
        TextView tv_phone;
        @BindView(R.id.tv_review_status)
        TextView tv_review_status;
        @BindView(R.id.tv_edit)
        TextView tv_edit;
        @BindView(R.id.tv_delete)
        TextView tv_delete;
        @BindView(R.id.cb_default_driver)
        CheckBox cb_default_driver;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
