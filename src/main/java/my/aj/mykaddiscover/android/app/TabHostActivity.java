/*
 * Runs the bottom tab bar: the four tab labels call selectTab, which keeps one tagged fragment per
 * tab in tabContent, shows the chosen one and hides the rest. isIndonesia, read once in onCreate,
 * picks the home fragment class and which static tab enum is filled in. Requested tabs and
 * one-time extras arrive through the launch intent or onNewIntent, and handleIntentExtras may
 * start the confirmation or void screens. Their results come back through onActivityResult and
 * refresh the balances. Location is sampled in onCreate and onResume, and listened to between
 * onResume and onPause, with the newest fix stored in AppCache.lastLocation.
 */
package my.aj.mykaddiscover.android.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.raltalin.android.http.DataHandler;

import java.io.Serializable;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.model.NotificationInboxDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * Main screen after login. The bottom tabs host the home (Malaysia or Indonesia), rewards, search
 * and profile fragments in tabContent. Fragments are added once and then shown or hidden, so each
 * keeps its state and reads currentTab / currentTabIndo to tell whether it is the visible one.
 */
public class TabHostActivity extends AppCompatActivity {

    /**
     * Its ordinals match the indexes used by selectTab and TAB_TAGS.
     */
    public enum TabType {
        HOME_TAB, REWARDS_TAB, SEARCH_TAB, PROFILE_TAB
    }

    public enum TabTypeIndonesia {
        HOME_TAB_ID, REWARDS_TAB_ID, SEARCH_TAB_ID, PROFILE_TAB_ID
    }

    /**
     * Only one of the two is set: currentTab when the stored country is not Indonesia,
     * currentTabIndo when it is.
     */
    public static TabType currentTab;
    public static TabTypeIndonesia currentTabIndo;

    /**
     * Only these two request codes are handled in onActivityResult; REQUEST_VIEW_MERCHANT_DETAIL
     * results go on to super.
     */
    private final int REQUEST_MEMBER_CONFIRMATION = 100;
    private final int REQUEST_MEMBER_VOID = 101;
    private final int REQUEST_VIEW_MERCHANT_DETAIL = 102;

    private static final String STATE_CURRENT_TAB = "currentTabIndex";
    /**
     * Position is the tab index; each tag finds that tab's fragment in the fragment manager.
     */
    private static final String[] TAB_TAGS = {"HomeTab", "RewardsTab", "SearchTab", "ProfileTab"};

    private Context context;

    private boolean isIndonesia;
    /**
     * -1 means no tab has been selected yet, so the first selectTab never counts as a reselection.
     */
    private int currentTabIndex = -1;

    /**
     * Same order as TAB_TAGS, used to mark the selected label and colour it.
     */
    private TextView[] tabViews;
    private View tabProfileBadge;

    private LocationManager locationManager;

