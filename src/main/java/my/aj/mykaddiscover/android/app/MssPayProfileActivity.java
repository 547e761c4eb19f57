/*
 * Shows a wallet profile screen whose name, wallet ID, mobile number and email all come from JSON
 * cached through AppCache. Name and wallet ID are read-only. Tapping the mobile or email label
 * opens a change screen for a result. onCreate wires the views and then loads from the cache.
 * onActivityResult either reloads from the cache or passes an access-denied message back to the
 * caller and closes. profileId is set by the loader and read by the email tap, and each label is
 * disabled on tap and re-enabled in onResume.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.com.elnefen.SSMobileWalletSDK.vo.modelVo.SSWalletCardModelVO;

public class MssPayProfileActivity extends SwipeBackActivity{

    private EditText txtMssPayName;
    private EditText txtMssPayWalletID;
    private TextView lblMssPayMobileNoValue;

    private TextView lblMssPayEmailValue;

    /**
     * Holds the activity itself, used as the Context for the cache and for the intents launched
     * from the click listeners.
     */
    private Context context = this;

    /**
     * The two request codes only need to differ so onActivityResult can tell which change screen
     * returned.
     */
    private final int REQUEST_UPDATE_MOBILE_NO = 111;

    private final int REQUEST_UPDATE_EMAIL = 222;

    /**
     * Stays null until the cached wallet profile supplies a non-empty id, so an email tap made
     * before that passes a null extra.
     */
    private String profileId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mss_pay_profile);
        ButterKnife.bind(this);
        AppCache.init(context);
        // Only swipes that start at the left edge are tracked for swipe-back.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // The translucent flag must be cleared and system-bar drawing enabled for
        // setStatusBarColor to take effect.
        Window window = getWindow(); //solid white status bar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        Toolbar toolbar = findViewById(R.id.toolbarMssPayProfile); //toolbar
        AppImageView backIcon = toolbar.findViewById(R.id.toolbarBackIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the toolbar icon reports RESULT_OK with no data, the same as
                // onBackPressed.
                MssPayProfileActivity.this.setResult(RESULT_OK);
                MssPayProfileActivity.this.finish();
            }
        });
        CustomFontTextView title = toolbar.findViewById(R.id.toolbarTitle);
        title.setText(getString(R.string.mss_profile_activity_top_bar_title));
        setSupportActionBar(toolbar);
        // The built-in up arrow and title are hidden so only the toolbar's own back icon and title
        // view show.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        txtMssPayName = (EditText) findViewById(R.id.txtMssPayName);
        txtMssPayWalletID = (EditText) findViewById(R.id.txtMssPayWalletID);
        lblMssPayMobileNoValue = (TextView) findViewById(R.id.lblMssPayMobileNoValue);
        lblMssPayEmailValue = (TextView) findViewById(R.id.lblMssPayEmailValue);

        // Name and wallet ID come only from the cache and are not editable here.
        txtMssPayName.setFocusable(false);
        txtMssPayName.setEnabled(false);

        txtMssPayWalletID.setFocusable(false);
        txtMssPayWalletID.setEnabled(false);

        lblMssPayMobileNoValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the label blocks a second tap from launching a duplicate screen;
                // onResume and the reload path turn it back on.
                lblMssPayMobileNoValue.setEnabled(false);

                Intent mobileNo = new Intent(context, MssPayChangeMobileNumberActivity.class);
                // The label text is sent as shown, including the "+" prefix added when loading, or
                // any default layout text if no number was cached.
                mobileNo.putExtra("mobileNo", lblMssPayMobileNoValue.getText().toString());
                startActivityForResult(mobileNo, REQUEST_UPDATE_MOBILE_NO);
            }
        });

        lblMssPayEmailValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lblMssPayEmailValue.setEnabled(false);

                Intent emailChange = new Intent(context, MssPayChangeEmailActivity.class);
                emailChange.putExtra(MssPayChangeEmailActivity.INTENT_PARAMS_EMAIL, lblMssPayEmailValue.getText().toString());
                emailChange.putExtra(MssPayChangeEmailActivity.INTENT_PARAMS_PROFILE_ID, profileId);
                startActivityForResult(emailChange, REQUEST_UPDATE_EMAIL);
            }
        });

        getMssPayProfileInfo();
    }

    /**
     * Re-enables both labels each time the screen returns, undoing the disable done on tap.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (lblMssPayMobileNoValue != null) {
            lblMssPayMobileNoValue.setEnabled(true);
        }

        if (lblMssPayEmailValue != null) {
            lblMssPayEmailValue.setEnabled(true);
        }
    }

    /**
     * Fills the views only when AppCache reports wallet info, parsing the cached JSON with Gson.
     * Each field is set only when its value is non-empty, so a missing value leaves whatever text
     * the view already had.
     */
    private void getMssPayProfileInfo() {
        if (AppCache.isHaveWalletInfo()) {
            Gson gson = new Gson();
            SSWalletCardModelVO walletCardModelVO = gson.fromJson(AppCache.getString("MEMBER_MSS_WALLET_JSON_PREF"), SSWalletCardModelVO.class);

            if (walletCardModelVO.getUserProfileVO().getFullName() != null && walletCardModelVO.getUserProfileVO().getFullName().length() > 0) {
                txtMssPayName.setText(walletCardModelVO.getUserProfileVO().getFullName());
            }
            if (walletCardModelVO.getUserProfileVO().getMobileNo() != null && walletCardModelVO.getUserProfileVO().getMobileNo().length() > 0) {
                // The stored number is shown with a leading plus, e.g. "60123456789" becomes
                // "+60123456789".
                lblMssPayMobileNoValue.setText(String.format("+%s", walletCardModelVO.getUserProfileVO().getMobileNo()));
            }
            // Only the first wallet profile entry is used, and only when the list exists, is not
            // empty and that entry is not null. It supplies both the email and profileId.
            if (walletCardModelVO.getUserProfileVO().getWalletProfileList() != null && !walletCardModelVO.getUserProfileVO().getWalletProfileList().isEmpty() && walletCardModelVO.getUserProfileVO().getWalletProfileList().get(0) != null) {
                if (walletCardModelVO.getUserProfileVO().getWalletProfileList().get(0).getEmail() != null && walletCardModelVO.getUserProfileVO().getWalletProfileList().get(0).getEmail().length() > 0) {
                    lblMssPayEmailValue.setText(walletCardModelVO.getUserProfileVO().getWalletProfileList().get(0).getEmail());
                }
                if (walletCardModelVO.getUserProfileVO().getWalletProfileList().get(0).getProfileId() != null && walletCardModelVO.getUserProfileVO().getWalletProfileList().get(0).getProfileId().length() > 0) {
                    profileId = walletCardModelVO.getUserProfileVO().getWalletProfileList().get(0).getProfileId();
                }
            }
            // The wallet ID is read from its own cache key, separate from the wallet JSON.
            if (AppCache.getString("WALLET_ID_PREF") != null && AppCache.getString("WALLET_ID_PREF").length() > 0) {
                txtMssPayWalletID.setText(AppCache.getString("WALLET_ID_PREF"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK with a data intent is acted on only when that intent carries a non-empty
        // access-denied message. That message is copied into this screen's result and the screen
        // closes. A RESULT_OK with no intent re-enables the label and reloads from the cache. Any
        // other result code is ignored.
        if(requestCode == REQUEST_UPDATE_MOBILE_NO){
            if(resultCode == RESULT_OK){
                if(data != null){
                    if(data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR) != null && data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR).length() > 0){
                        Intent i = new Intent();
                        i.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR));
                        setResult(RESULT_OK, i);
                        finish();
                    }
                } else{
                    if (lblMssPayMobileNoValue != null) {
                        lblMssPayMobileNoValue.setEnabled(true);
                    }
                    getMssPayProfileInfo();
                }
            }
        } else if(requestCode == REQUEST_UPDATE_EMAIL){
            if(resultCode == RESULT_OK){
                if(data != null){
                    if(data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR) != null && data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR).length() > 0){
                        Intent i = new Intent();
                        i.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR, data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR));
                        setResult(RESULT_OK, i);
                        finish();
                    }
                } else{
                    if (lblMssPayEmailValue != null) {
                        lblMssPayEmailValue.setEnabled(true);
                    }
                    getMssPayProfileInfo();
                }
            }
        } else{
            // Request codes other than the two defined above go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // System back also reports RESULT_OK with no data, matching the toolbar back icon.
        this.setResult(RESULT_OK);
        MssPayProfileActivity.this.finish();
    }

}
