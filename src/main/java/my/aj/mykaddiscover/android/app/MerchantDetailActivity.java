/*
 * onCreate fills every view from the cached merchant and the chosen outlet. It then sets the
 * rating label and the result, starts the rating status check when a member is logged in, and
 * records the merchant as recently viewed. Rating takes two network steps. checkRatingStatus
 * unlocks the bar only for an outlet the member has not rated. A user's change locks the bar again
 * and sends rateOutlet, whose reply updates outletRating, the label and the result. These
 * callbacks share outletInfoDTO and outletRating, and the outlet object is changed in place.
 */
package my.aj.mykaddiscover.android.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltalin.android.http.DataHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.ImageViewAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * Shows the merchant in AppCache.selectedMerchantInfoDTO with its nearest outlet (outlet, or else
 * the first of outlets): gallery, points, contact details, offers and rating. A logged-in member
 * rates the outlet once. The screen always returns RESULT_OK with the outlet's current average
 * rating under "outletRating", which the merchant lists write back into their rows.
 */
public class MerchantDetailActivity extends AppCompatActivity {

    /**
     * The value under this key is the double outletRating, which is 0 when there is no outlet or
     * no rating.
     */
    public static final String INTENT_PARAMS_OUTLET_RATING = "outletRating";

    /**
     * Same size as the lists that update the first recently viewed entry.
     */
    static final int RECENTLY_VIEW_MAX_SIZE = 5;

    /**
     * Holds this activity so the anonymous listeners and the network callbacks can use it as a
     * Context.
     */
    private Context context;

    /**
     * The merchant is the object held in AppCache, not a copy. The outlet can stay null when the
     * merchant has neither outlet nor outlets; the outlet-only paths are guarded by the null
     * checks in onCreate.
     */
    private MerchantInfoDTO merchantInfoDTO;
    private MerchantInfoDTO outletInfoDTO;

    private TextView lblRating;
    private RatingBar ratingBarMerchantDetail;

    /**
     * Comes from the stored member profile JSON and stays null when no profile is stored; both
     * rating calls send it.
     */
    private String username;
    /**
     * Average rating reported back to the caller. It starts from the outlet's rating and changes
     * only when rateOutlet gets a positive average back.
     */
    private double outletRating;

    public MerchantDetailActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCache.init(context);

        Util.applyChangeLanguage(MerchantDetailActivity.this);

