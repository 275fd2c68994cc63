/*
 * Shows a paged list of driver tasks fetched from the server, with pull-to-refresh, load-more and
 * a filter dialog that narrows the query. getTaskList builds a GET request from pageNo and the
 * saved filter fields, then on reply replaces or extends driverTasks and switches between the
 * list, an empty view and a failure view. The filter dialog opens on an EventBus event; its
 * widgets are rebuilt each time, filled from the saved fields, and copied back into those fields
 * only when search is pressed. Opening it fetches the lines, and choosing a line fetches that
 * line's unload places, each list headed by a placeholder entry at position 0.
 */
package com.garretia.qdg_bulk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.xrecyclerview.XRecyclerView;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.activity.BaseActivity;
import com.garretia.qdg_bulk.activity.DriverTaskDetails;
import com.garretia.qdg_bulk.activity.LoginActivity;
import com.garretia.qdg_bulk.adapter.PalletRecyViewAdapter;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.bean.DriverFilterLine;
import com.garretia.qdg_bulk.bean.DriverFilterUnloadPlace;
import com.garretia.qdg_bulk.bean.DriverTask;
import com.garretia.qdg_bulk.bean.EventBusPageToMain;
import com.garretia.qdg_bulk.bean.EventBusPallet;
import com.garretia.qdg_bulk.bean.EventBusPalletFilter;
import com.garretia.qdg_bulk.bean.ResponseBean;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.toolbox.LoadDialog;
import com.garretia.qdg_bulk.toolbox.UIHelp;
import com.garretia.qdg_bulk.utils.AppManager;
import com.garretia.qdg_bulk.utils.JsonParse;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the search, clear and two refresh buttons of the filter dialog,
 * told apart by view id in onClick.
 */
