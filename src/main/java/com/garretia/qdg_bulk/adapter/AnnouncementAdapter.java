/*
 * RecyclerView adapter listing announcements in the platform two-line item layout, title on the
 * first line and publish time on the second. A tap on a row is passed, with that row's position,
 * to the listener if one is set. The list is kept as given, so the caller changes it and then
 * notifies the adapter.
 */
package com.garretia.qdg_bulk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretia.qdg_bulk.bean.Announcement;

import java.util.List;

/**
 * 公告列表：每行标题和发布日期
 */
public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.ViewHolder> {
    /**
     * Not copied: later edits to the caller's list show once the adapter is notified.
     */
    private List<Announcement> announcements;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public AnnouncementAdapter(List<Announcement> announcements) {
        this.announcements = announcements;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // simple_list_item_2 supplies the text1 and text2 views that ViewHolder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Announcement announcement = announcements.get(position);
        holder.tv_title.setText(announcement.title);
        holder.tv_time.setText(announcement.add_time);
        // A new click listener is set on each bind, replacing the one from the row this view
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return announcements.size();
    }

    /**
     * Keeps both TextViews so binding a recycled row needs no new findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_time;

        ViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(android.R.id.text1);
            tv_time = (TextView) view.findViewById(android.R.id.text2);
        }
    }
}