        setContentView(R.layout.activity_merchant_detail);

        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
        // needed for setStatusBarColor to take effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        Toolbar toolBarTopBar = (Toolbar) findViewById(R.id.toolbarMerchantDetail);
        AppImageView toolbarBackIcon = (AppImageView) toolBarTopBar.findViewById(R.id.toolbarBackIcon);
        CustomFontTextView lblTopBarTitle = (CustomFontTextView) toolBarTopBar.findViewById(R.id.toolbarTitle);

        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setSupportActionBar(toolBarTopBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        ViewPager merchantImageViewPager = (ViewPager) findViewById(R.id.merchantImageViewPager);
        TextView lblMerchantName = (TextView) findViewById(R.id.lblMerchantName);
        TextView lblMerchantDescription = (TextView) findViewById(R.id.lblMerchantDescription);
        TextView lblRewardPointValue = (TextView) findViewById(R.id.lblRewardPointValue);
        TextView lblCashPointValue = (TextView) findViewById(R.id.lblCashPointValue);
        TextView lblOutletNameValue = (TextView) findViewById(R.id.lblOutletNameValue);
        TextView lblMerchantAddress = (TextView) findViewById(R.id.lblMerchantAddress);
        TextView lblLocationDistance = (TextView) findViewById(R.id.lblLocationDistance);
        TextView lblMerchantPhone = (TextView) findViewById(R.id.lblMerchantPhone);
        TextView lblMerchantWebsite = (TextView) findViewById(R.id.lblMerchantWebsite);
        LinearLayout layoutMerchantOffers = (LinearLayout) findViewById(R.id.layoutMerchantOffers);
        lblRating = (TextView) findViewById(R.id.lblRating);
        ratingBarMerchantDetail = (RatingBar) findViewById(R.id.ratingBarMerchantDetail);
        Button btnReportOutlet = (Button) findViewById(R.id.btnReportOutlet);

        merchantInfoDTO = AppCache.selectedMerchantInfoDTO;

        // Without a selected merchant there is nothing to show.
        if (merchantInfoDTO == null) {
            // Finishes before any result is set, so the caller receives Android's default
            // RESULT_CANCELED here.
            finish();
            return;
        }

        // The merchant's single outlet is preferred; otherwise the first entry of outlets is used.
        if (merchantInfoDTO.outlet != null) {
            outletInfoDTO = merchantInfoDTO.outlet;
        } else if (merchantInfoDTO.outlets != null && merchantInfoDTO.outlets.size() > 0) {
            outletInfoDTO = merchantInfoDTO.outlets.get(0);
        }

        // The profile JSON is read from AppCache and parsed with Gson; only the username is used.
        if (AppCache.getString("MEMBER_JSON_PREF") != null && AppCache.getString("MEMBER_JSON_PREF").length() > 0) {
            MemberProfileDTO memberProfileDTO = new Gson().fromJson(AppCache.getString("MEMBER_JSON_PREF"), MemberProfileDTO.class);
            if (memberProfileDTO != null) {
                username = memberProfileDTO.username;
            }
        }

        lblTopBarTitle.setText(merchantInfoDTO.name);
        lblMerchantName.setText(merchantInfoDTO.name);

        // The gallery list is built in the order the full image screen uses, so a tapped page
        // index opens the same picture there: the video first when there is one, then the images.
        ArrayList<MerchantInfoDTO> merchantGalleryList = new ArrayList<>();
        // A video entry needs both a video and a thumbnail value above 0. It is a fresh DTO that
        // carries only those two fields.
        if (merchantInfoDTO.video > 0 && merchantInfoDTO.videoThumbnail > 0) {
            MerchantInfoDTO merchantInfo = new MerchantInfoDTO();
            merchantInfo.video = merchantInfoDTO.video;
            merchantInfo.videoThumbnail = merchantInfoDTO.videoThumbnail;
            merchantGalleryList.add(merchantInfo);
        }
        if (merchantInfoDTO.images != null) {
            merchantGalleryList.addAll(merchantInfoDTO.images);
        }

        // With neither a video nor images, the pager is hidden instead of being given an empty
        // adapter.
        if (merchantGalleryList.size() > 0) {
            merchantImageViewPager.setAdapter(new ImageViewAdapter(context, merchantGalleryList));
        } else {
            merchantImageViewPager.setVisibility(View.GONE);
        }

        // Description and details are joined by a blank line when both are present. Either one
        // alone is shown as it is, and with neither the label is hidden.
        if (merchantInfoDTO.description != null && merchantInfoDTO.description.length() > 0) {
            if (merchantInfoDTO.details != null && merchantInfoDTO.details.length() > 0) {
                lblMerchantDescription.setText(String.format("%s\n\n%s", merchantInfoDTO.description, merchantInfoDTO.details));
            } else {
                lblMerchantDescription.setText(merchantInfoDTO.description);
            }
        } else if (merchantInfoDTO.details != null && merchantInfoDTO.details.length() > 0) {
            lblMerchantDescription.setText(merchantInfoDTO.details);
        } else {
            lblMerchantDescription.setVisibility(View.GONE);
        }

        if (merchantInfoDTO.rewardPoints != null && merchantInfoDTO.rewardPoints.length() > 0) {
            lblRewardPointValue.setText(merchantInfoDTO.rewardPoints);
        } else {
            lblRewardPointValue.setText(getString(R.string.na_text));
        }

        // Same rebate text as the merchant list rows.
        if (merchantInfoDTO.cashPointRebate > 0.00) {
            // A value with no fraction loses its decimals: 12.0 gives "12% …". Otherwise %s prints
            // the double as it is, so 2.5 gives "2.5% …". Zero or negative values give the na_text
            // form.
            if (merchantInfoDTO.cashPointRebate % 1 == 0) {
                lblCashPointValue.setText(String.format(Locale.ENGLISH, "%.0f%% %s", merchantInfoDTO.cashPointRebate, getString(R.string.merchant_detail_cash_points_label)));
            } else {
                lblCashPointValue.setText(String.format("%s%% %s", merchantInfoDTO.cashPointRebate, getString(R.string.merchant_detail_cash_points_label)));
            }
        } else {
            lblCashPointValue.setText(String.format("%s %s", getString(R.string.na_text), getString(R.string.merchant_detail_cash_points_label)));
        }

        // The outlet's own contact details come first and the merchant's fill the gaps.
        String address = merchantInfoDTO.address;
        String phone = merchantInfoDTO.phone;
        if (outletInfoDTO != null) {
            lblOutletNameValue.setText(outletInfoDTO.name);
            if (outletInfoDTO.address != null && outletInfoDTO.address.length() > 0) {
                address = outletInfoDTO.address;
            }
            if (outletInfoDTO.phone != null && outletInfoDTO.phone.length() > 0) {
                phone = outletInfoDTO.phone;
            }
            // The outlet distance is divided by 1000 and printed with two decimals in English
            // format, so 1234 gives "1.23" followed by the distance unit.
            lblLocationDistance.setText(String.format("%s %s", String.format(Locale.ENGLISH, "%.2f", outletInfoDTO.distance / 1000.0F), getString(R.string.distance_unit)));
            outletRating = outletInfoDTO.rating;
        } else {
            lblOutletNameValue.setVisibility(View.GONE);
            lblLocationDistance.setText(getString(R.string.na_text));
        }

        // The address becomes tappable only when it is present; openMap then uses the outlet's or
        // the merchant's coordinates, not the address text.
        if (address != null && address.length() > 0) {
            lblMerchantAddress.setText(address);
            lblMerchantAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMap();
                }
            });
        } else {
            lblMerchantAddress.setText(getString(R.string.na_text));
        }

        if (phone != null && phone.length() > 0) {
            // A final copy, so the anonymous listener can capture it.
            final String phoneNumber = phone;
            lblMerchantPhone.setText(phoneNumber);
            lblMerchantPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    startExternalActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
                }
            });
        } else {
            lblMerchantPhone.setText(getString(R.string.na_text));
        }

        if (merchantInfoDTO.website != null && merchantInfoDTO.website.length() > 0) {
            lblMerchantWebsite.setText(merchantInfoDTO.website);
            lblMerchantWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = merchantInfoDTO.website;
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    startExternalActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
        } else {
            lblMerchantWebsite.setVisibility(View.GONE);
        }

        if (merchantInfoDTO.offers != null && merchantInfoDTO.offers.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            for (MerchantInfoDTO offer : merchantInfoDTO.offers) {
                // Inflated with the parent for layout params but not attached, since addView below
                // adds each row.
                TextView lblOffer = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, layoutMerchantOffers, false);
                if (offer.description != null && offer.description.length() > 0) {
                    lblOffer.setText(String.format("%s\n%s", offer.name, offer.description));
                } else {
                    lblOffer.setText(offer.name);
                }
                layoutMerchantOffers.addView(lblOffer);
            }
        } else {
            layoutMerchantOffers.setVisibility(View.GONE);
        }

        // Done before any network call, so leaving at once still returns the outlet's current
        // rating.
        updateRatingLabel();
        setRatingResult();

        // The outlet can be rated only by a logged-in member who has not rated it yet; the bar
        // stays read-only until the status check says so.
        ratingBarMerchantDetail.setIsIndicator(true);
        if (outletInfoDTO != null) {
            // A rating already known from the merchant data is shown, while the bar stays
            // read-only.
            if (outletInfoDTO.rated) {
                ratingBarMerchantDetail.setRating((float) outletInfoDTO.myRating);
            }
            // The status check runs only for a logged-in member with a username, because both
            // calls need the username.
            if (AppCache.isLogin() && username != null && username.length() > 0) {
                checkRatingStatus();
            }
        } else {
            ratingBarMerchantDetail.setVisibility(View.GONE);
        }

        ratingBarMerchantDetail.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser skips the setRating calls made by code, and values below 1 are ignored.
                // The bar is locked at once, so a second tap cannot send another request.
                // Math.round turns a half-step into a whole number, for example 3.5 into 4.
                if (fromUser && rating >= 1) {
                    ratingBarMerchantDetail.setIsIndicator(true);
                    rateOutlet(Math.round(rating));
                }
            }
        });

        // The report screen needs an outlet ID, so without an outlet the button is hidden.
        if (outletInfoDTO != null) {
            btnReportOutlet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReportOutletActivity.class);
                    intent.putExtra(ReportOutletActivity.INTENT_PARAMS_OUTLET_ID, outletInfoDTO.ID);
                    // Falls back to the merchant's name when the outlet has none.
                    intent.putExtra(ReportOutletActivity.INTENT_PARAMS_OUTLET_NAME, outletInfoDTO.name != null ? outletInfoDTO.name : merchantInfoDTO.name);
                    startActivity(intent);
                }
            });
        } else {
            btnReportOutlet.setVisibility(View.GONE);
        }

        // Runs on every open, moving this merchant to the front of the list.
        saveRecentlyViewedMerchant();
    }

    @Override
    public void onBackPressed() {
        // Rebuilds the result from the current outletRating, then finishes.
        setRatingResult();
        finish();
    }

    /**
     * Always RESULT_OK. It is called again after each successful rating, so the caller sees the
     * newest average.
     */
    private void setRatingResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(INTENT_PARAMS_OUTLET_RATING, outletRating);
        setResult(RESULT_OK, resultIntent);
    }

    private void updateRatingLabel() {
        // The label is hidden when the rating is 0. For example, 3.67 with 12 ratings shows "3.7
        // (12)", and with no count it shows "3.7".
        if (outletInfoDTO != null && outletRating > 0) {
            lblRating.setVisibility(View.VISIBLE);
            if (outletInfoDTO.ratingCount > 0) {
                lblRating.setText(String.format(Locale.ENGLISH, "%.1f (%d)", outletRating, outletInfoDTO.ratingCount));
            } else {
                lblRating.setText(String.format(Locale.ENGLISH, "%.1f", outletRating));
            }
        } else {
            lblRating.setVisibility(View.GONE);
        }
    }

    private void checkRatingStatus() {
        // A reply that says the outlet is rated records the member's own rating on the outlet and
        // keeps the bar locked; any other reply unlocks it. On failure the bar stays read-only and
        // the failure is only logged.
        AppApi.checkRatingStatus(outletInfoDTO.ID, username, new DataHandler<MerchantInfoDTO>(MerchantInfoDTO.class) {
            @Override
            public void onSuccess(MerchantInfoDTO data) {
                if (data != null && data.rated) {
                    outletInfoDTO.rated = true;
                    outletInfoDTO.myRating = data.myRating;
                    ratingBarMerchantDetail.setRating((float) data.myRating);
                    ratingBarMerchantDetail.setIsIndicator(true);
                } else {
                    ratingBarMerchantDetail.setIsIndicator(false);
                }
            }

            @Override
            public void onFailure(MerchantInfoDTO data) {
                Util.log("*** Check Rating Status Failed ***");
            }
        });
    }

    private void rateOutlet(final int rating) {
        AppApi.rateOutlet(outletInfoDTO.ID, username, rating, new DataHandler<MerchantInfoDTO>(MerchantInfoDTO.class) {
            @Override
            public void onSuccess(MerchantInfoDTO data) {
                outletInfoDTO.rated = true;
                // The member's rating is stored even when the reply has no new average;
                // outletRating changes only when the reply carries an average above 0.
                outletInfoDTO.myRating = rating;
                // The reply carries the outlet's new average and count.
                if (data != null && data.rating > 0) {
                    outletRating = data.rating;
                    outletInfoDTO.rating = data.rating;
                    outletInfoDTO.ratingCount = data.ratingCount;
                }
                updateRatingLabel();
                setRatingResult();
            }

            @Override
            public void onFailure(MerchantInfoDTO data) {
                // Puts back the member's earlier rating, or 0, and unlocks the bar for another
                // try. This setRating reaches the listener with fromUser false, so it sends no
                // request.
                ratingBarMerchantDetail.setRating(outletInfoDTO.rated ? (float) outletInfoDTO.myRating : 0);
                ratingBarMerchantDetail.setIsIndicator(false);
                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_general_error_message));
            }
        });
    }

    private void openMap() {
        // The outlet's coordinates are used when there is an outlet, and the merchant's otherwise.
        // The English locale keeps the decimal point in the geo uri, and the q part asks for a pin
        // at the same point.
        double latitude = outletInfoDTO != null ? outletInfoDTO.latitude : merchantInfoDTO.latitude;
        double longitude = outletInfoDTO != null ? outletInfoDTO.longitude : merchantInfoDTO.longitude;
        startExternalActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f", latitude, longitude, latitude, longitude))));
    }

    /**
     * When no app handles the intent, ActivityNotFoundException is caught and only logged, and the
     * screen stays open.
     */
    private void startExternalActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Util.log("error: " + ex.getMessage());
        }
    }

    /**
     * Puts this merchant first in the recently viewed list shown by the search tab, without a
     * second copy, keeping the newest five.
     */
    private void saveRecentlyViewedMerchant() {
        Gson gson = new Gson();
        // The TypeToken carries the generic list type, so Gson builds MerchantInfoDTO elements.
        Type type = new TypeToken<ArrayList<MerchantInfoDTO>>() {
        }.getType();

        List<MerchantInfoDTO> recentlyViewList = null;
        if (AppCache.getString("RECENTLY_VIEW_PREF") != null && AppCache.getString("RECENTLY_VIEW_PREF").length() > 0) {
            recentlyViewList = gson.fromJson(AppCache.getString("RECENTLY_VIEW_PREF"), type);
        }
        if (recentlyViewList == null) {
            recentlyViewList = new ArrayList<>();
        }

        // Walks backwards so that removals do not shift indexes still to be checked; null entries
        // and entries with this merchant's ID are dropped. For example, opening B with [A, B, C]
        // stored gives [A, C] here.
        for (int i = recentlyViewList.size() - 1; i >= 0; i--) {
            if (recentlyViewList.get(i) == null || recentlyViewList.get(i).ID == merchantInfoDTO.ID) {
                recentlyViewList.remove(i);
            }
        }

        // The merchant goes in front, so [A, C] becomes [B, A, C].
        recentlyViewList.add(0, merchantInfoDTO);

        // Trims from the end down to RECENTLY_VIEW_MAX_SIZE, so with six entries the oldest one is
        // dropped.
        while (recentlyViewList.size() > RECENTLY_VIEW_MAX_SIZE) {
            recentlyViewList.remove(recentlyViewList.size() - 1);
        }

        // The whole list is serialized again and replaces the stored JSON.
        AppCache.putString("RECENTLY_VIEW_PREF", gson.toJson(recentlyViewList));
    }
}
