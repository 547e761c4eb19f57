/*
 * Shows one tab of a member's paged transaction history, with pull-to-refresh, scroll-to-end
 * paging and taps that open confirmation screens. onCreateView reads the tab index from the
 * "message" argument and the member id from the cached profile JSON, then wires the adapter and
 * the refresh and scroll listeners. onViewCreated maps the tab to a transaction type and starts
 * the first load. retrieveTransactionHistory is the single loader: a full load resets paging and
 * clears transList, a paged load appends the next page, and a generation counter drops success
 * answers that belong to an earlier full load.
 */
package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;

import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.TransactionHistoryAdapter;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.component.TransactionHistoryCallback;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.TransactionDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

public class TransactionHistoryListFragment extends Fragment implements TransactionHistoryCallback {

    private ListView transactionListView;
    private ContentLoadingProgressBar loadingProgressBar;
    private SwipeRefreshLayout swipeRefresh;
    private CustomFontTextView dataEmptyText;
    private TransactionHistoryAdapter transactionHistoryAdapter;

    /**
     * Backing list handed to the adapter; every add or clear below is followed by
     * notifyDataSetChanged so the list view matches it.
     */
    private ArrayList<DTO> transList = new ArrayList<>();
    protected Activity mActivity;
    /**
     * Zero-based index of the next page to request; reset to 0 by a full load and advanced only
     * after a non-empty page arrives.
     */
    private int pageNo = 0;
    private int pageSize = 20;
    /**
     * Starts true so the scroll listener cannot ask for a second page before the first response
     * lands; it is set before each paged request and cleared in onSuccess.
     */
    private boolean loadingMore = true;
    /**
     * Set once a page comes back null, empty or shorter than pageSize, which stops
     * scroll-triggered paging until the next full load clears it.
     */
    private boolean noMoreData = false;
    /**
     * Incremented by every full load; each request captures the value and onSuccess ignores a
     * response whose captured value no longer matches.
     */
    private int requestGeneration = 0;
    private final int REQUEST_MEMBER_CONFIRMATION = 111;
    private final int REQUEST_MEMBER_VOID = 222;

    private boolean isItemClicked = false;
    private String tabPosition = "";
    private String historyType = "";
    private String historyStatus = "";
    /**
     * Stays 0 when no cached profile JSON exists, and is sent as is to the history API.
     */
    private long memberId;

