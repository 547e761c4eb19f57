/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView of the SwipeMenuListView library
 * (com.baoyz.swipemenulistview), which no registry serves. Own code with the members the app
 * calls: a ListView whose rows slide left under a horizontal drag to reveal the buttons the
 * SwipeMenuCreator put in their menu; a tap on a button goes to the OnMenuItemClickListener.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Rows are wrapped in MenuRow views that follow a horizontal drag to the left, then snap to fully
 * open past half the menu's width or to shut below it; one row stays open at a time, and a touch
 * anywhere else only closes it. In this stub every open and close is an instant jump, where the
 * library's list animates it with a scroller, and menus open only to the left, where the library
 * also offers a right swipe direction.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int startOffset;
    private boolean swiping;
    private boolean ignoreGesture;
    private MenuRow touchedRow;
    private MenuRow openRow;

    public interface OnMenuItemClickListener {
        /**
         * @return true to keep the menu open, false to close it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startGesture(ev);
            if (ignoreGesture) {
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping && isHorizontalDrag(ev)) {
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the gesture was started in onInterceptTouchEvent, which sees every ACTION_DOWN
                if (ignoreGesture) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (ignoreGesture) {
                    return true;
                }
                if (!swiping && isHorizontalDrag(ev)) {
                    swiping = true;
                    // the list stops its own handling of this gesture (press state, scrolling)
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    int offset = startOffset + (int) (ev.getX() - downX);
                    touchedRow.setOffset(Math.max(-touchedRow.getMenuWidth(), Math.min(0, offset)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ignoreGesture) {
                    ignoreGesture = false;
                    return true;
                }
                if (swiping) {
                    swiping = false;
                    if (touchedRow.getOffset() < -touchedRow.getMenuWidth() / 2) {
                        touchedRow.setOffset(-touchedRow.getMenuWidth());
                        openRow = touchedRow;
                    } else {
                        touchedRow.setOffset(0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    // a touch outside the buttons of the open row only closes that row
    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        ignoreGesture = false;

        int position = pointToPosition((int) downX, (int) downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
        startOffset = touchedRow != null ? touchedRow.getOffset() : 0;

        if (openRow != null) {
            boolean onOpenMenu = touchedRow == openRow && downX >= openRow.getLeft() + openRow.getWidth() + openRow.getOffset();
            if (!onOpenMenu) {
                openRow.setOffset(0);
                openRow = null;
                ignoreGesture = true;
            }
        }
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return touchedRow != null && touchedRow.getMenuWidth() > 0 && dx > touchSlop && dx > dy;
    }

    private void onMenuButtonClick(MenuRow row, int index) {
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            row.setOffset(0);
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    /**
     * A list row: the adapter's view, with the menu buttons laid out just right of it. A negative
     * offset slides both left.
     */
    private class MenuRow extends ViewGroup {

        private final View contentView;
        private final LinearLayout menuView;
        private final SwipeMenu menu;
        private int menuWidth;
        private int offset;
        private int position;

        MenuRow(Context context, View contentView, SwipeMenu menu) {
            super(context);
            this.contentView = contentView;
            this.menu = menu;

            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final SwipeMenuItem item = menu.getMenuItems().get(i);
                final int index = i;
                TextView button = new TextView(context);
                button.setText(item.getTitle());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuButtonClick(MenuRow.this, index);
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }

            addView(contentView);
            addView(menuView);
        }

        int getMenuWidth() {
            return menuWidth;
        }

        int getOffset() {
            return offset;
        }

        void setOffset(int offset) {
            if (this.offset != offset) {
                this.offset = offset;
                requestLayout();
                invalidate();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, params == null ? LayoutParams.WRAP_CONTENT : params.height);
            contentView.measure(widthMeasureSpec, contentHeightSpec);

            int width = contentView.getMeasuredWidth();
            int height = contentView.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            contentView.layout(offset, 0, offset + width, height);
            menuView.layout(offset + width, 0, offset + width + menuWidth, height);
        }
    }

    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.contentView, parent);

            if (row == null || row.contentView != content) {
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                // The creator cannot tell rows apart here, since this SwipeMenu carries no view
                // type; the library sets the row's adapter view type on the menu before calling
                // create.
                SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(getContext(), content, menu);
            }

            if (openRow == row) {
                openRow = null;
            }
            row.setOffset(0);
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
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
        public boolean hasStableIds() {
            return adapter.hasStableIds();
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
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
