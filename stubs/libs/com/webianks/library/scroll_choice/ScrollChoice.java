/*
 * Stand-in for com.webianks.library.scroll_choice.ScrollChoice of the ScrollChoice library
 * (com.webianks.library), which no registry serves. Own code with the members the app calls: a
 * single-choice list instead of a scrolling wheel; picking a row selects it and tells the
 * OnItemSelectedListener.
 */
package com.webianks.library.scroll_choice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class ScrollChoice extends ListView {

    private OnItemSelectedListener onItemSelectedListener;

    public interface OnItemSelectedListener {
        void onItemSelected(ScrollChoice scrollChoice, int position, String name);
    }

    public ScrollChoice(Context context) {
        super(context);
        init();
    }

    public ScrollChoice(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollChoice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setChoiceMode(CHOICE_MODE_SINGLE);
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setItemChecked(position, true);
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(ScrollChoice.this, position, String.valueOf(getItemAtPosition(position)));
                }
            }
        });
    }

    /**
     * Shows the choices with the one at defaultIndex selected; that one is not reported to the
     * listener.
     */
    public void addItems(List<String> items, int defaultIndex) {
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        if (defaultIndex >= 0 && defaultIndex < items.size()) {
            setItemChecked(defaultIndex, true);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }
}
