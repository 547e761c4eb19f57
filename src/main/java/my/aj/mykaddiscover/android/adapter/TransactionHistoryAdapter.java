/*
 * Binds a list of transaction records to the rows of a list view, one card per record, and picks
 * which cards to show from a tab key string and each record's type. getView looks up every child
 * view of the row into instance fields and then calls the helpers in a fixed order:
 * setCommonTransactionHistoryData for date, amount, points and remarks, then one of the two
 * type-specific fillers for id, payment method, names and receipt controls, then
 * setTransactionStatus for the status badge. The helpers read and write those shared fields
 * instead of receiving the row, so they only affect the row that getView has just looked up. A tap
 * on a card either reports the row position to the callback or starts a detail screen directly.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.app.ReloadVoucherHistoryDetailActivity;
import my.aj.mykaddiscover.android.app.WisepayHistoryDetailActivity;
import my.aj.mykaddiscover.android.component.TransactionHistoryCallback;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.TransactionDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * Rows can be recycled, so each branch of getView sets visibility, text and enabled state for the
 * views it uses. Any view a branch leaves alone keeps the state set by the record that was last
 * bound to that same row view.
 */
public class TransactionHistoryAdapter extends BaseAdapter {

    /**
     * References into the row being bound right now. getView reassigns every one of them on each
     * call and the private helpers write through them, so between calls they only point at the
     * last row that was bound.
     */
    private TextView lblTransactionIdValue,lblTotalAmount,lblTransactionTypeValue,lblTransactionStatusValue,
            lblPaymentMethodValue,lblBrandTitle,lblBrandNameValue,
            lblOutletNameTitle,lblOutletNameValue;
    private TextView lblRPEarnedTitle,lblRPEarnedValue,lblCPEarnedTitle,lblCPEarnedValue,
            lblProductNameTitle,lblProductNameValue,lblDateTimeTransactionHistoryItem;
    private CardView cardViewTransactionHistoryListItem;
    private TextView lblAccountNumberTitle,lblAccountNumberValue,btnViewReceipt,lblRemarksValue;
    private RelativeLayout layoutPaymentMethod,layoutTransactionStatus,layoutBrandName,
            layoutOutletName,layoutRewardPointEarned,layoutCashPointEarned,
            layoutProductName,layoutRemarks,layoutAccountNumber,layoutReceiptNumber;
    /**
     * Used to inflate rows, resolve string resources and start detail activities from click
     * listeners.
     */
    private Context context;
    /**
     * Held by reference and read by position. getView casts each element to TransactionDTO, so
     * every element must be that subtype or binding throws ClassCastException.
     */
    private ArrayList<DTO> transList;
    /**
     * Receives the list position when an outlet or online card is tapped. The adapter does not
     * open a screen for those rows itself.
     */
    private TransactionHistoryCallback callback;
    private LayoutInflater layoutInflater;
    private TextView lblReceiptNumberValue;
    /**
     * Compared with "0", "1", "2" and "3" in getView. Any other value matches no branch, so no
     * record gets its content bound.
     */
    private String tabPosition;


    /**
     * The inflater is created once from the given context and reused for every row that has to be
     * inflated.
     */
    public TransactionHistoryAdapter(Context context, ArrayList<DTO> transList,TransactionHistoryCallback callback,String tabPosition) {
        this.context = context;
        this.transList = transList;
        this.callback = callback;
        this.tabPosition=tabPosition;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count includes records that getView hides with a GONE card, so hidden records still
        // take up list positions.
        return this.transList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.transList.get(position);
    }

