/*
 * Lists wallet top-up payment types and marks the one whose paymentTypeId matches the id set
 * through updatePaymentUpdateSelected. A selected cell gets a primary-bordered background and
 * every other cell a gray-bordered one. Separately, a text label with the type's name is shown
 * when the type has a non-empty paymentTypeUnknown or paymentTypeCreditDebit value, and hidden
 * otherwise. Because selection is matched by id rather than position, it follows the item if the
 * list is reordered.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.model.WalletPaymentTypeDTO;

public class WalletPaymentSelectionAdapter extends BaseAdapter {

    /**
     * Starts at -1, so no cell is highlighted until an id is set, unless a payment type itself has
     * id -1.
     */
    private long paymentId = -1;
    private LayoutInflater layoutInflater;
    private ArrayList<WalletPaymentTypeDTO> topUpMethodList;
    private Context context;

    public WalletPaymentSelectionAdapter(Context context, ArrayList<WalletPaymentTypeDTO> topUpMethodList) {
        this.context = context;
        this.topUpMethodList = topUpMethodList;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Only one id is stored, so choosing another clears the previous highlight.
     * notifyDataSetChanged makes every visible cell rebind and compare its id with the new one.
     */
    public void updatePaymentUpdateSelected(long paymentId) {
        this.paymentId = paymentId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topUpMethodList.size();
    }

    @Override
    public Object getItem(int position) {
        return topUpMethodList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_list_wallet_payment_type, null);
        }

        WalletPaymentTypeDTO walletPaymentTypeDTO = topUpMethodList.get(position);
        RelativeLayout layoutBackGround = (RelativeLayout) convertView.findViewById(R.id.paymentIconBackgroundLayout);
        TextView paymentTypeIconTextView = (TextView) convertView.findViewById(R.id.paymentTypeUnknownText);

        // Matching compares ids, not positions. With paymentId 7, the cell whose paymentTypeId is
        // 7 gets the primary border wherever it sits in the list.
        if (paymentId == walletPaymentTypeDTO.paymentTypeId) {
            // The unknown and credit/debit checks lead to the same label, and null and empty
            // strings both count as absent. Text and colour are set again on every bind because
            // the view may be recycled from another payment type.
            if (walletPaymentTypeDTO.paymentTypeUnknown != null && walletPaymentTypeDTO.paymentTypeUnknown.length() > 0) {
                paymentTypeIconTextView.setVisibility(View.VISIBLE);
                paymentTypeIconTextView.setText(walletPaymentTypeDTO.paymentTypeName);
                paymentTypeIconTextView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                layoutBackGround.setBackgroundResource(R.drawable.rounded_background_primary_border);
            } else if (walletPaymentTypeDTO.paymentTypeCreditDebit != null && walletPaymentTypeDTO.paymentTypeCreditDebit.length() > 0) {
                paymentTypeIconTextView.setVisibility(View.VISIBLE);
                paymentTypeIconTextView.setText(walletPaymentTypeDTO.paymentTypeName);
                paymentTypeIconTextView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                layoutBackGround.setBackgroundResource(R.drawable.rounded_background_primary_border);
            } else {
                // GONE, unlike INVISIBLE, also removes the label's space from the layout.
                paymentTypeIconTextView.setVisibility(View.GONE);
                layoutBackGround.setBackgroundResource(R.drawable.rounded_background_primary_border);
            }
        } else {
            // Unselected cells follow the same label rules but get the gray border.
            if (walletPaymentTypeDTO.paymentTypeUnknown != null && walletPaymentTypeDTO.paymentTypeUnknown.length() > 0) {
                paymentTypeIconTextView.setVisibility(View.VISIBLE);
                paymentTypeIconTextView.setText(walletPaymentTypeDTO.paymentTypeName);
                paymentTypeIconTextView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                layoutBackGround.setBackgroundResource(R.drawable.rounded_background_gray_border);
            } else if (walletPaymentTypeDTO.paymentTypeCreditDebit != null && walletPaymentTypeDTO.paymentTypeCreditDebit.length() > 0) {
                paymentTypeIconTextView.setVisibility(View.VISIBLE);
                paymentTypeIconTextView.setText(walletPaymentTypeDTO.paymentTypeName);
                paymentTypeIconTextView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                layoutBackGround.setBackgroundResource(R.drawable.rounded_background_gray_border);
            } else {
                paymentTypeIconTextView.setVisibility(View.GONE);
                layoutBackGround.setBackgroundResource(R.drawable.rounded_background_gray_border);
            }
        }
        return convertView;
    }
}
