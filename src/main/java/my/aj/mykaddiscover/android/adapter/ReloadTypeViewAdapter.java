/*
 * Lists reload or top-up type names from a ShopCategoryDTO list, one text row each, and reports
 * taps to a ReloadTypeViewCallBack by row position. The adapter keeps no selection state, so the
 * caller maps the position back to its own list.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.ReloadTypeViewCallBack;
import my.aj.mykaddiscover.android.model.ShopCategoryDTO;

public class ReloadTypeViewAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<ShopCategoryDTO> shopDoMoreList;
    private Context context;
    private ReloadTypeViewCallBack callback;

    public ReloadTypeViewAdapter(Context context, ArrayList<ShopCategoryDTO> shopDoMoreList, ReloadTypeViewCallBack callback) {
        this.context = context;
        this.shopDoMoreList = shopDoMoreList;
        this.callback = callback;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return shopDoMoreList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopDoMoreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are inflated without a parent, so the layout params on the row layout's root are
        // not applied.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_list_top_up_types, null);
        }

        ShopCategoryDTO item = shopDoMoreList.get(position);
        TextView topUpTypeTextView = (TextView) convertView.findViewById(R.id.lblTopUpTypeValue);
        RelativeLayout topUpTypeLayout = (RelativeLayout) convertView.findViewById(R.id.layoutTopUpTypeContainer);

        topUpTypeTextView.setText(item.name);
        // The listener is replaced on every bind so that a recycled row reports the position it
        // now shows, not the one it was first built for. Only taps on the container reach the
        // callback.
        topUpTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.callOnClick(position);
            }
        });

        return convertView;
    }
}
