/*
 * Shows the member's reward points and two switchable panels: a paged catalogue of redeemable
 * products filtered by category, and a paged history of the member's redemptions. onCreateView
 * wires the views and listeners, then, when online, asks for the category list; the category reply
 * rebuilds the category strip and loads the first product page, and the list scroll listeners ask
 * for later pages when the user reaches the bottom. Product paging and history paging each keep
 * their own page counter, end flag and in-flight flag, which the scroll listeners and request
 * callbacks share. Tapping a product opens a detail screen for result, and a successful return
 * reloads the member profile so the points label is redrawn from the refreshed cache.
 */
package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.quadanex.statusbar.StatusBarColorManager;
import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.ProductRedeemedHistoryAdapter;
import my.aj.mykaddiscover.android.adapter.RedemptionProductAdapter;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MemberProfileDTO;
import my.aj.mykaddiscover.android.model.ProductCategoryDTO;
import my.aj.mykaddiscover.android.model.ProductInfoDTO;
import my.aj.mykaddiscover.android.model.TransactionDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * Depends on onAttach having set mActivity before onCreateView runs, because the status bar setup
 * and the progress bar tint use it directly.
 */
public class RewardsFragment extends Fragment {

	/**
	 * Host Activity, set in onAttach and cleared in onDetach; the profile dialogs check it for
	 * null before using it.
	 */
	protected Activity mActivity = null;

	private Button btnBrowseRewards, btnMyRewards;
	private HorizontalScrollView horizontalScrollView;
	private View bottomDividerRewardsSelection;
	private LinearLayout productCategoryLayout;
	private RelativeLayout layoutAvailableRewardListContainer, layoutNoInternetConnectionContainer ;
	private RelativeLayout layoutRedeemedRewardListContainer, layoutEmptyRedeemedRewards;
    private TextView lblAvailableRewardPoints, lblEmptyRewardList;

	private ContentLoadingProgressBar progressBar, loadingProgressBarRedeemed;
	private ListView productListView, productListViewRedeemed;
	private SwipeRefreshLayout swipeRefreshLayout, swipeRefreshLayoutRedeemed;
	private ImageButton btnRefreshRewardList;

	/**
	 * Product rows for the catalogue list. Only ProductInfoDTO items are ever appended, which is
	 * what the cast in the item click listener relies on.
	 */
	private ArrayList<DTO> productList = new ArrayList<DTO>();
	/**
	 * Categories from the last successful category reply. It is cleared at the start of every
	 * category request, so it is empty while one is pending and after one fails.
	 */
	private ArrayList<ProductCategoryDTO> productCategoryList = new ArrayList<ProductCategoryDTO>();
	/**
	 * Redemption rows for the history list, appended one page at a time by
	 * retrieveTransactionHistory.
	 */
	private ArrayList<DTO> transList = new ArrayList<DTO>();
	private RedemptionProductAdapter productAdapter  = null;
	private ProductRedeemedHistoryAdapter productRedeemedAdapter = null;

	/**
	 * pageNo, pageSize, noMoreData and loadingMore page the product list; the redeemed history
	 * pages with its own fields. A reload with isClearAll resets paging for its own list only.
	 */
	private int pageNo = 0;
	private int pageSize = 20;

	/**
	 * Starts true, so the product scroll listener asks for no page before the first reply arrives.
	 * Success and failure callbacks set it back to false.
	 */
	private boolean loadingMore = true;
	private boolean noMoreData = false;
	/**
	 * Makes the first category in the strip draw as selected on the first build only; it turns
	 * false during that build or after any category tap, and nothing sets it back to true.
	 */
	private boolean isFirstLoop = true;

	private int historyPageNo = 0;
	private int historyPageSize = 20;
	/**
	 * Like loadingMore, starts true, so the history scroll listener requests nothing until a
	 * history reply has cleared it.
	 */
	private boolean historyLoadingMore = true;
	private boolean historyNoMoreData = false;

	/**
	 * categorySelectedId decides which product request runs and is sent as its category filter;
	 * memberId is read from the cached profile JSON and stays 0 when no profile is cached.
	 */
	private long categorySelectedId,  memberId;
	/**
	 * minCp, maxCp and sortBy are passed unchanged to every product request; nothing in this class
	 * assigns them after construction.
	 */
	private int minCp = 0, maxCp = 0;
	private String sortBy = Constants.REWARD_POINT_SORT_BY_ASCENDING;

	/**
	 * Request code that onActivityResult matches to recognise a return from ProductDetailActivity.
	 */
	private final int REQUEST_PRODUCT_REDEMPTION = 111;