    /**
     * Every row reports id 0, so callers cannot use item ids to tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses convertView when one is given, refreshes the field references, and then picks a
     * branch. In tab "0", outlet and online records, reload records outside Indonesia, and every
     * other type except redemption are shown. Tab "1" shows only outlet, tab "2" only online, and
     * tab "3" only reload. Each shown branch runs the helpers in the order common data, type
     * filler, status.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflating with a null parent means the layout params of the item layout's root element
        // are not applied. Only a fresh row is inflated, and a recycled one keeps its previous
        // contents until the branches overwrite them.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_list_transaction, null);
        }

        // Declared final so the anonymous listeners could capture it. The null check comes after
        // the cast, so a null element passes the cast and is then skipped by the type guard.
        final TransactionDTO dto = (TransactionDTO) this.transList.get(position);
        // Every lookup runs again on each call. The helpers depend on all of these fields having
        // been reassigned for this row before they run.
        lblTransactionIdValue = (TextView)convertView.findViewById(R.id.lblTransactionIdValue);
        lblTotalAmount = (TextView)convertView.findViewById(R.id.lblTotalAmount);
        lblTransactionTypeValue = (TextView)convertView.findViewById(R.id.lblTransactionTypeValue);
        lblTransactionStatusValue = (TextView)convertView.findViewById(R.id.lblTransactionStatusValue);
        lblPaymentMethodValue = (TextView)convertView.findViewById(R.id.lblPaymentMethodValue);
        lblBrandTitle = (TextView)convertView.findViewById(R.id.lblBrandTitle);
        lblBrandNameValue = (TextView)convertView.findViewById(R.id.lblBrandNameValue);
        lblOutletNameTitle = (TextView)convertView.findViewById(R.id.lblOutletNameTitle);
        lblOutletNameValue = (TextView)convertView.findViewById(R.id.lblOutletNameValue);
        lblRPEarnedTitle = (TextView)convertView.findViewById(R.id.lblRPEarnedTitle);
        lblRPEarnedValue = (TextView)convertView.findViewById(R.id.lblRPEarnedValue);
        lblCPEarnedTitle = (TextView)convertView.findViewById(R.id.lblCPEarnedTitle);
        lblCPEarnedValue = (TextView)convertView.findViewById(R.id.lblCPEarnedValue);
        lblProductNameTitle = (TextView)convertView.findViewById(R.id.lblProductNameTitle);
        lblProductNameValue = (TextView)convertView.findViewById(R.id.lblProductNameValue);
        lblDateTimeTransactionHistoryItem = (TextView)convertView.findViewById(R.id.lblDateTimeTransactionHistoryItem);
        cardViewTransactionHistoryListItem = (CardView)convertView.findViewById(R.id.cardViewTransactionHistoryListItem);
        lblAccountNumberTitle = (TextView)convertView.findViewById(R.id.lblAccountNumberTitle);
        lblAccountNumberValue = (TextView)convertView.findViewById(R.id.lblAccountNumberValue);
        btnViewReceipt = (TextView)convertView.findViewById(R.id.btnViewReceipt);
        lblRemarksValue = (TextView)convertView.findViewById(R.id.lblRemarksValue);
        layoutTransactionStatus = (RelativeLayout) convertView.findViewById(R.id.layoutTransactionStatus);
        layoutPaymentMethod = (RelativeLayout) convertView.findViewById(R.id.layoutPaymentMethod);
        layoutBrandName = (RelativeLayout) convertView.findViewById(R.id.layoutBrandName);
        layoutOutletName = (RelativeLayout) convertView.findViewById(R.id.layoutOutletName);
        layoutProductName = (RelativeLayout) convertView.findViewById(R.id.layoutProductName);
        layoutRewardPointEarned = (RelativeLayout) convertView.findViewById(R.id.layoutRewardPointEarned);
        layoutCashPointEarned = (RelativeLayout) convertView.findViewById(R.id.layoutCashPointEarned);
        layoutRemarks = (RelativeLayout) convertView.findViewById(R.id.layoutRemarks);
        layoutAccountNumber = (RelativeLayout) convertView.findViewById(R.id.layoutAccountNumber);
        layoutReceiptNumber = (RelativeLayout) convertView.findViewById(R.id.layoutReceiptNumber);
        lblReceiptNumberValue = (TextView) convertView.findViewById(R.id.lblReceiptNumberValue);

        // A record with a null or empty type matches no branch, so the row is returned without
        // being bound.
        if (dto!=null && dto.type!=null && dto.type.length()>0) {

            // Tab "0" shows every type; tabs "1", "2" and "3" show only outlet, online and reload entries.
            if (tabPosition.equals("0")) {


                // Outlet rows hide the brand, product and account rows, enable the card and send
                // taps to the callback. The receipt number row is handled inside
                // performGetOutletTransactionHistoryListItem.
                if (dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_OUTLET)) {
                    cardViewTransactionHistoryListItem.setVisibility(View.VISIBLE);
                    lblProductNameValue.setVisibility(View.GONE);
                    lblProductNameTitle.setVisibility(View.GONE);
                    layoutProductName.setVisibility(View.GONE);
                    lblBrandNameValue.setVisibility(View.GONE);
                    lblBrandTitle.setVisibility(View.GONE);
                    layoutBrandName.setVisibility(View.GONE);
                    layoutAccountNumber.setVisibility(View.GONE);
                    lblTransactionTypeValue.setText(context.getString(R.string.transaction_history_retail_outlet_title));
                    cardViewTransactionHistoryListItem.setEnabled(true);
                    // The common data is set before the outlet filler, which runs before the
                    // status badge. None of the later steps overwrite text set by the earlier ones
                    // in this branch.
                    setCommonTransactionHistoryData(dto);
                    performGetOutletTransactionHistoryListItem(dto);
                    setTransactionStatus(dto);

                    // INVISIBLE keeps the button's space in the layout while hiding it. Disabling
                    // it as well stops it reacting to a listener left over from a recycled reload
                    // row.
                    btnViewReceipt.setVisibility(View.INVISIBLE);
                    btnViewReceipt.setEnabled(false);


                    // The listener captures the position argument, so a tap reports the adapter
                    // position this row was last bound for.
                    cardViewTransactionHistoryListItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.transItemClicked(position);
                        }
                    });
                } else if (dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_ONLINE)) {
                    // Online rows use the same layout as outlet rows but disable the card. The
                    // receipt number stays hidden because the outlet filler only shows it for the
                    // outlet type.
                    cardViewTransactionHistoryListItem.setVisibility(View.VISIBLE);
                    lblProductNameValue.setVisibility(View.GONE);
                    lblProductNameTitle.setVisibility(View.GONE);
                    layoutProductName.setVisibility(View.GONE);
                    lblBrandNameValue.setVisibility(View.GONE);
                    lblBrandTitle.setVisibility(View.GONE);
                    layoutBrandName.setVisibility(View.GONE);
                    layoutAccountNumber.setVisibility(View.GONE);
                    lblTransactionTypeValue.setText(context.getString(R.string.transaction_history_online_retail_title));
                    // The card is disabled before the click listener is attached. Attaching a
                    // listener does not change the enabled state.
                    cardViewTransactionHistoryListItem.setEnabled(false);
                    setCommonTransactionHistoryData(dto);
                    performGetOutletTransactionHistoryListItem(dto);
                    setTransactionStatus(dto);

                    btnViewReceipt.setVisibility(View.INVISIBLE);
                    btnViewReceipt.setEnabled(false);


                    cardViewTransactionHistoryListItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.transItemClicked(position);
                        }
                    });

                } else if (dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_RELOAD)) {

                    // In the all-types tab, reload rows are bound only when the country preference
                    // is not Indonesia. Otherwise the card is hidden.
                    if (!AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {


                        // Reload rows hide brand and product but force the outlet-name and account
                        // rows visible. performGetReloadTransactionHistoryListItem then fills the
                        // outlet-name row with the product name and may hide the account row
                        // again.
                        cardViewTransactionHistoryListItem.setVisibility(View.VISIBLE);


                        lblBrandTitle.setVisibility(View.GONE);
                        lblBrandNameValue.setVisibility(View.GONE);
                        layoutBrandName.setVisibility(View.GONE);

                        lblProductNameTitle.setVisibility(View.GONE);
                        lblProductNameValue.setVisibility(View.GONE);
                        layoutProductName.setVisibility(View.GONE);

                        lblOutletNameTitle.setVisibility(View.VISIBLE);
                        lblOutletNameValue.setVisibility(View.VISIBLE);
                        layoutOutletName.setVisibility(View.VISIBLE);

                        lblAccountNumberTitle.setVisibility(View.VISIBLE);
                        lblAccountNumberValue.setVisibility(View.VISIBLE);
                        layoutAccountNumber.setVisibility(View.VISIBLE);

                        // The type label is set first because the reload filler replaces it with
                        // the empty-value placeholder when the record has neither an epay nor a
                        // wisepay product.
                        lblTransactionTypeValue.setText(context.getString(R.string.trans_type_reload_label));
                        setCommonTransactionHistoryData(dto);
                        performGetReloadTransactionHistoryListItem(dto);
                        setTransactionStatus(dto);
                    } else {
                        // Hiding only the card keeps the list position but collapses its space,
                        // and none of the content is bound.
                        cardViewTransactionHistoryListItem.setVisibility(View.GONE);
                    }
                } else if (dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_REDEMPTION)) {
                    // Redemption entries are not rendered.
                    cardViewTransactionHistoryListItem.setVisibility(View.GONE);
                } else {
                    // Shared layout for the remaining types (other, giveaway, top-up, the mall
                    // variants, expired points and any unknown type). These rows use the outlet
                    // filler and keep the card disabled. No card listener is attached, so a
                    // listener left on a recycled row stays in place.
                    cardViewTransactionHistoryListItem.setVisibility(View.VISIBLE);
                    lblProductNameValue.setVisibility(View.GONE);
                    lblProductNameTitle.setVisibility(View.GONE);
                    layoutProductName.setVisibility(View.GONE);
                    lblBrandNameValue.setVisibility(View.GONE);
                    lblBrandTitle.setVisibility(View.GONE);
                    layoutBrandName.setVisibility(View.GONE);
                    layoutAccountNumber.setVisibility(View.GONE);
                    cardViewTransactionHistoryListItem.setEnabled(false);
                    setCommonTransactionHistoryData(dto);
                    performGetOutletTransactionHistoryListItem(dto);
                    setTransactionStatus(dto);

                    btnViewReceipt.setVisibility(View.INVISIBLE);
                    btnViewReceipt.setEnabled(false);

                    // Only the type label differs between these types. Matching ignores case, so
                    // "Outlet" and "OUTLET" are treated alike elsewhere in the same way.
                    if (dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_OTHER)) {
                        lblTransactionTypeValue.setText(context.getString(R.string.transaction_history_other_title));

                    } else if (dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_GIVEAWAY)) {
                        lblTransactionTypeValue.setText(context.getString(R.string.transaction_history_give_away_title));

                    } else if (dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_MC_TOP_UP)) {
                        lblTransactionTypeValue.setText(context.getString(R.string.transaction_history_mc_top_up_title));

                    } else if (dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_MSS_MALL)) {
                        lblTransactionTypeValue.setText(context.getString(R.string.transaction_history_mss_mall_title));

                    } else if (dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_MSS_MALL_GROUP_BUY_REFUND)) {
                        lblTransactionTypeValue.setText(context.getString(R.string.transaction_history_mss_mall_group_buy_title));

                    } else if (dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_MSS_MALL_REFUND)) {
                        lblTransactionTypeValue.setText(context.getString(R.string.transaction_history_mss_mall_refund_title));

                    } else if (dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_MSS_MALL_REWARDS)) {
                        lblTransactionTypeValue.setText(context.getString(R.string.transaction_history_mss_mall_rewards_title));


                    } else if (dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_EXPIRED_POINT)) {
                        lblTransactionTypeValue.setText(context.getString(R.string.transaction_history_expired_point_title));

                    } else {
                        // An unrecognised type is shown as its raw string. For example, a type of
                        // "transfer" appears as "transfer".
                        lblTransactionTypeValue.setText(dto.type);

                    }
                }


            } else if (dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_OUTLET) && tabPosition.equals("1") ) {
                // Same binding as the outlet case in tab "0", limited to outlet records. Any other
                // type in this tab falls through every branch and is left unbound.
                cardViewTransactionHistoryListItem.setVisibility(View.VISIBLE);
                lblProductNameValue.setVisibility(View.GONE);
                lblProductNameTitle.setVisibility(View.GONE);
                layoutProductName.setVisibility(View.GONE);
                lblBrandNameValue.setVisibility(View.GONE);
                lblBrandTitle.setVisibility(View.GONE);
                layoutBrandName.setVisibility(View.GONE);
                layoutAccountNumber.setVisibility(View.GONE);
                lblTransactionTypeValue.setText(context.getString(R.string.transaction_history_retail_outlet_title));
                cardViewTransactionHistoryListItem.setEnabled(true);
                setCommonTransactionHistoryData(dto);
                performGetOutletTransactionHistoryListItem(dto);
                setTransactionStatus(dto);

                btnViewReceipt.setVisibility(View.INVISIBLE);
                btnViewReceipt.setEnabled(false);


                cardViewTransactionHistoryListItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.transItemClicked(position);
                    }
                });
            } else if (dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_ONLINE) && tabPosition.equals("2") ) {
                // Same binding as the online case in tab "0", limited to online records.
                cardViewTransactionHistoryListItem.setVisibility(View.VISIBLE);
                lblProductNameValue.setVisibility(View.GONE);
                lblProductNameTitle.setVisibility(View.GONE);
                layoutProductName.setVisibility(View.GONE);
                lblBrandNameValue.setVisibility(View.GONE);
                lblBrandTitle.setVisibility(View.GONE);
                layoutBrandName.setVisibility(View.GONE);
                layoutAccountNumber.setVisibility(View.GONE);
                lblTransactionTypeValue.setText(context.getString(R.string.transaction_history_online_retail_title));
                cardViewTransactionHistoryListItem.setEnabled(false);
                setCommonTransactionHistoryData(dto);
                performGetOutletTransactionHistoryListItem(dto);
                setTransactionStatus(dto);

                btnViewReceipt.setVisibility(View.INVISIBLE);
                btnViewReceipt.setEnabled(false);


                cardViewTransactionHistoryListItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.transItemClicked(position);
                    }
                });

            } else if (dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_RELOAD) && tabPosition.equals("3") ) {

                // Same binding as the reload case in tab "0", except that no country check is made
                // here. Reload records are shown in this tab whatever the country preference.
                cardViewTransactionHistoryListItem.setVisibility(View.VISIBLE);


                lblBrandTitle.setVisibility(View.GONE);
                lblBrandNameValue.setVisibility(View.GONE);
                layoutBrandName.setVisibility(View.GONE);

                lblProductNameTitle.setVisibility(View.GONE);
                lblProductNameValue.setVisibility(View.GONE);
                layoutProductName.setVisibility(View.GONE);

                lblOutletNameTitle.setVisibility(View.VISIBLE);
                lblOutletNameValue.setVisibility(View.VISIBLE);
                layoutOutletName.setVisibility(View.VISIBLE);

                lblAccountNumberTitle.setVisibility(View.VISIBLE);
                lblAccountNumberValue.setVisibility(View.VISIBLE);
                layoutAccountNumber.setVisibility(View.VISIBLE);

                lblTransactionTypeValue.setText(context.getString(R.string.trans_type_reload_label));
                setCommonTransactionHistoryData(dto);
                performGetReloadTransactionHistoryListItem(dto);
                setTransactionStatus(dto);
            }

        }
        // Returned whether or not a branch matched. The list view uses this view as the row and
        // may hand it back later as convertView.
        return convertView;

    }

    /**
     * Fills the reload-specific parts of a row and decides how it can be opened. With an epay
     * response that has a PIN, the receipt button opens the voucher detail screen and the card is
     * disabled. With a wisepay transaction, the card itself opens the wisepay detail screen.
     * Otherwise nothing opens. It also writes the product name into the outlet-name label and the
     * msisdn into the account row.
     */
    private void performGetReloadTransactionHistoryListItem(final TransactionDTO transactionDTO) {
        // Reload rows never show a receipt number, and hiding it here clears the state left by a
        // recycled outlet row.
        layoutReceiptNumber.setVisibility(View.GONE);


        // The id is shown with a leading "#". For example, txid "A12" gives "#A12", and a missing
        // txid gives "#" followed by the empty-value placeholder.
        if (transactionDTO.txid != null && transactionDTO.txid.length() > 0) {
            lblTransactionIdValue.setText(String.format("#%s", transactionDTO.txid));
        } else {
            lblTransactionIdValue.setText(String.format("#%s", context.getString(R.string.transaction_history_empty_or_null_value)));
        }

        // Uses the PAYMENT_METHOD_* constants, which are a different set from the
        // PAYMENT_METHOD_TYPE_* constants used for outlet rows. A value that matches none of them
        // is shown as its raw string.
        if (transactionDTO.payment_method != null && transactionDTO.payment_method.length() > 0) {
            if (transactionDTO.payment_method.equalsIgnoreCase(Constants.PAYMENT_METHOD_CASH_POINT)) {
                lblPaymentMethodValue.setText(context.getString(R.string.payment_method_value_cash_point_payment));
            } else if (transactionDTO.payment_method.equalsIgnoreCase(Constants.PAYMENT_METHOD_CASH_CARD)) {
                lblPaymentMethodValue.setText(context.getString(R.string.payment_method_value_cash_card_payment));
            } else if (transactionDTO.payment_method.equalsIgnoreCase(Constants.PAYMENT_METHOD_MSSPAY)) {
                lblPaymentMethodValue.setText(context.getString(R.string.payment_method_value_mss_pay));
            } else {
                lblPaymentMethodValue.setText(transactionDTO.payment_method);
            }
        } else {
            lblPaymentMethodValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
        }

        // epay is checked before wisepay, so a record that carries both is treated as an epay
        // voucher and the card is not made tappable.
        if (transactionDTO.epay_response != null) {
            // A non-empty PIN is what makes a voucher receipt available. Without one the row falls
            // through to the disabled state below.
            if (transactionDTO.epay_response.pin != null && transactionDTO.epay_response.pin.length() != 0) {
                btnViewReceipt.setVisibility(View.VISIBLE);
                btnViewReceipt.setEnabled(true);
                cardViewTransactionHistoryListItem.setEnabled(false);

                // The receipt listener captures the record, not the shared fields, so it still
                // opens the right voucher after the fields have moved on to another row.
                btnViewReceipt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The extras are read by key name in ReloadVoucherHistoryDetailActivity,
                        // so renaming a key here has to be matched there. The product name extra
                        // is omitted when the name is empty.
                        Intent intent = new Intent(context, ReloadVoucherHistoryDetailActivity.class);
                        if (transactionDTO.epay_product!=null && transactionDTO.epay_product.name!=null &&  transactionDTO.epay_product.name.length()>0) {
                            intent.putExtra("purProductName",  transactionDTO.epay_product.name);
                        }

                        // This re-checks for an epay response inside the click. The activity is
                        // only started when the response is present, so without it the tap does
                        // nothing.
                        if (transactionDTO.epay_response!=null ) {
                            intent.putExtra("purTransId", transactionDTO.epay_response.ret_trans_ref);
                            intent.putExtra("purTerminalId", transactionDTO.epay_response.terminal_id);
                            intent.putExtra("purPinCode", transactionDTO.epay_response.pin);
                            intent.putExtra("purTerms", transactionDTO.epay_response.custom_field_1);
                            intent.putExtra("purPinExpiryDate", transactionDTO.epay_response.pin_expiry_date);
                            intent.putExtra("purTransDate", transactionDTO.epay_response.trans_date_time);
                            intent.putExtra("transRef", transactionDTO.epay_response.trans_ref);

                            // Starting an activity from a non-Activity context needs
                            // FLAG_ACTIVITY_NEW_TASK on the intent. This call relies on the
                            // adapter having been given an Activity context.
                            context.startActivity(intent);
                        }


                    }
                });
            } else {
                cardViewTransactionHistoryListItem.setEnabled(false);
                btnViewReceipt.setVisibility(View.INVISIBLE);
                btnViewReceipt.setEnabled(false);
            }
        } else if (transactionDTO.wisepay_tx != null) {

            // Wisepay records have no receipt button, so the whole card becomes the tap target
            // instead.
            btnViewReceipt.setVisibility(View.INVISIBLE);
            btnViewReceipt.setEnabled(false);
            cardViewTransactionHistoryListItem.setEnabled(true);

            cardViewTransactionHistoryListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WisepayHistoryDetailActivity.class);
                    // The whole record is serialised to JSON with Gson under "wisepayDetail". The
                    // detail screen has to parse it back into a matching structure, so changes to
                    // fields of TransactionDTO affect that screen.
                    intent.putExtra("wisepayDetail", new Gson().toJson(transactionDTO) );

                    context.startActivity(intent);
                }
            });
        } else {
            // With neither epay nor wisepay data the row is read-only. No card listener is set
            // here, so one left on a recycled row stays attached while the card is disabled.
            cardViewTransactionHistoryListItem.setEnabled(false);
            btnViewReceipt.setVisibility(View.INVISIBLE);
            btnViewReceipt.setEnabled(false);
        }

        // The outlet-name label is reused to show the product name. The epay product wins over the
        // wisepay product, and an empty name shows the placeholder.
        if (transactionDTO.epay_product!=null) {
            if (transactionDTO.epay_product.name!=null && transactionDTO.epay_product.name.length()>0) {
                lblOutletNameValue.setText(transactionDTO.epay_product.name);
            } else {
                lblOutletNameValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
            }
        } else  if (transactionDTO.wisepay_product!=null) {
            if (transactionDTO.wisepay_product.name!=null && transactionDTO.wisepay_product.name.length()>0) {
                lblOutletNameValue.setText(transactionDTO.wisepay_product.name);
            } else {
                lblOutletNameValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
            }
        } else {
            // With no product of either kind, the type label that getView set just before this
            // call is overwritten with the placeholder.
            lblOutletNameValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
            lblTransactionTypeValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
        }

        // The account number comes only from the epay response's msisdn. Wisepay-only or empty
        // values hide the row that getView had just made visible.
        if (transactionDTO.epay_response!=null) {
            if (transactionDTO.epay_response.msisdn!=null && transactionDTO.epay_response.msisdn.length()>0) {
                lblAccountNumberValue.setText(transactionDTO.epay_response.msisdn);
            } else {
                lblAccountNumberValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
                layoutAccountNumber.setVisibility(View.GONE);
            }
        } else {
            lblAccountNumberValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
            layoutAccountNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the id, payment method, receipt number, brand name and outlet name for outlet, online
     * and other non-reload rows. It changes nothing about tapping or the receipt button, which
     * getView sets up itself.
     */
    private void performGetOutletTransactionHistoryListItem(TransactionDTO dto) {
        if (dto.txid != null && dto.txid.length() > 0) {
            lblTransactionIdValue.setText(String.format("#%s", dto.txid));
        } else {
            lblTransactionIdValue.setText(String.format("#%s", context.getString(R.string.transaction_history_empty_or_null_value)));
        }

        // The checks run in this order and ignore case, so the first constant that matches decides
        // the label. An unmatched value is shown as given, and a missing one shows the
        // placeholder.
        if (dto.payment_method != null && dto.payment_method.length() > 0) {
            if (dto.payment_method.equalsIgnoreCase(Constants.PAYMENT_METHOD_TYPE_CASH_POINT)) {
                lblPaymentMethodValue.setText(context.getString(R.string.payment_method_value_cash_point_payment));
            } else if (dto.payment_method.equalsIgnoreCase(Constants.PAYMENT_METHOD_TYPE_CASH)) {
                lblPaymentMethodValue.setText(context.getString(R.string.payment_method_value_cash_payment));
            } else if (dto.payment_method.equalsIgnoreCase(Constants.PAYMENT_METHOD_TYPE_MSSPAY)) {
                lblPaymentMethodValue.setText(context.getString(R.string.payment_method_value_mss_pay));
            } else if (dto.payment_method.equalsIgnoreCase(Constants.PAYMENT_METHOD_TYPE_CARD)) {
                lblPaymentMethodValue.setText(context.getString(R.string.payment_method_value_cash_card_payment));
            } else if (dto.payment_method.equalsIgnoreCase(Constants.PAYMENT_METHOD_TYPE_ONLINE_BANKING)) {
                lblPaymentMethodValue.setText(context.getString(R.string.payment_method_value_online_banking_payment));
            } else {
                lblPaymentMethodValue.setText(dto.payment_method);
            }
        } else {
            lblPaymentMethodValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
        }

        // The receipt number is shown only for outlet-type records. Online and other types always
        // hide the row here, even when receipt_no is set.
        if (dto.receipt_no != null && dto.receipt_no.length() > 0 && dto.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_OUTLET)) {
            layoutReceiptNumber.setVisibility(View.VISIBLE);
            lblReceiptNumberValue.setText(dto.receipt_no);
        } else {
            layoutReceiptNumber.setVisibility(View.GONE);

        }

        // When the record has no outlet, neither the brand label nor the outlet label is written,
        // so both keep their earlier text. For outlet and online rows the brand row is hidden by
        // getView anyway.
        if (dto.outlet != null) {
            if (dto.outlet.merchant_name != null && dto.outlet.merchant_name.length() > 0) {
                lblBrandNameValue.setText(dto.outlet.merchant_name);
            } else {
                lblBrandNameValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
            }
            if (dto.outlet.name != null && dto.outlet.name.length() > 0) {
                lblOutletNameValue.setText(dto.outlet.name);
            } else {
                lblOutletNameValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
            }
        }


    }

    /**
     * Fills the receipt number row from one of two sources. When useRemarks is true it uses
     * remarks; otherwise it uses receipt_no. In either case the row is hidden when the chosen
     * value is null or empty.
     */
    private void receiptNoReplacement(boolean useRemarks, TransactionDTO dto) {
        if (useRemarks) {
            if (dto.remarks != null && dto.remarks.length() > 0) {
                layoutReceiptNumber.setVisibility(View.VISIBLE);
                lblReceiptNumberValue.setText(dto.remarks);
                // When the remarks move into the receipt row, the remarks label is set to the
                // placeholder so the same text does not appear twice.
                lblRemarksValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
            } else {
                layoutReceiptNumber.setVisibility(View.GONE);
            }
        } else {
            if (dto.receipt_no != null && dto.receipt_no.length() > 0) {
                layoutReceiptNumber.setVisibility(View.VISIBLE);
                lblReceiptNumberValue.setText(dto.receipt_no);
            } else {
                layoutReceiptNumber.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats the date, total amount, cash points, reward points and remarks in one of three ways.
     * Indonesia uses the +07:00 date patterns and dot-grouped whole numbers. Any other stored
     * country, or no country at all, uses the +08:00 patterns and the raw amount strings. It must
     * run before the type fillers, which do not touch these labels.
     */
    private void setCommonTransactionHistoryData(TransactionDTO dto) {


        // Without a stored country the Malaysian-style formatting of the final branch is used. The
        // only difference from the other non-Indonesia branch is a currency prefix on cash points.
        if (AppCache.isHaveCountry()) {
            if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                // The code treats a result equal to the input as a failed parse and retries with
                // the same pattern without milliseconds. This way timestamps with and without
                // fractional seconds are both formatted.
                String formatedDate = Util.getFormatedDate(dto.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS+07:00", Constants.formatedDateTime);

                if (formatedDate.equalsIgnoreCase(dto.created_at)) {
                    lblDateTimeTransactionHistoryItem.setText(Util.getFormatedDate(dto.created_at, "yyyy-MM-dd'T'HH:mm:ss+07:00", Constants.formatedDateTime));
                } else {
                    lblDateTimeTransactionHistoryItem.setText(formatedDate);
                }

                // The pattern has grouping but no decimal places, so every value formatted with it
                // is rounded to a whole number.
                DecimalFormat format = new DecimalFormat("#,###,###");

                if (dto.amount!=null && dto.amount.length()>0) {
                    // The amount must be a whole-number string here, since parseLong throws
                    // NumberFormatException on a value like "15000.50". In a locale whose grouping
                    // symbol is a comma, "1500000" is formatted as "1,500,000" and then shown as
                    // "1.500.000" after the replace.
                    String totalamount = format.format(Long.parseLong(dto.amount));
                    lblTotalAmount.setText(String.format("%s %s", context.getString(R.string.ringgit_malaysia), totalamount.replace(",", ".")));
                } else {
                    lblTotalAmount.setText(String.format("%s%s", context.getString(R.string.ringgit_malaysia), context.getString(R.string.transaction_history_empty_or_null_value)));
                }

                if (dto.cp_earned!=null && dto.cp_earned.length()>0) {
                    // cp_earned may carry decimals; it is parsed as a double, rounded to a whole
                    // number and grouped as the amount in this branch.
                    String cpEarned = format.format(Double.parseDouble(dto.cp_earned));
                    // Zero is judged after rounding. "0.40" formats to "0" and hides the row,
                    // while "12345.6" rounds to "12,346" and is shown. Unlike the amount, the
                    // commas are not replaced here.
                    if (!cpEarned.equals("0")) {
                        lblCPEarnedValue.setText(String.format("%s", cpEarned));
                        layoutCashPointEarned.setVisibility(View.VISIBLE);
                    } else {
                        lblCPEarnedValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
                        layoutCashPointEarned.setVisibility(View.GONE);
                    }
                } else {
                    lblCPEarnedValue.setText(String.format("%s", context.getString(R.string.transaction_history_empty_or_null_value)));
                    layoutCashPointEarned.setVisibility(View.GONE);
                }

                // rp_tx is formatted with the same grouping pattern, so a value of 2500 is shown
                // as "2,500" in a comma-grouping locale. A formatted "0" hides the reward row but
                // leaves the earlier label text in place.
                if (("" + dto.rp_tx).length()>0) {
                    String rpEarned = format.format(dto.rp_tx);
                    if (!rpEarned.equals("0")) {
                        lblRPEarnedValue.setText(rpEarned);
                        layoutRewardPointEarned.setVisibility(View.VISIBLE);
                    } else {
                        layoutRewardPointEarned.setVisibility(View.GONE);
                    }
                } else {
                    lblRPEarnedValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
                    layoutRewardPointEarned.setVisibility(View.GONE);
                }

                // Empty remarks show the placeholder instead of a blank label.
                if (dto.remarks != null && !dto.remarks.equals("")) {
                    lblRemarksValue.setText(dto.remarks);
                } else {
                    lblRemarksValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
                }

            } else {
                // Same parse-and-retry as the Indonesia branch, but with a +08:00 offset in both
                // patterns.
                String formatedDate = Util.getFormatedDate(dto.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Constants.formatedDateTime);

                if (formatedDate.equalsIgnoreCase(dto.created_at)) {
                    lblDateTimeTransactionHistoryItem.setText(Util.getFormatedDate(dto.created_at, "yyyy-MM-dd'T'HH:mm:ss+08:00", Constants.formatedDateTime));
                } else {
                    lblDateTimeTransactionHistoryItem.setText(formatedDate);
                }

                if (dto.amount!=null && dto.amount.length()>0) {
                    // The amount is shown exactly as received, with no parsing or grouping, so
                    // "12.50" stays "12.50".
                    lblTotalAmount.setText(String.format("%s %s", context.getString(R.string.ringgit_malaysia), dto.amount));
                } else {
                    lblTotalAmount.setText(String.format("%s %s", context.getString(R.string.ringgit_malaysia), context.getString(R.string.transaction_history_empty_or_null_value)));
                }

                if (dto.cp_earned!=null && dto.cp_earned.length()>0) {
                    // Only the exact string "0.00" counts as zero here. "0" or "0.0" would still
                    // show the cash-point row, while "1.50" is shown as "1.50".
                    if (!dto.cp_earned.equals("0.00")) {
                        lblCPEarnedValue.setText(String.format("%s", dto.cp_earned));
                        layoutCashPointEarned.setVisibility(View.VISIBLE);
                    } else {
                        lblCPEarnedValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
                        layoutCashPointEarned.setVisibility(View.GONE);
                    }
                } else {
                    lblCPEarnedValue.setText(String.format("%s", context.getString(R.string.transaction_history_empty_or_null_value)));
                    layoutCashPointEarned.setVisibility(View.GONE);
                }

                // rp_tx is shown without grouping. The row is hidden only when its text is exactly
                // "0", so 1200 is shown as "1200".
                String rpEarned = "" + dto.rp_tx;
                if (!rpEarned.equals("") && rpEarned.length()>0) {
                    if (!rpEarned.equals("0")) {
                        lblRPEarnedValue.setText(rpEarned);
                        layoutRewardPointEarned.setVisibility(View.VISIBLE);
                    } else {
                        layoutRewardPointEarned.setVisibility(View.GONE);
                    }
                } else {
                    lblRPEarnedValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
                    layoutRewardPointEarned.setVisibility(View.GONE);
                }

                if (dto.remarks != null && !dto.remarks.equals("")) {
                    lblRemarksValue.setText(dto.remarks);
                } else {
                    lblRemarksValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
                }
            }
        } else {
            // Fallback when no country is stored. The date and amount are handled as in the
            // non-Indonesia branch.
            String formatedDate = Util.getFormatedDate(dto.created_at, "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Constants.formatedDateTime);

            if (formatedDate.equalsIgnoreCase(dto.created_at)) {
                lblDateTimeTransactionHistoryItem.setText(Util.getFormatedDate(dto.created_at, "yyyy-MM-dd'T'HH:mm:ss+08:00", Constants.formatedDateTime));
            } else {
                lblDateTimeTransactionHistoryItem.setText(formatedDate);
            }

            if (dto.amount!=null && dto.amount.length()>0) {
                lblTotalAmount.setText(String.format("%s %s", context.getString(R.string.ringgit_malaysia), dto.amount));
            } else {
                lblTotalAmount.setText(String.format("%s %s", context.getString(R.string.ringgit_malaysia), context.getString(R.string.transaction_history_empty_or_null_value)));
            }

            if (dto.cp_earned!=null && dto.cp_earned.length()>0) {
                if (!dto.cp_earned.equals("0.00")) {
                    // Only in this branch the cash-point value is prefixed with the currency label
                    // and no space. For example, "3.20" becomes the label followed directly by
                    // "3.20". A value of "0.00" hides the row without resetting its text.
                    lblCPEarnedValue.setText(String.format("%s%s", context.getString(R.string.ringgit_malaysia), dto.cp_earned));
                    layoutCashPointEarned.setVisibility(View.VISIBLE);
                } else {
                    layoutCashPointEarned.setVisibility(View.GONE);
                }
            } else {
                lblCPEarnedValue.setText(String.format("%s%s", context.getString(R.string.ringgit_malaysia), context.getString(R.string.transaction_history_empty_or_null_value)));
                layoutCashPointEarned.setVisibility(View.GONE);
            }

            String rpEarned = "" + dto.rp_tx;
            if (!rpEarned.equals("") && rpEarned.length()>0) {
                if (!rpEarned.equals("0")) {
                    lblRPEarnedValue.setText(rpEarned);
                    layoutRewardPointEarned.setVisibility(View.VISIBLE);
                } else {
                    layoutRewardPointEarned.setVisibility(View.GONE);
                }
            } else {
                lblRPEarnedValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
                layoutRewardPointEarned.setVisibility(View.GONE);
            }

            if (dto.remarks != null && !dto.remarks.equals("")) {
                lblRemarksValue.setText(dto.remarks);
            } else {
                lblRemarksValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
            }
        }


    }

    /**
     * Maps the status string, ignoring case, to a label and a coloured badge. Success is green.
     * Void, ignored and refunded are red. Every pending state, any unknown status and a missing
     * status are yellow. Both the text and the background are set on every path, so a recycled row
     * never keeps an old colour.
     */
    private void setTransactionStatus(TransactionDTO dto) {

        if (dto.status != null && dto.status.length()>0) {
            // The checks run in order and the first match wins. Adding a status means adding a
            // branch here and a label resource, or it will show as raw yellow text.
            if (dto.status.equalsIgnoreCase(Constants.TRANSACTION_STATUS_SUCCESS)) {
                lblTransactionStatusValue.setText(context.getString(R.string.trans_status_success_label));
                lblTransactionStatusValue.setBackgroundResource(R.drawable.rounded_background_green);
            } else if (dto.status.equalsIgnoreCase(Constants.TRANSACTION_STATUS_PENDING)) {
                lblTransactionStatusValue.setText(context.getString(R.string.trans_status_pending_label));
                lblTransactionStatusValue.setBackgroundResource(R.drawable.rounded_background_yellow);
            } else if (dto.status.equalsIgnoreCase(Constants.TRANSACTION_STATUS_VOID)) {
                lblTransactionStatusValue.setText(context.getString(R.string.trans_status_void_label));
                lblTransactionStatusValue.setBackgroundResource(R.drawable.rounded_background_red);
            } else if (dto.status.equalsIgnoreCase(Constants.TRANSACTION_STATUS_PENDING_VOID)) {
                lblTransactionStatusValue.setText(context.getString(R.string.trans_status_pending_void_confirmation_label));
                lblTransactionStatusValue.setBackgroundResource(R.drawable.rounded_background_yellow);
            } else if (dto.status.equalsIgnoreCase(Constants.TRANSACTION_STATUS_PENDING_MEMBER)) {
                lblTransactionStatusValue.setText(context.getString(R.string.trans_status_pending_member_confirmation_label));
                lblTransactionStatusValue.setBackgroundResource(R.drawable.rounded_background_yellow);
            } else if (dto.status.equalsIgnoreCase(Constants.TRANSACTION_STATUS_IGNORED)) {
                lblTransactionStatusValue.setText(context.getString(R.string.trans_status_ignore_label));
                lblTransactionStatusValue.setBackgroundResource(R.drawable.rounded_background_red);
            } else if (dto.status.equalsIgnoreCase(Constants.TRANSACTION_STATUS_PENDING_MERCHANT)) {
                lblTransactionStatusValue.setText(context.getString(R.string.trans_status_pending_merchant_label));
                lblTransactionStatusValue.setBackgroundResource(R.drawable.rounded_background_yellow);
            } else if (dto.status.equalsIgnoreCase(Constants.TRANSACTION_STATUS_PENDING_REWARD)) {
                lblTransactionStatusValue.setText(context.getString(R.string.trans_status_pending_reward));
                lblTransactionStatusValue.setBackgroundResource(R.drawable.rounded_background_yellow);
            } else if (dto.status.equalsIgnoreCase(Constants.TRANSACTION_STATUS_REFUNDED)) {
                lblTransactionStatusValue.setText(context.getString(R.string.trans_status_refunded));
                lblTransactionStatusValue.setBackgroundResource(R.drawable.rounded_background_red);
            } else {
                // An unknown status is shown as its raw string. For example, "processing" shows as
                // "processing" on a yellow badge.
                lblTransactionStatusValue.setText(dto.status);
                lblTransactionStatusValue.setBackgroundResource(R.drawable.rounded_background_yellow);
            }
        } else {
            // A missing or empty status shows the placeholder on a yellow badge, the same colour
            // as pending.
            lblTransactionStatusValue.setText(context.getString(R.string.transaction_history_empty_or_null_value));
            lblTransactionStatusValue.setBackgroundResource(R.drawable.rounded_background_yellow);
        }
    }
}
