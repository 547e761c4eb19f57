/*
 * Shows the person's inbox notifications as a paged list with pull-to-refresh, loading of more
 * pages on scroll, swipe-to-delete and a detail screen. onCreate wires the views, listeners and an
 * adapter over the shared notificationList, then asks AppApi for the first page.
 * retrieveNotificationList appends each page to that list and uses listGeneration to drop replies
 * to requests made before the latest refresh. The flags loadingMore, loadFailed and noMoreData
 * gate the scroll listener so one page request runs at a time. Results from the detail screen and
 * from deleteNotification remove rows or mark them read in the same list.
 */
package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.raltalin.android.http.DataHandler;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.NotificationInboxAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.NotificationInboxDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Util;

public class NotificationInboxActivity extends SwipeBackActivity {

    private Context context = this;

    private SwipeRefreshLayout swipeRefreshLayout;

    private SwipeMenuListView notificationListView;

    private ContentLoadingProgressBar loadingProgressBar;

    private RelativeLayout notifListViewLayout;

    private CustomFontTextView dataEmptyText;

    private NotificationInboxAdapter notificationInboxAdapter;

    /**
     * The adapter is built over this same list instance, so every add, remove or clear must be
     * followed by notifyDataSetChanged; items are cast to NotificationInboxDTO when read.
     */
    private ArrayList<DTO> notificationList = new ArrayList<>();

    private ProgressDialog progressDialog;

    /**
     * pageNo is the next page to ask for and advances only after a reply with results; pageSize is
     * both the request size and the end test, so with 20 a reply of 13 items sets noMoreData.
     */
    private int pageNo = 0, pageSize = 20;
    /**
     * Each refresh increments this, and every request keeps the value it started with, so a late
     * page from before a refresh is dropped instead of being appended to the cleared list.
     */
    private int listGeneration = 0;
    /**
     * Starts true so the scroll listener cannot request a second page before the first response
     * arrives. It is cleared in the list onSuccess callback, and after a failed request at the
     * person's next scroll (see loadFailed).
     */
    private boolean loadingMore = true;
    /**
     * Set by a short or empty reply and cleared only by a refresh, so scroll loading stops for
     * good until the person pulls to refresh.
     */
    private boolean noMoreData = false;
    /**
     * Set when a list request fails. Clearing loadingMore at once would let the list's own layout
     * pass ask for the failed page again and again, so the next touch scroll clears both.
     */
    private boolean loadFailed = false;

    /**
     * notifId and notifPosition record the tapped row so onActivityResult knows which item the
     * detail screen acted on.
     */
    private long notifId;
    private int notifPosition;

    private final int REQUEST_NOTIFICATION_DETAIL = 101;

    /**
     * True from onStart until onDestroy; the failure callbacks show an alert only while it is
     * true.
     */
    private Boolean contextActive = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cache and language setup run before setContentView, so the layout and the getString
        // calls below load after them.
        AppCache.init(context);
        ButterKnife.bind(this);
        Util.applyChangeLanguage(this);

        setContentView(R.layout.activity_notification_inbox);
        // setStatusBarColor only takes effect with the translucent-status flag cleared and system
        // bar backgrounds drawn, so all three calls are needed together.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorWhite));

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        notificationListView = findViewById(R.id.notificationListView);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        notifListViewLayout = findViewById(R.id.notifListViewLayout);
        dataEmptyText = findViewById(R.id.dataEmptyText);

