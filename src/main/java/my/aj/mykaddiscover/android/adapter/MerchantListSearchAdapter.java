/*
 * Binds a list of merchants to rows of a search result list, each row showing the merchant name,
 * reward points, cash-point rebate, distance, rating and cover image. getView casts every list
 * item to MerchantInfoDTO, so the list handed to the constructor must hold only that type. Rows
 * are recycled through convertView, so each branch below sets every label and visibility it
 * touches, which keeps an earlier row's values from showing through.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.utils.Util;

public class MerchantListSearchAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Held by reference, not copied, so changes to the caller's list show once the adapter is told
     * the data changed.
     */
    private ArrayList<DTO> merchantList;

    public MerchantListSearchAdapter(Context context, ArrayList<DTO> merchantList){
        this.context = context;
        this.merchantList = merchantList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return merchantList.size();
    }

    @Override
    public Object getItem(int position) {
        return merchantList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no distinct ids; every position reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View merchantListSearchView = convertView;
        if(merchantListSearchView == null){
            // A new row is inflated only when there is no recycled view to reuse; passing null as
            // the parent means the layout's root layout_ attributes are not applied from a parent.
            merchantListSearchView = layoutInflater.inflate(R.layout.item_list_merchant, null);
        }

        final MerchantInfoDTO merchantInfo = (MerchantInfoDTO) merchantList.get(position);
        ImageView imgMerchantImage = merchantListSearchView.findViewById(R.id.imgMerchantImage);
        TextView lblMerchantName = merchantListSearchView.findViewById(R.id.lblMerchantName);
        TextView lblRewardPointValue = merchantListSearchView.findViewById(R.id.lblRewardPointValue);
        TextView lblLocationDistance = merchantListSearchView.findViewById(R.id.lblLocationDistance);
        TextView lblCashPointValue = merchantListSearchView.findViewById(R.id.lblCashPointValue);
        LinearLayout layoutRatingContainer = merchantListSearchView.findViewById(R.id.layoutRatingContainer);
        TextView lblRating = merchantListSearchView.findViewById(R.id.lblRating);

        lblMerchantName.setText(merchantInfo.name);

        // A null or empty reward-point string shows the N/A text instead.
        if(merchantInfo.rewardPoints != null && merchantInfo.rewardPoints.length() >0){
            lblRewardPointValue.setText(merchantInfo.rewardPoints);
        }else{
            lblRewardPointValue.setText(context.getString(R.string.na_text));
        }

        // Whole-number rebates drop the decimals, e.g. 5.0 becomes "5% " plus the label, while
        // fractional ones print through %s, e.g. 2.5 becomes "2.5% "; a zero or negative rebate
        // shows N/A with the label.
        if(merchantInfo.cashPointRebate > 0.0){
            if((merchantInfo.cashPointRebate%1 == 0)){
                lblCashPointValue.setText(String.format(Locale.ENGLISH,"%.0f%% %s", merchantInfo.cashPointRebate, context.getString(R.string.merchant_detail_cash_points_label)));
            }else{
                lblCashPointValue.setText(String.format("%s%% %s", merchantInfo.cashPointRebate * 1, context.getString(R.string.merchant_detail_cash_points_label)));
            }
        }else {
            lblCashPointValue.setText(String.format("%s %s", context.getString(R.string.na_text), context.getString(R.string.merchant_detail_cash_points_label)));
        }

        // A single outlet takes priority; otherwise the first entry of the outlets list supplies
        // distance and rating. Distance is divided by 1000 and printed with two decimals in the
        // English locale, e.g. 1534 gives "1.53" followed by the unit text.
        if(merchantInfo.outlet != null){
            float distance = (float)merchantInfo.outlet.distance / 1000;
            lblLocationDistance.setText(String.format("%s %s", String.format(Locale.ENGLISH,"%.2f", distance), context.getString(R.string.distance_unit)));

            // The rating block only shows for a positive rating and is set to GONE otherwise, so a
            // recycled row never keeps a previous merchant's rating.
            if(merchantInfo.outlet.rating > 0.0){
                layoutRatingContainer.setVisibility(View.VISIBLE);
                lblRating.setText(String.format("%s", merchantInfo.outlet.rating));
            }else{
                layoutRatingContainer.setVisibility(View.GONE);
            }
        }else{
            if(merchantInfo.outlets != null && merchantInfo.outlets.size() > 0){
                float distance = (float)merchantInfo.outlets.get(0).distance / 1000;
                lblLocationDistance.setText(String.format("%s %s", ""+ String.format(Locale.ENGLISH,"%.2f", distance), context.getString(R.string.distance_unit)));
                if(merchantInfo.outlets.get(0).rating > 0.0){
                    layoutRatingContainer.setVisibility(View.VISIBLE);
                    lblRating.setText(String.format("%s", merchantInfo.outlets.get(0).rating));
                }else{
                    layoutRatingContainer.setVisibility(View.GONE);
                }
            }else{
                // With neither an outlet nor any outlets, the distance shows N/A and the rating is
                // hidden.
                lblLocationDistance.setText(context.getString(R.string.na_text));
                layoutRatingContainer.setVisibility(View.GONE);
            }

        }

        // The cover id is preferred, then the first image's ID; both are loaded from the "/600/"
        // path on the image base URL, with the grey grid placeholder while loading and translucent
        // black on error.
        if(merchantInfo.cover > 0) {
            Picasso.get()
                    .load(Util.imageURL() + "/600/" + merchantInfo.cover)
                    .placeholder(R.drawable.graygrid)
                    .error(R.color.my_black_25_color)
                    .into(imgMerchantImage);
        } else if(merchantInfo.images != null && merchantInfo.images.size() > 0){
            Picasso.get()
                    .load(Util.imageURL() + "/600/" + merchantInfo.images.get(0).ID)
                    .placeholder(R.drawable.graygrid)
                    .error(R.color.my_black_25_color)
                    .into(imgMerchantImage);
        } else {
            // Cancelling first stops a still-pending load started for this recycled view from
            // later overwriting the placeholder with another merchant's image.
            Picasso.get().cancelRequest(imgMerchantImage);
            imgMerchantImage.setImageResource(R.drawable.graygrid);
        }

        return merchantListSearchView;
    }
}