	public RewardsFragment() {

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The cast assumes the fragment is attached to an Activity; any other Context would throw
		// ClassCastException here.
		mActivity = (Activity) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mActivity = null;
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// Initialises the cache before any AppCache read below, including the country and member
    	// JSON lookups.
    	AppCache.init(getActivity());
    	Util.applyChangeLanguage(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_rewards, container, false);

		// Indonesia sets the window flags directly, while other countries, and the case with no
		// stored country, go through StatusBarColorManager; both paths end with a white bar in
		// light status bar mode.
		if(AppCache.isHaveCountry()) {

			if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)){

				Window window = this.mActivity.getWindow();

				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(ContextCompat.getColor(this.mActivity, R.color.colorWhite));
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {

				StatusBarColorManager statusBarColorManager = new StatusBarColorManager(this.mActivity);
				statusBarColorManager.setStatusBarColorRes(android.R.color.transparent, false, false);
				statusBarColorManager.setStatusBarBackground(R.color.colorWhite, false, false);
				statusBarColorManager.setLightStatusBar(true);

			}
		} else {

			StatusBarColorManager statusBarColorManager = new StatusBarColorManager(this.mActivity);
			statusBarColorManager.setStatusBarColorRes(android.R.color.transparent, false, false);
			statusBarColorManager.setStatusBarBackground(R.color.colorWhite, false, false);
			statusBarColorManager.setLightStatusBar(true);

		}

		lblAvailableRewardPoints = (TextView)rootView.findViewById(R.id.lblAvailableRewardPoints);
		btnBrowseRewards = (Button)rootView.findViewById(R.id.btnBrowseRewards);
		btnMyRewards = (Button)rootView.findViewById(R.id.btnMyRewards);
		horizontalScrollView = (HorizontalScrollView)rootView.findViewById(R.id.horizontalScrollView);
		productCategoryLayout = (LinearLayout)rootView.findViewById(R.id.productCategoryLayout);
		bottomDividerRewardsSelection = rootView.findViewById(R.id.bottomDividerRewardsSelection);
		layoutAvailableRewardListContainer = (RelativeLayout)rootView.findViewById(R.id.layoutAvailableRewardListContainer);
		swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
		productListView = (ListView)rootView.findViewById(R.id.productListView);
		progressBar = (ContentLoadingProgressBar)rootView.findViewById(R.id.loadingProgressBar);