    public TransactionHistoryListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_transaction_history_list, container, false);
        ButterKnife.bind(mActivity);
        AppCache.init(getContext());

        // Without arguments tabPosition is null; onViewCreated parses it as the tab index and the
        // loader compares it with "0" to "3".
        if (getArguments() != null) {
            tabPosition = getArguments().getString("message");
        } else {
            tabPosition = null;
        }

        loadingProgressBar = rootView.findViewById(R.id.loadingProgressBar);
        transactionListView = rootView.findViewById(R.id.transactionListView);
        dataEmptyText = rootView.findViewById(R.id.dataEmptyText);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);

        // The member profile is cached as JSON; only its id is needed to scope the history
        // request.
        if(AppCache.getString("MEMBER_JSON_PREF") != null && AppCache.getString("MEMBER_JSON_PREF").length() > 0) {
            String jsonString = AppCache.getString("MEMBER_JSON_PREF");
            Gson gson = new Gson();
            MemberProfileDTO memberProfileDTO = gson.fromJson(jsonString, MemberProfileDTO.class);
            this.memberId = memberProfileDTO.id;
        }

        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mActivity, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);

        transactionHistoryAdapter = new TransactionHistoryAdapter(getActivity(), transList, this, tabPosition);
        transactionListView.setAdapter(transactionHistoryAdapter);

        // Pull-to-refresh always reloads from page 0; the spinner is stopped in both the success
        // and failure callbacks.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                retrieveTransactionHistory(true);
            }
        });

        transactionListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Pages only when at least one full page is shown, more data may exist, the last
                // row is visible and no request is running. Example: with pageSize 20 and 20 rows,
                // first visible 12 plus 8 visible equals total 20, so page 1 is requested.
                if( transList.size() >= pageSize && !noMoreData && (firstVisibleItem+visibleItemCount == totalItemCount) && !loadingMore){
                    // Set before the request so repeated onScroll calls during the same fling do
                    // not send duplicate page requests.
                    loadingMore = true;
                    retrieveTransactionHistory(false);
                }

            }

        });


        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("Debug: Tab", tabPosition);
        int selectedTab = Integer.parseInt(tabPosition);
        // For the Indonesia country code the switch has no reload case, so index 3 falls to
        // default and loads nothing; elsewhere tab 3 filters on reload transactions. Tab 0 sends
        // an empty type.
        if(AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
            switch (selectedTab){
                case 0:
                    historyType = "";
                    retrieveTransactionHistory(true);
                    break;

                case 1:
                    historyType = Constants.TRANSACTION_TYPE_OUTLET;
                    retrieveTransactionHistory(true);
                    break;

                case 2:
                    historyType = Constants.TRANSACTION_TYPE_ONLINE;
                    retrieveTransactionHistory(true);
                    break;

                default:
                    break;
            }
        } else {
            switch (selectedTab){
                case 0:
                    historyType = "";
                    retrieveTransactionHistory(true);
                    break;

                case 1:
                    historyType = Constants.TRANSACTION_TYPE_OUTLET;
                    retrieveTransactionHistory(true);
                    break;

                case 2:
                    historyType = Constants.TRANSACTION_TYPE_ONLINE;
                    retrieveTransactionHistory(true);
                    break;

                case 3:
                    historyType = Constants.TRANSACTION_TYPE_RELOAD;
                    retrieveTransactionHistory(true);
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both screens end the same way on RESULT_OK: the list is emptied, the progress bar shown
        // and page 0 requested again; any other result leaves the list as it is.
        if (requestCode == REQUEST_MEMBER_CONFIRMATION) {

            if (resultCode == Activity.RESULT_OK) {
                if (transList != null && transList.size() > 0) {
                    transList.clear();
                    transactionHistoryAdapter.notifyDataSetChanged();
                }

                isItemClicked = true;
                loadingProgressBar.setVisibility(View.VISIBLE);
                retrieveTransactionHistory(true);
            }

        } else if (requestCode == REQUEST_MEMBER_VOID) {

            if (resultCode == Activity.RESULT_OK) {
                if (transList != null && transList.size() > 0) {
                    transList.clear();
                    transactionHistoryAdapter.notifyDataSetChanged();
                }

                isItemClicked = true;
                loadingProgressBar.setVisibility(View.VISIBLE);
                retrieveTransactionHistory(true);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void transItemClicked(int position) {
        // The position indexes transList directly, so each element must be a TransactionDTO for
        // this cast.
        TransactionDTO transactionDTO = (TransactionDTO) transList.get(position);
        // Only outlet transactions pending member confirmation or pending void open a screen; any
        // other type or status ignores the tap. The two screens receive the id under different
        // extra keys.
        if(transactionDTO.type.equalsIgnoreCase(Constants.TRANSACTION_TYPE_OUTLET)){
            if(transactionDTO.status.equalsIgnoreCase(Constants.TRANSACTION_STATUS_PENDING_MEMBER)) {
                Intent paymentTransactionConfirmationIntent = new Intent(getActivity(), PaymentTransactionConfirmationActivity.class);
                paymentTransactionConfirmationIntent.putExtra(PaymentTransactionConfirmationActivity.INTENT_PARAMS_TRANS_ID, transactionDTO.txid);
                startActivityForResult(paymentTransactionConfirmationIntent, REQUEST_MEMBER_CONFIRMATION);

            } else if(transactionDTO.status.equalsIgnoreCase(Constants.TRANSACTION_STATUS_PENDING_VOID)) {
                Intent paymentTransactionVoidConfirmationIntent = new Intent(getActivity(), PaymentTransactionVoidConfirmationActivity.class);
                paymentTransactionVoidConfirmationIntent.putExtra("transId", transactionDTO.txid);
                startActivityForResult(paymentTransactionVoidConfirmationIntent, REQUEST_MEMBER_VOID);

            }
        }

    }

    /**
     * true resets to page 0 with size 20, clears the list and advances requestGeneration before
     * requesting; false requests pageNo with the current state.
     */
    private void retrieveTransactionHistory(final boolean isForEntireList) {
        if (isForEntireList) {
            pageNo = 0;
            pageSize = 20;
            noMoreData = false;
            transList.clear();
            transactionHistoryAdapter.notifyDataSetChanged();
            requestGeneration++;
        }
        // Example: a page-2 request captures generation 1; a pull-to-refresh makes it 2; when page
        // 2 arrives, 1 differs from 2 and it is dropped instead of being appended to the fresh
        // list.
        final int generation = requestGeneration;

        AppApi.retrieveTransactionHistory(historyType, historyStatus, memberId, pageNo, pageSize, new DataHandler<TransactionDTO>(TransactionDTO.class) {
            @Override
            public void onSuccess(TransactionDTO transactionDTO) {
                if (generation != requestGeneration) {
                    return;
                }
                loadingMore = false;

                if (transactionDTO != null) {

                    if (transactionDTO.results != null && transactionDTO.results.size() > 0) {
                        // A short page means nothing follows; e.g. 13 results against pageSize 20
                        // set noMoreData, so scrolling stops paging.
                        if (transactionDTO.results.size() < pageSize) {
                            noMoreData = true;
                        }

                        for (final TransactionDTO transactionDTO1 : transactionDTO.results) {
                            transList.add(transactionDTO1);

                            // The empty-state text is hidden once a row matching this tab's type
                            // arrives; on tab "0" any row hides it.
                            if(tabPosition.equals("0")) {
                                dataEmptyText.setVisibility(View.GONE);
                            } else if(tabPosition.equals("1") && transactionDTO1.type.equals(Constants.TRANSACTION_TYPE_OUTLET)) {
                                dataEmptyText.setVisibility(View.GONE);
                            } else if(tabPosition.equals("2") && transactionDTO1.type.equals(Constants.TRANSACTION_TYPE_ONLINE)) {
                                dataEmptyText.setVisibility(View.GONE);
                            } else if(tabPosition.equals("3") && transactionDTO1.type.equals(Constants.TRANSACTION_TYPE_RELOAD)) {
                                dataEmptyText.setVisibility(View.GONE);
                            }

                        }
                        pageNo++;
                    } else {
                        noMoreData = true;
                    }
                } else {
                    noMoreData = true;
                }

                // Reached by every success that was not dropped, including a null or empty
                // response, so both spinners stop.
                loadingProgressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                transactionHistoryAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(TransactionDTO transactionDTO) {
                swipeRefresh.setRefreshing(false);
                loadingProgressBar.setVisibility(View.GONE);
                dataEmptyText.setVisibility(View.GONE);
                transactionHistoryAdapter.notifyDataSetChanged();

                if (getActivity() != null) {
                    Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_transaction_history_retrieve_failed_message));
                }
            }
        });


    }
}
