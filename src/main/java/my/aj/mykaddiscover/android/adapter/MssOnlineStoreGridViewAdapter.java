/*
 * Fills a grid of online stores, each cell showing the store logo, a cash-point line and a
 * reward-point line whose amount part is tinted in the primary color. Opening a store goes through
 * the adapter: updateSelectedGridView stores the position, shop id and a flag and requests a
 * redraw, and the next getView for that position starts OnlineStoreDetailActivity with the shop
 * id. The flag is then cleared so the screen opens once per selection.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.app.OnlineStoreDetailActivity;
import my.aj.mykaddiscover.android.model.MssOnlineStoreDTO;

public class MssOnlineStoreGridViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<MssOnlineStoreDTO> mssOnlineCatalogueList;
    private String strShopId;
    private int productPosition;
    /**
     * Set by updateSelectedGridView and consumed in getView; it stays true until the matching cell
     * is drawn.
     */
    private Boolean isSelectedProduct = false;

    public MssOnlineStoreGridViewAdapter(Context context, ArrayList<MssOnlineStoreDTO> mssOnlineCatalogueList){
        this.context = context;
        this.mssOnlineCatalogueList = mssOnlineCatalogueList;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Launching is tied to rendering: nothing opens until the grid redraws the cell at this
     * position, and a null strShopId means nothing opens even though the flag stays set.
     */
    public void updateSelectedGridView(int position, String strShopId, boolean isSelectedProduct){
        this.productPosition = position;
        this.strShopId = strShopId;
        this.isSelectedProduct = isSelectedProduct;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mssOnlineCatalogueList.size();
    }

    @Override
    public Object getItem(int position) {
        return mssOnlineCatalogueList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Cells have no distinct ids; every position reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View storeView = convertView;

        if(storeView==null){
            storeView = layoutInflater.inflate(R.layout.item_list_online_store_2, null);
        }
        ImageView shopLogo = storeView.findViewById(R.id.shop_logo);
        TextView txtCashPoint = storeView.findViewById(R.id.txt_cash_point);
        TextView TxtRewardPoint = storeView.findViewById(R.id.txt_reward_point);
        LinearLayout layout_store = storeView.findViewById(R.id.layout_store);

        MssOnlineStoreDTO MssOnlineStoreDTO = mssOnlineCatalogueList.get(position);

        // A null or empty logo URL falls back to the bundled online-store icon.
        if(MssOnlineStoreDTO.company_logo != null && MssOnlineStoreDTO.company_logo.length() > 0) {
            Picasso.get().load(MssOnlineStoreDTO.company_logo).into(shopLogo);
        }else{
            shopLogo.setImageResource(R.drawable.icon_categories_white_online_store);
        }

        // The amount is suffixed with "% ", e.g. "5" becomes "5% " followed by the cash-point
        // title; a null or empty amount shows "-% " instead.
        if(MssOnlineStoreDTO.cp_amount != null && MssOnlineStoreDTO.cp_amount.length() > 0) {
            String cashPointStr = MssOnlineStoreDTO.cp_amount + "% ";
            String cashPoint = context.getResources().getString(R.string.mss_online_store_detail_cash_point_title);
            setPointColor(cashPointStr, cashPoint, txtCashPoint);
        }else{
            String cashPointStr = "-% ";
            String cashPoint = context.getResources().getString(R.string.mss_online_store_detail_cash_point_title);
            setPointColor(cashPointStr, cashPoint, txtCashPoint);
        }

        // Reward points take an "X " suffix the same way, e.g. "2" gives "2X " before the title,
        // with "-X " when the amount is missing.
        if(MssOnlineStoreDTO.rp_amount != null && MssOnlineStoreDTO.rp_amount.length() > 0) {
            String rewardPointStr = MssOnlineStoreDTO.rp_amount + "X ";
            String rewardPoint = context.getString(R.string.mss_online_store_detail_reward_point_title);
            setPointColor(rewardPointStr, rewardPoint, TxtRewardPoint);
        }else{
            String rewardPointStr = "-X ";
            String rewardPoint = context.getString(R.string.mss_online_store_detail_reward_point_title);
            setPointColor(rewardPointStr, rewardPoint, TxtRewardPoint);
        }

        // All three must hold: a pending selection, this cell's position, and a shop id to pass as
        // the "shop_id" extra.
        if(isSelectedProduct && position == productPosition && strShopId != null){
            Intent intent = new Intent(context, OnlineStoreDetailActivity.class);
            intent.putExtra("shop_id", strShopId);
            context.startActivity(intent);
            isSelectedProduct = false;
        }
        return storeView;
    }

    /**
     * Only the amount part, from index 0 to its length, gets the primary-color span; the title is
     * appended after it without a span.
     */
    private void setPointColor(String amountStr, String point, TextView textView){
        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(amountStr);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), 0, amountStr.length(), 0);
        sb.append(spannableString);
        sb.append(point);
        textView.setText(sb, TextView.BufferType.SPANNABLE);
    }
}
