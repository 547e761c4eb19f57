/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem of the SwipeMenuListView library
 * (com.baoyz.swipemenulistview), which no registry serves. Own code with the members the app
 * calls.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * One button of a SwipeMenu: a title on a background, of a fixed width in pixels.
 */
public class SwipeMenuItem {

    private final Context context;
    private String title;
    private Drawable background;
    private int width;
    private int titleSize = 14;
    private int titleColor = Color.WHITE;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) {
        this.background = ContextCompat.getDrawable(context, resId);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // in sp
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    String getTitle() {
        return title;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getTitleColor() {
        return titleColor;
    }
}
