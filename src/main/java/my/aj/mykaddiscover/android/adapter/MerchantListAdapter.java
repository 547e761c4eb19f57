/*
 * Fills merchant list rows from a list of DTOs, reusing recycled row views when the ListView
 * supplies them. Each row shows the merchant's name, reward points, cash-point rebate, distance
 * and rating, and a cover image. Distance and rating come from the single outlet if present, else
 * from the first entry of outlets. Every branch sets or hides each field, so a recycled row never
 * keeps another merchant's values.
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

public class MerchantListAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater layoutInflater;

    private ArrayList<DTO> merchantList;

    public MerchantListAdapter(Context context, ArrayList<DTO> merchantList) {
        this.context = context;
        this.merchantList = merchantList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.merchantList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.merchantList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so getItemId cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // A row is inflated only when nothing was recycled; every field below is overwritten
            // either way.
            view = layoutInflater.inflate(R.layout.item_list_merchant, null);
        }

        // Assumes every element is a MerchantInfoDTO; any other DTO subtype throws
        // ClassCastException.
        MerchantInfoDTO merchantDTO = (MerchantInfoDTO) this.merchantList.get(position);

        ImageView imgMerchantImage = view.findViewById(R.id.imgMerchantImage);
        TextView lblMerchantName = view.findViewById(R.id.lblMerchantName);
        TextView lblRewardPointValue = view.findViewById(R.id.lblRewardPointValue);
        TextView lblLocationDistance = view.findViewById(R.id.lblLocationDistance);
        TextView lblCashPointValue = view.findViewById(R.id.lblCashPointValue);
        LinearLayout layoutRatingContainer = view.findViewById(R.id.layoutRatingContainer);
        TextView lblRating = view.findViewById(R.id.lblRating);

        lblMerchantName.setText(merchantDTO.name);

        // A null or empty rewardPoints string shows the na_text string instead.
        if(null != merchantDTO.rewardPoints && merchantDTO.rewardPoints.length() > 0){
            lblRewardPointValue.setText(merchantDTO.rewardPoints);
        }else{
            lblRewardPointValue.setText(context.getString(R.string.na_text));
        }

        if(merchantDTO.cashPointRebate > 0.00){
            // Whole rebates drop the decimals, so 5.0 becomes "5% " plus the label. Fractional
            // ones print the double's own text, so 2.5 becomes "2.5% " plus the label.
            if(merchantDTO.cashPointRebate % 1 == 0){
                lblCashPointValue.setText(String.format(Locale.ENGLISH,"%.0f%% %s",merchantDTO.cashPointRebate, context.getString(R.string.merchant_detail_cash_points_label)));
            }else{
                lblCashPointValue.setText(String.format("%s%% %s",merchantDTO.cashPointRebate*1.0 ,context.getString(R.string.merchant_detail_cash_points_label)));
            }

        }else{
            // A zero or negative rebate shows the na_text string followed by the label.
            lblCashPointValue.setText(String.format("%s %s",context.getString(R.string.na_text), context.getString(R.string.merchant_detail_cash_points_label)));
        }

        if(merchantDTO.outlet != null){
            // The stored distance is divided by 1000 and printed with two decimals. For example,
            // 1534 gives "1.53" followed by the distance_unit string; Locale.ENGLISH keeps the dot
            // separator.
            float distance = merchantDTO.outlet.distance / 1000.0F;

            lblLocationDistance.setText(String.format("%s %s",String.format(Locale.ENGLISH, "%.2f", distance), context.getString(R.string.distance_unit)));
            // A non-positive rating hides the container, so a recycled row does not show the
            // previous merchant's rating.
            if(merchantDTO.outlet.rating > 0){
                layoutRatingContainer.setVisibility(View.VISIBLE);
                lblRating.setText(String.format("%s", merchantDTO.outlet.rating));
            }else{
                layoutRatingContainer.setVisibility(View.GONE);
            }

        }else if(merchantDTO.outlets!=null && merchantDTO.outlets.size()>0){
            float distance = merchantDTO.outlets.get(0).distance / 1000.0F;

            String distanceText = "" + String.format(Locale.ENGLISH, "%.2f", distance);

            lblLocationDistance.setText(String.format("%s %s",distanceText, context.getString(R.string.distance_unit)));

            if(merchantDTO.outlets.get(0).rating > 0){
                layoutRatingContainer.setVisibility(View.VISIBLE);
                lblRating.setText(String.format("%s", merchantDTO.outlets.get(0).rating));
            }else{
                layoutRatingContainer.setVisibility(View.GONE);
            }
        }else{
            lblLocationDistance.setText(context.getString(R.string.na_text));
            layoutRatingContainer.setVisibility(View.GONE);
        }

        // The cover id is preferred, then the first gallery image's ID, then the placeholder
        // drawable.
        if(merchantDTO.cover > 0){
            Picasso.get().load(Util.imageURL() + "/600/" + merchantDTO.cover).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(imgMerchantImage);
        }else{
            if(null != merchantDTO.images && merchantDTO.images.size() > 0){
                Picasso.get().load(Util.imageURL() + "/600/" + merchantDTO.images.get(0).ID).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(imgMerchantImage);
            }else{
                // no cover or image: show the default drawable
                Picasso.get().cancelRequest(imgMerchantImage);
                // The cancel call just above stops a Picasso load started while this recycled view
                // showed another merchant, so that load cannot later overwrite this placeholder.
                imgMerchantImage.setImageResource(R.drawable.graygrid);
            }
        }

        return view;
    }
}
