/*
 * Lists a user's redeemed products with their redemption dates, reading each row from a
 * TransactionDTO. getView shows a row only for redemption-type transactions that carry a redeemed
 * product; any other row stays in the list with its item layout set to GONE. The date is
 * reformatted to day, short month and year, with the input pattern chosen from the country stored
 * in AppCache: Indonesia uses +07:00 patterns, while Malaysia, any other country and no stored
 * country all use +08:00.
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
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.TransactionDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

public class ProductRedeemedHistoryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Items are cast to TransactionDTO in getView, so the list must hold only that type; it is
     * kept by reference.
     */
    private ArrayList<DTO> transList;

    public ProductRedeemedHistoryAdapter(Context context, ArrayList<DTO> transList){
        this.context = context;
        this.transList = transList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return transList.size();
    }

    @Override
    public Object getItem(int position) {
        return transList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no distinct ids; every position reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View productRedeemedView = convertView;
        if(productRedeemedView==null){
            // A row is inflated only when no recycled view is passed in; the visibility is set on
            // every path below, so a reused row never keeps an old GONE or VISIBLE state.
            productRedeemedView = layoutInflater.inflate(R.layout.item_list_redeemed_product, null);
        }

        TransactionDTO transactionDTO = (TransactionDTO) transList.get(position);
        TextView lblProductName = productRedeemedView.findViewById(R.id.lblProductName);
        TextView lblProductRedeemedDate = productRedeemedView.findViewById(R.id.lblProductRedeemedDate);
        RelativeLayout layoutRedemptionHistoryItem = productRedeemedView.findViewById(R.id.layoutRedemptionHistoryItem);

        // Only redemption-type transactions are matched, case-insensitively. Any other row
        // hides the whole item layout.
        if(transactionDTO != null && transactionDTO.type != null && transactionDTO.type.length() > 0 && transactionDTO.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_REDEMPTION)){
            // A redemption without a product is hidden the same way as a non-redemption row.
            if(transactionDTO.redeemed_product != null) {
                layoutRedemptionHistoryItem.setVisibility(View.VISIBLE);

                // The stored country decides which fixed offset text the timestamp pattern
                // carries; each branch first tries the pattern with milliseconds, then the one
                // without.
                if(AppCache.isHaveCountry()) {
                    if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)){

                        // The result is compared with the raw created_at below; getting back the
                        // same string is taken to mean this pattern did not apply.
                        String stringFormatedDate = Util.getFormatedDate(transactionDTO.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS+07:00", "dd MMM yyyy");

                        // Dates without milliseconds are retried with the shorter pattern
                        if(stringFormatedDate.equalsIgnoreCase(transactionDTO.created_at)) {
                            lblProductRedeemedDate.setText(String.format("%s %s", context.getString(R.string.product_redeemed_date_time_content), Util.getFormatedDate(transactionDTO.created_at, "yyyy-MM-dd'T'HH:mm:ss+07:00", "dd MMM yyyy")));
                        } else{
                            lblProductRedeemedDate.setText(String.format("%s %s", context.getString(R.string.product_redeemed_date_time_content), stringFormatedDate));
                        }
                    }

                    else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)){
                        // Same two-step parse as the Indonesian branch, with +08:00 in place of
                        // +07:00.
                        String formatedDate = Util.getFormatedDate(transactionDTO.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", "dd MMM yyyy");
                        if(formatedDate.equalsIgnoreCase(transactionDTO.created_at)) {
                            lblProductRedeemedDate.setText(String.format("%s %s", context.getString(R.string.product_redeemed_date_time_content), Util.getFormatedDate(transactionDTO.created_at, "yyyy-MM-dd'T'HH:mm:ss+08:00", "dd MMM yyyy")));
                        } else{
                            lblProductRedeemedDate.setText(String.format("%s %s", context.getString(R.string.product_redeemed_date_time_content), formatedDate));
                        }
                    }

                    else{
                        // A stored country other than Indonesia or Malaysia falls back to the
                        // +08:00 patterns.
                        String formatedDate = Util.getFormatedDate(transactionDTO.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", "dd MMM yyyy");
                        if(formatedDate.equalsIgnoreCase(transactionDTO.created_at)) {
                            lblProductRedeemedDate.setText(String.format("%s %s", context.getString(R.string.product_redeemed_date_time_content), Util.getFormatedDate(transactionDTO.created_at, "yyyy-MM-dd'T'HH:mm:ss+08:00", "dd MMM yyyy")));
                        } else{
                            lblProductRedeemedDate.setText(String.format("%s %s", context.getString(R.string.product_redeemed_date_time_content), formatedDate));
                        }
                    }
                }

                else{
                    // With no country stored, the +08:00 patterns are used as well.
                    String formatedDate = Util.getFormatedDate(transactionDTO.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", "dd MMM yyyy");
                    if(formatedDate.equalsIgnoreCase(transactionDTO.created_at)) {
                        lblProductRedeemedDate.setText(String.format("%s %s", context.getString(R.string.product_redeemed_date_time_content), Util.getFormatedDate(transactionDTO.created_at, "yyyy-MM-dd'T'HH:mm:ss+08:00", "dd MMM yyyy")));
                    } else{
                        lblProductRedeemedDate.setText(String.format("%s %s", context.getString(R.string.product_redeemed_date_time_content), formatedDate));
                    }
                }

                // A null or empty product name shows the N/A text instead.
                if(transactionDTO.redeemed_product != null) {
                    if(transactionDTO.redeemed_product.name != null && transactionDTO.redeemed_product.name.length() > 0){
                        lblProductName.setText(transactionDTO.redeemed_product.name);
                    }else{
                        lblProductName.setText(context.getString(R.string.na_text));
                    }
                }else {
                    lblProductName.setText(context.getString(R.string.na_text));
                }
            }else{
                layoutRedemptionHistoryItem.setVisibility(View.GONE);
            }
        }else{
            // Null transactions, and ones whose type is missing, empty or not a redemption, are
            // hidden.
            layoutRedemptionHistoryItem.setVisibility(View.GONE);
        }

        return productRedeemedView;
    }
}
