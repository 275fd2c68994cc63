/*
 * Lists users by name and forwards taps to a Handler instead of acting on them. Tapping a name
 * sends message what 1 with the row index under "selIndex". Tapping the close icon sends what 2
 * with the index under "delIndex". The adapter changes its own list only through addAllItem and
 * removeItem, and both refresh the view.
 */
package com.garretia.qdg_bulk.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.db.User;

import java.util.ArrayList;
import java.util.List;

public class OptionsAdapter extends BaseAdapter {
    /**
     * Starts empty and belongs to the adapter. addAllItem copies the elements in, so later changes
     * to the caller's list do not show here.
     */
    private List<User> userList = new ArrayList<>(0);
    private Context context;
    private Handler handler;

    public OptionsAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void addAllItem(List<User> users) {
        // A null list adds nothing but still refreshes the view.
        if (users != null) {
            userList.addAll(users);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        return userList.size() == 0;
    }

    public void removeItem(int index) {
        // Indexes past the end are ignored. For example, with 3 users, index 3 returns without any
        // change.
        if (userList.size() - 1 < index) {
            return;
        }
        userList.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public User getItem(int i) {
        return userList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a holder tag is rebuilt rather than cast.
        if (null != convertView && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated with no parent, so the layout root is created without parent layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.base_option_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.itemTxt.setText(userList.get(position).user_name);

        holder.itemTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                // The position is captured at bind time. Rows are bound again on
                // notifyDataSetChanged, so it matches the list as last drawn.
                bundle.putInt("selIndex", position);
                message.setData(bundle);
                message.what = 1;
                handler.sendMessage(message);
            }
        });
        holder.closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("delIndex", position);
                message.setData(bundle);
                message.what = 2;
                handler.sendMessage(message);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.closeImageView)
        ImageView closeImageView;
        @BindView(R.id.itemTxt)
        TextView itemTxt;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
