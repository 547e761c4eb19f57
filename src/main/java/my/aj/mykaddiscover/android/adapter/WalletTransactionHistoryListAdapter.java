/*
 * Feeds a list view every wallet transaction in its list, one row per entry, using the same row
 * layout and binding steps as WalletTransactionHistoryAdapter. The list given to the constructor
 * is stored, not copied, and read on each getCount, getItem and getView call. getView fills in the
 * id and the formatted date, then resets the amount badge through
 * WalletTransactionHistoryAdapter.showDefaultBadge. Finally it recolours the badge by transaction
 * type. In this list spending, withdrawals, fund transfers and refunds take the red badge, while
 * cashback and top-ups take green.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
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

public class WalletTransactionHistoryListAdapter extends BaseAdapter {

    /**
     * Supplies the ringgit label string, the badge drawables and colours, and the inflater.
     */
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Unlike in the preview adapter, getCount calls size() on this list directly, so a null list
     * throws there.
     */
    private ArrayList<SSTransactionVO> walletTransHistoryList;

    public WalletTransactionHistoryListAdapter(
            Context ctx,
            ArrayList<SSTransactionVO> walletTransHistoryList)
    {
        this.context            = ctx;
        this.walletTransHistoryList  = walletTransHistoryList;
        this.layoutInflater     = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {

        // There is no cap here: 10 transactions give 10 rows.
        return this.walletTransHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check is made; the position is expected to be below getCount, which is the
        // list size.
        return this.walletTransHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View currentView, ViewGroup parent)
    {
        if( currentView == null )
        {
            // The view is inflated without a parent. Later calls reuse it, so it carries the
            // previous row's text and badge colours.
            currentView = layoutInflater.inflate(R.layout.item_list_wallet_transaction, null);
        }

        // There is no empty-list guard, because positions below getCount here always index a real
        // entry.
        SSTransactionVO transactionVO = this.walletTransHistoryList.get(position);

        final TextView lblTransactionHistoryIdTitle   = (TextView)currentView.findViewById(R.id.lblTransactionHistoryIdTitle);
        final TextView lblTransactionHistoryDateTime  = (TextView)currentView.findViewById(R.id.lblTransactionHistoryDateTime);

        final TextView lblSpendingValue = (TextView)currentView.findViewById(R.id.lblSpendingValue);
        final LinearLayout layoutSpendingValue = (LinearLayout)currentView.findViewById(R.id.layoutSpendingValue);

        // The id is shown after a hash sign, so 1024 appears as #1024.
        lblTransactionHistoryIdTitle.setText(String.format("#%s", transactionVO.getTransactionId()));

        // The timestamp string is parsed as epoch milliseconds. A null or non-numeric value makes
        // Long.parseLong throw NumberFormatException out of getView.
        Date transactionDate = new Date(Long.parseLong(transactionVO.getTransactionDateTime()));

        String transactionDateTime   = (DateFormat.format(Constants.formatedDateTime, transactionDate)).toString();
        // These replaces uppercase a lowercase am/pm marker from the Constants.formatedDateTime
        // pattern, so "9:05 am" becomes "9:05 AM".
        transactionDateTime          = transactionDateTime.replace("am","AM");
        transactionDateTime          = transactionDateTime.replace("pm","PM");
        lblTransactionHistoryDateTime.setText(transactionDateTime);

        // With no transaction type, the amount badge shows "N/A" with its inflated look.
        WalletTransactionHistoryAdapter.showDefaultBadge(layoutSpendingValue, lblSpendingValue);

        // The reset above has to run before this switch. It undoes colours left on a recycled row.
        // On a view's first bind it also records the inflated look that later resets restore.
        if( transactionVO.getTransactionType() != null )
        {
            // The SDK's type is mapped through its id onto the core enum. Types without a case
            // below keep the default badge.
            final SSMobileWalletCoreEnumType.TransactionType transactionType = SSMobileWalletCoreEnumType.TransactionType.fromId(transactionVO.getTransactionType().getId());

            switch (transactionType) {
                case TransactionTypeSpending: {
                    // The detail check is joined to the amount check here. A missing spending
                    // detail therefore still gives the red badge, showing "N/A".
                    if (transactionVO.getSpendingDetail() != null &&
                            transactionVO.getSpendingDetail().getAmountAuthorized() != null &&
                            transactionVO.getSpendingDetail().getAmountAuthorized().length() > 0) {
                        // The authorized amount, a cent string, is converted by
                        // Util.convertCentToRinggit. It is shown after the ringgit_malaysia string
                        // with one space between them.
                        lblSpendingValue.setText(String.format(
                                "%s %s",
                                context.getString(R.string.ringgit_malaysia),
                                Util.convertCentToRinggit(transactionVO.getSpendingDetail().getAmountAuthorized())));
                    } else {
                        lblSpendingValue.setText("N/A");
                    }

                    layoutSpendingValue.setBackgroundDrawable(context.getDrawable(R.drawable.rounded_background_transaction_history_red));
                    lblSpendingValue.setTextColor(ContextCompat.getColor(context, R.color.my_mss_trx_history_red));
                }
                break;
                case TransactionTypeWithdrawal:
                // Withdrawal charges fall through into this body. They read getWithdrawalDetail
                // and take the red badge.
                case TransactionTypeWithdrawalCharges: {
                    // When a detail object is null, the default badge is kept for that row.
                    if (transactionVO.getWithdrawalDetail() != null) {
                        // A present detail with a null or empty amount still recolours the badge,
                        // only with "N/A" as its text.
                        if (transactionVO.getWithdrawalDetail().getAmountAuthorized() != null &&
                                transactionVO.getWithdrawalDetail().getAmountAuthorized().length() > 0) {
                            lblSpendingValue.setText(String.format(
                                    "%s %s",
                                    context.getString(R.string.ringgit_malaysia),
                                    Util.convertCentToRinggit(transactionVO.getWithdrawalDetail().getAmountAuthorized())));
                        } else {
                            lblSpendingValue.setText("N/A");
                        }

                        layoutSpendingValue.setBackgroundDrawable(context.getDrawable(R.drawable.rounded_background_transaction_history_red));
                        lblSpendingValue.setTextColor(ContextCompat.getColor(context, R.color.my_mss_trx_history_red));
                    }
                }
                break;
                // Cashback with a present detail takes the green badge. A null detail keeps the
                // default badge.
                case TransactionTypeCashback: {
                    if (transactionVO.getCashbackDetail() != null) {
                        if (transactionVO.getCashbackDetail().getAmountAuthorized() != null &&
                                transactionVO.getCashbackDetail().getAmountAuthorized().length() > 0) {
                            lblSpendingValue.setText(String.format(
                                    "%s %s",
                                    context.getString(R.string.ringgit_malaysia),
                                    Util.convertCentToRinggit(transactionVO.getCashbackDetail().getAmountAuthorized())));
                        } else {
                            lblSpendingValue.setText("N/A");
                        }

                        layoutSpendingValue.setBackgroundDrawable(context.getDrawable(R.drawable.rounded_background_transaction_history_green));
                        lblSpendingValue.setTextColor(ContextCompat.getColor(context, R.color.my_mss_trx_history_green));
                    }
                }
                break;
                // Fund transfers read getTransferDetail. In this list they take the red badge.
                case TransactionTypeFundTransfer: {
                    if (transactionVO.getTransferDetail() != null) {
                        if (transactionVO.getTransferDetail().getAmountAuthorized() != null &&
                                transactionVO.getTransferDetail().getAmountAuthorized().length() > 0) {
                            lblSpendingValue.setText(String.format(
                                    "%s %s",
                                    context.getString(R.string.ringgit_malaysia),
                                    Util.convertCentToRinggit(transactionVO.getTransferDetail().getAmountAuthorized())));
                        } else {
                            lblSpendingValue.setText("N/A");
                        }

                        layoutSpendingValue.setBackgroundDrawable(context.getDrawable(R.drawable.rounded_background_transaction_history_red));
                        lblSpendingValue.setTextColor(ContextCompat.getColor(context, R.color.my_mss_trx_history_red));
                    }
                }
                break;
                // Refunds read getRefundDetail. In this list they also take the red badge.
                case TransactionTypeRefund: {
                    if (transactionVO.getRefundDetail() != null) {
                        if (transactionVO.getRefundDetail().getAmountAuthorized() != null &&
                                transactionVO.getRefundDetail().getAmountAuthorized().length() > 0) {
                            lblSpendingValue.setText(String.format(
                                    "%s %s",
                                    context.getString(R.string.ringgit_malaysia),
                                    Util.convertCentToRinggit(transactionVO.getRefundDetail().getAmountAuthorized())));
                        } else {
                            lblSpendingValue.setText("N/A");
                        }

                        layoutSpendingValue.setBackgroundDrawable(context.getDrawable(R.drawable.rounded_background_transaction_history_red));
                        lblSpendingValue.setTextColor(ContextCompat.getColor(context, R.color.my_mss_trx_history_red));
                    }
                }
                break;
                // Top-ups read getTopUpDetail. Along with cashback, they are the cases that turn
                // the badge green.
                case TransactionTypeTopUp: {
                    if (transactionVO.getTopUpDetail() != null) {
                        if (transactionVO.getTopUpDetail().getAmountAuthorized() != null &&
                                transactionVO.getTopUpDetail().getAmountAuthorized().length() > 0) {
                            lblSpendingValue.setText(String.format(
                                    "%s %s",
                                    context.getString(R.string.ringgit_malaysia),
                                    Util.convertCentToRinggit(transactionVO.getTopUpDetail().getAmountAuthorized())));
                        } else {
                            lblSpendingValue.setText("N/A");
                        }

                        layoutSpendingValue.setBackgroundDrawable(context.getDrawable(R.drawable.rounded_background_transaction_history_green));
                        lblSpendingValue.setTextColor(ContextCompat.getColor(context, R.color.my_mss_trx_history_green));
                    }
                }
                break;
            }
        }

        // The same view object is returned whether it was newly inflated or recycled.
        return currentView;
    }
}
