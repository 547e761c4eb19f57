/*
 * Stand-in for com.rd.PageIndicatorView of the PageIndicatorView library (com.rd), which no
 * registry serves. Own code with the members the app calls: a row of dots, one per page of the
 * ViewPager beside it in the same parent, with the selected page's dot filled; it follows that
 * pager's pages and its adapter's count.
 */
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

/**
 * Draws white dots of 3 dp radius, 8 dp apart, and binds to the first ViewPager among its siblings
 * when attached. The attributes reach View only, so none of the library's own XML settings
 * (colours, radius, pager id, animation type) apply here. A new selection is redrawn at once,
 * without the library's transition animation.
 */
public class PageIndicatorView extends View {

    private static final float RADIUS_DP = 3.0F;
    private static final float SPACING_DP = 8.0F;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;
    private ViewPager viewPager;

    private final DataSetObserver countObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setSelected(position);
        }
    };

    public PageIndicatorView(Context context) {
        super(context);
        init();
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        selectedPaint.setColor(Color.WHITE);
        unselectedPaint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
    }

    /**
     * Selects the dot of the given page index (out-of-range values select the nearest dot).
     */
    public void setSelected(int position) {
        selection = position;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof ViewPager) {
                    viewPager = (ViewPager) group.getChildAt(i);
                    viewPager.addOnPageChangeListener(pageListener);
                    if (viewPager.getAdapter() != null) {
                        viewPager.getAdapter().registerDataSetObserver(countObserver);
                    }
                    updateCount();
                    break;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().unregisterDataSetObserver(countObserver);
            }
            viewPager = null;
        }
        super.onDetachedFromWindow();
    }

    private void updateCount() {
        int newCount = viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        if (newCount != count) {
            count = newCount;
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (Math.max(count, 1) * (2 * RADIUS_DP + SPACING_DP) * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * RADIUS_DP * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }

        float density = getResources().getDisplayMetrics().density;
        float radius = RADIUS_DP * density;
        float step = (2 * RADIUS_DP + SPACING_DP) * density;
        float startX = (getWidth() - (count * step - SPACING_DP * density)) / 2 + radius;
        float centerY = getHeight() / 2f;
        int selected = Math.max(0, Math.min(count - 1, selection));

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, centerY, radius, i == selected ? selectedPaint : unselectedPaint);
        }
    }
}
