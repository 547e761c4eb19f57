/*
 * Builds a search screen that shows a search bar, a history of recent search terms and a list of
 * nearby merchants fetched from the server. The history is kept in AppCache as a JSON string array
 * under "RECENTLY_SEARCHES_PREF"; saveSearchesTextInCache writes it and
 * retrieveCacheRecentSearchesText redraws it. When online, onCreateView loads the history and then
 * requests categories, and that request's callback, on success or failure, starts the merchant
 * request, whose success redraws the list. Submitting a search or tapping a history row opens
 * SearchMerchantResultActivity for a result, and an OK result reloads the history. When offline, a
 * no-connection layout with a refresh button replaces the content, and the button repeats the
 * startup loads.
 */
package my.aj.mykaddiscover.android.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltalin.android.http.DataHandler;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MerchantCategoryDTO;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

public class SearchFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so inflation, connectivity checks and colour
     * lookups that use it assume the fragment is attached.
     */
    protected Activity mActivity;

    /**
     * Reassigned for each merchant row in updatePopularItemList; each row's click listener is
     * attached while the field still points at that row's card.
     */
    private CardView limitedTimeCardView;
    private LinearLayout popularNearYouItemLayout;
    private TextView lblClearRecentSearch;
    /**
     * Reassigned for every history row built in retrieveCacheRecentSearchesText, so after a
     * rebuild it refers to the last row; onActivityResult re-enables it after a search result
     * returns OK.
     */
    private TextView cacheSearchesText;
    private RelativeLayout layoutPopularMerchantList;
    private ContentLoadingProgressBar loadingProgressBarMerchantList;
    private RelativeLayout layoutNoInternetConnectionContainer;
    private ImageButton btnRefreshSearchFragment;
    private ScrollView scrollView;
    /**
     * Reset to 0 on a reset request and advanced by one after each non-empty page, so it names the
     * next page to ask for.
     */
    private int pageNo;
    /**
     * Fixed at 50 on reset; a page with fewer items than this marks the end of the data.
     */
    private int pageSize;
    /**
     * Declared with the base DTO type, but every element is cast to MerchantInfoDTO when drawn or
     * clicked; it grows across pages until a reset clears it.
     */
    private ArrayList<DTO> merchantSearchesList = new ArrayList<>();
    private ArrayList<MerchantCategoryDTO> merchantCategoryList = new ArrayList<>();
    /**
     * Set when a page comes back empty or shorter than pageSize.
     */
    private boolean noMoreData = false;
    private boolean loadingMore = true;
    private EditText txtSearchBar;
    private LinearLayout recentSearchesTextContent;
    private RelativeLayout recentSearchesTextContentLayout;
    private String searchText;
    private String region;
    private String city;
    /**
     * Sent to the merchant request as the string "-99" by String.valueOf.
     */
    private int categorySelectedId = -99;


    private int tempPosition = -1;

    /**
     * Request codes used with startActivityForResult; onActivityResult acts only on
     * REQUEST_VIEW_SEARCH_RESULT and passes others to the superclass.
     */
    private final int REQUEST_VIEW_MERCHANT_DETAIL = 101;
    private final int REQUEST_VIEW_SEARCH_RESULT = 103;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(mActivity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other Context throws
        // ClassCastException here.
        mActivity = (Activity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity =  null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.applyChangeLanguage(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        txtSearchBar = rootView.findViewById(R.id.txtSearchBar);
        recentSearchesTextContent = rootView.findViewById(R.id.recentSearchesTextContent);
        scrollView = rootView.findViewById(R.id.scrollView);
        recentSearchesTextContentLayout = rootView.findViewById(R.id.recentSearchesTextContentLayout);
        lblClearRecentSearch = rootView.findViewById(R.id.lblClearRecentSearch);
        popularNearYouItemLayout = rootView.findViewById(R.id.popularNearYouItemLayout);
        layoutPopularMerchantList = rootView.findViewById(R.id.layoutPopularMerchantList);
        loadingProgressBarMerchantList = rootView.findViewById(R.id.loadingProgressBarMerchantList);
        layoutNoInternetConnectionContainer = rootView.findViewById(R.id.layoutNoInternetConnectionContainer);
        btnRefreshSearchFragment = rootView.findViewById(R.id.btnRefreshSearchFragment);


        // Starts visible; the offline branch below hides it again, and the refresh button restores
        // it.
        scrollView.setVisibility(View.VISIBLE);

        txtSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action is handled; every other path returns false so the editor
                // keeps its default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH){

                    // When offline or with an empty bar nothing is saved or opened and the method
                    // returns false.
                    if(Util.isOnline(mActivity)){

                        if(!txtSearchBar.getText().toString().equals("")){
                            InputMethodManager inputManager = (InputMethodManager)  mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(txtSearchBar.getWindowToken(), 0);
                            txtSearchBar.clearFocus();

                            // Saved before launching the result screen so that the history
                            // reloaded on return already holds this term.
                            saveSearchesTextInCache(textView.getText().toString());
                            searchText = txtSearchBar.getText().toString();

                            Intent intent = new Intent(getActivity(),SearchMerchantResultActivity.class);
                            intent.putExtra(SearchMerchantResultActivity.INTENT_PARAMS_SEARCH_TEXT,txtSearchBar.getText().toString());
                            startActivityForResult(intent,REQUEST_VIEW_SEARCH_RESULT);
                            return true;
                        }
                    }
                }

                return false;
            }
        });

        // The popular list is shown only when both the search history and the recently viewed
        // cache are absent or empty; if history exists, retrieveCacheRecentSearchesText hides it
        // again.
        if((AppCache.getString("RECENTLY_SEARCHES_PREF") == null || AppCache.getString("RECENTLY_SEARCHES_PREF").length() == 0) &&
                (AppCache.getString("RECENTLY_VIEW_PREF") == null || AppCache.getString("RECENTLY_VIEW_PREF").length() == 0)){

            layoutPopularMerchantList.setVisibility(View.VISIBLE);
            loadingProgressBarMerchantList.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mActivity, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);
        }

        // Only the category request is started here; its callback starts the merchant list
        // request, so the two load in sequence.
        if(Util.isOnline(mActivity)){
            retrieveCacheRecentSearchesText();
            retrieveMerchantCategory();
        }else{

            scrollView.setVisibility(View.GONE);
            layoutNoInternetConnectionContainer.setVisibility(View.VISIBLE);
        }

        // Repeats the startup sequence after connectivity returns; taps while still offline do
        // nothing.
        btnRefreshSearchFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Util.isOnline(mActivity)){
                    layoutNoInternetConnectionContainer.setVisibility(View.GONE);

                    scrollView.setVisibility(View.VISIBLE);

                    if((AppCache.getString("RECENTLY_SEARCHES_PREF") == null || AppCache.getString("RECENTLY_SEARCHES_PREF").length() == 0) &&
                            (AppCache.getString("RECENTLY_VIEW_PREF") == null || AppCache.getString("RECENTLY_VIEW_PREF").length() == 0)){

                        layoutPopularMerchantList.setVisibility(View.VISIBLE);
                        loadingProgressBarMerchantList.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mActivity, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);
                    }

                    retrieveCacheRecentSearchesText();
                    retrieveMerchantCategory();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the search result screen reloads the history; a cancelled result
        // leaves the rows as they were.
        if(requestCode == REQUEST_VIEW_SEARCH_RESULT){
            if(resultCode == Activity.RESULT_OK){
                if(cacheSearchesText != null)
                    cacheSearchesText.setEnabled(true);

                retrieveCacheRecentSearchesText();
            }
        }else
            super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Rebuilds every row from merchantSearchesList on each call, so all accumulated pages are
     * redrawn, not only the newest one.
     */
    private void updatePopularItemList(){
        popularNearYouItemLayout.removeAllViews();

        for(int i = 0;i<merchantSearchesList.size();i++){
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_list_limited_time,null);

            ImageView imgLimitedItem = view.findViewById(R.id.imgLimitedItem);
            ImageView iconBrandName = view.findViewById(R.id.iconBrandName);
            TextView lblItemName = view.findViewById(R.id.lblItemName);
            TextView lblCashPointValue = view.findViewById(R.id.lblCashPointValueLimitedTime);
            TextView lblRewardPointValue = view.findViewById(R.id.lblRewardPointValueLimitedTime);
            limitedTimeCardView = view.findViewById(R.id.limitedTimeCardView);

            TextView lblBrandNameSmall = view.findViewById(R.id.lblBrandNameSmall);

            MerchantInfoDTO merchantInfoDTO = (MerchantInfoDTO) merchantSearchesList.get(i);

            // A positive logo is used as an image id in the URL, e.g. logo 42 loads
            // Util.imageURL() + "/o/42"; otherwise the merchant name is shown as text in place of
            // the logo.
            if (merchantInfoDTO.logo > 0) {
                iconBrandName.setVisibility(View.VISIBLE);
                lblBrandNameSmall.setVisibility(View.GONE);
                Picasso.get().load(Util.imageURL() + "/o/" + (merchantInfoDTO.logo))
                        .error(R.color.my_light_gray_color).into(iconBrandName);

            } else {
                iconBrandName.setVisibility(View.GONE);
                lblBrandNameSmall.setVisibility(View.VISIBLE);
                lblBrandNameSmall.setText(merchantInfoDTO.name);
            }

            lblItemName.setText(merchantInfoDTO.name);

            // String.valueOf on the Double keeps the decimal, so a rebate of 5 shows "5.0 " and
            // 2.5 shows "2.5 ", each followed by the cash point label.
            if (merchantInfoDTO.cashPointRebate > 0) {
                Double cashPointValue = merchantInfoDTO.cashPointRebate;

                if(cashPointValue % 1 == 0){
                    setPointColor(String.valueOf(cashPointValue) + " ", this.getString(R.string.search_fragment_cash_point_label), lblCashPointValue);
                }else{
                    setPointColor(String.valueOf(cashPointValue * 1d) + " ", this.getString(R.string.search_fragment_cash_point_label), lblCashPointValue);
                }

            } else {
                lblCashPointValue.setText(String.format("%s", this.getString(R.string.na_text)));
            }

            // The words "Reward Point" are stripped and then appended again uncoloured, so only
            // the number is tinted; e.g. "10 Reward Point" becomes "10 " coloured plus " Reward
            // Point".
            if (merchantInfoDTO.rewardPoints != null && merchantInfoDTO.rewardPoints.length() > 0) {
                setPointColor(merchantInfoDTO.rewardPoints.replace("Reward Point",""), " Reward Point", lblRewardPointValue);
            } else {
                lblRewardPointValue.setText(mActivity.getString(R.string.na_text));
            }

            // Image choice order: the cover id first, then the first entry of images, and the grey
            // placeholder when neither exists.
            if (merchantInfoDTO.cover > 0) {
                Picasso.get().load(Util.imageURL() + "/600/" + (merchantInfoDTO.cover))
                        .placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(imgLimitedItem);
            } else if(merchantInfoDTO.images != null && merchantInfoDTO.images.size()>0){

                Picasso.get().load(Util.imageURL() + "/600/" + merchantInfoDTO.images.get(0).ID)
                        .placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(imgLimitedItem);
            }else{
                imgLimitedItem.setImageResource(R.drawable.graygrid);
            }

            // A final copy of the loop index lets each listener read its own merchant when tapped.
            final int finalI = i;
            limitedTimeCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MerchantInfoDTO data = (MerchantInfoDTO) merchantSearchesList.get(finalI);
                    Intent intent = new Intent(getActivity(), MerchantDetailActivity.class);
                    // The chosen merchant reaches MerchantDetailActivity through the static
                    // AppCache field, not through intent extras.
                    AppCache.selectedMerchantInfoDTO = data;
                    startActivityForResult(intent, REQUEST_VIEW_MERCHANT_DETAIL);
                }
            });

            popularNearYouItemLayout.addView(view);
            // Inside the loop, so the progress bar is hidden only when at least one merchant row
            // is added.
            loadingProgressBarMerchantList.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void setPointColor(String firstText, String secondText, TextView textView){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString redSpannale = new SpannableString(firstText);
        redSpannale.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorPrimary)), 0, firstText.length(), 0);
        builder.append(redSpannale);
        builder.append(secondText);
        textView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Keeps the history as a JSON array of strings, newest first, with at most five entries.
     */
    private void saveSearchesTextInCache(String searchesText){
        if(AppCache.getString("RECENTLY_SEARCHES_PREF") != null && AppCache.getString("RECENTLY_SEARCHES_PREF").length()>0){

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            List<String> arrayList = gson.fromJson(AppCache.getString("RECENTLY_SEARCHES_PREF"), type);

            // Entries equal to the new term ignoring case are removed so that the term is
            // reinserted at the front with its new casing, e.g. saving "pizza" over an older
            // "Pizza".
            for (int i =0;i<arrayList.size();i++){
                if(arrayList.get(i).equalsIgnoreCase(searchesText))
                    arrayList.remove(i);
            }

            // Keep at most five entries, newest first
            arrayList.add(0,searchesText);
            // Example: ["a","b","c","d","e"] plus "f" becomes ["f","a","b","c","d","e"] and then
            // drops "e".
            if(arrayList.size()>5)
                arrayList.remove(arrayList.size()-1);

            String json = gson.toJson(arrayList);
            AppCache.putString("RECENTLY_SEARCHES_PREF", json);
        }else{

            // With no stored history a new single-entry array is written.
            List<String> list = new ArrayList<>();
            list.add(searchesText);
            Gson gson = new Gson();
            String json = gson.toJson(list);
            AppCache.putString("RECENTLY_SEARCHES_PREF", json);
        }
    }

    /**
     * With stored history this shows the section, hides the popular list, rebinds the clear label
     * and rebuilds one row per term; without history it only hides the section and leaves the
     * popular list's visibility unchanged.
     */
    private void retrieveCacheRecentSearchesText(){

        if(AppCache.getString("RECENTLY_SEARCHES_PREF") != null && AppCache.getString("RECENTLY_SEARCHES_PREF").length()>0){
            recentSearchesTextContentLayout.setVisibility(View.VISIBLE);
            layoutPopularMerchantList.setVisibility(View.GONE);

            lblClearRecentSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled while the dialog is open so repeated taps don't stack dialogs; both
                    // dialog buttons re-enable it.
                    lblClearRecentSearch.setEnabled(false);
                    final AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mActivity);
                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                    builder.setMessage(getString(R.string.alert_dialog_delete_cache_search_text_message));
                    // Not cancelable, so the dialog closes only through one of its buttons, each
                    // of which re-enables the label.
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.notification_delete_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AppCache.clearRecentSearchesText();
                            // After the cache is cleared this call takes the no-history branch and
                            // hides the section; the popular list is then shown explicitly because
                            // that branch does not.
                            retrieveCacheRecentSearchesText();
                            txtSearchBar.setText("");
                            txtSearchBar.clearFocus();
                            lblClearRecentSearch.setEnabled(true);
                            layoutPopularMerchantList.setVisibility(View.VISIBLE);
                            loadingProgressBarMerchantList.getIndeterminateDrawable().setColorFilter(
                                    ContextCompat.getColor(mActivity, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);

                        }
                    });

                    builder.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            lblClearRecentSearch.setEnabled(true);
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
            });

            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Gson gson = new Gson();
            String json = AppCache.getString("RECENTLY_SEARCHES_PREF");
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            // Gson returns null for a string it parses to JSON null, which the check below covers.
            List<String> arrayList = gson.fromJson(json, type);

            if(arrayList != null && arrayList.size()>0){
                // Old rows are removed only when the parsed list has entries, so the previous rows
                // stay if it comes back null or empty.
                recentSearchesTextContent.removeAllViews();
                for(final String searchesText : arrayList){
                    View view = inflater.inflate(R.layout.item_list_recent_searches_text,null);
                    cacheSearchesText = view.findViewById(R.id.recentSearchesText);
                    cacheSearchesText.setText(searchesText);
                    cacheSearchesText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Stays disabled until onActivityResult receives RESULT_OK from the
                            // result screen.
                            cacheSearchesText.setEnabled(false);

                            // Unlike the editor path, this neither calls saveSearchesTextInCache
                            // nor sets the searchText field.
                            txtSearchBar.setText(searchesText);

                            Intent intent = new Intent(getActivity(),SearchMerchantResultActivity.class);
                            intent.putExtra(SearchMerchantResultActivity.INTENT_PARAMS_SEARCH_TEXT,searchesText);
                            startActivityForResult(intent,REQUEST_VIEW_SEARCH_RESULT);
                        }
                    });
                    recentSearchesTextContent.addView(view);
                }

            }

        }else{
            recentSearchesTextContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With reset true it restarts from page 0 with 50 items per page and empties the accumulated
     * list; with false it continues from the current pageNo. The only caller here passes true.
     */
    private void retrieveMerchantList(boolean reset) {
        if(reset){
            pageNo = 0;
            pageSize = 50;
            noMoreData = false;
            merchantSearchesList.clear();
        }

        String lat = null;
        String lon = null;

        // Without a known location, null latitude and longitude are sent.
        if(AppCache.lastLocation != null){
            lat = AppCache.lastLocation.getLatitude() + "";
            lon = AppCache.lastLocation.getLongitude() + "";
        }

        // searchText stays null until a search has been submitted from the bar, and the category
        // id goes as the string form of categorySelectedId.
        AppApi.retrieveMerchantList(Constants.MERCHANT_LIST_SORT_BY_DISTANCE, searchText, region, city,
                String.valueOf(categorySelectedId),lat, lon,-1, pageNo, pageSize, new DataHandler<MerchantInfoDTO>(MerchantInfoDTO.class) {
                    @Override
                    public void onSuccess(MerchantInfoDTO dto) {

                            loadingMore = false;
                            if (dto.merchants != null && dto.merchants.size()>0){


                                // E.g. with pageSize 50, a page of 32 merchants sets noMoreData
                                // and a full page of 50 leaves it false; either way pageNo is then
                                // incremented.
                                if (dto.merchants.size() < pageSize) {
                                    noMoreData = true;
                                }

                                for (MerchantInfoDTO item : dto.merchants) {
                                    merchantSearchesList.add(item);
                                }

                                pageNo++;

                            }else{
                                noMoreData = true;
                            }

                            // Every successful response redraws all accumulated merchants, not
                            // just the new page, unless the fragment has been detached meanwhile.
                            if (getActivity() != null)
                                updatePopularItemList();

                    }

                    @Override
                    public void onFailure(MerchantInfoDTO dto) {
                        // The alert is skipped when the fragment has lost its activity before the
                        // response arrived.
                        if (getActivity() != null)
                            Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_merchant_searches_failed_message));
                    }
                });
    }

    private void retrieveMerchantCategory() {

        // Cleared before each request so repeated refreshes don't duplicate categories.
        merchantCategoryList.clear();

        AppApi.retrieveMerchantCategory(new DataHandler<MerchantCategoryDTO>(MerchantCategoryDTO.class) {
            @Override
            public void onSuccess(MerchantCategoryDTO dto) {
                    if(dto!= null && dto.categories != null){

                        for (MerchantCategoryDTO item : dto.categories) {
                            merchantCategoryList.add(item);
                        }
                    }

                    // The merchant list is requested after the category response on both success
                    // and failure, so a category error doesn't block the popular list.
                    retrieveMerchantList(true);
            }
            @Override
            public void onFailure(MerchantCategoryDTO dto) {
                retrieveMerchantList(true);
            }
        });
    }

}
