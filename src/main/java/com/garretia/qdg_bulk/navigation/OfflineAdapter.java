/*
 * Builds one list row for each offline map package in OfflinePO. Each row pairs a name-and-size
 * label with the item_offline_map layout, which shows progress. Every call builds a new row and
 * ignores convertView, and the row's state comes only from the package's progress at bind time.
 */
package com.garretia.qdg_bulk.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretia.qdg_bulk.R;

import java.util.List;

/**
 * 离线地图包列表。每行是包名和大小，下面是进度条、百分比和状态。
 * 行视图不复用：下载和解压线程持有各自的行视图并更新它的进度。
 */
public class OfflineAdapter extends BaseAdapter {
    private List<OfflinePO> list;
    private Context context;

    public OfflineAdapter(List<OfflinePO> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public OfflinePO getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfflinePO po = list.get(position);
        // A new vertical container on every call; convertView is never reused.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView tv_name = new TextView(context);
        tv_name.setText(po.getDisplayName() + "（" + po.getFileLength() + "）");
        row.addView(tv_name);
        // The row is passed as parent only to supply layout parameters; attachToRoot is false, so
        // the item is added explicitly on the next line.
        View item = LayoutInflater.from(context).inflate(R.layout.item_offline_map, row, false);
        row.addView(item);

        int progress = po.getProgress();
        ((ProgressBar) item.findViewById(R.id.pb_loadprogress)).setProgress(progress);
        ((TextView) item.findViewById(R.id.tv_progress)).setText(progress + "%");
        TextView tv_progresstext = (TextView) item.findViewById(R.id.tv_progresstext);
        // Progress is a percentage: 100 or more reads as finished, 1 to 99 as resumable, and 0 or
        // less as not started. For example, 37 shows 37% and 点击继续下载.
        if (progress >= 100) {
            tv_progresstext.setText("下载完成");
        } else if (progress > 0) {
            tv_progresstext.setText("点击继续下载");
        } else {
            tv_progresstext.setText("点击开始下载");
        }
        return row;
    }
}
