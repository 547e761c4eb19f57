/*
 * Shows the saved bill-payment accounts for one category and lets the user pay one, delete one or
 * add a new one. The list comes from AppCache.favouriteBillPaymentList by reference, so merges in
 * onActivityResult and removals in removeFavouriteProductAccount change the shared cache directly.
 * The list is grouped: each top-level entry carries a product id and a sameFavouriteList of
 * accounts for that product. onCreateView reads the category id and calls
 * initFavouriteBillPayment, which draws one card per account in that category and wires pay and
 * delete listeners that remember the group index and account index. The add and pay screens are
 * started for a result, and a RESULT_OK from any of them finishes the host activity.
 */
package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.FavouriteBillPaymentDTO;
import my.aj.mykaddiscover.android.model.ShopProductsDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Util;

public class FavouriteBillPaymentFragment extends Fragment
{
    /**
     * Request codes tell onActivityResult which started screen is answering; each must stay
     * distinct from the others.
     */
    private final int REQUEST_MAKE_BILL_PAYMENT = 111;
    private final int REQUEST_BILL_PAYMENT_PRODUCT = 222;
    private final int REQUEST_PAY_PAYMENT = 333;

    /**
     * Decimal id of the category this fragment shows; it is parsed with Long.parseLong both when
     * drawing and when tagging a newly added account.
     */
    private String categoryId = "";

    /**
     * Set while attached and cleared on detach; the async delete callbacks check it before
     * touching the UI.
     */
    protected Activity mActivity;
    private ProgressDialog progressDialog;
    private ArrayList<FavouriteBillPaymentDTO> favouriteBillPaymentList = new ArrayList<>();
    private ArrayList<ShopProductsDTO> paymentCategoryProductList = new ArrayList<>();

    private LinearLayout favouriteBillPaymentLayout;

