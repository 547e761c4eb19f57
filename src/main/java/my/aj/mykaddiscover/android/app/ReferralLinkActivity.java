/*
 * Loads the member's referral details once in onCreate through AppApi.getReferralDetail, after
 * checking that the device is online, with a spinner shown while the content is hidden. The reply
 * fills the link, member count, cash points earned and a VIP affiliate label. It also stores the
 * link in referralLink, which the copy and share buttons read. isContextActive is set between
 * onStart and onStop and keeps the failure dialog from showing while the screen is not visible.
 */
package my.aj.mykaddiscover.android.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.raltalin.android.http.DataHandler;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.MemberReferralDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * Shows the member's referral link with the number of members referred and the cash points earned
 * from them. The link can be copied or shared.
 */
public class ReferralLinkActivity extends AppCompatActivity {

    /**
     * The activity itself, for dialogs, toasts and the spinner tint.
     */
    private Context context;

    private ContentLoadingProgressBar loadingProgressBar;
    private LinearLayout layoutReferralLinkContainer;
    private TextView lblReferralLinkValue;
    private TextView lblTotalMembersValue;
    private TextView lblTotalCashPointEarnedValue;
    private TextView lblVipAffiliate;

    /**
     * Null until a reply arrives. Copy and share do nothing while it is null or empty.
     */
    private String referralLink;
    /**
     * True only between onStart and onStop.
     */
    private boolean isContextActive;

    public ReferralLinkActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialised before the language is applied and the layout is inflated.
        AppCache.init(context);

        Util.applyChangeLanguage(ReferralLinkActivity.this);

        setContentView(R.layout.activity_referral_link);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarReferralLink);
        CustomFontTextView toolbarTitle = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);
        AppImageView toolbarBackIcon = (AppImageView) toolbar.findViewById(R.id.toolbarBackIcon);
        toolbarTitle.setText("");

        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.loadingProgressBar);
        layoutReferralLinkContainer = (LinearLayout) findViewById(R.id.layoutReferralLinkContainer);
        lblReferralLinkValue = (TextView) findViewById(R.id.lblReferralLinkValue);
        lblTotalMembersValue = (TextView) findViewById(R.id.lblTotalMembersValue);
        lblTotalCashPointEarnedValue = (TextView) findViewById(R.id.lblTotalCashPointEarnedValue);
        lblVipAffiliate = (TextView) findViewById(R.id.lblVipAffiliate);
        Button btnCopyReferralLink = (Button) findViewById(R.id.btnCopyReferralLink);
        Button btnShareReferralLink = (Button) findViewById(R.id.btnShareReferralLink);

        // Tints the indeterminate spinner with the primary color using a multiply filter.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);

        btnCopyReferralLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens before the link has loaded, or when the reply had none.
                if (referralLink != null && referralLink.length() > 0) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip is labelled "referral" and holds the link exactly as received.
                    clipboard.setPrimaryClip(ClipData.newPlainText("referral", referralLink));
                    Toast.makeText(context, "Link copied", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnShareReferralLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (referralLink != null && referralLink.length() > 0) {
                    // A plain-text ACTION_SEND wrapped in a chooser with no title, so the system
                    // share picker appears each time.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, referralLink);
                    startActivity(Intent.createChooser(shareIntent, null));
                }
            }
        });

        // When offline, no request is made: the spinner is hidden, a dialog explains why, and the
        // content container stays as the layout left it.
        if (Util.isOnline(context)) {
            retrieveReferralDetail();
        } else {
            loadingProgressBar.setVisibility(View.GONE);
            Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_no_internet_connection_message));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isContextActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isContextActive = false;
    }

    private void retrieveReferralDetail() {
        // The content is hidden while loading, so empty or old values never show under the
        // spinner.
        layoutReferralLinkContainer.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);

        AppApi.getReferralDetail(new DataHandler<MemberReferralDTO>(MemberReferralDTO.class) {
            @Override
            public void onSuccess(MemberReferralDTO data) {
                loadingProgressBar.setVisibility(View.GONE);
                // The container is shown even when the reply body is null; in that case the labels
                // keep their layout text.
                layoutReferralLinkContainer.setVisibility(View.VISIBLE);

                if (data != null) {
                    referralLink = data.member_referral_link;
                    // For example, a null or empty member_referral_link shows the not-available
                    // text, and copy and share stay inactive.
                    lblReferralLinkValue.setText(referralLink != null && referralLink.length() > 0 ? referralLink : getString(R.string.na_text));
                    // Missing totals display as "0" rather than an empty label.
                    lblTotalMembersValue.setText(data.total_members != null ? data.total_members : "0");
                    lblTotalCashPointEarnedValue.setText(data.total_cp_earned != null ? data.total_cp_earned : "0");
                    // The VIP label appears only when the flag is true and is removed from the
                    // layout otherwise.
                    lblVipAffiliate.setVisibility(data.member_is_vip_affiliate ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(MemberReferralDTO data) {
                // On failure the container stays hidden. The dialog is skipped if the screen has
                // been stopped, since isContextActive is false then.
                loadingProgressBar.setVisibility(View.GONE);

                if (isContextActive) {
                    Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_general_error_message));
                }
            }
        });
    }
}
