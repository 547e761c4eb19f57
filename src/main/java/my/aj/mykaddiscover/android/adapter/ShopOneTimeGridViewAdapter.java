/*
 * Shows a grid of reload providers or products, each cell an image loaded by Picasso with a name
 * beneath it. ShopCategoryDTO cells show the category's own image and name. ShopProductsDTO cells
 * show whichever of the epay, wisepay or mobilityone products is set, checked in that order. The
 * caller marks a chosen product through updateSelectedGridView, which stores the position and flag
 * and redraws, so that getView can put a primary rounded background behind that one image.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.RoundedImageView;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.ShopCategoryDTO;
import my.aj.mykaddiscover.android.model.ShopProductsDTO;

public class ShopOneTimeGridViewAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<DTO> shopOneTimeList;
    private Context context;
    /**
     * Compared only while isSelectedProduct is true, and only for ShopProductsDTO cells.
     */
    private int productPosition;
    private Boolean isSelectedProduct = false;
    
    public ShopOneTimeGridViewAdapter(Context context, ArrayList<DTO> shopOneTimeList) {
        this.context = context;
        this.shopOneTimeList = shopOneTimeList;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Passing false removes the highlight everywhere. ShopCategoryDTO cells get no background in
     * getView, so selection has no visible effect on them.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        DTO item = shopOneTimeList.get(position);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_list_reload_provider_grid_view, null);
        }

        RoundedImageView gridImageView = (RoundedImageView) convertView.findViewById(R.id.gridViewImage);
        RelativeLayout imageLayout = (RelativeLayout) convertView.findViewById(R.id.layoutGridViewImage);
        TextView gridTextView = (TextView) convertView.findViewById(R.id.lblProviderName);

        if (item instanceof ShopCategoryDTO) {
            ShopCategoryDTO shopCategoryDTO = (ShopCategoryDTO) item;
            // Each load shows the gray grid placeholder first and a translucent black fill if the
            // image cannot be loaded.
            Picasso.get().load(shopCategoryDTO.image).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(gridImageView);
            gridTextView.setText(shopCategoryDTO.name);
        } else if (item instanceof ShopProductsDTO) {
            ShopProductsDTO shopProductsDTO = (ShopProductsDTO) item;

            // When more than one provider product is set, the first non-null one in this chain
            // decides both the image and the name.
            if (shopProductsDTO.epay_product != null) {
                Picasso.get().load(shopProductsDTO.epay_product.image).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(gridImageView);
                gridTextView.setText(shopProductsDTO.epay_product.name);
            } else if (shopProductsDTO.wisepay_product != null) {
                Picasso.get().load(shopProductsDTO.wisepay_product.image).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(gridImageView);
                gridTextView.setText(shopProductsDTO.wisepay_product.name);
            } else if (shopProductsDTO.mobilityone_product != null) {
                Picasso.get().load(shopProductsDTO.mobilityone_product.image).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(gridImageView);
                gridTextView.setText(shopProductsDTO.mobilityone_product.name);
            }

            // Setting the transparent background on every unselected cell clears any highlight a
            // recycled cell carried. For example, selecting position 1 after position 4 leaves
            // only cell 1 with the primary background.
            if (isSelectedProduct) {
                if (position == productPosition) {
                    imageLayout.setBackgroundResource(R.drawable.rounded_background_primary);
                } else {
                    imageLayout.setBackgroundResource(R.drawable.rounded_background_transparent);
                }
            } else {
                imageLayout.setBackgroundResource(R.drawable.rounded_background_transparent);
            }
        }
        return convertView;
    }
}