    public FavouriteBillPaymentFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_favourite_bill_payment, container, false);
        favouriteBillPaymentLayout = view.findViewById(R.id.favouriteBillPaymentLayout);
        final CardView addNewBillPaymentCard = view.findViewById(R.id.cardViewAddNewBillPaymentLayout);
        // Same list object as the cache, not a copy, so every change below is visible through
        // AppCache as well.
        favouriteBillPaymentList = AppCache.favouriteBillPaymentList;

        String category= "";
        if (getArguments() != null) {
            category = getArguments().getString("message");
        }

        // categoryId must hold a parseable long whenever the cached list is non-null, because
        // initFavouriteBillPayment parses it at once; a missing argument leaves null and parseLong
        // then throws.
        categoryId = (getArguments() != null ? getArguments().getString("categoryId") : null);

        initFavouriteBillPayment();

        addNewBillPaymentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BillPaymentListActivity.class);
                // The product list goes to the add screen as JSON only when it has entries;
                // otherwise no extra is sent.
                if(paymentCategoryProductList != null && paymentCategoryProductList.size() > 0){
                    Gson gson = new Gson();
                    String responseResult = gson.toJson(paymentCategoryProductList);
                    intent.putExtra("payemntProducts", responseResult);
                }
                // Starting from the fragment routes the result back to this fragment's
                // onActivityResult under REQUEST_MAKE_BILL_PAYMENT.
                startActivityForResult(intent, REQUEST_MAKE_BILL_PAYMENT);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast assumes the host context is an Activity.
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mActivity = null;
    }

    /**
     * On RESULT_OK from the add flow, the returned account is merged into the cached list under
     * this fragment's category, and the host activity is finished. The other two request codes
     * only finish the host on success.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_MAKE_BILL_PAYMENT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if(data != null) {
                    // If the cached list is null, the returned account is not merged at all; only
                    // the host is finished. An empty list gets the account as its first group.
                    if (favouriteBillPaymentList != null) {
                        // Groups are matched on product id. Example: groups for products 5 and 7
                        // with a returned product of 7 append the account to group 7's
                        // sameFavouriteList; a returned 9 matches nothing and creates a new group.
                        Boolean exist = false;
                        for (int i = 0; i < favouriteBillPaymentList.size(); i++) {
                            final FavouriteBillPaymentDTO favouriteScannedProductDTO = favouriteBillPaymentList.get(i);
                            // A missing "product" extra reads as 0, so it matches only a group
                            // whose product is 0.
                            if(favouriteScannedProductDTO.product == data.getLongExtra("product", 0)){
                                FavouriteBillPaymentDTO similarItem = new FavouriteBillPaymentDTO();
                                similarItem.id = (data.getStringExtra("pk"));
                                similarItem.productName = (data.getStringExtra("productPaymentName"));
                                similarItem.account_number = (data.getStringExtra("accNum"));
                                similarItem.product = (data.getLongExtra("product", 0));
                                similarItem.imageURL = (data.getStringExtra("imageUrl"));
                                similarItem.minValue = (data.getLongExtra("minValue", 0));
                                similarItem.maxValue = (data.getLongExtra("maxValue", 0));
                                similarItem.productType = (data.getStringExtra("productType"));
                                similarItem.fasspayMid = (data.getStringExtra("fasspayMid"));
                                similarItem.terms = (data.getStringExtra("tnc"));
                                // The account is tagged with this fragment's category so the
                                // category filter in initFavouriteBillPayment will show it.
                                similarItem.category = Long.parseLong(categoryId);
                                favouriteScannedProductDTO.sameFavouriteList.add(similarItem);
                                exist = true;
                            }
                        }

                        // No matching group was found, so a new one is built around the account.
                        if (!exist) {
                            FavouriteBillPaymentDTO favouriteScannedProductDTO = new FavouriteBillPaymentDTO();
                            favouriteScannedProductDTO.id = (data.getStringExtra("pk"));
                            favouriteScannedProductDTO.productName = (data.getStringExtra("productPaymentName"));
                            favouriteScannedProductDTO.account_number = (data.getStringExtra("accNum"));
                            favouriteScannedProductDTO.product = (data.getLongExtra("product", 0));
                            favouriteScannedProductDTO.imageURL = (data.getStringExtra("imageUrl"));
                            favouriteScannedProductDTO.minValue = (data.getLongExtra("minValue", 0));
                            favouriteScannedProductDTO.maxValue = (data.getLongExtra("maxValue", 0));
                            favouriteScannedProductDTO.productType = (data.getStringExtra("productType"));
                            favouriteScannedProductDTO.fasspayMid = (data.getStringExtra("fasspayMid"));
                            favouriteScannedProductDTO.terms = (data.getStringExtra("tnc"));
                            favouriteScannedProductDTO.category = Long.parseLong(categoryId);

                            ArrayList<FavouriteBillPaymentDTO> sameFavouriteList = new ArrayList<>();
                            sameFavouriteList.add(favouriteScannedProductDTO);

                            // The group entry itself holds only the product id, the isNewAdded
                            // flag and the one-item account list; the account details live in the
                            // inner entry.
                            FavouriteBillPaymentDTO favouriteBillPaymentDTO = new FavouriteBillPaymentDTO();
                            favouriteBillPaymentDTO.isNewAdded = true;
                            favouriteBillPaymentDTO.product = (data.getLongExtra("product", 0));
                            favouriteBillPaymentDTO.sameFavouriteList = sameFavouriteList;

                            // Inserted at index 0 so the new group comes first, which shifts every
                            // existing group down by one.
                            favouriteBillPaymentList.add(0, favouriteBillPaymentDTO);
                        }
                    }
                }

                // Close Activity
                if (mActivity != null)
                {
                    // The layout is not rebuilt here; the merged account exists only in the shared
                    // cached list when the host closes.
                    mActivity.finish();
                }

            }

        }
        else if(requestCode == REQUEST_BILL_PAYMENT_PRODUCT){
            if (resultCode == Activity.RESULT_OK)
            {
                if (mActivity != null)
                {
                    mActivity.finish();
                }
            }
        }
        else if(requestCode == REQUEST_PAY_PAYMENT){
            if (resultCode == Activity.RESULT_OK)
            {
                if (mActivity != null)
                {
                    mActivity.finish();
                }
            }
        }
        else {
            // Codes this fragment did not start go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Rebuilds the card list from scratch: for each group, and each account inside it, a card is
     * inflated only when the account's category equals categoryId. Example: categoryId "3" with
     * one group holding accounts of category 3 and 4 draws one card. mActivity must be set because
     * it supplies the inflater. A null list leaves the current views as they are.
     */
    private void initFavouriteBillPayment() {
        if(favouriteBillPaymentList != null){
            // Clearing first keeps a redraw after a delete from stacking duplicate cards.
            favouriteBillPaymentLayout.removeAllViews();
            long categoryIdLong = Long.parseLong(categoryId);
            for (int i = 0; i < favouriteBillPaymentList.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if(favouriteBillPaymentList.get(i).sameFavouriteList != null && favouriteBillPaymentList.get(i).sameFavouriteList.size() > 0){
                    for(int j = 0; j < favouriteBillPaymentList.get(i).sameFavouriteList.size(); j++){
                        final FavouriteBillPaymentDTO favouriteBillPaymentDTO = favouriteBillPaymentList.get(i).sameFavouriteList.get(j);
                        if(favouriteBillPaymentDTO.category == categoryIdLong) {
                            final View layout = inflater.inflate(R.layout.item_list_favourite_account, null);

                            final RelativeLayout layoutFavouriteCard = layout.findViewById(R.id.layoutFavouriteBillPaymentCard);
                            final AppImageView trashIcon = layout.findViewById(R.id.trashIcon);
                            final ImageView imgBillFavProductImage = layout.findViewById(R.id.imgBillFavProductImage);
                            final TextView billPaymentAccNo = layout.findViewById(R.id.billPaymentAccNo);
                            final TextView lblBillFavProductName = layout.findViewById(R.id.lblBillFavProductName);

                            billPaymentAccNo.setText(favouriteBillPaymentDTO.account_number);
                            lblBillFavProductName.setText(favouriteBillPaymentDTO.productName);
                            // A white placeholder shows while the image loads, and a dark colour
                            // shows if loading fails.
                            Picasso.get().load(favouriteBillPaymentDTO.imageURL).placeholder(R.color.colorWhite).error(R.color.my_black_25_color).into(imgBillFavProductImage);

                            // The listeners resolve the account by these indices at click time, so
                            // the indices must still match the list; a successful delete redraws,
                            // and the redraw captures fresh indices.
                            final int favouriteBillPaymentListPosition = i;
                            final int sameFavouriteListPosition = j;

                            layoutFavouriteCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Util.log("Position: " + favouriteBillPaymentListPosition);
                                    Util.log("Product Name: " + favouriteBillPaymentDTO.productName);
                                    Util.log("Product Acc: " + favouriteBillPaymentDTO.account_number);
                                    // The product id comes from the group entry, while name,
                                    // account number, limits, terms and the other fields come from
                                    // the account itself.
                                    FavouriteBillPaymentDTO billPaymentDTO = favouriteBillPaymentList.get(favouriteBillPaymentListPosition);
                                    FavouriteBillPaymentDTO favouriteDTO = favouriteBillPaymentList.get(favouriteBillPaymentListPosition).sameFavouriteList.get(sameFavouriteListPosition);

                                    Intent intent = new Intent(getActivity(), MakeBillPaymentActivity.class);
                                    intent.putExtra("billProductId", billPaymentDTO.product);
                                    intent.putExtra("billPorductName", favouriteDTO.productName);
                                    intent.putExtra("billAccNo", favouriteDTO.account_number);
                                    intent.putExtra("minValue", favouriteDTO.minValue);
                                    intent.putExtra("maxValue", favouriteDTO.maxValue);
                                    intent.putExtra("termsAndConditions", favouriteDTO.terms);
                                    intent.putExtra("productType", favouriteDTO.productType);
                                    intent.putExtra("billMid", favouriteDTO.fasspayMid);
                                    // The terms text is sent under two keys, "termsAndConditions"
                                    // and "TnC_Content".
                                    intent.putExtra("TnC_Content", favouriteDTO.terms);
                                    // A RESULT_OK from the payment screen finishes the host
                                    // through the REQUEST_PAY_PAYMENT branch.
                                    startActivityForResult(intent,REQUEST_PAY_PAYMENT);
                                }
                            });

                            trashIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Looked up again by index when the trash icon is tapped, so
                                    // this is the account now at that position.
                                    FavouriteBillPaymentDTO favouriteBillPaymentDTO = favouriteBillPaymentList.get(favouriteBillPaymentListPosition).sameFavouriteList.get(sameFavouriteListPosition);

                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                                    alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
                                    // Not cancelable, so the dialog closes only through OK or
                                    // Cancel.
                                    alertDialog.setCancelable(false);
                                    alertDialog.setMessage(getString(R.string.alert_dialog_remove_favourite_account_message));
                                    alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                                        new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    // Kept in a field so the delete callbacks can
                                                    // dismiss it; the spinner is indeterminate and
                                                    // cannot be cancelled by the user.
                                                    progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);

                                                    // The server id of the account is sent, together
                                                    // with both indices so the same entry can be removed
                                                    // locally on success.
                                                    removeFavouriteProductAccount(favouriteBillPaymentDTO.id, favouriteBillPaymentListPosition, sameFavouriteListPosition);
                                                }
                                            });
                                    alertDialog.setNegativeButton(getString(R.string.alert_dialog_cancel_text),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    alertDialog.show();
                                }
                            });

                            favouriteBillPaymentLayout.addView(layout);
                        }
                    }
                }
            }
        }
    }


    /**
     * Asks the server to delete the account and mirrors the deletion in the shared list only on
     * success. Example: deleting index 1 from a group of two accounts leaves the group with one;
     * deleting the only account in a group also removes the group, so later groups move up one
     * index.
     */
    private void removeFavouriteProductAccount(String favProductId, final int position, final int similarPosition) {
        AppApi.removeFavouriteAccount(favProductId, new DataHandler<FavouriteBillPaymentDTO>(FavouriteBillPaymentDTO.class) {
            @Override
            public void onSuccess(FavouriteBillPaymentDTO response) {
                // The progress dialog is closed before the list changes so the spinner does not
                // outlive the request.
                progressDialog.dismiss();
                // More than one account means the group survives; with exactly one account the
                // group is removed together with its account.
                if(favouriteBillPaymentList.get(position).sameFavouriteList != null && favouriteBillPaymentList.get(position).sameFavouriteList.size() > 1){
                    favouriteBillPaymentList.get(position).sameFavouriteList.remove(similarPosition);
                }else{
                    favouriteBillPaymentList.get(position).sameFavouriteList.remove(similarPosition);
                    favouriteBillPaymentList.remove(position);
                }
                // A reply after the fragment left its activity keeps the change and draws nothing.
                if (mActivity != null)
                    initFavouriteBillPayment();
            }
            @Override
            public void onFailure(FavouriteBillPaymentDTO response) {
                progressDialog.dismiss();
                // On failure the local list is left untouched, and the alert shows only while attached.
                if (mActivity != null)
                    Util.showAlertDialog(getActivity(),
                            getString(R.string.alert_dialog_info_title),
                            getString(R.string.alert_dialog_remove_favourite_account_failed_message));
            }
        });
    }
}
