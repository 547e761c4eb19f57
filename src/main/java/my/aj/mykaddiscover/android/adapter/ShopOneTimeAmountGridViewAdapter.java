/*
 * Shows a grid of selectable reload amounts and labels each ShopProductsDTO cell with the name of
 * whichever provider product it carries. Selection is pushed in from outside through
 * updateSelectedGridView, which stores the chosen position and a flag and then redraws the grid.
 * In that redraw the chosen cell gets a primary border and the other product cells a gray one.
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
import java.util.Locale;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.ShopCategoryDTO;
import my.aj.mykaddiscover.android.model.ShopProductsDTO;

public class ShopOneTimeAmountGridViewAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<DTO> shopOneTimeList;
    private Context context;
    /**
     * Highlighted position; it is compared only while isSelectedProduct is true.
     */
    private int productPosition;
    private Boolean isSelectedProduct = false;

    public ShopOneTimeAmountGridViewAdapter(Context context, ArrayList<DTO> shopOneTimeList) {
        this.context = context;
        this.shopOneTimeList = shopOneTimeList;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Calling this with false clears the highlight from every cell, whatever productPosition
     * holds. notifyDataSetChanged makes the grid rebind its visible cells with the new state.
     */
    public void updateSelectedGridView(int productPosition, Boolean isSelectedProduct) {
        this.productPosition = productPosition;
        this.isSelectedProduct = isSelectedProduct;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shopOneTimeList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopOneTimeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DTO item = shopOneTimeList.get(position);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_list_reload_amount_grid_view, null);
        }

        TextView gridTextView = (TextView) convertView.findViewById(R.id.lblReloadAmountSelection);
        RelativeLayout multipleAmountLayout = (RelativeLayout) convertView.findViewById(R.id.layoutGridViewAmount);

        if (item instanceof ShopCategoryDTO) {
            ShopCategoryDTO shopCategoryDTO = (ShopCategoryDTO) item;

        } else if (item instanceof ShopProductsDTO) {
            ShopProductsDTO shopProductsDTO = (ShopProductsDTO) item;

            // When more than one provider product is set, epay wins over wisepay, and wisepay over
            // mobilityone. With none set, the label is left unchanged.
            if (shopProductsDTO.epay_product != null) {
                gridTextView.setText(String.format(Locale.ENGLISH, "%s", shopProductsDTO.epay_product.name));
            } else if (shopProductsDTO.wisepay_product != null) {
                gridTextView.setText(String.format(Locale.ENGLISH, "%s", shopProductsDTO.wisepay_product.name));
            } else if (shopProductsDTO.mobilityone_product != null) {
                gridTextView.setText(String.format(Locale.ENGLISH, "%s", shopProductsDTO.mobilityone_product.name));
            }

            // Every branch sets a background, so a recycled cell never keeps a highlight from an
            // earlier position. For example, after updateSelectedGridView(2, true), cell 2 gets
            // the primary border and cells 0, 1 and 3 the gray one.
            if (isSelectedProduct) {
                if (position == productPosition) {
                    multipleAmountLayout.setBackgroundResource(R.drawable.rounded_gray_background_primary_border);
                } else {
                    multipleAmountLayout.setBackgroundResource(R.drawable.rounded_gray_background_gray_border);
                }
            } else {
                multipleAmountLayout.setBackgroundResource(R.drawable.rounded_gray_background_gray_border);
            }
        }
        return convertView;
    }
}
