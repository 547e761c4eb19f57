/*
 * Feeds a list view a short preview of wallet transactions, at most four rows, each built from the
 * item_list_wallet_transaction layout. The list given to the constructor is stored, not copied,
 * and getCount, getItem and getView read it on each call. getView fills in the transaction id and
 * a formatted date. It then resets the amount badge through showDefaultBadge and recolours it red
 * or green according to the transaction type. showDefaultBadge is static and package-visible so
 * the full-list adapter can apply the same reset to the same layout.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileWalletCore.common.SSMobileWalletCoreEnumType;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSTransactionVO;

public class WalletTransactionHistoryAdapter extends BaseAdapter {

    /**
     * Supplies the ringgit label string, the badge drawables and colours, and the inflater built
     * in the constructor.
     */
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * getCount treats a null list as zero rows, while getItem and getView index into it without a
     * null check.
     */
    private ArrayList<SSTransactionVO> walletTransHistoryList;

    public WalletTransactionHistoryAdapter(Context ctx, ArrayList<SSTransactionVO> walletTransHistoryList)
    {
        this.context            = ctx;
        this.walletTransHistoryList  = walletTransHistoryList;
        // One inflater is made here from the given context and reused for every new row.
        this.layoutInflater     = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Returns the list size for up to three entries and four for any longer list, so only the
        // first four transactions are shown. For example, 2 entries give 2, 3 give 3, and 10 give
        // 4.
        int itemCount = 0;

        if( this.walletTransHistoryList != null ) {
            if( this.walletTransHistoryList.size() == 0){
                itemCount = 0;
            }
            else if( this.walletTransHistoryList.size() == 1){
                itemCount = 1;
            }
            else if( this.walletTransHistoryList.size() == 2){
                itemCount = 2;
            }
            else if( this.walletTransHistoryList.size() == 3){
                itemCount = 3;
            }
            else if( this.walletTransHistoryList.size() > 3){
                // Every list longer than three lands here: 3 plus 1 gives four rows, so getView
                // binds positions 0 to 3.
                itemCount = 3;
                itemCount++;
            }
        }

        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // No bounds or null check is made here; the position is expected to be below getCount.
        return this.walletTransHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    /**
     * Puts a recycled row's amount badge back to its inflated look with "N/A". The inflated
     * background and text colours are kept on the badge the first time it is bound.
     */
    static void showDefaultBadge(LinearLayout layoutSpendingValue, TextView lblSpendingValue)
    {
        // The tag key is a resource id, as View.setTag(int, Object) requires. A null tag means
        // this badge has not been bound before.
        if( layoutSpendingValue.getTag(R.id.layoutSpendingValue) == null )
        {
            // Saves the background Drawable and the text ColorStateList before any case recolours
            // them. This captures the inflated look only because getView calls this method before
            // its switch. Called after a case had run, it would save red or green as the default.
            layoutSpendingValue.setTag(R.id.layoutSpendingValue, new Object[]{ layoutSpendingValue.getBackground(), lblSpendingValue.getTextColors() });
        }
        Object[] defaultBadgeStyle = (Object[])layoutSpendingValue.getTag(R.id.layoutSpendingValue);
        // Puts the saved Drawable object back, undoing any red or green drawable that a previous
        // row left on this recycled view.
        layoutSpendingValue.setBackgroundDrawable((Drawable)defaultBadgeStyle[0]);
        lblSpendingValue.setTextColor((ColorStateList)defaultBadgeStyle[1]);
        lblSpendingValue.setText("N/A");
    }

    /**
     * Binds one transaction into the row. Views are recycled, so the amount badge is first reset
     * to its inflated look with "N/A", and the branches below overwrite it per row.
     */
    @Override
    public View getView(int position, View currentView, ViewGroup parent)
    {
        if( currentView == null )
        {
            // The view is inflated without a parent. After that it is reused for later rows, so it
            // arrives holding the previous row's text and badge colours.
            currentView = layoutInflater.inflate(R.layout.item_list_wallet_transaction, null);
        }

        // For an empty list nothing is bound, and the row is returned as inflated or recycled.
        if( this.walletTransHistoryList.size() > 0 )
        {
            SSTransactionVO transactionVO = this.walletTransHistoryList.get(position);

            final TextView lblTransactionHistoryIdTitle   = (TextView)currentView.findViewById(R.id.lblTransactionHistoryIdTitle);
            final TextView lblTransactionHistoryDateTime  = (TextView)currentView.findViewById(R.id.lblTransactionHistoryDateTime);

            final TextView lblSpendingValue = (TextView)currentView.findViewById(R.id.lblSpendingValue);
            final LinearLayout layoutSpendingValue = (LinearLayout)currentView.findViewById(R.id.layoutSpendingValue);

            // The id is shown after a hash sign, so an id of 1024 appears as #1024.
            lblTransactionHistoryIdTitle.setText(String.format("#%s", transactionVO.getTransactionId()));

            // The timestamp string is parsed as epoch milliseconds. A null or non-numeric value
            // makes Long.parseLong throw NumberFormatException, which leaves getView uncaught.
            Date transactionDate = new Date(Long.parseLong(transactionVO.getTransactionDateTime()));

            String transactionDateTime   = (DateFormat.format(Constants.formatedDateTime, transactionDate)).toString();
            // These two replaces uppercase a lowercase am/pm marker produced by the
            // Constants.formatedDateTime pattern, so "10:15 pm" becomes "10:15 PM".
            transactionDateTime          = transactionDateTime.replace("am","AM");
            transactionDateTime          = transactionDateTime.replace("pm","PM");
            lblTransactionHistoryDateTime.setText(transactionDateTime);

            // With no transaction type, the amount badge shows "N/A" with its inflated look.
            showDefaultBadge(layoutSpendingValue, lblSpendingValue);

            if( transactionVO.getTransactionType() != null )
            {
                // The SDK's type is mapped through its id onto the core enum. Types without a case
                // below keep the default badge.
                final SSMobileWalletCoreEnumType.TransactionType transactionType = SSMobileWalletCoreEnumType.TransactionType.fromId(transactionVO.getTransactionType().getId());

                switch (transactionType)
                {
                    case TransactionTypeSpending:
                    {
                        // Unlike the other cases, the detail check is joined to the amount check.
                        // A missing spending detail therefore still gets the red badge, showing
                        // "N/A".
                        if( transactionVO.getSpendingDetail() != null &&
                            transactionVO.getSpendingDetail().getAmountAuthorized() != null &&
                            transactionVO.getSpendingDetail().getAmountAuthorized().length() > 0)
                        {
                            // The authorized amount, held as a cent string, goes through
                            // Util.convertCentToRinggit. It is shown after the ringgit_malaysia
                            // string with one space between them.
                            lblSpendingValue.setText(String.format(
                                "%s %s",
                                context.getString(R.string.ringgit_malaysia),
                                Util.convertCentToRinggit(transactionVO.getSpendingDetail().getAmountAuthorized())));
                        }
                        else
                        {
                            lblSpendingValue.setText("N/A");
                        }

                        // Spending and both withdrawal types take the red drawable and colour; the
                        // remaining cases take green.
                        layoutSpendingValue.setBackgroundDrawable(context.getDrawable(R.drawable.rounded_background_transaction_history_red));
                        lblSpendingValue.setTextColor(ContextCompat.getColor(context, R.color.my_mss_trx_history_red));
                    }
                    break;
                    // Withdrawal charges fall through into the withdrawal body. They read
                    // getWithdrawalDetail too and get the same red badge.
                    case TransactionTypeWithdrawal:
                    case TransactionTypeWithdrawalCharges:
                    {
                        // When the withdrawal detail is null, the default badge is kept.
                        if( transactionVO.getWithdrawalDetail() != null )
                        {
                            // A detail that is present but has a null or empty amount still
                            // recolours the badge, only with "N/A" as its text.
                            if( transactionVO.getWithdrawalDetail().getAmountAuthorized() != null &&
                                transactionVO.getWithdrawalDetail().getAmountAuthorized().length() > 0)
                            {
                                lblSpendingValue.setText(String.format(
                                        "%s %s",
                                        context.getString(R.string.ringgit_malaysia),
                                        Util.convertCentToRinggit(transactionVO.getWithdrawalDetail().getAmountAuthorized())));
                            }
                            else
                            {
                                lblSpendingValue.setText("N/A");
                            }

                            layoutSpendingValue.setBackgroundDrawable(context.getDrawable(R.drawable.rounded_background_transaction_history_red));
                            lblSpendingValue.setTextColor(ContextCompat.getColor(context, R.color.my_mss_trx_history_red));
                        }
                    }
                    break;
                    case TransactionTypeCashback:
                        {
                        // Cashback follows the withdrawal pattern. A null detail keeps the default
                        // badge; otherwise the badge turns green.
                        if( transactionVO.getCashbackDetail() != null )
                        {
                            if( transactionVO.getCashbackDetail().getAmountAuthorized() != null &&
                                transactionVO.getCashbackDetail().getAmountAuthorized().length() > 0)
                            {
                                lblSpendingValue.setText(String.format(
                                        "%s %s",
                                        context.getString(R.string.ringgit_malaysia),
                                        Util.convertCentToRinggit(transactionVO.getCashbackDetail().getAmountAuthorized())));
                            }
                            else
                            {
                                lblSpendingValue.setText("N/A");
                            }

                            layoutSpendingValue.setBackgroundDrawable(context.getDrawable(R.drawable.rounded_background_transaction_history_green));
                            lblSpendingValue.setTextColor(ContextCompat.getColor(context, R.color.my_mss_trx_history_green));
                        }
                    }
                    break;
                    case TransactionTypeFundTransfer:
                    {
                        // Fund transfers read getTransferDetail. When it is present they get the
                        // green badge.
                        if( transactionVO.getTransferDetail() != null )
                        {
                            if( transactionVO.getTransferDetail().getAmountAuthorized() != null &&
                                transactionVO.getTransferDetail().getAmountAuthorized().length() > 0)
                            {
                                lblSpendingValue.setText(String.format(
                                        "%s %s",
                                        context.getString(R.string.ringgit_malaysia),
                                        Util.convertCentToRinggit(transactionVO.getTransferDetail().getAmountAuthorized())));
                            }
                            else
                            {
                                lblSpendingValue.setText("N/A");
                            }

                            layoutSpendingValue.setBackgroundDrawable(context.getDrawable(R.drawable.rounded_background_transaction_history_green));
                            lblSpendingValue.setTextColor(ContextCompat.getColor(context, R.color.my_mss_trx_history_green));
                        }
                    }
                    break;
                    case TransactionTypeRefund:
                    {
                        // Refunds read getRefundDetail and get the green badge when it is present.
                        if( transactionVO.getRefundDetail() != null )
                        {
                            if( transactionVO.getRefundDetail().getAmountAuthorized() != null &&
                                transactionVO.getRefundDetail().getAmountAuthorized().length() > 0)
                            {
                                lblSpendingValue.setText(String.format(
                                        "%s %s",
                                        context.getString(R.string.ringgit_malaysia),
                                        Util.convertCentToRinggit(transactionVO.getRefundDetail().getAmountAuthorized())));
                            }
                            else
                            {
                                lblSpendingValue.setText("N/A");
                            }

                            layoutSpendingValue.setBackgroundDrawable(context.getDrawable(R.drawable.rounded_background_transaction_history_green));
                            lblSpendingValue.setTextColor(ContextCompat.getColor(context, R.color.my_mss_trx_history_green));
                        }
                    }
                    break;
                    case TransactionTypeTopUp:
                    {
                        // Top-ups read getTopUpDetail and get the green badge when it is present.
                        if( transactionVO.getTopUpDetail() != null )
                        {
                            if( transactionVO.getTopUpDetail().getAmountAuthorized() != null &&
                                transactionVO.getTopUpDetail().getAmountAuthorized().length() > 0)
                            {
                                lblSpendingValue.setText(String.format(
                                        "%s %s",
                                        context.getString(R.string.ringgit_malaysia),
                                        Util.convertCentToRinggit(transactionVO.getTopUpDetail().getAmountAuthorized())));
                            }
                            else
                            {
                                lblSpendingValue.setText("N/A");
                            }

                            layoutSpendingValue.setBackgroundDrawable(context.getDrawable(R.drawable.rounded_background_transaction_history_green));
                            lblSpendingValue.setTextColor(ContextCompat.getColor(context, R.color.my_mss_trx_history_green));
                        }
                    }
                    break;
                }
            }
        }

        // The same view object is handed back whether it was newly inflated or recycled.
        return currentView;
    }
}
