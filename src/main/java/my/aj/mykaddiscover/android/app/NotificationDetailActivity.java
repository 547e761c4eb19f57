/*
 * Shows one inbox notification passed in through intent extras, tells the server it was read when
 * the extras mark it unread, and lets the user open its link or delete it. onCreate fills the
 * views from the extras and stores notifId, which both server calls use. The toolbar back icon,
 * the home item, the back key and the left-edge swipe each end the screen and may set RESULT_OK.
 * Deleting goes from a confirmation dialog to a progress dialog to the server call, and its
 * callback either finishes with an "isDeleted" extra or reports the failure. isContextActive is
 * set by the lifecycle methods and decides whether dialogs are shown.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.raltalin.android.http.DataHandler;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.NotificationInboxDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

public class NotificationDetailActivity extends SwipeBackActivity {

    /**
     * Extra keys a caller uses when starting this screen: the id is read as a long, ISREAD as a
     * boolean, and the rest as strings.
     */
    public static final String INTENT_PARAMS_NOTIF_ID = "notifId";
    public static final String INTENT_PARAMS_NOTIF_TITLE = "notifTitle";
    public static final String INTENT_PARAMS_NOTIF_DESC = "notifDesc";
    public static final String INTENT_PARAMS_NOTIF_DATE = "notifDate";
    public static final String INTENT_PARAMS_NOTIF_BUTTON_NAME = "notifIButtonName";
    public static final String INTENT_PARAMS_NOTIF_BUTTON_LINK = "notifIButtonLink";
    public static final String INTENT_PARAMS_NOTIF_ISREAD = "notifIsRead";

    /**
     * Created once deletion is confirmed and dismissed by the delete callback.
     */
    private ProgressDialog progressDialog;
    /**
     * Read from the extras in onCreate and 0 when that extra is missing.
     */
    private long notifId;
    /**
     * True between onStart and onStop. Dialogs are shown only while it is set.
     */
    private boolean isContextActive = false;
    /**
     * Kept as a field so onResume can re-enable it after its click handler disables it.
     */
    private Button btnNotificationDetailLinkButton;

    /**
     * This activity, kept as a Context for the inner listeners.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // AppCache is initialised here because the date formatting below reads the country
        // preference from it.
        AppCache.init(context);
        Util.applyChangeLanguage(this);
        setContentView(R.layout.activity_notification_detail);

        Window window = this.getWindow();
        // Android only honours setStatusBarColor when translucent status is cleared and system bar
        // backgrounds are drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));


        TextView lblNotificationDetailTitle = (TextView)findViewById(R.id.lblNotificationDetailTitle);
        TextView lblNotificationDetailDateTime = (TextView)findViewById(R.id.lblNotificationDetailDateTime);
        TextView lblNotificationDetailDescription = (TextView)findViewById(R.id.lblNotificationDetailDescription);
        btnNotificationDetailLinkButton = (Button)findViewById(R.id.btnNotificationDetailLinkButton);
        // Hidden until a button name or link extra is present and non-empty.
        btnNotificationDetailLinkButton.setVisibility(View.GONE);

        Toolbar toolbarNotificationDetail = findViewById(R.id.toolbarNotificationDetail);
        CustomFontTextView toolbarTitle = (CustomFontTextView) toolbarNotificationDetail.findViewById(R.id.toolbarTitle);
        AppImageView toolbarBackIcon = (AppImageView) toolbarNotificationDetail.findViewById(R.id.toolbarBackIcon);
        toolbarTitle.setText(getString(R.string.notification_inbox_activity_top_bar_title));
        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is set only for a notification that arrived unread. onCreate has
                // already sent the read call for it. A read one finishes with the default result.
                if (!getIntent().getBooleanExtra(INTENT_PARAMS_NOTIF_ISREAD, false))
                    setResult(RESULT_OK);
                finish();
            }
        });
        setSupportActionBar(toolbarNotificationDetail);
        if (getSupportActionBar() != null) {
            // The toolbar's own title and back icon views replace the built-in title and up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        // Only a drag that starts at the left edge can swipe the screen away.
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        mSwipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {
                // Any change of swipe state sets RESULT_OK, whatever the ISREAD extra says.
                setResult(RESULT_OK);
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {

            }

            @Override
            public void onScrollOverThreshold() {

            }
        });

        // Without extras nothing is filled in and notifId stays 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
            notifId = getIntent().getLongExtra(INTENT_PARAMS_NOTIF_ID, 0);
            // A missing ISREAD extra defaults to false, so it counts as unread and the read call
            // is sent.
            if (!getIntent().getBooleanExtra(INTENT_PARAMS_NOTIF_ISREAD, false))
                readNotification();
            // A missing or empty title leaves the layout's own text in place. The description
            // below follows the same rule.
            if (getIntent().getStringExtra(INTENT_PARAMS_NOTIF_TITLE) != null && getIntent().getStringExtra(INTENT_PARAMS_NOTIF_TITLE).length() > 0)
                lblNotificationDetailTitle.setText(getIntent().getStringExtra(INTENT_PARAMS_NOTIF_TITLE));
            if (getIntent().getStringExtra(INTENT_PARAMS_NOTIF_DESC) != null && getIntent().getStringExtra(INTENT_PARAMS_NOTIF_DESC).length() > 0)
                lblNotificationDetailDescription.setText(getIntent().getStringExtra(INTENT_PARAMS_NOTIF_DESC));
            if (getIntent().getStringExtra(INTENT_PARAMS_NOTIF_DATE) != null && getIntent().getStringExtra(INTENT_PARAMS_NOTIF_DATE).length() > 0) {
                // The input pattern depends on the country preference. Indonesia expects a date
                // ending in +07:00. Malaysia, any other country, and no stored country all expect
                // +08:00.
                if (AppCache.isHaveCountry()) {
                    if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA))
                        lblNotificationDetailDateTime.setText(Util.getFormatedDate(getIntent().getStringExtra(INTENT_PARAMS_NOTIF_DATE), "yyyy-MM-dd'T'HH:mm:ss.SSS+07:00", Constants.formatedDateTime));
                    else if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA))
                        lblNotificationDetailDateTime.setText(Util.getFormatedDate(getIntent().getStringExtra(INTENT_PARAMS_NOTIF_DATE), "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Constants.formatedDateTime));
                    else
                        lblNotificationDetailDateTime.setText(Util.getFormatedDate(getIntent().getStringExtra(INTENT_PARAMS_NOTIF_DATE), "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Constants.formatedDateTime));
                } else
                    lblNotificationDetailDateTime.setText(Util.getFormatedDate(getIntent().getStringExtra(INTENT_PARAMS_NOTIF_DATE), "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Constants.formatedDateTime));
            }
            // A name with no link shows the button without a click handler. A link with no name
            // shows it with the layout's own text.
            if (getIntent().getStringExtra(INTENT_PARAMS_NOTIF_BUTTON_NAME) != null && getIntent().getStringExtra(INTENT_PARAMS_NOTIF_BUTTON_NAME).length() > 0) {
                btnNotificationDetailLinkButton.setVisibility(View.VISIBLE);
                btnNotificationDetailLinkButton.setText(getIntent().getStringExtra(INTENT_PARAMS_NOTIF_BUTTON_NAME));
            }
            if (getIntent().getStringExtra(INTENT_PARAMS_NOTIF_BUTTON_LINK) != null && getIntent().getStringExtra(INTENT_PARAMS_NOTIF_BUTTON_LINK).length() > 0) {
                btnNotificationDetailLinkButton.setVisibility(View.VISIBLE);
                btnNotificationDetailLinkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled so repeated taps don't launch several viewers. onResume enables
                        // it again when the user returns.
                        btnNotificationDetailLinkButton.setEnabled(false);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // If no installed app can handle this URI, startActivity throws
                        // ActivityNotFoundException, and the button is enabled again.
                        i.setData(Uri.parse(getIntent().getStringExtra(INTENT_PARAMS_NOTIF_BUTTON_LINK)));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            btnNotificationDetailLinkButton.setEnabled(true);
                        }
                    }
                });
            }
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

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the link button after the viewer it launched is left.
        if (btnNotificationDetailLinkButton != null)
            btnNotificationDetailLinkButton.setEnabled(true);
        isContextActive = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the delete action that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Follows the same result rule as the toolbar back icon.
        if (item.getItemId() == android.R.id.home) {
            if (!getIntent().getBooleanExtra(INTENT_PARAMS_NOTIF_ISREAD, false))
                setResult(RESULT_OK);
            finish();
        } else if (item.getItemId() == R.id.action_delete) {
            // When the activity is stopped, the tap does nothing and no confirmation appears.
            if (isContextActive) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder.setTitle(getString(R.string.alert_dialog_info_title));
                // Not cancelable, so the user must choose delete or cancel.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getString(R.string.alert_dialog_remove_notification_message));

                alertDialogBuilder.setPositiveButton(getString(R.string.notification_delete_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Indeterminate and not cancelable. It blocks the screen until the delete
                        // callback dismisses it.
                        progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                        deleteNotification();
                    }
                });
                alertDialogBuilder.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.show();
            }
        }

        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    private void readNotification() {
        // Either outcome is only logged. The screen looks the same whether the read call succeeds
        // or fails.
        AppApi.readNotification(notifId, new DataHandler<NotificationInboxDTO>(NotificationInboxDTO.class) {
            @Override
            public void onSuccess(NotificationInboxDTO result) {
                Util.log("Notification Readed Success");
            }

            @Override
            public void onFailure(NotificationInboxDTO result) {
                Util.log("Notification Readed Failed");
            }
        });
    }

    private void deleteNotification() {
        // Sent only after the user confirms, with the id read in onCreate.
        AppApi.deleteNotification(notifId, new DataHandler<NotificationInboxDTO>(NotificationInboxDTO.class) {
            @Override
            public void onSuccess(NotificationInboxDTO result) {
                Util.log("*** Delete Notification Success ***");
                // The activity finishes and reports the deletion even when stopped. The
                // dialog is dismissed first in either case.
                if (progressDialog != null)
                    progressDialog.dismiss();

                Intent i = new Intent();
                // The extra lets the caller tell a deletion apart from the plain RESULT_OK that
                // the back paths set.
                i.putExtra("isDeleted", true);
                setResult(RESULT_OK, i);
                finish();
            }

            @Override
            public void onFailure(NotificationInboxDTO result) {
                Util.log("*** Delete Notification Failed ***");
                // When stopped, the failure alert is skipped. The progress dialog is always
                // dismissed.
                progressDialog.dismiss();
                if (isContextActive) {
                    Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_notification_delete_failed_message));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Follows the same result rule as the toolbar back icon and the home item.
        if (!getIntent().getBooleanExtra(INTENT_PARAMS_NOTIF_ISREAD, false))
            setResult(RESULT_OK);
        finish();
    }
}
