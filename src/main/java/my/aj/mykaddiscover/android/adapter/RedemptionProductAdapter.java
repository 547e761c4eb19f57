/*
 * Fills the rows of a reward-redemption list. Each row shows a product's name, image and point
 * cost, plus a progress bar comparing the member's point balance with that cost. On every getView
 * call the balance is read from member profile JSON held in AppCache, parsed with Gson and kept in
 * a field. The point cost is grouped in thousands, with dots in place of commas when the cached
 * country is Indonesia.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.ProductInfoDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;

public class RedemptionProductAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<DTO> redeemProductList;
    private Context context;
    /**
     * Holds the last balance parsed from the cached profile. It stays at 0, or at the value set
     * for an earlier row, when the cache has no profile JSON.
     */
    private int userRewardPoints;


    public RedemptionProductAdapter(Context context, ArrayList<DTO> redeemProductList) {
        this.context = context;
        this.redeemProductList = redeemProductList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return redeemProductList.size();
    }

    @Override
    public Object getItem(int position) {
        return redeemProductList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is offered. Each later step overwrites the
        // name, bar, colour, text and image, so nothing from a recycled row shows through.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_list_product, null);
        }
        if (redeemProductList.size() > 0) {
            // Every list element must be a ProductInfoDTO, or this cast throws ClassCastException.
            ProductInfoDTO productInfoDTO = (ProductInfoDTO) redeemProductList.get(position);

            ImageView rewardImage = (ImageView) convertView.findViewById(R.id.imgRewardItemImage);
            TextView rewardItemName = (TextView) convertView.findViewById(R.id.lblRewardItemName);
            TextView rewardProductPointsTextView = (TextView) convertView.findViewById(R.id.lblRewardProductPoint);
            ProgressBar rewardProgressBar = (ProgressBar) convertView.findViewById(R.id.rewardProgressBar);

            rewardItemName.setText(productInfoDTO.name);

            Gson gson = new Gson();
            // The profile is parsed again for each row, so a balance changed in the cache appears
            // on the next redraw.
            if (AppCache.getString("MEMBER_JSON_PREF") != null && AppCache.getString("MEMBER_JSON_PREF").length() > 0) {
                MemberProfileDTO memberProfileDTO = gson.fromJson(AppCache.getString("MEMBER_JSON_PREF"), MemberProfileDTO.class);
                if (memberProfileDTO != null) {
                    userRewardPoints = memberProfileDTO.rp_balance;
                }
            }

            // Below the cost, the bar shows the share held, using integer division: 250 of 1000
            // points gives 25, and 2 of 300 gives 0. At or above the cost, the bar is full and the
            // points text turns from light gray to the primary colour.
            if (userRewardPoints < productInfoDTO.reward_points) {
                int progressRP = ((userRewardPoints * 100) / productInfoDTO.reward_points);
                rewardProgressBar.setProgress(progressRP);
                rewardProductPointsTextView.setTextColor(ContextCompat.getColor(context, R.color.my_reward_light_gray_color));
            } else {
                rewardProgressBar.setProgress(100);
                rewardProductPointsTextView.setTextColor(ContextCompat.getColor(context, R.color.my_primary_color));
            }

            if (AppCache.isHaveCountry()) {
                if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                    // With a comma grouping separator, 1234567 formats as 1,234,567 and is then
                    // shown as 1.234.567.
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    String rpValue = formatter.format(productInfoDTO.reward_points);
                    rewardProductPointsTextView.setText(String.format("%s", rpValue.replace(",", ".")));
                    rewardProductPointsTextView.setText(String.format("%s", rpValue.replace(",", ".")));
                } else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    String rpValue = formatter.format(productInfoDTO.reward_points);
                    rewardProductPointsTextView.setText(String.format("%s", rpValue));
                } else {
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    String rpValue = formatter.format(productInfoDTO.reward_points);
                    rewardProductPointsTextView.setText(String.format("%s", rpValue));
                }
            } else {
                // When no country is cached, the same plain grouping used for Malaysia and other
                // countries applies.
                DecimalFormat formatter = new DecimalFormat("#,###,###");
                String rpValue = formatter.format(productInfoDTO.reward_points);
                rewardProductPointsTextView.setText(String.format("%s", rpValue));
            }
            // Picasso shows the gray grid placeholder while loading and a translucent black fill
            // if the image fails.
            Picasso.get().load(productInfoDTO.image).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(rewardImage);
        }
        return convertView;
    }
}