        Toolbar toolbar = findViewById(R.id.toolbarNotificationInbox);
        final CustomFontTextView toolBarTitle = (CustomFontTextView)toolbar.findViewById(R.id.toolbarTitle);
        final AppImageView toolbarBackIcon = (AppImageView) toolbar.findViewById(R.id.toolbarBackIcon);
        toolBarTitle.setText(getString(R.string.notification_inbox_activity_top_bar_title));
        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        // Until the first reply only the spinner shows; both list callbacks hide it and reveal the
        // list layout.
        notifListViewLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);

        Drawable progressBarDrawable = loadingProgressBar.getIndeterminateDrawable();
        progressBarDrawable.setColorFilter(ContextCompat.getColor(context, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);

        notificationInboxAdapter = new NotificationInboxAdapter(context, notificationList);
        notificationListView.setAdapter(notificationInboxAdapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // One red delete action per row, 70dp wide, converted to pixels for the current
                // screen density.
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(android.R.color.holo_red_dark);
                deleteItem.setWidth((int) Util.dipToPixels(context, 70.0F));
                deleteItem.setTitle(getString(R.string.notification_inbox_activity_delete_msg_title));
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        notificationListView.setMenuCreator(creator);
        notificationListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The list is disabled while the delete request runs so another swipe or tap
                // cannot act on rows whose positions are about to shift; both delete callbacks
                // enable it again.
                notificationListView.setEnabled(false);
                NotificationInboxDTO inboxDTO = (NotificationInboxDTO) notificationList.get(position);
                // The dialog is indeterminate and cannot be cancelled, so it stays until a delete
                // callback dismisses it.
                progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
                deleteNotification(inboxDTO.id, position);
                return false;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull resets paging and reloads from the first page.
                retrieveNotificationList(true);
            }
        });

        notificationListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a real touch scroll after a failure re-arms loading, so the list's own
                // layout passes cannot retry the failed page in a loop.
                if (loadFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    loadFailed = false;
                    loadingMore = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Adjust paddings depending on whether the list is scrolled to the top or bottom
                if (notificationListView.getChildAt(0) != null) {
                    // A first child more than 1px above the top means the list is scrolled down;
                    // otherwise the list gets 60px top padding. When scrolled and the last child's
                    // bottom meets the list's bottom, 60px bottom padding is added to the refresh
                    // layout, but only if the list is shorter than a page or fully loaded;
                    // anywhere in between, both paddings are cleared.
                    if (notificationListView.getChildAt(0).getTop() < -1) {
                        if (notificationListView.getChildAt(notificationListView.getChildCount() - 1) != null) {
                            if (notificationListView.getChildAt(notificationListView.getChildCount() - 1).getBottom() == notificationListView.getHeight()) {
                                if (notificationList.size() < pageSize || noMoreData) {
                                    swipeRefreshLayout.setPadding(0, 0, 0, 60);
                                }
                            } else {
                                swipeRefreshLayout.setPadding(0, 0, 0, 0);
                                notificationListView.setPadding(0, 0, 0, 0);
                            }
                        }
                    } else {
                        notificationListView.setPadding(0, 60, 0, 0);
                    }
                }

                // Load the next page once the last item becomes visible
                if (notificationList.size() >= pageSize && !noMoreData && firstVisibleItem + visibleItemCount == totalItemCount && loadingMore == false) {
                    loadingMore = true;
                    retrieveNotificationList(false);
                }
            }
        });

        notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Disabled so a quick second tap cannot open two detail screens; onResume and
                // onActivityResult enable it again.
                notificationListView.setEnabled(false);
                NotificationInboxDTO notif = (NotificationInboxDTO) notificationList.get(position);
                notifId = notif.id;
                notifPosition = position;
                Intent i = new Intent(context, NotificationDetailActivity.class);
                i.putExtra("notifId", notif.id);
                i.putExtra("notifTitle", notif.title);
                i.putExtra("notifDesc", notif.body);
                i.putExtra("notifDate", notif.created_at);
                i.putExtra("notifIsRead", notif.is_read);
                // The button extras are added only when non-empty, so the detail screen finds them
                // absent rather than blank.
                if (notif.button_name != null && !notif.button_name.equals("")) {
                    i.putExtra("notifIButtonName", notif.button_name);
                }
                if (notif.button_link != null && !notif.button_link.equals("")) {
                    i.putExtra("notifIButtonLink", notif.button_link);
                }
                startActivityForResult(i, REQUEST_NOTIFICATION_DETAIL);
            }
        });

        retrieveNotificationList(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enables the list again on each return to this screen, including after the detail screen
        // closes.
        if(notificationListView != null) {
            notificationListView.setEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        contextActive = true;
        Log.d("Inbox","onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contextActive = false;
        Log.d("Inbox","onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_NOTIFICATION_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                // Result data means the notification was deleted; otherwise it was only read
                if(data != null) {
                    // Removes by the position saved at tap time, so this relies on the list still
                    // holding the same items in the same order.
                    notificationList.remove(notifPosition);
                    notificationInboxAdapter.notifyDataSetChanged();
                } else {
                    if (notificationList != null && notificationList.size() > 0) {
                        // Matches by id rather than position and marks every entry with that id as
                        // read.
                        for (int i = 0; i < notificationList.size(); i++) {
                            NotificationInboxDTO notif = (NotificationInboxDTO) notificationList.get(i);
                            if (notifId == notif.id) {
                                notif.is_read = true;
                            }
                        }
                        notificationInboxAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Runs for any result code, so backing out of the detail screen also unlocks the list.
            notificationListView.setEnabled(true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void retrieveNotificationList(boolean refresh) {
        if(refresh) {
            // A refresh clears the list and the paging state before the request, so the first page
            // replaces everything rather than appending.
            listGeneration++;
            pageNo = 0;
            pageSize = 20;
            noMoreData = false;
            notificationList.clear();
            notificationInboxAdapter.notifyDataSetChanged();
        }
        // Captured so the callbacks can compare it with listGeneration and ignore replies that
        // belong to an earlier refresh.
        final int generation = listGeneration;
        AppApi.retrieveNotificationList(pageNo, pageSize, new DataHandler<NotificationInboxDTO>(NotificationInboxDTO.class) {
            @Override
            public void onSuccess(NotificationInboxDTO response) {
                if (generation != listGeneration) {
                    return;
                }
                // Clearing both flags lets the scroll listener request the next page at once,
                // without waiting for a touch scroll.
                loadingMore = false;
                loadFailed = false;
                if (response != null && response.results != null) {
                    // A reply shorter than pageSize is taken as the last page.
                    if (response.results.size() < pageSize) {
                        noMoreData = true;
                    }
                    for (NotificationInboxDTO notif : response.results) {
                        notificationList.add(notif);
                    }
                    // Advances only when results arrived, so a null reply does not skip a page
                    // number.
                    pageNo++;
                } else {
                    noMoreData = true;
                }

                // The empty-state text shows only when no notifications have been loaded.
                if (notificationList != null && notificationList.size() > 0) {
                    dataEmptyText.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                } else {
                    dataEmptyText.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                }

                loadingProgressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                notifListViewLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                notificationInboxAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(NotificationInboxDTO response) {
                if (generation != listGeneration) {
                    return;
                }
                // loadingMore is left as it was, so scroll loading stays blocked until the next
                // touch scroll; rows already loaded are kept.
                loadFailed = true;
                swipeRefreshLayout.setRefreshing(false);
                loadingProgressBar.setVisibility(View.GONE);
                dataEmptyText.setVisibility(View.GONE);
                notificationInboxAdapter.notifyDataSetChanged();
                notifListViewLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                // The alert is skipped once the activity has been destroyed.
                if (contextActive) {
                    Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_notification_retrieve_failed_message));
                }
            }
        });
    }

    /**
     * The index comes from the swiped row and is removed from the list only when the server
     * reports success; on either outcome the dialog is dismissed and the list enabled again.
     */
    private void deleteNotification(long notificationId, int index) {
        AppApi.deleteNotification(notificationId, new DataHandler<NotificationInboxDTO>(NotificationInboxDTO.class) {
            @Override
            public void onSuccess(NotificationInboxDTO response) {
                Util.log("*** Delete Notification Success ***");
                progressDialog.dismiss();
                notificationList.remove(index);
                notificationInboxAdapter.notifyDataSetChanged();
                notificationListView.setEnabled(true);
            }

            @Override
            public void onFailure(NotificationInboxDTO response) {
                Util.log("*** Delete Notification Failed Response ***");
                progressDialog.dismiss();
                notificationListView.setEnabled(true);
                if (contextActive) {
                    Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_notification_delete_failed_message));
                }
            }
        });
    }
}
