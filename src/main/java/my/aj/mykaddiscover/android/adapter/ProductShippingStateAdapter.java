/*
 * Lists shipping state names as plain strings and marks one of them with a check icon.
 * setStatePosition records the chosen position and rebinds the rows, and getView shows the icon
 * only on the row whose position matches.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;

public class ProductShippingStateAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<String> shippingStateList;
    /**
     * Defaults to 0, so the first state shows as checked until setStatePosition is called; a
     * position outside the list checks no row.
     */
    private int statePosition;

    public ProductShippingStateAdapter(Context context, ArrayList<String> shippingStateList){
        this.context = context;
        this.shippingStateList = shippingStateList;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setStatePosition(int position){
        this.statePosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shippingStateList.size();
    }

    @Override
    public Object getItem(int position) {
        return shippingStateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no distinct ids; every position reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View stateView = convertView;
        if(stateView==null){
            stateView = layoutInflater.inflate(R.layout.item_list_shipping_state, null);
        }

        CustomFontTextView stateName = stateView.findViewById(R.id.stateName);
        AppImageView checkIcon = stateView.findViewById(R.id.checkIcon);

        stateName.setText(shippingStateList.get(position));

        // Both branches set the icon's visibility, so a recycled row never keeps an old check
        // mark.
        if(statePosition == position){
            checkIcon.setVisibility(View.VISIBLE);
        }else{
            checkIcon.setVisibility(View.GONE);
        }

        return stateView;
    }
}