    /**
     * Overwrites the cached location with every update received while registered in
     * startLocationUpdates.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            AppCache.lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public TabHostActivity() {
        // Points at the activity itself, so anonymous listeners and callbacks can use it as their
        // Context.
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AppCache is initialised first because isIndonesia below reads the stored country from
        // it.
        AppCache.init(context);

        Util.applyChangeLanguage(TabHostActivity.this);

        setContentView(R.layout.activity_tab_host);

        // isHaveCountry is checked first, so the country string is compared only when one is
        // stored.
        isIndonesia = AppCache.isHaveCountry() && AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA);

        tabViews = new TextView[]{
                (TextView) findViewById(R.id.tabHome),
                (TextView) findViewById(R.id.tabRewards),
                (TextView) findViewById(R.id.tabSearch),
                (TextView) findViewById(R.id.tabProfile)};
        tabProfileBadge = findViewById(R.id.tabProfileBadge);

        for (int i = 0; i < tabViews.length; i++) {
            // Copied into a final local so each listener selects its own tab rather than the final
            // loop value.
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Fills AppCache.lastLocation right away from the last known fixes, before any update
        // arrives.
        updateLastLocation();

        // A recreated activity gets its fragments back from the fragment manager; only the
        // selected index has to be restored.
        int startTab = 0;
        if (savedInstanceState != null) {
            startTab = savedInstanceState.getInt(STATE_CURRENT_TAB, 0);
        } else if (getIntent() != null) {
            // A fresh launch may ask for a tab through a TabType or TabTypeIndonesia extra;
            // otherwise home, index 0, opens.
            startTab = getRequestedTab(getIntent(), 0);
        }
        selectTab(startTab);

        if (savedInstanceState == null) {
            handleIntentExtras(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the new extras.
        setIntent(intent);

        // The success screens come back here with CLEAR_TOP | SINGLE_TOP after a payment, so the
        // balances are fetched again.
        if (intent.getSerializableExtra(Constants.INTENT_MSS_APP_TAB_TYPE) != null) {
            // Falls back to currentTabIndex, so an extra of an unknown type keeps the current tab.
            selectTab(getRequestedTab(intent, currentTabIndex));
            refreshMemberProfile();
        }

        // Unlike onCreate, every new intent is checked for extras, whether or not it asked for a
        // tab.
        handleIntentExtras(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateLastLocation();
        // Registered here and removed in onPause, so updates are received only while the activity
        // is in the foreground.
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate; selectTab has run by then, so the value is 0 to 3.
        outState.putInt(STATE_CURRENT_TAB, currentTabIndex);
    }

    @Override
    public void onBackPressed() {
        // The nearby list is stacked over the home fragment; back removes it and shows the home
        // content again.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, not just the top one.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Fragment homeFragment = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[0]);
            // The view check skips a home fragment whose view does not exist yet.
            if (homeFragment instanceof HomeFragment && homeFragment.getView() != null) {
                ((HomeFragment) homeFragment).updateStatusBarBackgroundColor();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK, such as a cancelled confirmation, leaves the balances as
        // they are.
        if (requestCode == REQUEST_MEMBER_CONFIRMATION || requestCode == REQUEST_MEMBER_VOID) {
            if (resultCode == RESULT_OK) {
                refreshMemberProfile();
            }
        } else {
            // Results of activities started by the fragments are passed on to them here.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the profile tab badge when there are unread notifications.
     */
    public void checkNotificationUnreadCount() {
        // A logged-out member, a failed call, a null body and an unread_count of 0 all hide the
        // badge; only a count above 0 shows it.
        if (AppCache.isLogin()) {
            AppApi.checkNotificationCount(new DataHandler<NotificationInboxDTO>(NotificationInboxDTO.class) {
                @Override
                public void onSuccess(NotificationInboxDTO data) {
                    if (data != null && data.unread_count > 0) {
                        tabProfileBadge.setVisibility(View.VISIBLE);
                    } else {
                        tabProfileBadge.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(NotificationInboxDTO data) {
                    tabProfileBadge.setVisibility(View.GONE);
                }
            });
        } else {
            tabProfileBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Index 0 home, 1 rewards, 2 search, 3 profile, the order of both tab enums.
     */
    private void selectTab(int index) {
        // An index outside 0 to 3, such as -1 or 4, falls back to home.
        if (index < 0 || index >= TAB_TAGS.length) {
            index = 0;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The nearby list sits over the home fragment in the same container and is dropped on any
        // tab change.
        boolean isNearbyRemoved = fragmentManager.getBackStackEntryCount() > 0;
        if (isNearbyRemoved) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // The static tab is set before the fragment is created, so its onCreateView already sees
        // itself as the current tab.
        if (isIndonesia) {
            // The other enum is cleared, so fragments comparing against it never see a stale tab.
            currentTab = null;
            currentTabIndo = TabTypeIndonesia.values()[index];
        } else {
            currentTabIndo = null;
            currentTab = TabType.values()[index];
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAB_TAGS[i]);
            if (i == index) {
                // Fragments are created lazily, the first time their tab is chosen, and are then
                // only shown or hidden.
                if (fragment == null) {
                    fragmentTransaction.add(R.id.tabContent, createTabFragment(i), TAB_TAGS[i]);
                } else {
                    fragmentTransaction.show(fragment);
                }
            } else if (fragment != null) {
                fragmentTransaction.hide(fragment);
            }
        }
        // commitNow applies the change at once, so the findFragmentByTag call below already finds
        // a fragment that was just added.
        fragmentTransaction.commitNow();

        // Tapping the tab that is already shown (for example index 2 again with no nearby list
        // open) skips updateTabFragment; popping the nearby list still forces it.
        boolean isReselected = (currentTabIndex == index);
        currentTabIndex = index;

        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
            // The selected label takes the primary colour and the others dark grey.
            tabViews[i].setTextColor(ContextCompat.getColor(context, i == index ? R.color.my_primary_color : android.R.color.darker_gray));
        }

        if (!isReselected || isNearbyRemoved) {
            updateTabFragment(fragmentManager.findFragmentByTag(TAB_TAGS[index]));
        }
    }

    private Fragment createTabFragment(int index) {
        switch (index) {
            case 1:
                return new RewardsFragment();
            case 2:
                return new SearchFragment();
            case 3:
                return new ProfileFragment();
            // Index 0 lands here, and so would any other unmatched value, though selectTab passes
            // only 0 to 3.
            default:
                if (isIndonesia) {
                    return new HomeFragmentIndonesia();
                } else {
                    return new HomeFragment();
                }
        }
    }

    /**
     * A fragment shown again keeps its old view, so its status bar and cached state are applied
     * again here.
     */
    private void updateTabFragment(Fragment fragment) {
        // Nothing is reapplied to a fragment whose view has not been created.
        if (fragment == null || fragment.getView() == null) {
            return;
        }

        // Only the classes listed are updated; SearchFragment gets nothing, and the Indonesian
        // home gets its state but no status bar colour.
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).updateStatusBarBackgroundColor();
            ((HomeFragment) fragment).updateHomeFragmentState();
        } else if (fragment instanceof HomeFragmentIndonesia) {
            ((HomeFragmentIndonesia) fragment).updateHomeFragmentState();
        } else if (fragment instanceof RewardsFragment) {
            ((RewardsFragment) fragment).updateStatusBarBackgroundColor();
        } else if (fragment instanceof ProfileFragment) {
            ((ProfileFragment) fragment).updateStatusBarBackgroundColor();
        }
    }

    /**
     * Fetches the member profile again in the fragments that show balances.
     */
    private void refreshMemberProfile() {
        // Fragments that have not been created yet, or have no view, are skipped.
        Fragment homeFragment = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[0]);
        if (homeFragment instanceof HomeFragment && homeFragment.getView() != null) {
            ((HomeFragment) homeFragment).updateMemberProfile();
        } else if (homeFragment instanceof HomeFragmentIndonesia && homeFragment.getView() != null) {
            ((HomeFragmentIndonesia) homeFragment).updateMemberProfile();
        }

        Fragment profileFragment = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[3]);
        if (profileFragment instanceof ProfileFragment && profileFragment.getView() != null) {
            ((ProfileFragment) profileFragment).retrieveMemberProfile();
        }
    }

    private int getRequestedTab(Intent intent, int defaultTab) {
        Serializable tabType = intent.getSerializableExtra(Constants.INTENT_MSS_APP_TAB_TYPE);
        // Either enum is accepted whatever the country, since both share the same ordinals;
        // TabType.PROFILE_TAB gives 3.
        if (tabType instanceof TabType) {
            return ((TabType) tabType).ordinal();
        } else if (tabType instanceof TabTypeIndonesia) {
            return ((TabTypeIndonesia) tabType).ordinal();
        }
        return defaultTab;
    }

    /**
     * Handles the extras forwarded by the splash screen and the push notification: a transaction
     * waiting for the member, a notification, a merchant deep link and a referral id. Each extra is
     * removed once handled, and a recreated activity with saved state does not handle them again.
     */
    private void handleIntentExtras(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        String transId = intent.getStringExtra(Constants.NOTIFICATION_INTENT_PARAMS_TRANS_ID);
        String transAction = intent.getStringExtra(Constants.NOTIFICATION_INTENT_PARAMS_TRANS_ACTION);
        // Removing the extras before acting on them means a later call with the same intent does
        // not open the same screen twice.
        intent.removeExtra(Constants.NOTIFICATION_INTENT_PARAMS_TRANS_ID);
        intent.removeExtra(Constants.NOTIFICATION_INTENT_PARAMS_TRANS_ACTION);

        if (transAction != null && transAction.length() > 0) {
            Util.log("*** Notification Transaction Id : " + transId + " | Action : " + transAction);

            // An info notification opens the inbox even without a transaction id.
            if (transAction.equalsIgnoreCase(Constants.NOTIFICATION_TYPE_INFO)) {
                startActivity(new Intent(context, NotificationInboxActivity.class));
            } else if (transId != null && transId.length() > 0) {
                // Pending member confirmation and pending void each open their screen for a
                // result; any other action with an id is ignored.
                if (transAction.equalsIgnoreCase(Constants.TRANSACTION_STATUS_PENDING_MEMBER)) {
                    Intent confirmationIntent = new Intent(context, PaymentTransactionConfirmationActivity.class);
                    confirmationIntent.putExtra(PaymentTransactionConfirmationActivity.INTENT_PARAMS_TRANS_ID, transId);
                    startActivityForResult(confirmationIntent, REQUEST_MEMBER_CONFIRMATION);
                } else if (transAction.equalsIgnoreCase(Constants.TRANSACTION_STATUS_PENDING_VOID)) {
                    Intent voidIntent = new Intent(context, PaymentTransactionVoidConfirmationActivity.class);
                    voidIntent.putExtra(PaymentTransactionVoidConfirmationActivity.INTENT_PARAMS_TRANS_ID, transId);
                    startActivityForResult(voidIntent, REQUEST_MEMBER_VOID);
                }
            }
        }

        // Kept for the login screen after a logout, where the referral id goes to sign up.
        String referralId = intent.getStringExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID);
        // The referral id is only stored in AppCache here; no screen is opened for it.
        intent.removeExtra(Constants.DEEP_LINK_INTENT_PARAMS_REFERRAL_ID);
        if (referralId != null && referralId.length() > 0) {
            Util.log("*** Deep Link Referral ID : " + referralId);
            AppCache.putString("REFERRAL_ID_PREF", referralId);
        }

        String merchantId = intent.getStringExtra(Constants.DEEP_LINK_INTENT_PARAMS_MERCHNAT_ID);
        intent.removeExtra(Constants.DEEP_LINK_INTENT_PARAMS_MERCHNAT_ID);
        if (merchantId != null && merchantId.length() > 0) {
            Util.log("*** Deep Link Merchant ID : " + merchantId);
            // The merchant screen opens only after the network lookup returns.
            retrieveDeepLinkMerchant(merchantId);
        }
    }

    private void retrieveDeepLinkMerchant(String merchantId) {
        AppApi.getMerchantById(merchantId, new DataHandler<MerchantInfoDTO>(MerchantInfoDTO.class) {
            @Override
            public void onSuccess(MerchantInfoDTO data) {
                // An ID of 0 or less counts as not found and gives the same alert as a failed
                // call.
                if (data != null && data.ID > 0) {
                    // The merchant reaches the detail screen through the shared AppCache field
                    // rather than an intent extra.
                    AppCache.selectedMerchantInfoDTO = data;
                    startActivityForResult(new Intent(context, MerchantDetailActivity.class), REQUEST_VIEW_MERCHANT_DETAIL);
                } else {
                    Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title),
                            getString(R.string.alert_dialog_retrieve_merchants_failed_message));
                }
            }

            @Override
            public void onFailure(MerchantInfoDTO data) {
                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title),
                        getString(R.string.alert_dialog_retrieve_merchants_failed_message));
            }
        });
    }

    private boolean hasLocationPermission() {
        // Either fine or coarse permission is enough for both location methods.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps the newest last known location of the enabled providers in AppCache.lastLocation,
     * which the merchant lists send as latitude and longitude.
     */
    @SuppressWarnings("MissingPermission")
    private void updateLastLocation() {
        // Without a location permission the cached location is left as it is.
        if (locationManager == null || !hasLocationPermission()) {
            return;
        }

        Location bestLocation = null;
        // getProviders(true) lists only enabled providers.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the latest timestamp; a GPS fix at time 1000 and a network fix at
            // 2000 give the network fix.
            if (location != null && (bestLocation == null || location.getTime() > bestLocation.getTime())) {
                bestLocation = location;
            }
        }

        // When no provider has a fix, the previously cached location is kept.
        if (bestLocation != null) {
            AppCache.lastLocation = bestLocation;
        }
    }

    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        if (locationManager == null || !hasLocationPermission()) {
            return;
        }

        for (String provider : locationManager.getProviders(true)) {
            // Only GPS and network providers are requested; the passive provider and any others
            // are skipped.
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                // Updates arrive no more often than every 60000 ms, which is one minute, and only
                // after a move of at least 100 metres.
                locationManager.requestLocationUpdates(provider, 60000, 100, locationListener);
            }
        }
    }
}
