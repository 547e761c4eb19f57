package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MerchantCategoryDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen strip of reward categories: fixed default entries first, then merchant categories,
 * each row showing either a normal or a highlighted icon.
 */
public class HomeFragmentIndonesia extends Fragment {

    protected          Activity         mActivity;

    private            ProgressDialog   progressDialog;

    private LinearLayout getRewardsItemLayout;

    private ImageButton userQRCode;

    /**
     * -1 never equals the default ids 0, 1 or 2, so no default row starts highlighted; -99 is the
     * starting category selection, distinct from the 0 that default taps store.
     */
    private int                  categorySelectedId   = -99,
                                 defaultRewardListPosition = -1;

    private ArrayList<DTO>       merchantCategoryList;

    /**
     * These lists are parallel: index i in each describes the same default row, so entries must be
     * added and removed together.
     */
    private ArrayList<Integer>   defaultRewardListId, defaultRewardListImages, defaultRewardListSelectedImages;

    private ArrayList<String>    defaultRewardListNames;

    private HorizontalScrollView getRewardsHorizontalView;

    /**
     * Rebuilds the whole strip from current state; every tap calls it again to move the highlight.
     */
    private void updateMerchantCategoryList()
    {
        getRewardsHorizontalView.setVisibility(View.VISIBLE);

        // Clearing first keeps repeated rebuilds from stacking duplicate rows.
        getRewardsItemLayout.removeAllViews();

        if (!AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
            // Click handlers clear the lists before rebuilding, so this guard refills them;
            // without it each rebuild would append three more rows.
            if (defaultRewardListNames.size() < 2) {
                // Ids 0, 1 and 2 equal their list positions, which the highlight check below
                // relies on.
                defaultRewardListId.add(0);
                defaultRewardListImages.add(R.drawable.icon_categories_white_mss_mall);
                defaultRewardListSelectedImages.add(R.drawable.icon_categories_gradient_mss_mall);
                defaultRewardListNames.add(getString(R.string.home_fragment_merchant_category_mss_mall));

                defaultRewardListId.add(1);
                defaultRewardListImages.add(R.drawable.icon_categories_white_bills);
                defaultRewardListSelectedImages.add(R.drawable.icon_categories_gradient_bills);
                defaultRewardListNames.add(getString(R.string.home_fragment_merchant_category_bill_payment));

                defaultRewardListId.add(2);
                defaultRewardListImages.add(R.drawable.icon_categories_white_prepaid);
                defaultRewardListSelectedImages.add(R.drawable.icon_categories_gradient_prepaid);
                defaultRewardListNames.add(getString(R.string.home_fragment_merchant_category_reload_voucher));
            }
        }

        // The row count follows the names list, so the other default lists must be at least as
        // long.
        for (int i = 0; i < defaultRewardListNames.size(); i++) {
            //Inflate custom layout
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // With a null parent, layout attributes on the row's root are ignored and the strip's
            // defaults apply.
            final View rowView = inflater.inflate(R.layout.item_list_get_rewards, null);

            final TextView lblGetRewardTitle = (TextView) rowView.findViewById(R.id.lblGetRewards);

            ImageView imgGetReward = (ImageView) rowView.findViewById(R.id.imgGetRewards);

            ImageView imgGetRewardSelected = (ImageView) rowView.findViewById(R.id.imgGetRewardsSelected);

            RelativeLayout layoutGetRewardMerchantItemContainer = (RelativeLayout) rowView.findViewById(R.id.layoutGetRewardMerchantItemContainer);

            if (!AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
                imgGetReward.setImageResource(defaultRewardListImages.get(i));
                imgGetRewardSelected.setImageResource(defaultRewardListSelectedImages.get(i));
                lblGetRewardTitle.setText(defaultRewardListNames.get(i));


            }

            // Anonymous listeners can only capture effectively final locals, hence the copy of i.
            final int finalI = i;

            imgGetReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Util.isOnline(mActivity)) {
                        noInternetConnectionAlertView();
                    } else {
                        // The action is chosen by comparing the shown label with the string
                        // resources, so a new default row needs a label matching one of these
                        // branches or it only moves the highlight.
                        if (lblGetRewardTitle.getText().toString().equals(getString(R.string.home_fragment_merchant_category_reload_voucher))) {
                            Intent mobileReload = new Intent(getActivity(), ReloadTypeActivity.class);
                            // Started for a result with request code 102, while the highlighted
                            // icon's handler below uses a plain start.
                            startActivityForResult(mobileReload, 102);
                        } else if (lblGetRewardTitle.getText().toString().equals(getString(R.string.home_fragment_merchant_category_bill_payment))) {
                            // The dialog is not cancelable, so it stays until the bill payment
                            // path dismisses it.
                            progressDialog  = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                            retrieveFavouriteBillPayment();
                        }  else if (lblGetRewardTitle.getText().toString().equals(getString(R.string.home_fragment_merchant_category_mss_mall))) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MSS_MALL_URL));
                            startActivity(browserIntent);
                        }

                        // 0 is stored as the category selection so that merchant rows with other
                        // ids render unhighlighted.
                        categorySelectedId = 0;
                        defaultRewardListPosition = finalI;

                        // Clearing lets the size guard refill the defaults during the rebuild.
                        defaultRewardListId.clear();
                        defaultRewardListImages.clear();
                        defaultRewardListNames.clear();
                        updateMerchantCategoryList();
                    }
                }
            });

            imgGetRewardSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Util.isOnline(mActivity)) {
                        noInternetConnectionAlertView();
                    } else {
                        if (lblGetRewardTitle.getText().toString().equals(getString(R.string.home_fragment_merchant_category_reload_voucher))) {
                            Intent mobileReload = new Intent(getActivity(), ReloadTypeActivity.class);
                            startActivity(mobileReload);
                        } else if (lblGetRewardTitle.getText().toString().equals(getString(R.string.home_fragment_merchant_category_bill_payment))) {
                            progressDialog  = ProgressDialog.show(getActivity(), "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                            retrieveFavouriteBillPayment();
                        }  else if (lblGetRewardTitle.getText().toString().equals(getString(R.string.home_fragment_merchant_category_mss_mall))) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MSS_MALL_URL));
                            startActivity(browserIntent);
                        }

                        categorySelectedId = 0;
                        defaultRewardListPosition = finalI;

                        defaultRewardListId.clear();
                        defaultRewardListImages.clear();
                        defaultRewardListNames.clear();
                        updateMerchantCategoryList();
                    }
                }
            });

            // Compares a stored position with an id, which holds only because default ids equal
            // their positions.
            if (defaultRewardListPosition == defaultRewardListId.get(i)) {
                imgGetReward.setVisibility(View.GONE);
                imgGetRewardSelected.setVisibility(View.VISIBLE);
            } else {
                imgGetReward.setVisibility(View.VISIBLE);
                imgGetRewardSelected.setVisibility(View.GONE);
            }

            getRewardsItemLayout.addView(rowView);
        }

        // A null or empty category list leaves only the default rows.
        if (merchantCategoryList != null) {
            if (merchantCategoryList.size() > 0) {
                getRewardsHorizontalView.setVisibility(View.VISIBLE);

                for (int i = 0; i < merchantCategoryList.size(); i++) {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    final MerchantCategoryDTO merchantCategoryDTO = (MerchantCategoryDTO) merchantCategoryList.get(i);
                    final View rowView = inflater.inflate(R.layout.item_list_get_rewards, null);


                    final TextView lblGetRewardTitle = (TextView) rowView.findViewById(R.id.lblGetRewards);

                    ImageView imgGetReward = (ImageView) rowView.findViewById(R.id.imgGetRewards);

                    ImageView imgGetRewardSelected = (ImageView) rowView.findViewById(R.id.imgGetRewardsSelected);

                    // Positive ids load both icons from the image server, with a grey placeholder
                    // on failure; other ids treat the logo values as local drawable resources.
                    if (merchantCategoryDTO.ID > 0) {
                        Picasso.get()
                                .load(Util.imageURL() + "/o/" + merchantCategoryDTO.logo)
                                .error(R.color.my_black_25_color).into(imgGetRewardSelected);

                        Picasso.get()
                                .load(Util.imageURL() + "/o/" + merchantCategoryDTO.logoDeselect)
                                .error(R.color.my_black_25_color).into(imgGetReward);

                    } else {
                        imgGetRewardSelected.setImageResource(merchantCategoryDTO.logo);
                        imgGetReward.setImageResource(merchantCategoryDTO.logoDeselect);
                    }

                    final int finalI = i;

                    imgGetReward.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d("Robin Debug Name: ", merchantCategoryDTO.name);
                            Log.d("Robin Position:", String.valueOf(finalI));

                            // Selection is stored and -1 clears any default highlight before
                            // rebuilding, so the strip is already updated when the category screen
                            // opens.
                            categorySelectedId = merchantCategoryDTO.ID;
                            defaultRewardListPosition = -1;

                            defaultRewardListId.clear();
                            defaultRewardListImages.clear();
                            defaultRewardListNames.clear();
                            updateMerchantCategoryList();

                            Intent getRewardIntent = new Intent(getActivity(), MerchantCategoryListActivity.class);
                            getRewardIntent.putExtra("merchantCategoryId", merchantCategoryDTO.ID);
                            getRewardIntent.putExtra("merchantCategoryName", merchantCategoryDTO.name);
                            startActivity(getRewardIntent);
                        }
                    });

                    imgGetRewardSelected.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d("Robin Debug Name: ",  merchantCategoryDTO.name);
                            Log.d("Robin Position:", String.valueOf(finalI));

                            categorySelectedId = merchantCategoryDTO.ID;
                            defaultRewardListPosition = -1;

                            defaultRewardListId.clear();
                            defaultRewardListImages.clear();
                            defaultRewardListNames.clear();
                            updateMerchantCategoryList();

                            Intent getRewardIntent = new Intent(getActivity(), MerchantCategoryListActivity.class);
                            getRewardIntent.putExtra("merchantCategoryId", merchantCategoryDTO.ID);
                            getRewardIntent.putExtra("merchantCategoryName", merchantCategoryDTO.name);
                            startActivity(getRewardIntent);
                        }
                    });

                    if (categorySelectedId == merchantCategoryDTO.ID) {
                        imgGetReward.setVisibility(View.GONE);
                        imgGetRewardSelected.setVisibility(View.VISIBLE);
                    } else {
                        imgGetReward.setVisibility(View.VISIBLE);
                        imgGetRewardSelected.setVisibility(View.GONE);
                    }

                    lblGetRewardTitle.setText(merchantCategoryDTO.name);

                    getRewardsItemLayout.addView(rowView);
                }
            }
        }
    }

    /**
     * Draws the given text as a QR code into the user's QR button; any failure, including null
     * text, is only logged and leaves the previous image.
     */
    private void generateQrCode(String text) {
        try {
            String metadata = null;

            // Trims and removes dashes, so " 1234-5678 " encodes as "12345678".
            if (text.trim().contains("-")) {
                metadata = text.trim().replace("-", "");
            } else {
                metadata = text.trim();
            }

            Map<EncodeHintType,Object> hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A margin of 1 keeps a one-module quiet zone instead of the wider default border.
            hints.put(EncodeHintType.MARGIN, 1);

            MultiFormatWriter writer = new MultiFormatWriter();

            BitMatrix bm = writer.encode(metadata, BarcodeFormat.QR_CODE, 400, 400, hints);
            // The bitmap takes the matrix size, which can differ from the 400 requested.
            Bitmap bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);

            int width    = bitmap.getWidth();
            int height   = bitmap.getHeight();

            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                int offset = y * width;

                for (int x = 0; x < width; x++) {
                    /**
                     * 0xff000000 is black
                     * 0xffffffff is white
                     */
                    pixels[offset + x] = bm.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }

            // The stride must equal the row length used for offsets above (width), so 400 lines up
            // only while the matrix is 400 wide.
            bitmap.setPixels(pixels, 0, 400, 0, 0, width, height);
            userQRCode.setImageBitmap(bitmap);
        } catch (Exception eee) {
            eee.printStackTrace();
        }
    }

    /**
     * Builds the JSON body pairing the cached username and wallet id with the given card id; if
     * building fails nothing is sent.
     */
    private void createSaveWalletIdBodyString(String string) {
        JSONObject json = new JSONObject();
        try {
            // Adding the key and value to the
            // JSONObject
            json.put("username",  AppCache.getString("USERNAME_NEW_PREF"));
            json.put("wallet_id", AppCache.getString("WALLET_ID_PREF"));
            json.put("card_id",   string);
            saveWalletIdCardId(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
