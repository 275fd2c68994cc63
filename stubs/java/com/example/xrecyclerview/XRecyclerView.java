/*
 * Small working replacement written for this project for the XRecyclerView widget
 * (com.example.xrecyclerview): a RecyclerView with pull-to-refresh and load-more.
 */
package com.example.xrecyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The adapter given to setAdapter is shown inside a wrapper that puts a refresh header row before
 * the items and a load-more footer row after them, so item i of the list is at position i + 1.
 * Pulling the list down past its top shows the header; letting go far enough calls onRefresh.
 * Scrolling to the end calls onLoadMore, unless noMoreLoading was called since the last reset.
 * refreshComplete ends either kind of load.
 */
public class XRecyclerView extends RecyclerView {

    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 2;

    /** Item count (header and footer included) when the last load-more began; callers zero it to start over. */
    public int previousTotal;

    private LoadingListener mLoadingListener;
    private WrapAdapter mWrapAdapter;
    /** The rows last bound; RecyclerView may make new ones, so their state is kept in fields. */
    private TextView mHeaderView;
    private TextView mFooterView;
    private int mHeaderHeight;
    private String mHeaderText = "";
    private final int mRefreshHeight;
    private boolean isRefreshing;
    private boolean isLoadingData;
    private boolean isNoMore;
    private float mLastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
    }

    private static TextView makeRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return row;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    /** Ends a refresh or a load-more: the header closes and the footer hides (or keeps its no-more text). */
    public void refreshComplete() {
        isRefreshing = false;
        isLoadingData = false;
        setHeader(0, "");
        showFooter();
    }

    /** Stops load-more until reset, and says so in the footer. */
    public void noMoreLoading() {
        isLoadingData = false;
        isNoMore = true;
        showFooter();
    }

    /** Allows load-more again after noMoreLoading. */
    public void reset() {
        isNoMore = false;
        showFooter();
    }

    private void setHeader(int height, String text) {
        mHeaderHeight = height;
        mHeaderText = text;
        if (mHeaderView != null) {
            mHeaderView.setText(text);
            setRowHeight(mHeaderView, height);
        }
    }

    private void showFooter() {
        if (mFooterView == null) {
            return;
        }
        if (isLoadingData) {
            mFooterView.setText("正在加载...");
            setRowHeight(mFooterView, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (isNoMore) {
            mFooterView.setText("没有更多了");
            setRowHeight(mFooterView, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            setRowHeight(mFooterView, 0);
        }
    }

    private static void setRowHeight(View row, int height) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            row.setLayoutParams(lp);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || mWrapAdapter == null
                || isLoadingData || isRefreshing || isNoMore) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int total = mWrapAdapter.getItemCount();
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // Only a list with items, scrolled down to its footer.
        if (total > 2 && last >= total - 2) {
            isLoadingData = true;
            previousTotal = total;
            showFooter();
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLastY == -1) {
            mLastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float deltaY = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                if (!isRefreshing && mLoadingListener != null && isAtTop() && (deltaY > 0 || mHeaderHeight > 0)) {
                    int newHeight = Math.max(0, mHeaderHeight + (int) (deltaY / 2));
                    setHeader(newHeight, newHeight >= mRefreshHeight ? "释放立即刷新" : "下拉刷新");
                    if (newHeight > 0) {
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (!isRefreshing && mHeaderHeight > 0) {
                    if (mHeaderHeight >= mRefreshHeight && mLoadingListener != null
                            && e.getAction() == MotionEvent.ACTION_UP) {
                        isRefreshing = true;
                        setHeader(mRefreshHeight, "正在刷新...");
                        mLoadingListener.onRefresh();
                    } else {
                        setHeader(0, "");
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /** The collapsed header row has no height, so the list counts it as off screen: the first whole row decides. */
    private boolean isAtTop() {
        LayoutManager layoutManager = getLayoutManager();
        return layoutManager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() <= 1 : !canScrollVertically(-1);
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Puts the header at position 0 and the footer last; item positions are shifted by one and
     * the wrapped adapter's change notices are passed on shifted the same way.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public long getItemId(int position) {
            if (position == 0 || position == getItemCount() - 1) {
                return NO_ID;
            }
            return adapter.getItemId(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                return new RowHolder(makeRow(parent.getContext()));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (holder instanceof RowHolder) {
                if (position == 0) {
                    mHeaderView = (TextView) holder.itemView;
                    setHeader(mHeaderHeight, mHeaderText);
                } else {
                    mFooterView = (TextView) holder.itemView;
                    showFooter();
                }
                return;
            }
            adapter.onBindViewHolder(holder, position - 1);
        }
    }

    private static class RowHolder extends ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
