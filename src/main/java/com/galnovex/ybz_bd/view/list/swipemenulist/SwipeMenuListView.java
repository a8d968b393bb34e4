/*
 * A ListView that wraps the caller's adapter in MenuAdapter, which adds a menu view after each
 * row's content and shows it only for the row at openPosition. A horizontal swipe at ACTION_UP
 * sets or clears openPosition, and refreshRows rebuilds the rows so that only one menu is open at
 * a time. A footer row, and scrolling to the end, call XOnRefreshListener.onLoadMore. The loading
 * flag blocks further calls until the caller calls stopLoadMore.
 */
package com.galnovex.ybz_bd.view.list.swipemenulist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows reveal a menu when swiped to the left, and whose footer asks for more rows
 * when the end of the list is reached. Positions are those of the adapter given (no header rows).
 */
public class SwipeMenuListView extends ListView implements AbsListView.OnScrollListener {
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private XOnRefreshListener xOnRefreshListener;
    private boolean enableSwipe = true;
    private boolean pullLoadEnable;
    private boolean loading;
    /**
     * Adapter position of the row whose menu is shown, or -1 when none is.
     */
    private int openPosition = -1;
    private float downX;
    private float downY;
    /**
     * Row under the finger at ACTION_DOWN, kept so that ACTION_UP knows which row was swiped.
     */
    private int downPosition = INVALID_POSITION;
    private MenuAdapter menuAdapter;
    /**
     * Created in init and attached as a footer the first time setAdapter runs.
     */
    private TextView footer;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        footer = new TextView(getContext());
        footer.setText("加载更多");
        footer.setGravity(Gravity.CENTER);
        // 12 dp, turned into pixels.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // The view listens to its own scrolling. A later setOnScrollListener call replaces this
        // listener, and onScroll then stops triggering loads.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Adds the footer once, however many times setAdapter is called.
        if (getFooterViewsCount() == 0) {
            // The footer carries no data object and cannot be selected.
            addFooterView(footer, null, false);
        }
        footer.setVisibility(pullLoadEnable ? VISIBLE : GONE);
        // A null adapter clears the list, and MenuAdapter is then null.
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setXOnRefreshListener(XOnRefreshListener listener) {
        this.xOnRefreshListener = listener;
    }

    public void setEnableSwipe(boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
        // Disabling swipe also closes any menu that is already open.
        if (!enableSwipe) {
            closeMenu();
        }
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("加载更多");
    }

    public void smoothOpenOrCloseMenu(int position) {
        // Tapping the open row's position again closes its menu. Any other position opens that
        // row's menu, which hides the one shown before, because only one position is stored.
        openPosition = openPosition == position ? -1 : position;
        refreshRows();
    }

    public void smoothCloseMenu(int position) {
        // Does nothing unless that exact row is the open one.
        if (openPosition == position) {
            closeMenu();
        }
    }

    private void closeMenu() {
        // Skips a rebuild when no menu is open.
        if (openPosition != -1) {
            openPosition = -1;
            refreshRows();
        }
    }