		layoutEmptyRedeemedRewards = (RelativeLayout)rootView.findViewById(R.id.layoutEmptyRedeemedRewards);
		layoutRedeemedRewardListContainer = (RelativeLayout)rootView.findViewById(R.id.layoutRedeemedRewardListContainer);
		swipeRefreshLayoutRedeemed = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayoutRedeemed);
		productListViewRedeemed = (ListView)rootView.findViewById(R.id.productListViewRedeemed);
		loadingProgressBarRedeemed = (ContentLoadingProgressBar)rootView.findViewById(R.id.loadingProgressBarRedeemed);
        lblEmptyRewardList = (TextView)rootView.findViewById(R.id.lblEmptyRewardList);

        layoutNoInternetConnectionContainer = (RelativeLayout)rootView.findViewById(R.id.layoutNoInternetConnectionContainer);

        btnRefreshRewardList = (ImageButton)rootView.findViewById(R.id.btnRefreshRewardList);

		// Fills the points label from the cached profile before any network call, so the last
		// known balance shows at once.
		updateUserProfile();

		// The screen opens on the Browse panel, so its button is tinted as the selected one.
		buttonColorChanging(true);

		progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mActivity, R.color.my_primary_color), android.graphics.PorterDuff.Mode.MULTIPLY);

		// The callbacks change productList and transList in place and then call
		// notifyDataSetChanged on these adapters, so the adapters must be set before any request
		// is sent.
		productAdapter = new RedemptionProductAdapter(getActivity(), productList);
		productListView.setAdapter(productAdapter);

		productRedeemedAdapter = new ProductRedeemedHistoryAdapter(getActivity(), transList);
		productListViewRedeemed.setAdapter(productRedeemedAdapter);

		 swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			 // A category list with one entry or none counts as not loaded, so the pull starts a
			 // fresh category request, whose callbacks then reload page 0 of the products
			 // themselves.
			 @Override
			 public void onRefresh() {

				 // if the product categories already exist, reload the products; otherwise reload the categories
				 if(productCategoryList != null && productCategoryList.size() > 1) {// attention:result 1  not 0

					 retrieveProductListOfSelectedCategory(true);

				 } // end if
				 else {

					 retrieveProductCategory();

				 }

			 }
		 });

		productListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			 @Override
			 public void onScrollStateChanged(AbsListView view, int scrollState) {
	
			 }
		
			 @Override
			 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	
				 // Paging is only tried once the list holds at least a full page and the last
				 // reply was not short; for example with pageSize 20 and 7 rows the first page was
				 // short, so there is nothing more to fetch.
				 if (productList.size() < pageSize || noMoreData) {

				    return;

				}
		
	     		// True when the last visible row is the adapter's last row, that is, the user has
	     		// scrolled to the bottom.
	     		if (firstVisibleItem + visibleItemCount == totalItemCount) {

					if (loadingMore) {

						return;

					}

					// Set before the request so the repeated onScroll calls while this page loads
					// return early at the check above; both callbacks clear it again.
					loadingMore = true;

					retrieveProductListOfSelectedCategory(false);
					
				} // end if
						
			 } // end onScroll
		
		 }); // end productListView-OnScrollListener
		 
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

             @Override
             public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                 // disable the clickable setting after clicking the event
                 productListView.setEnabled(false);

                 // The list was just disabled and onResume enables it again, so a second tap
                 // cannot open a second detail screen. The chosen product is handed over through a
                 // static field on AppCache rather than through intent extras.
                 AppCache.selectedProductInfoDTO = (ProductInfoDTO) productList.get(position);

                 Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                 // Started for result so onActivityResult can refresh the balance after a
                 // redemption.
                 startActivityForResult(intent, REQUEST_PRODUCT_REDEMPTION);

             } // end onItemClick

		}); // end productListView-setOnItemClickListener

		swipeRefreshLayoutRedeemed.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// A pull on the history list always restarts it from page 0.
				retrieveTransactionHistory(true);

			} // end onRefresh

		});// end swipeRefreshLayoutRedeemed  setOnRefreshListener

		// Both refresh layouts start enabled with no spinner showing; each request callback stops
		// the spinner again when its load ends.
		if(swipeRefreshLayoutRedeemed != null){
			swipeRefreshLayoutRedeemed.setEnabled(true);
			swipeRefreshLayoutRedeemed.setRefreshing(false);
		}

		if(swipeRefreshLayout != null){
			swipeRefreshLayout.setEnabled(true);
			swipeRefreshLayout.setRefreshing(false);
		}

		productListViewRedeemed.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Same rule as the product list: no further page is asked for until the history
				// holds a full page and the last reply was not short.
				if (transList.size() < historyPageSize || historyNoMoreData) {

					return;

				} // end if

				if (firstVisibleItem + visibleItemCount == totalItemCount) {

					// historyLoadingMore is true from creation until the first history reply, and
					// again while a scrolled-to page is loading.
					if (historyLoadingMore) {

						return;

					} // end if (loadingMore == true)

					historyLoadingMore = true;

					retrieveTransactionHistory(false);

				} // end if

			} // end onScroll

		}); // end productListViewRedeemed setOnScrollListener

		btnBrowseRewards.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The selection flags change even when offline; panel visibility below only
				// changes when online, so offline the previous panels stay on screen.
				buttonColorChanging(true);
				isButtonBrowserClicked = true;
				isButtonRewardClicked = false;
				
				if (Util.isOnline(mActivity)) {
					
					// Shows the catalogue and its category strip and hides every history and
					// no-connection view; the product list itself is not reloaded.
					layoutEmptyRedeemedRewards.setVisibility(View.GONE);

					layoutAvailableRewardListContainer.setVisibility(View.VISIBLE);
					horizontalScrollView.setVisibility(View.VISIBLE);
					bottomDividerRewardsSelection.setVisibility(View.VISIBLE);
					
					layoutRedeemedRewardListContainer.setVisibility(View.GONE);	
					layoutNoInternetConnectionContainer.setVisibility(View.GONE);
					
				}// end if
				
			}// end on click
		});
		
		btnMyRewards.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Set before any request, so a history reply that lands after the user has gone
				// back to Browse sees isButtonBrowserClicked true and keeps the empty placeholder
				// hidden.
				isButtonBrowserClicked = false;
				isButtonRewardClicked = true;
				
				buttonColorChanging(false);
				
				if (Util.isOnline(mActivity)) {
					
					layoutRedeemedRewardListContainer.setVisibility(View.VISIBLE);	
					layoutNoInternetConnectionContainer.setVisibility(View.GONE);
					
					layoutEmptyRedeemedRewards.setVisibility(View.GONE);
					
					// Tints the history spinner before the reload below shows it.
					loadingProgressBarRedeemed.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mActivity, R.color.my_primary_color),
							android.graphics.PorterDuff.Mode.MULTIPLY);
					
					layoutAvailableRewardListContainer.setVisibility(View.GONE);
					horizontalScrollView.setVisibility(View.GONE);
					bottomDividerRewardsSelection.setVisibility(View.GONE);
									
					// Each tap reloads history from page 0.
					retrieveTransactionHistory(true);
					
				}// end
				
			}// end on click
		});
		
		// Reads the member id once, at view creation; every history request sends this value.
		if (AppCache.getString("MEMBER_JSON_PREF") != null && AppCache.getString("MEMBER_JSON_PREF").length() > 0) {
        	
        	Gson gson = new Gson();
    		MemberProfileDTO memberProfileDTO = gson.fromJson(AppCache.getString("MEMBER_JSON_PREF"), MemberProfileDTO.class);
        		
    		memberId = memberProfileDTO.id;
    		
        }
		
		// Offline, no request is made and the no-connection panel is shown instead; the refresh
		// button below retries.
		if (Util.isOnline(mActivity)) {

			retrieveProductCategory();

		}
		else {

			noInternetConnectionDisplay();

		}

		btnRefreshRewardList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                // Offline taps do nothing. Online, the balance is redrawn from cache, the spinner
                // shows, categories reload (which in turn reload page 0 of the products) and the
                // Browse panel is brought back.
                if (Util.isOnline(mActivity)) {
                    updateUserProfile();
                    layoutNoInternetConnectionContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.getIndeterminateDrawable()
							.setColorFilter(ContextCompat.getColor(mActivity, R.color.my_primary_color),
                                    android.graphics.PorterDuff.Mode.MULTIPLY);
                    retrieveProductCategory();

                    buttonColorChanging(true);
                    horizontalScrollView.setVisibility(View.VISIBLE);
                    bottomDividerRewardsSelection.setVisibility(View.VISIBLE);
                    layoutAvailableRewardListContainer.setVisibility(View.VISIBLE);
                }

			}// end onClick
		});
		
		return rootView;

	}// end onCreateView


	/**
	 * Applies the same status bar styling as onCreateView, reading the stored country again on
	 * each call.
	 */
	public void updateStatusBarBackgroundColor(){

		if(AppCache.isHaveCountry()) {

			if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)){

				Window window = this.mActivity.getWindow();

				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(ContextCompat.getColor(this.mActivity, R.color.colorWhite));
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {

				StatusBarColorManager statusBarColorManager = new StatusBarColorManager(this.mActivity);
				statusBarColorManager.setStatusBarColorRes(android.R.color.transparent, false, false);
				statusBarColorManager.setStatusBarBackground(R.color.colorWhite, false, false);
				statusBarColorManager.setLightStatusBar(true);

			}
		} else {

			StatusBarColorManager statusBarColorManager = new StatusBarColorManager(this.mActivity);
			statusBarColorManager.setStatusBarColorRes(android.R.color.transparent, false, false);
			statusBarColorManager.setStatusBarBackground(R.color.colorWhite, false, false);
			statusBarColorManager.setLightStatusBar(true);

		}

	}

	/**
	 * Hides both lists, the empty placeholder and the category strip and stops the product
	 * spinner; the divider under the panel buttons stays visible.
	 */
	private void noInternetConnectionDisplay(){

		layoutNoInternetConnectionContainer.setVisibility(View.VISIBLE);
		layoutRedeemedRewardListContainer.setVisibility(View.GONE);
		layoutEmptyRedeemedRewards.setVisibility(View.GONE);

		layoutAvailableRewardListContainer.setVisibility(View.GONE);
		bottomDividerRewardsSelection.setVisibility(View.VISIBLE);
		horizontalScrollView.setVisibility(View.GONE);

		progressBar.setVisibility(View.GONE);

	}
	
	@Override
	public void onResume() {
		
		super.onResume();

		// Re-enables the product list that the item click disabled, so rows can be tapped again
		// after returning from the detail screen.
		if (productListView != null) {

			productListView.setEnabled(true);

		}

		// Only logs; nothing is reloaded on resume.
		if(TabHostActivity.currentTab == TabHostActivity.TabType.REWARDS_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.REWARDS_TAB_ID) {

			Log.d("Fragment", "Current Tab is RewardFragment");
			
		}
					
	}// end onResume

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// update user profile information
		if (requestCode == REQUEST_PRODUCT_REDEMPTION && resultCode == Activity.RESULT_OK) {

			// Only a RESULT_OK return from the detail screen reloads the profile; any other result
			// leaves the balance as it was.
			retrieveMemberProfile();

		} // end if

	} // end onActivityResult

	/**
	 * isButtonBrowserClicked is read by the history callbacks to decide whether an empty history
	 * shows its placeholder; both flags start false, so before any tap an empty history does show
	 * it.
	 */
	private boolean isButtonBrowserClicked = false;
	private boolean isButtonRewardClicked = false;
	
	/**
	 * true tints Browse with the primary colour and My Rewards grey; false swaps the two colours.
	 */
	private void buttonColorChanging(boolean isBrowseRewardClicked){

		if(isBrowseRewardClicked){

			btnBrowseRewards.setTextColor(getResources().getColor(R.color.my_primary_color));
			btnMyRewards.setTextColor(getResources().getColor(R.color.colorLightGray));

		} // end if
		else {

			btnBrowseRewards.setTextColor(getResources().getColor(R.color.colorLightGray));
			btnMyRewards.setTextColor(getResources().getColor(R.color.my_primary_color));

		} // end else

	} // buttonColorChanging


	/**
	 * update layout information with user profile detail
	 */
	public void updateUserProfile() {

		// Rewrites the points label from the cached member JSON; the label is left as it is when
		// the JSON is missing or empty, the parse yields null, or no country is stored.
		Gson gson = new Gson();

		if (AppCache.getString("MEMBER_JSON_PREF") != null && AppCache.getString("MEMBER_JSON_PREF").length() > 0) {
			
			MemberProfileDTO memberProfileDTO = gson.fromJson(AppCache.getString("MEMBER_JSON_PREF"), MemberProfileDTO.class);
        		        
			if (memberProfileDTO != null) {

				try {

					if(AppCache.isHaveCountry()){

						if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)){

							// With a comma as the locale's grouping separator, a balance of
							// 1234567 formats as 1,234,567 and, for Indonesia, the commas become
							// dots, giving 1.234.567; a zero balance is written as a plain 0.
							if (memberProfileDTO.rp_balance != 0){

								DecimalFormat formatter = new DecimalFormat("#,###,###");

								String rewardsBalance = formatter.format(memberProfileDTO.rp_balance);

								lblAvailableRewardPoints.setText(rewardsBalance.replace(",", "."));

							}
							else {

								lblAvailableRewardPoints.setText(String.valueOf(0));

							}

						} // end if Indonesia
						else if(AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_MALAYSIA)) {

							// Malaysia, and any other stored country in the else branch below,
							// show the grouped number as formatted, with no separator change.
							if (memberProfileDTO.rp_balance != 0){

								DecimalFormat formatter = new DecimalFormat("#,###,###");

								String rewardsBalance = formatter.format(memberProfileDTO.rp_balance);

								lblAvailableRewardPoints.setText(rewardsBalance);

							} // end if
							else {

								lblAvailableRewardPoints.setText(String.valueOf(0));

							}

						} // end else if
						else {

							if (memberProfileDTO.rp_balance != 0){

								DecimalFormat formatter = new DecimalFormat("#,###,###");

								String rewardsBalance = formatter.format(memberProfileDTO.rp_balance);

								lblAvailableRewardPoints.setText(rewardsBalance);

							} // end if
							else {

								lblAvailableRewardPoints.setText(String.valueOf(0));

							}

						} // end else

					}// end if

				} // end try
				catch (Exception e) {

					// Any exception while reading the preference or formatting is printed and
					// leaves the label unchanged.
					e.printStackTrace();

				} // end catch

			} // end if

		} // end if
			
	} // end updateUserProfile


	 private void populateProductCategory() {
			
			// Returns when the fragment is detached, since network callbacks can still arrive then
			// and the inflater comes from the Activity.
			if (getActivity() == null) 
				return;
	       
			// The strip is rebuilt from scratch on every call, so the highlight always follows the
			// current categorySelectedId; with an empty list the old row views are left in place.
			if (productCategoryList != null && productCategoryList.size() > 0) {

		       	productCategoryLayout.removeAllViews();
		       	
			    LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			    for(final ProductCategoryDTO productCategoryDTO : productCategoryList) {
				   	 
			    	View view = mInflater.inflate(R.layout.item_list_product_category, null);
				 	
				 	final TextView categoryName = (TextView) view.findViewById(R.id.categoryName);
	                final View bottomDivider =  view.findViewById(R.id.bottomDividerCategoryName);
					final RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.redemptProductCategoryLayout);

					categoryName.setText(productCategoryDTO.name); // set the product category name to the view

					// On the first build the first row is highlighted whatever categorySelectedId
					// holds; on later builds the row whose id matches is highlighted and disabled,
					// so tapping the current category again does nothing.
					if(isFirstLoop) {

						 bottomDivider.setVisibility(View.VISIBLE);

						 categoryName.setTextColor(getResources().getColor(R.color.my_primary_color));

						 isFirstLoop = false;

					 } // end if
					 else if (categorySelectedId == productCategoryDTO.id) {

						 bottomDivider.setVisibility(View.VISIBLE);

						 categoryName.setTextColor(getResources().getColor(R.color.my_primary_color));

						 layout.setEnabled(false);

					} // end if
					else {
						
						bottomDivider.setVisibility(View.INVISIBLE);
						
						categoryName.setTextColor(getResources().getColor(R.color.colorLightGray));
						
					} // end else
	
					// A tap records the category, hides the list behind the spinner, rebuilds the
					// strip so the highlight moves to this row, then reloads that category from
					// page 0.
					layout.setOnClickListener(new View.OnClickListener() {
							
						@Override
						public void onClick(View categoryView) {
	
							isFirstLoop = false;
							
							categorySelectedId = productCategoryDTO.id;
							
							progressBar.setVisibility(View.VISIBLE);
							productListView.setVisibility(View.GONE);
							categoryName.setTextColor(getResources().getColor(R.color.my_primary_color));
							
							populateProductCategory();

							retrieveProductListOfSelectedCategory(true);
							
						} // end onClick
						
					}); // end layout setOnClickListener
					
					productCategoryLayout.addView(view);
			
			   	} // end productCategoryList loop

		   	 } // end productCategoryList
			
	    } // end populateProductCategory
	 
	 private void retrieveProductCategory() {
		 
		 // clear product category list
		 productCategoryList.clear();
		 
         // Both callbacks rebuild the strip and reload page 0 of the products, so a failed
         // category request still reloads the product list for whatever category was selected
         // before.
         AppApi.retrieveProductCategory(
					 new DataHandler<ProductCategoryDTO>(ProductCategoryDTO.class) {

					     @Override
					     public void onSuccess(final ProductCategoryDTO result) {

							 // A reply with no resources leaves the list empty and
							 // categorySelectedId unchanged.
							 if (result.resources != null && result.resources.size() > 0) {

								 for (final ProductCategoryDTO productCategoryDTO : result.resources) {

									 productCategoryList.add(productCategoryDTO);

								 } // end resources loop

								 // The whole reply, not only the category list, is stored in the
								 // cache, replacing any earlier copy.
								 String categoryListStr = AppCache.getString("PRODUCT_CATEGORY_PREF");

								 // if product category exist -> clear it
								 if(categoryListStr != null && categoryListStr.length() > 0) {

								     AppCache.clearProductCategory();

								 } // end if

								 Gson gson = new Gson();
								 String json = gson.toJson(result);

								 AppCache.putString("PRODUCT_CATEGORY_PREF", json);

								 // Every successful category load moves the selection back to the
								 // first category.
								 categorySelectedId = productCategoryList.get(0).id;

							 } // end if

							 populateProductCategory();
							 retrieveProductListOfSelectedCategory(true);
					     } // end onSuccess

					     @Override
					     public void onFailure(final ProductCategoryDTO result) {

							 populateProductCategory();
							 retrieveProductListOfSelectedCategory(true);

					     } // end onFailure

					 } // end DataHandler
			 ); // end retrieveProductCategory
	
	} // end retrieveProductCategory

	/**
	 * retrieve the product list of the selected category: the all-category id goes to a separate
	 * request that takes no category id
	 * @param isClearAll
	 */
	 private void retrieveProductListOfSelectedCategory(final boolean isClearAll) {

		 if(categorySelectedId == Constants.PRODUCT_CATEGORY_ALL_ID) {
			 retrieveAllProductList(isClearAll);
		 } else {
			 retrieveProductListByCategory(isClearAll);
		 }

	 } // end retrieveProductListOfSelectedCategory

	/**
	 * retrieve the product list of all categories
	 * @param isClearAll
	 */
	 private void retrieveAllProductList(final boolean isClearAll) {

		 // A reload resets paging and empties the list before the request, so the old rows
		 // disappear at once instead of when the reply lands.
		 if (isClearAll) {

			 pageNo = 0;
			 // All-category pages hold 10 items, while category and history pages hold 20. The
			 // product scroll listener compares against whichever size was set last.
			 pageSize = 10;
			 noMoreData = false;

			 productList.clear();
			 productAdapter.notifyDataSetChanged();

		 } // end if

		 AppApi.retrieveAllProductList(
				 pageNo, pageSize, minCp, maxCp, sortBy,
				 new DataHandler<ProductInfoDTO>(ProductInfoDTO.class) {

					 @Override
					 public void onSuccess(final ProductInfoDTO result) {

						 Util.log("*** Retrieve All Products Success :: " + result.count + " | " + (result.results != null ? result.results.size() : 0));

						 loadingMore = false;

						 if(result.results != null) {

							 // A short page ends paging: with pageSize 10, a reply of 10 rows
							 // keeps paging open and moves pageNo to 1, while a reply of 4 rows
							 // sets noMoreData.
							 if (result.results.size() < pageSize) {

								 noMoreData = true;

							 } // end if

							 for (final ProductInfoDTO productInfoDTO : result.results) {

								 productList.add(productInfoDTO);

							 } // end dtoArray loop

							 pageNo++;

						 }// end results != null
						 else {

							 // A missing results list also ends paging, without advancing pageNo.
							 noMoreData = true;

						 } // end result-else

						 progressBar.setVisibility(View.GONE);
						 swipeRefreshLayout.setRefreshing(false);

						 productAdapter.notifyDataSetChanged();

						 if (productList != null && productList.size() > 0) {

							 // Only a reload jumps back to the top; appended pages keep the
							 // current scroll position.
							 if (isClearAll) {

								 productListView.setSelection(0);

							 } // end if

						 } // end if

					 } // end onSuccess

					 @Override
					 public void onFailure(final ProductInfoDTO result) {

						 loadingMore = false;
						 progressBar.setVisibility(View.GONE);
						 swipeRefreshLayout.setRefreshing(false);

						 // The failure alert appears only while the rewards tab is current, so a
						 // failure while another tab is showing stays silent.
						 if(TabHostActivity.currentTab == TabHostActivity.TabType.REWARDS_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.REWARDS_TAB_ID) {

							 Util.showAlertDialog(getActivity(), mActivity.getString(R.string.alert_dialog_info_title),
									 mActivity.getString(R.string.alert_dialog_retrieve_redemption_product_failed_message));

						 } // end if

					 } // end onFailure

				 } // end DataHandler
		 ); // end retrieveAllProductList

	 } // end retrieveAllProductList

	 /**
	  * retrieve product list by category
	  * @param isClearAll
	  */
	 private void retrieveProductListByCategory(final boolean isClearAll) {

		 if (isClearAll) {

			 // Category pages hold 20 rows, unlike the 10 of the all-category request.
			 pageNo = 0;
			 pageSize = 20;
			 noMoreData = false;

			 productList.clear();
			 productAdapter.notifyDataSetChanged();

		 } // end if

		 AppApi.retrieveProductListByCategory(
				 pageNo, pageSize, categorySelectedId, minCp, maxCp, sortBy,
				 new DataHandler<ProductInfoDTO>(ProductInfoDTO.class) {

					 @Override
					 public void onSuccess(final ProductInfoDTO result) {

						 loadingMore = false;

						 // A null reply or null results list ends paging and shows the empty
						 // label. An empty results list passes this check, also ends paging
						 // because 0 is below 20, and is then caught by the row count check
						 // further down.
						 if (result != null && result.results != null) {

							 if (result.results.size() < pageSize) {

								 noMoreData = true;

							 } // end if

							 for (final ProductInfoDTO productInfoDTO : result.results) {

								 productList.add(productInfoDTO);

							 } // end dtos loop

							 productListView.setVisibility(View.VISIBLE);
							 lblEmptyRewardList.setVisibility(View.GONE);

							 pageNo++;

						 } // end result.results
						 else {

							 noMoreData = true;

							 productListView.setVisibility(View.GONE);
							 lblEmptyRewardList.setVisibility(View.VISIBLE);

						 } // end else

						 progressBar.setVisibility(View.GONE);
						 swipeRefreshLayout.setRefreshing(false);
						 productAdapter.notifyDataSetChanged();

						 // When nothing has been loaded at all, for example page 0 came back
						 // empty, the list is hidden and the empty label shown, overriding the
						 // visibility set above.
						 if (productList != null && productList.size() > 0) {

							 if (isClearAll) {

								 productListView.setSelection(0);

							 } // end if

						} // end if
						else {

							 productListView.setVisibility(View.GONE);
							 lblEmptyRewardList.setVisibility(View.VISIBLE);

						 } // end else

					 } // end onSuccess

					@Override
					public void onFailure(final ProductInfoDTO response) {

						// As with the all-category request, the spinners stop and the alert
						// appears only while the rewards tab is current.
						loadingMore = false;
						progressBar.setVisibility(View.GONE);
						swipeRefreshLayout.setRefreshing(false);
						
						if(TabHostActivity.currentTab == TabHostActivity.TabType.REWARDS_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.REWARDS_TAB_ID) {
							
							Util.showAlertDialog(getActivity(), 
									getString(R.string.alert_dialog_info_title), 
									getString(R.string.alert_dialog_retrieve_redemption_product_failed_message));
						}// end if
						
					} // end onFailure

	 			} // end DataHandler
		 ); // end retrieveProductListByCategory

	} // end retrieveProductListByCategory

	 /**
	  * Pages the member's redemption history into transList; isClearAll restarts from page 0 with
	  * an empty list, otherwise the next page is appended.
	  */
	 private void retrieveTransactionHistory(final boolean isClearAll) {

	 	if (isClearAll) {

	 		historyPageNo = 0;
	 		historyPageSize = 20;
	 		historyNoMoreData = false;

	 		transList.clear();
	 		productRedeemedAdapter.notifyDataSetChanged();

		} // end isClearAll

	 	AppApi.retrieveTransactionHistory(
	 			"redemption", "",
				memberId, historyPageNo, historyPageSize,
				new DataHandler<TransactionDTO>(TransactionDTO.class) {

	 				@Override
					public void onSuccess(final TransactionDTO response) {

	 					historyLoadingMore = false;
	 					
	 					if (response != null) {

	 					    // An empty results list is handled like a missing one, in the else
	 					    // branch below.
	 					    if (response.results != null && response.results.size() > 0) {

	 					        // The end of paging is judged on the page's raw size before
	 					        // filtering: a full page of 20 keeps paging open even if the type
	 					        // filter below keeps only some of its rows.
	 					        if (response.results.size() < historyPageSize) {

	 					            historyNoMoreData = true;

							    } // end if

								for (final TransactionDTO dtoObject : response.results) {

	 					            // Only rows whose type equals the redemption type constant are
	 					            // kept.
	 					            if (dtoObject.type.equals(Constants.TRANSACTION_TYPE_REDEMPTION)) {

	 					                transList.add(dtoObject);

				                } // end if

	 					        } // end dtoArray loop

								// historyPageNo advances once per non-empty page.
								historyPageNo++;

						    }// end if
						    else {

	 					        // An empty page ends paging and hides the history list; the empty
	 					        // placeholder shows unless the user is on the Browse panel.
	 					        historyNoMoreData = true;

	 					        if(!isButtonBrowserClicked) {
	 					        	
	 					        	layoutRedeemedRewardListContainer.setVisibility(View.GONE);
	 					        	layoutEmptyRedeemedRewards.setVisibility(View.VISIBLE);
	 					        	
	 					        } // end if
	 					        else {
	 					        	
	 					        	layoutRedeemedRewardListContainer.setVisibility(View.GONE);
	 					        	layoutEmptyRedeemedRewards.setVisibility(View.GONE);
	 					        	
	 					        } // end else
	 					                
				        } // end else-if

	 				} // end if
	 				else {

	 					// A null reply is handled the same way as an empty page.
	 					historyNoMoreData = true;

					     if(!isButtonBrowserClicked) {

					     	layoutRedeemedRewardListContainer.setVisibility(View.GONE);
	 					    layoutEmptyRedeemedRewards.setVisibility(View.VISIBLE);

					     } // end if !isButtonBrowserClicked
					     else {
					        	
				        	 layoutRedeemedRewardListContainer.setVisibility(View.GONE);
				        	 layoutEmptyRedeemedRewards.setVisibility(View.GONE);
				        	
					     } // end else
					                
				    }// end if
	 					
					// The spinner and pull indicator stop after every reply, whichever branch ran.
					loadingProgressBarRedeemed.setVisibility(View.GONE);
					swipeRefreshLayoutRedeemed.setRefreshing(false);
	 					
	 				productRedeemedAdapter.notifyDataSetChanged();
	 					
				} // end onSuccess

				@Override
				public void onFailure(final TransactionDTO response) {

					// historyLoadingMore is cleared here, so scrolling the history can ask for the
					// page again.
					historyLoadingMore = false;
					swipeRefreshLayoutRedeemed.setRefreshing(false);
					loadingProgressBarRedeemed.setVisibility(View.GONE);
					// On failure the placeholder is hidden, while the list container keeps its
					// visibility and its rows.
					layoutEmptyRedeemedRewards.setVisibility(View.GONE);
					
					productRedeemedAdapter.notifyDataSetChanged();
				
					if(TabHostActivity.currentTab == TabHostActivity.TabType.REWARDS_TAB || TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.REWARDS_TAB_ID) {
						
						Util.showAlertDialog(getActivity(), getString(R.string.alert_dialog_info_title), 
								getString(R.string.alert_dialog_transaction_history_retrieve_failed_message));
	
					}// end if
							
				} // end onFailure

	 			} // end DataHandler
	 	); // end retrieveTransactionHistory

	} // end retrieveTransactionHistory

    /**
     * Fetches the member profile, stores the first returned record in the cache, then redraws the
     * balance from the cache.
     */
    public void retrieveMemberProfile() {

		AppApi.retrieveMemberProfile(
				new DataHandler<MemberProfileDTO>(MemberProfileDTO.class) {

					@Override
					public void onSuccess(final MemberProfileDTO response) {

						Util.log("*** Retrieve Member Profile Success ***");

			            /*
			                Get the member profile information from HTTP RESTful API JSON response and updated the
			                MEMBER_JSON_PREF in AppCache
			            */
						if (response.resources != null && response.resources.size() > 0) {

							// Only the first record of the reply is used.
							MemberProfileDTO memberProfileDTO = response.resources.get(0);

							Gson gson = new Gson();
							String json = gson.toJson(memberProfileDTO);

							AppCache.updateMemberProfile(json);

						}  // end if
						else {

							// The dialog appears only while attached, online and on the rewards
							// tab; otherwise an empty reply is silent.
							if ((mActivity != null) && Util.isOnline(mActivity) && (TabHostActivity.currentTab == TabHostActivity.TabType.REWARDS_TAB
									|| TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.REWARDS_TAB_ID)) {

								// prepare the alert box
								AlertDialog.Builder alertBox = new AlertDialog.Builder(mActivity);

								// Not cancellable, so the only way out is OK, which clears the
								// cached user data.
								alertBox.setCancelable(false);

								alertBox.setTitle(getString(R.string.alert_dialog_info_title));
								alertBox.setMessage(getString(R.string.alert_dialog_retrieve_member_profile_failed_message));

								alertBox.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {

										AppCache.clearUserData();

										dialog.dismiss();

									} // end onClick

								}); // end alertBox-setPositiveButton

								alertBox.show();

							} // end if

						} // end if

						// Runs on every successful reply; with an empty reply it redraws from the
						// cached profile, which is still unchanged at this point.
						updateUserProfile();

					} // end onSuccess

					@Override
					public void onFailure(final MemberProfileDTO response) {

						Util.log("*** Retrieve Member Profile Failed ***");
						
						// A failed request shows the same non-cancellable dialog under the same
						// three conditions.
						if ((mActivity != null) && Util.isOnline(mActivity) && (TabHostActivity.currentTab == TabHostActivity.TabType.REWARDS_TAB
								
														|| TabHostActivity.currentTabIndo == TabHostActivity.TabTypeIndonesia.REWARDS_TAB_ID)) {

				            // prepare the alert box
				            AlertDialog.Builder alertBox = new AlertDialog.Builder(mActivity);

				            alertBox.setCancelable(false);

				            alertBox.setTitle(getString(R.string.alert_dialog_info_title));
				            alertBox.setMessage(getString(R.string.alert_dialog_retrieve_member_profile_failed_message));

				            alertBox.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {

				                public void onClick(DialogInterface dialog, int which) {

				                    AppCache.clearUserData();

				                    dialog.dismiss();

				                } // end onClick

				            }); // end alertBox-setPositiveButton

				            alertBox.show();

			            } // end if

						// Also redraws the balance from the unchanged cached profile.
						updateUserProfile();

					} // end onFailure
					
				} // end DataHandler
		); // end retrieveMemberProfile

    } // end retrieveMemberProfile

} // end RewardsFragment.java