public class PalletFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and used as the context for the adapter, dialogs, toasts and intents,
     * including inside network callbacks that run later.
     */
    private Activity mActivity;
    @BindView(R.id.lv_pallet)
    XRecyclerView mListView;
    @BindView(R.id.rl_pallet_empty)
    RelativeLayout rl_pallet_empty;
    @BindView(R.id.tv_list_empty)
    TextView tv_list_empty;
    @BindView(R.id.rl_pallet_fail)
    RelativeLayout rl_pallet_fail;
    @BindView(R.id.tv_list_failed)
    TextView tv_list_failed;
    /**
     * Backing list handed to mAdapter; getTaskList changes it in place and then notifies the
     * adapter, so it must be mutated rather than replaced.
     */
    private List<DriverTask> driverTasks;
    private PalletRecyViewAdapter mAdapter;
    /**
     * The filter dialog currently open, reassigned each time the menu is shown; onClick dismisses
     * it before reloading.
     */
    private AlertDialog dialog;
    /**
     * One-based page of the current request: refresh, search and clear reset it to 1, load-more
     * raises it by one, and a failed pull-triggered load lowers it again.
     */
    private int pageNo = 1;
    /**
     * Filter values last applied by addFilterCondition or clearFilterCondition; they are sent as
     * query parameters and used to restore the dialog. plan_type, load_place, time, tdh and
     * release_man stay null until one of those runs.
     */
    private String plan_type;
    private String load_place;
    /**
     * These two start as empty strings because loadLine and loadPlace call equals on them to find
     * the previous selection.
     */
    private String unload_place = "";
    private String lineId = "";
    private String time;
    private String tdh;
    private String release_man;
    /**
     * Widgets of the latest filter dialog, looked up again by initFilterMenu on each opening, so
     * they always point at the newest dialog.
     */
    RadioGroup rg_plan_type;
    RadioGroup rg_load_place;
    TextView label_load_place;
    Spinner spinner_line;
    TextView label_unload_place;
    Spinner spinner_unload_place;
    TextView txt_date;
    EditText et_tdh;
    EditText et_release_person;
    Button robSearchBtn;
    Button clearBtn;
    ArrayAdapter<DriverFilterLine> robLineAdapter;
    ArrayAdapter<DriverFilterUnloadPlace> robUnloadPlaceAdapter;
    ImageView line_no_refresh;
    ImageView unload_no_refresh;
    ProgressBar line_animProgress;
    ProgressBar unload_animProgress;

    public static PalletFragment newInstance() {
        return new PalletFragment();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mActivity = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife fills the @BindView fields from this view, so the binding has to happen
        // before mListView and the empty and failure views are used below.
        View view = inflater.inflate(R.layout.pallet_fragment_layout, container, false);
        ButterKnife.bind(this, view);
        driverTasks = new ArrayList<>();
        mAdapter = new PalletRecyViewAdapter(mActivity , driverTasks);
        mListView.setLayoutManager(new LinearLayoutManager(mActivity));
        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new PalletRecyViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mActivity, DriverTaskDetails.class);
                // The click position runs one ahead of the list index, so subtracting one maps it
                // back: position 1 opens driverTasks[0].
                intent.putExtra("task_detail", driverTasks.get(position - 1));
                mActivity.startActivity(intent);
            }
        });
        //加载数据
        mListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Back to page 1 so the reply clears and replaces the list instead of appending.
                pageNo = 1;
                getTaskList(true, true);
            }

            @Override
            public void onLoadMore() {
                // Asks for the next page; if it fails, onError steps pageNo back so the next
                // load-more requests the same page again.
                pageNo++;
                getTaskList(true, true);
            }
        });
        // onCreateView can run more than once for one fragment instance and EventBus rejects a
        // second registration of the same subscriber; the single unregister happens in onDestroy.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Loads at once only when the fragment is already visible; otherwise setUserVisibleHint
        // starts the load once the user sees it.
        if (getUserVisibleHint()) {
            getTaskList(false, true);
        }
        return view;
    }

    /**
     * Runs on the main thread for each posted filter event and opens the dialog next to the host's
     * rightImgButton, which requires the host activity to be a BaseActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFilterMenu(EventBusPalletFilter eventBusPalletFilter) {
        if (eventBusPalletFilter != null) {
            showFilterMenu(((BaseActivity) mActivity).rightImgButton);
        }
    }

    /**
     * Inflates a new filter layout on every call, so initFilterMenu rebinds every dialog widget
     * field, restores the saved filters and fetches the lines again.
     */
    private void showFilterMenu(View view) {
        View contentView = View.inflate(mActivity, R.layout.pallet_filter_layout, null);
        dialog = new AlertDialog.Builder(mActivity)
                .setView(contentView)
                .show();
        initFilterMenu(contentView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mListView != null) {
            pageNo = 1;
            mListView.previousTotal = 0;
            getTaskList(false, true);
        }
    }

    /**
     * isRefreshOrMore is true for pull gestures: no loading dialog is shown, and a failure only
     * rolls pageNo back. When false, the modal loading dialog is shown and a failure replaces the
     * list with the failure view. isVisible gates the empty and failure views, and every call in
     * this fragment passes true.
     */
    public void getTaskList(final boolean isRefreshOrMore, final boolean isVisible) {
        if (!isRefreshOrMore) {
            LoadDialog.show(mActivity, "", false);
        }
        rl_pallet_empty.setVisibility(View.GONE);
        rl_pallet_fail.setVisibility(View.GONE);
        mListView.reset();
        // Snapshot of the page this request is for. A reply whose snapshot no longer matches
        // pageNo is dropped: if page 3 is loading and the user refreshes, pageNo becomes 1 and the
        // late page-3 reply is ignored.
        final int requestPage = pageNo;
        // beginRow is the one-based first row of the page: with pageNo 3 and a page size of 10 it
        // is (3 - 1) * 10 + 1 = 21, computed before being turned into a string.
        OkHttpUtils.get().url(QDG_url.car_appCarGetTaskList)
                .addParams("plan_type", plan_type)
                .addParams("loadPlace", load_place)
                .addParams("lineId", lineId)
                .addParams("unLoadPlace", unload_place)
                .addParams("startTime", time)
                .addParams("tdh", tdh)
                .addParams("send_corp", release_man)
                .addParams("pageNo", pageNo + "")
                .addParams("beginRow", (pageNo - 1) * BulkApplication.getInstance().pageSize + 1 + "")
                .addParams("pageSize", BulkApplication.getInstance().pageSize + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (requestPage != pageNo) {
                            return;
                        }
                        LoadDialog.dismiss(mActivity);
                        DebugUtil.error("getTaskList", "onError:" + e.getMessage());
                        // Ends any loading state, also that of a load-more dropped above as stale.
                        mListView.refreshComplete();
                        // Undoes a failed load-more: if load-more moved pageNo from 2 to 3 and
                        // failed, it returns to 2. A failed refresh is already at 1 and stays
                        // there.
                        if (isRefreshOrMore) {
                            if (pageNo > 1) {
                                pageNo--;
                            }
                        } else if (isVisible) {
                            rl_pallet_empty.setVisibility(View.GONE);
                            rl_pallet_fail.setVisibility(View.VISIBLE);
                            tv_list_failed.setText("加载失败，可点击刷新");
                            driverTasks.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (requestPage != pageNo) {
                            return;
                        }
                        LoadDialog.dismiss(mActivity);
                        DebugUtil.e("getTaskList", "onResponse: " + response);
                        // Ends any loading state, also that of a load-more dropped above as stale.
                        mListView.refreshComplete();
                        ResponseBean bean;
                        try {
                            JSONObject json = JSON.parseObject(response);
                            bean = JSON.toJavaObject(json, ResponseBean.class);
                        } catch (Exception e) {
                            UIHelp.showMessage(mActivity, "返回数据异常，请检查网络设置");
                            return;
                        }
                        if (bean == null) {
                            return;
                        }
                        // A reply reporting a lost login opens the login screen before the other
                        // activities are finished through AppManager.
                        if (!bean.login) {
                            UIHelp.showMessage(mActivity, mActivity.getString(R.string.login_timeout));
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            AppManager.getAppManager().finishAllActivity();
                        } else if (bean.success) {
                            if (bean.data == null) {
                                return;
                            }
                            String data = bean.data.toString();
                            // Page 1 clears before appending, so a refresh or a new filter
                            // replaces the list while later pages extend it.
                            if (pageNo == 1) {
                                driverTasks.clear();
                            }
                            int before = driverTasks.size();
                            List<DriverTask> newDriverTasks = JsonParse.getListsFromJson(data, "taskCol", DriverTask.class);
                            driverTasks.addAll(newDriverTasks);
                            // All tasks from this reply receive one shared timestamp; tasks kept
                            // from earlier pages keep the time of their own load.
                            long cound_downl = System.currentTimeMillis();
                            for (DriverTask task : newDriverTasks) {
                                task.coundown = cound_downl;
                            }
                            mAdapter.notifyDataSetChanged();
                            int after = driverTasks.size();
                            // Compares only the rows this reply added with the page size: with a
                            // page size of 10, a page that adds 7 rows switches load-more off,
                            // while one that adds 10 leaves it on.
                            int addCount = after - before;
                            // The empty view depends on the whole list, so a later page that adds
                            // nothing to a non-empty list takes the noMoreLoading branch instead.
                            if (driverTasks.size() == 0) {
                                if (isVisible) {
                                    rl_pallet_empty.setVisibility(View.VISIBLE);
                                    tv_list_empty.setText("暂无货盘，可点击刷新");
                                    rl_pallet_fail.setVisibility(View.GONE);
                                }
                            } else if (addCount < BulkApplication.getInstance().pageSize) {
                                mListView.noMoreLoading();
                            }
                            if (pageNo == 1) {
                                mListView.scrollToPosition(0);
                            }
                        }
                    }
                });
    }

    /**
     * Tapping the empty or failure view retries with the current pageNo and the loading dialog,
     * since pageNo is not reset here.
     */
    @OnClick({R.id.rl_pallet_fail, R.id.rl_pallet_empty})
    public void emptyOrFailedRefresh() {
        getTaskList(false, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // addFilterCondition must copy the dialog widgets into the fields before getTaskList
            // reads them; previousTotal is reset together with pageNo, as in setUserVisibleHint.
            case R.id.robSearchBtn:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                pageNo = 1;
                mListView.previousTotal = 0;
                addFilterCondition();
                getTaskList(false, true);
                break;
            // Only the fields are cleared, not the dialog widgets; the next time the menu opens,
            // its widgets are restored from the cleared values.
            case R.id.clearBtn:
                clearFilterCondition();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                pageNo = 1;
                mListView.previousTotal = 0;
                getTaskList(false, true);
                break;
            case R.id.ib_refresh_line:
                loadLine();
                break;
            case R.id.ib_unload_place:
                // A position of 0 is the placeholder entry and -1 means nothing is selected;
                // neither has an id to look up places for.
                if (spinner_line.getSelectedItemPosition() <= 0) {
                    UIHelp.showMessage(mActivity, "请先选择线路");
                    return;
                }
                DriverFilterLine line = (DriverFilterLine) spinner_line.getSelectedItem();
                loadPlace(line);
                break;
            default:
                break;
        }
    }

    /**
     * Leaves every filter as an empty string rather than null, so the next dialog opens with the
     * first plan-type and load-place buttons checked and empty text fields.
     */
    private void clearFilterCondition() {
        plan_type = "";
        load_place = "";
        unload_place = "";
        lineId = "";
        time = "";
        tdh = "";
        release_man = "";
    }


    /**
     * Looks up the widgets of a freshly inflated dialog, restores the saved filters into them,
     * wires the listeners, and ends by fetching lines.
     */
    private void initFilterMenu(View view) {
        label_load_place = (TextView) view.findViewById(R.id.label_load_place);
        rg_plan_type = (RadioGroup) view.findViewById(R.id.rg_plan_type);
        rg_load_place = (RadioGroup) view.findViewById(R.id.rg_load_place);
        spinner_line = (Spinner) view.findViewById(R.id.spinner_line);
        label_unload_place = (TextView) view.findViewById(R.id.label_unload_place);
        spinner_unload_place = (Spinner) view.findViewById(R.id.spinner_unload_place);
        txt_date = (TextView) view.findViewById(R.id.txt_date);
        et_tdh = (EditText) view.findViewById(R.id.et_tdh);
        et_release_person = (EditText) view.findViewById(R.id.et_release_person);
        robSearchBtn = (Button) view.findViewById(R.id.robSearchBtn);
        robSearchBtn.setOnClickListener(this);
        clearBtn = (Button) view.findViewById(R.id.clearBtn);
        clearBtn.setOnClickListener(this);
        line_no_refresh = (ImageView) view.findViewById(R.id.ib_refresh_line);
        line_no_refresh.setOnClickListener(this);
        unload_no_refresh = (ImageView) view.findViewById(R.id.ib_unload_place);
        unload_no_refresh.setOnClickListener(this);
        line_animProgress = (ProgressBar) view.findViewById(R.id.pb_line);
        unload_animProgress = (ProgressBar) view.findViewById(R.id.pb_unload_place);

        //按已保存的筛选条件恢复界面
        if ("1".equals(plan_type)) {
            RadioButton rbLoadWarehouse = (RadioButton) rg_plan_type.getChildAt(1);
            rbLoadWarehouse.setChecked(true);
            label_load_place.setText("卸货地");
            label_unload_place.setText("装货地");
        } else {
            RadioButton rbLoadPlace = (RadioButton) rg_plan_type.getChildAt(0);
            rbLoadPlace.setChecked(true);
            label_load_place.setText("装货地");
            label_unload_place.setText("卸货地");
        }
        // Maps the saved load_place code to a button index: empty to 0, "0" to 1, "3" to 2, "1" to
        // 3. addFilterCondition applies the reverse mapping, so the two must be changed together.
        if (StringUtils.isEmpty(load_place)) {
            RadioButton rbAll = (RadioButton) rg_load_place.getChildAt(0);
            rbAll.setChecked(true);
        } else if ("0".equals(load_place)) {
            RadioButton rbYard = (RadioButton) rg_load_place.getChildAt(1);
            rbYard.setChecked(true);
        } else if ("3".equals(load_place)) {
            RadioButton rbRealm = (RadioButton) rg_load_place.getChildAt(2);
            rbRealm.setChecked(true);
        } else if ("1".equals(load_place)) {
            RadioButton rbWarehouse = (RadioButton) rg_load_place.getChildAt(3);
            rbWarehouse.setChecked(true);
        }
        // Text is set only for non-empty values, so an unset date keeps the layout's hint.
        if (StringUtils.isNotEmpty(time)) {
            txt_date.setText(time);
        }
        if (StringUtils.isNotEmpty(tdh)) {
            et_tdh.setText(tdh);
        }
        if (StringUtils.isNotEmpty(release_man)) {
            et_release_person.setText(release_man);
            // Moves the cursor to the end of the restored text so that typing continues after it.
            Selection.setSelection(et_release_person.getText(), et_release_person.getText().length());
        }

        //设置点击的装卸货切换事件
        rg_plan_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (((RadioButton) rg_plan_type.getChildAt(0)).isChecked()) {
                    label_load_place.setText("装货地");
                    label_unload_place.setText("卸货地");
                } else if (((RadioButton) rg_plan_type.getChildAt(1)).isChecked()) {
                    label_load_place.setText("卸货地");
                    label_unload_place.setText("装货地");
                }
            }
        });
        txt_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(txt_date);
            }
        });
        //初始化线路控件-加载线路信息
        robLineAdapter = new ArrayAdapter<DriverFilterLine>(mActivity, android.R.layout.simple_spinner_item);
        robLineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_line.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder line, so its unload places are cleared instead of
                // fetched; any other line triggers a fetch of its places.
                if (position == 0) {
                    robUnloadPlaceAdapter.clear();
                } else {
                    DriverFilterLine line = robLineAdapter.getItem(position);
                    loadPlace(line);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The selection listener uses robUnloadPlaceAdapter, which is created below before this
        // method returns.
        spinner_line.setAdapter(robLineAdapter);
        //初始化卸货地点控件-加载卸货地信息
        robUnloadPlaceAdapter = new ArrayAdapter<DriverFilterUnloadPlace>(getActivity(), android.R.layout.simple_spinner_item);
        robUnloadPlaceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_unload_place.setAdapter(robUnloadPlaceAdapter);
        loadLine();
    }

    /**
     * Copies the dialog widgets into the filter fields. Spinner position 0, the placeholder, and
     * -1 both give an empty id, which means no filter on that field.
     */
    private void addFilterCondition() {
        if (((RadioButton) rg_plan_type.getChildAt(0)).isChecked()) {
            plan_type = "0";
        } else if (((RadioButton) rg_plan_type.getChildAt(1)).isChecked()) {
            plan_type = "1";
        }
        if (((RadioButton) rg_load_place.getChildAt(0)).isChecked()) {
            load_place = "";
        } else if (((RadioButton) rg_load_place.getChildAt(1)).isChecked()) {
            load_place = "0";
        } else if (((RadioButton) rg_load_place.getChildAt(2)).isChecked()) {
            load_place = "3";
        } else if (((RadioButton) rg_load_place.getChildAt(3)).isChecked()) {
            load_place = "1";
        }
        if (spinner_unload_place.getSelectedItemPosition() > 0) {
            DriverFilterUnloadPlace place = (DriverFilterUnloadPlace) spinner_unload_place.getSelectedItem();
            unload_place = place.id;
        } else {
            unload_place = "";
        }
        if (spinner_line.getSelectedItemPosition() > 0) {
            DriverFilterLine line = (DriverFilterLine) spinner_line.getSelectedItem();
            lineId = line.id;
        } else {
            lineId = "";
        }
        // The date is taken straight from the text view, which holds a yyyy-MM-dd string from
        // showDialog or is empty after reset.
        time = txt_date.getText().toString();
        tdh = et_tdh.getText().toString().trim();
        release_man = et_release_person.getText().toString().trim();
        DebugUtil.error("filter", load_place + "," + unload_place + "," + time + "," + release_man);
    }

    /**
     * Shows the progress bar in place of the refresh icon while lines load; both reply paths swap
     * them back so the user can retry.
     */
    private void loadLine() {
        line_no_refresh.setVisibility(View.GONE);
        line_animProgress.setVisibility(View.VISIBLE);
        OkHttpUtils.get().url(QDG_url.appCarGetLineList)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(mActivity);
                        DebugUtil.error("loadLine", "onError:" + e.getMessage());
                        line_no_refresh.setVisibility(View.VISIBLE);
                        line_animProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("loadLine", "onResponse: " + response);
                        line_no_refresh.setVisibility(View.VISIBLE);
                        line_animProgress.setVisibility(View.GONE);
                        ResponseBean bean;
                        try {
                            JSONObject json = JSON.parseObject(response);
                            bean = JSON.toJavaObject(json, ResponseBean.class);
                        } catch (Exception e) {
                            return;
                        }
                        if (bean == null) {
                            return;
                        }
                        if (!bean.login) {
                            UIHelp.showMessage(mActivity, mActivity.getString(R.string.login_timeout));
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            AppManager.getAppManager().finishAllActivity();
                        } else if (bean.success) {
                            if (bean.data == null) {
                                return;
                            }
                            String data = bean.data.toString();
                            // A null parse result becomes an empty list, so the placeholder entry
                            // at index 0 is always present.
                            List<DriverFilterLine> lines = JsonParse.getListsFromJson(data, "taskCol", DriverFilterLine.class);
                            if (lines == null) lines = new ArrayList<>();
                            DriverFilterLine line = new DriverFilterLine();
                            line.line_name = "不限";
                            lines.add(0, line);
                            robLineAdapter.clear();
                            robLineAdapter.addAll(lines);
                            //找到上一次选择的线路
                            for (int j = 1; j < robLineAdapter.getCount(); j++) {
                                DriverFilterLine line2 = (DriverFilterLine) spinner_line.getItemAtPosition(j);
                                if (lineId.equals(line2.id)) {
                                    spinner_line.setSelection(j, false);
                                    return;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Clears the old places right away so that places of the previously chosen line are never
     * offered while the new ones load.
     */
    private void loadPlace(DriverFilterLine line) {
        unload_no_refresh.setVisibility(View.GONE);
        unload_animProgress.setVisibility(View.VISIBLE);
        robUnloadPlaceAdapter.clear();
        OkHttpUtils.get().url(QDG_url.appCarGetAimList)
                .addParams("lineId", line.id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(mActivity);
                        DebugUtil.error("loadPlace", "onError:" + e.getMessage());
                        unload_no_refresh.setVisibility(View.VISIBLE);
                        unload_animProgress.setVisibility(View.GONE);
                        robUnloadPlaceAdapter.clear();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DebugUtil.error("loadPlace", "onResponse: " + response);
                        unload_no_refresh.setVisibility(View.VISIBLE);
                        unload_animProgress.setVisibility(View.GONE);
                        ResponseBean bean = null;
                        try {
                            JSONObject json = JSON.parseObject(response);
                            bean = JSON.toJavaObject(json, ResponseBean.class);
                        } catch (Exception e) {
                            robUnloadPlaceAdapter.clear();
                            return;
                        }
                        if (bean == null) {
                            robUnloadPlaceAdapter.clear();
                            return;
                        }

                        if (!bean.login) {
                            UIHelp.showMessage(mActivity, mActivity.getString(R.string.login_timeout));
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            AppManager.getAppManager().finishAllActivity();
                        } else if (bean.success) {
                            if (bean.data == null) {
                                robUnloadPlaceAdapter.clear();
                                return;
                            }
                            String data = bean.data.toString();
                            // As with lines, a null result becomes an empty list and a placeholder
                            // is inserted at index 0.
                            List<DriverFilterUnloadPlace> lines = JsonParse.getListsFromJson(data, "taskCol", DriverFilterUnloadPlace.class);
                            if (lines == null) lines = new ArrayList<>();
                            DriverFilterUnloadPlace place = new DriverFilterUnloadPlace();
                            place.place_name = "不限";
                            lines.add(0, place);
                            robUnloadPlaceAdapter.clear();
                            robUnloadPlaceAdapter.addAll(lines);
                            //找到上一次选择
                            for (int j = 1; j < robUnloadPlaceAdapter.getCount(); j++) {
                                DriverFilterUnloadPlace place2 = (DriverFilterUnloadPlace) spinner_unload_place.getItemAtPosition(j);
                                if (unload_place.equals(place2.id)) {
                                    spinner_unload_place.setSelection(j, false);
                                    return;
                                }
                            }
                        } else {
                            // A reply without success leaves the spinner empty.
                            robUnloadPlaceAdapter.clear();
                        }
                    }
                });
    }


    /**
     * 弹出日期对话框
     */
    private void showDialog(final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        // No date-set listener is passed; the positive button below reads the picker directly
        // instead.
        final DatePickerDialog mDialog = new DatePickerDialog(mActivity, null,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = mDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        // DatePicker months are zero-based, so one is added and single digits are
                        // zero-padded: month index 0 becomes "01" and day 7 becomes "07".
                        textView.setText(year + "-" + ((month + 1 < 10) ? "0" + (month + 1) : (month + 1)) + "-" + ((day < 10) ? "0" + day : day));
                    }
                });
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "重置",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the text makes addFilterCondition later store an empty time,
                        // which removes the date filter.
                        textView.setText("");
                        textView.setHint("请选择日期");
                    }
                });
        mDialog.show();
    }

    /**
     * 收到货盘事件时通知主页面
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refresh(EventBusPallet pallet) {
        if (pallet != null) {
            EventBus.getDefault().post(new EventBusPageToMain(0));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView, which may have run several times, by
        // unregistering once when the fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
