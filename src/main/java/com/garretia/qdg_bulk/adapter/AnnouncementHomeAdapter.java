/*
 * ListView adapter for home-screen announcements: each row is a platform multiple-choice
 * CheckedTextView showing the title and message text on two lines, its check mark taken from the
 * announcement's isChecked flag.
 */
package com.garretia.qdg_bulk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.garretia.qdg_bulk.bean.Announcement;
import com.garretia.qdg_bulk.utils.StringUtils;

import java.util.List;

/**
 * 首页公告：每条公告的标题和内容，勾选状态取自 isChecked
 */
public class AnnouncementHomeAdapter extends BaseAdapter {
    private Context context;
    private List<Announcement> announcements;

    public AnnouncementHomeAdapter(Context context, List<Announcement> announcements) {
        this.context = context;
        this.announcements = announcements;
    }

    @Override
    public int getCount() {
        return announcements.size();
    }

    @Override
    public Announcement getItem(int position) {
        return announcements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when the list has none to reuse; every field is set again below,
        // so nothing carries over from the row it showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        CheckedTextView textView = (CheckedTextView) convertView;
        Announcement announcement = announcements.get(position);
        // Multi-line mode lets the title and text, joined by a newline, show on separate lines.
        textView.setSingleLine(false);
        textView.setText(StringUtils.valueOf(announcement.title) + "\n" + StringUtils.valueOf(announcement.msg_text));
        // The check only mirrors isChecked; nothing here writes a tap back to it.
        textView.setChecked(announcement.isChecked);
        return convertView;
    }
}