    private void refreshRows() {
        if (menuAdapter != null) {
            // Makes MenuAdapter.getView run again, which re-applies each row's menu visibility.
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void loadMore() {
        // Only one request runs at a time: loading stays true until the caller calls stopLoadMore,
        // and no further load starts before that.
        if (pullLoadEnable && !loading && xOnRefreshListener != null) {
            loading = true;
            footer.setText("加载中...");
            xOnRefreshListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so the first test requires at least one data row.
        // Example: 20 rows plus the footer is 21; with first = 15 and 6 visible, 15 + 6 >= 21
        // starts a load. onScroll fires often, so the loading flag in loadMore is what prevents
        // repeated calls.
        if (totalItemCount > getFooterViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount
                && visibleItemCount > 0) {
            loadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // pointToPosition also counts the footer row. ACTION_UP filters it out by checking
                // the position against the adapter count.
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // The swipe must travel three times the system touch slop, e.g. 8 px slop gives a
                // 24 px threshold.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
                // The horizontal move must be larger than the vertical one, so vertical scrolling
                // never opens a menu.
                if (enableSwipe && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && downPosition != INVALID_POSITION && menuAdapter != null && downPosition < menuAdapter.getCount()) {
                    // A left swipe on a row that has a menu opens it. A right swipe, or a swipe on
                    // a row without a menu, closes whichever menu is open.
                    if (dx < 0 && menuAdapter.hasMenu(downPosition)) {
                        openPosition = downPosition;
                    } else {
                        openPosition = -1;
                    }
                    refreshRows();
                    // Sends ACTION_CANCEL to ListView so that the swipe does not also count as a
                    // row click or a press. The event is then consumed.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED height, for example inside a ScrollView, this sets the largest
        // AT_MOST size a measure spec can hold. ListView then measures all its rows rather than
        // one.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Wraps each row of the given adapter with its menu. */
    private class MenuAdapter extends BaseAdapter {
        /**
         * The caller's adapter. Every count, item, id, view type and enabled state is passed
         * through to it, so positions match it one for one.
         */
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the inner adapter's changes to the list. Registered once per MenuAdapter.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // The rows have changed: an open menu would now belong to another row.
                    openPosition = -1;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    // Passes invalidation on unchanged and leaves openPosition as it is.
                    notifyDataSetInvalidated();
                }
            });
        }

        /**
         * Builds a new menu on each call, tagged with the row's view type so that the creator can
         * vary the menu by type. Without a creator the menu is empty.
         */
        SwipeMenu menu(int position) {
            SwipeMenu menu = new SwipeMenu(getContext());
            menu.setViewType(adapter.getItemViewType(position));
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            return menu;
        }

        /**
         * Counts only items with a positive width, so a menu made only of zero-width items stays
         * closed.
         */
        boolean hasMenu(int position) {
            for (SwipeMenuItem item : menu(position).getMenuItems()) {
                if (item.getWidth() > 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            View content;
            // Recycled rows are recognised by their tag. Each one holds the content at index 0 and
            // the menu view at index 1.
            if (convertView instanceof LinearLayout && convertView.getTag() == MenuAdapter.class) {
                row = (LinearLayout) convertView;
                // The old content is offered to the inner adapter as its convertView.
                content = adapter.getView(position, row.getChildAt(0), parent);
                // If the inner adapter returned a different view, it takes the old one's place and
                // keeps the same weight.
                if (content != row.getChildAt(0)) {
                    row.removeViewAt(0);
                    row.addView(content, 0, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                // The old menu view is always dropped, because the menu is rebuilt below for this
                // position.
                row.removeViewAt(1);
            } else {
                row = new LinearLayout(getContext());
                row.setTag(MenuAdapter.class);
                content = adapter.getView(position, null, parent);
                row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            // This same SwipeMenu object is handed to the click listener, so the listener sees the
            // menu as it was built for this row.
            final SwipeMenu menu = menu(position);
            LinearLayout menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                View button;
                // An icon takes precedence over the title.
                if (item.getIcon() != 0) {
                    ImageView image = new ImageView(getContext());
                    image.setImageResource(item.getIcon());
                    image.setScaleType(ImageView.ScaleType.CENTER);
                    button = image;
                } else {
                    TextView text = new TextView(getContext());
                    text.setText(item.getTitle());
                    text.setTextColor(item.getTitleColor());
                    text.setTextSize(item.getTitleSize());
                    text.setGravity(Gravity.CENTER);
                    button = text;
                }
                if (item.getBackground() != null) {
                    button.setBackgroundDrawable(item.getBackground());
                }
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu closes before the listener is told which row and item were
                        // tapped.
                        closeMenu();
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                // The item's width is used as given; a height of 0 or less fills the row.
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        item.getHeight() > 0 ? item.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Only the open row shows its menu; every other row hides it with GONE.
            menuView.setVisibility(position == openPosition ? VISIBLE : GONE);
            // The menu goes after the content. The content's weight of 1 gives it whatever width
            // the menu leaves.
            row.addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return row;
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface XOnRefreshListener {
        void onLoadMore();
    }
}
