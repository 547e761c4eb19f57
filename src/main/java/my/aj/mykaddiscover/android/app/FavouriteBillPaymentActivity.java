/*
 * Shows the user's saved bill-payment accounts grouped by product, and lets them pay one, delete
 * one or go add a new one. Loading is a chain of callbacks: the bill-payment sub-categories are
 * fetched, then each category's products, and every category that returns products triggers a
 * favourites fetch that rebuilds the whole list from all products gathered so far. The category,
 * product and favourite lists and the count field are shared by these callbacks, and count lets
 * the loader be hidden once every category has reported. initFavouriteBillPayment turns
 * favouriteBillPaymentList into one row per account. Deletions and the add-new result edit that
 * list in place.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.FavouriteBillPaymentDTO;
import my.aj.mykaddiscover.android.model.ShopCategoryDTO;
import my.aj.mykaddiscover.android.model.ShopProductsDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * Extends SwipeBackActivity so the screen can also be closed by a swipe from the left edge, which
 * onCreate turns on.
 */
public class FavouriteBillPaymentActivity extends SwipeBackActivity {
	private Context context = this;
	/**
	 * Sub-categories from the last successful category reply; its size is the number of finished
	 * categories that count must reach before the loader is hidden.
	 */
	private ArrayList<ShopCategoryDTO> billPaymentCategoryList = new ArrayList<>();
	/**
	 * Products of every category, appended by each product reply and never cleared in this class;
	 * favourites are matched against it and it is passed as JSON to the add-new screen.
	 */
	private ArrayList<ShopProductsDTO> paymentCategoryProductList = new ArrayList<>();
	/**
	 * Groups shown on screen: each entry holds a product id and, in sameFavouriteList, the
	 * accounts saved for that product. Row clicks, deletions and the add-new result all index into
	 * it.
	 */
	private ArrayList<FavouriteBillPaymentDTO> favouriteBillPaymentList = new ArrayList<>();
	/**
	 * Shown when a deletion is confirmed, and dismissed by the removal callback on success or
	 * failure.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Both fields are overwritten for every row drawn, so afterwards they point only at the last
	 * row; the listeners use per-row locals instead.
	 */
	private RelativeLayout layoutFavouriteBillPaymentCard;
	private AppImageView trashIcon;
	private ContentLoadingProgressBar loadingProgressBar;
	private LinearLayout favouriteBillPaymentLayout;
	private CardView cardViewAddNewBillPaymentLayout;

	/**
	 * Request codes that onActivityResult uses to tell which screen returned.
	 */
	private final int REQUEST_MAKE_BILL_PAYMENT = 111;
	private final int REQUEST_BILL_PAYMENT_PRODUCT = 222;
	private final int REQUEST_PAY_PAYMENT = 333;

	/**
	 * Number of categories that have finished loading; it is reset only when a new category list
	 * arrives.
	 */
	private int count = 0;
	/**
	 * True from onStart or onResume until onStop; only the removal-failure alert reads it.
	 */
	private boolean isContextActive = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourite_bill_payment);
		AppCache.init(context);
		ButterKnife.bind(this);

		// setStatusBarColor only takes effect when translucency is cleared and the window draws
		// the system bar background, hence these two flags first.
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

		Toolbar toolbar = findViewById(R.id.toolBarFavouriteBill);
		AppImageView toolbarBackIcon = toolbar.findViewById(R.id.toolbarBackIcon);
		toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CustomFontTextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
		toolbarTitle.setText(getString(R.string.favourite_bill_activity_top_bar_title));
		// The action bar's own title and up arrow are hidden because the toolbar layout supplies
		// its own title text and back icon.
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		loadingProgressBar = findViewById(R.id.loadingProgressBar);
		favouriteBillPaymentLayout = findViewById(R.id.favouriteBillPaymentLayout);
		cardViewAddNewBillPaymentLayout = findViewById(R.id.cardViewAddNewBillPaymentLayout);
		loadingProgressBar.setVisibility(View.VISIBLE);
		// Tints the spinner with the primary colour by multiplying it into the drawable.
		loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);
		cardViewAddNewBillPaymentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot start the list screen twice; onResume turns it
				// back on when this screen is shown again.
				cardViewAddNewBillPaymentLayout.setEnabled(false);
				Intent intent = new Intent(context, BillPaymentListActivity.class);
				// The products go along as JSON under the key "payemntProducts"; if none have
				// loaded yet, the extra is left out.
				if (paymentCategoryProductList != null && paymentCategoryProductList.size() > 0) {
					intent.putExtra("payemntProducts", new Gson().toJson(paymentCategoryProductList));
				}
				startActivityForResult(intent, REQUEST_MAKE_BILL_PAYMENT);
			}
		});

		// This starts the chain: categories, then products per category, then favourites. With no
		// categories the loader stays visible.
		retrieveBillPaymentSubCategory();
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
		cardViewAddNewBillPaymentLayout.setEnabled(true);
		isContextActive = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each known request code closes this screen on RESULT_OK, so a completed payment or a
		// newly added favourite sends the user back; a cancelled result leaves the screen open.
		if (requestCode == REQUEST_MAKE_BILL_PAYMENT) {
			if (resultCode == RESULT_OK) {
				// The new favourite joins every group with the same product id, or starts a new
				// group when none matches or the list is empty. A missing "product" extra reads as 0.
				if (data != null && favouriteBillPaymentList != null) {
					boolean isAddedSameFavList = false;
					// No rows are redrawn here because finish() follows.
					// AppCache.favouriteBillPaymentList may hold this same list, assigned in
					// retrieveFavouriteBillPayment, so additions made here are visible through
					// that field.
					for (int i = 0; i < favouriteBillPaymentList.size(); i++) {
						FavouriteBillPaymentDTO favouriteBillPaymentDTO = favouriteBillPaymentList.get(i);
						if (favouriteBillPaymentDTO.product == data.getLongExtra("product", 0)) {
							FavouriteBillPaymentDTO newAddedFavouriteAccount = new FavouriteBillPaymentDTO();
							newAddedFavouriteAccount.id = data.getStringExtra("pk");
							newAddedFavouriteAccount.productName = data.getStringExtra("productPaymentName");
							newAddedFavouriteAccount.account_number = data.getStringExtra("accNum");
							newAddedFavouriteAccount.product = data.getLongExtra("product", 0);
							newAddedFavouriteAccount.imageURL = data.getStringExtra("imageUrl");
							newAddedFavouriteAccount.minValue = data.getLongExtra("minValue", 0);
							newAddedFavouriteAccount.maxValue = data.getLongExtra("maxValue", 0);
							newAddedFavouriteAccount.productType = data.getStringExtra("productType");
							newAddedFavouriteAccount.fasspayMid = data.getStringExtra("fasspayMid");
							newAddedFavouriteAccount.terms = data.getStringExtra("tnc");

							favouriteBillPaymentDTO.sameFavouriteList.add(newAddedFavouriteAccount);
							isAddedSameFavList = true;
						}
					}

					if (!isAddedSameFavList) {
						FavouriteBillPaymentDTO newAddedFavouriteAccount = new FavouriteBillPaymentDTO();
						newAddedFavouriteAccount.id = data.getStringExtra("pk");
						newAddedFavouriteAccount.productName = data.getStringExtra("productPaymentName");
						newAddedFavouriteAccount.account_number = data.getStringExtra("accNum");
						newAddedFavouriteAccount.product = data.getLongExtra("product", 0);
						newAddedFavouriteAccount.imageURL = data.getStringExtra("imageUrl");
						newAddedFavouriteAccount.minValue = data.getLongExtra("minValue", 0);
						newAddedFavouriteAccount.maxValue = data.getLongExtra("maxValue", 0);
						newAddedFavouriteAccount.productType = data.getStringExtra("productType");
						newAddedFavouriteAccount.fasspayMid = data.getStringExtra("fasspayMid");
						newAddedFavouriteAccount.terms = data.getStringExtra("tnc");

						ArrayList<FavouriteBillPaymentDTO> newFav = new ArrayList<>();
						newFav.add(newAddedFavouriteAccount);
						// The new group is flagged isNewAdded and inserted at index 0. Example:
						// groups for products 5 and 7 plus a result for product 9 give the order
						// 9, 5, 7.
						FavouriteBillPaymentDTO favouriteBillPaymentDTO  = new FavouriteBillPaymentDTO();
						favouriteBillPaymentDTO.isNewAdded = true;
						favouriteBillPaymentDTO.product = data.getLongExtra("product", 0);
						favouriteBillPaymentDTO.sameFavouriteList = newFav;
						favouriteBillPaymentList.add(0, favouriteBillPaymentDTO);
					}
				}
				finish();
			}
		} else if (requestCode == REQUEST_BILL_PAYMENT_PRODUCT) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else if (requestCode == REQUEST_PAY_PAYMENT) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Rebuilds the rows from favouriteBillPaymentList: every account in every group gets its own
	 * row, in group order and then account order, and a group with a null or empty
	 * sameFavouriteList adds nothing. It runs after each favourites load and each removal, so the
	 * indices captured by the listeners match the list as last drawn.
	 */
	private void initFavouriteBillPayment() {
		if (favouriteBillPaymentList != null) {
			// Old rows are removed first so that a rebuild never shows them twice.
			favouriteBillPaymentLayout.removeAllViews();
			for (int i = 0; i < favouriteBillPaymentList.size(); i++) {
				// Both indices are captured per row and used later to find the account again, not
				// a reference to it.
				final int favouriteBillPaymentListPosition = i;
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (favouriteBillPaymentList.get(i).sameFavouriteList != null && favouriteBillPaymentList.get(i).sameFavouriteList.size() > 0) {
					for (int j = 0; j < favouriteBillPaymentList.get(i).sameFavouriteList.size(); j++) {
						final int sameFavouriteListPosition = j;
						final FavouriteBillPaymentDTO favouriteBillPaymentDTO = favouriteBillPaymentList.get(i).sameFavouriteList.get(j);
						View favouriteBillPayment = inflater.inflate(R.layout.item_list_favourite_account, null);

						layoutFavouriteBillPaymentCard = favouriteBillPayment.findViewById(R.id.layoutFavouriteBillPaymentCard);
						trashIcon = favouriteBillPayment.findViewById(R.id.trashIcon);
						// A final copy of this row's icon; the trashIcon field is reused by the
						// next row, so the dialog buttons need this copy to re-enable the right
						// icon.
						final AppImageView rowTrashIcon = trashIcon;
						ImageView productImage = favouriteBillPayment.findViewById(R.id.imgBillFavProductImage);
						TextView productAccNo = favouriteBillPayment.findViewById(R.id.billPaymentAccNo);
						TextView productName = favouriteBillPayment.findViewById(R.id.lblBillFavProductName);
						productAccNo.setText(favouriteBillPaymentDTO.account_number);
						productName.setText(favouriteBillPaymentDTO.productName);
						// White fills the image while it loads, and the my_black_25_color colour
						// if the load fails.
						Picasso.get().load(favouriteBillPaymentDTO.imageURL).placeholder(R.color.colorWhite).error(R.color.my_black_25_color).into(productImage);

						layoutFavouriteBillPaymentCard.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Util.log("Position: " + favouriteBillPaymentListPosition);
								Util.log("Product Name: " + favouriteBillPaymentDTO.productName);
								Util.log("Product Acc: " +favouriteBillPaymentDTO.account_number);

								// The account is read again by index at click time. The group's
								// product id is sent as billProductId, and the account supplies
								// the name, number, limits, type and merchant id.
								FavouriteBillPaymentDTO favouriteGroup = favouriteBillPaymentList.get(favouriteBillPaymentListPosition);
								FavouriteBillPaymentDTO favouriteAccount = favouriteBillPaymentList.get(favouriteBillPaymentListPosition).sameFavouriteList.get(sameFavouriteListPosition);
								Intent intent = new Intent(context, MakeBillPaymentActivity.class);
								intent.putExtra("billProductId", favouriteGroup.product);
								intent.putExtra("billPorductName", favouriteAccount.productName);
								intent.putExtra("billAccNo", favouriteAccount.account_number);
								intent.putExtra("minValue",favouriteAccount.minValue);
								intent.putExtra("maxValue",favouriteAccount.maxValue);
								// The terms text is sent twice, under termsAndConditions and under
								// TnC_Content.
								intent.putExtra("termsAndConditions", favouriteAccount.terms);
								intent.putExtra("productType", favouriteAccount.productType);
								intent.putExtra("billMid", favouriteAccount.fasspayMid);
								intent.putExtra("TnC_Content", favouriteAccount.terms);
								// Uses REQUEST_PAY_PAYMENT, so a RESULT_OK from the payment screen
								// closes this screen as well.
								startActivityForResult(intent, REQUEST_PAY_PAYMENT);
							}
						});

						trashIcon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Disabled while the confirm dialog is open so the dialog cannot
								// be stacked; both buttons turn it back on.
								rowTrashIcon.setEnabled(false);
								FavouriteBillPaymentDTO favouriteAccount = favouriteBillPaymentList.get(favouriteBillPaymentListPosition).sameFavouriteList.get(sameFavouriteListPosition);
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
								alertDialog.setTitle(getString(R.string.alert_dialog_info_title));
								// Not cancelable, so the dialog can only close through one of the
								// two buttons, and both re-enable the icon.
								alertDialog.setCancelable(false);
								alertDialog.setMessage(getString(R.string.alert_dialog_remove_favourite_account_message));
								alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										rowTrashIcon.setEnabled(true);
										dialog.dismiss();
										// The indeterminate progress dialog cannot be cancelled by
										// the user; only removeFavouriteProductAccount's callbacks
										// dismiss it.
										progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);
										// Passes the server id and the two indices captured when
										// the row was drawn.
										removeFavouriteProductAccount(favouriteAccount.id, favouriteBillPaymentListPosition, sameFavouriteListPosition);
									}
								});
								alertDialog.setNegativeButton(getString(R.string.alert_dialog_cancel_text), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										rowTrashIcon.setEnabled(true);
										dialog.dismiss();
									}
								});
								alertDialog.show();
							}
						});
						favouriteBillPaymentLayout.addView(favouriteBillPayment);
					}
				}
			}
		}
	}

	/**
	 * Loads the bill-payment sub-categories and starts one product fetch per category. A
	 * successful reply with items replaces the category list and resets count before any product
	 * fetch starts, so the tally is checked against the new size.
	 */
	private void retrieveBillPaymentSubCategory() {
		AppApi.retrieveSubCategory(Constants.SHOP_BILL_PAYMENT, new DataHandler<ShopCategoryDTO>(ShopCategoryDTO.class) {
			@Override
			public void onSuccess(ShopCategoryDTO shopCategoryDTO) {
				if (shopCategoryDTO.resources != null && shopCategoryDTO.resources.size() > 0) {
					billPaymentCategoryList.clear();
					count = 0;
					for (ShopCategoryDTO category : shopCategoryDTO.resources) {
						billPaymentCategoryList.add(category);
					}

					for (ShopCategoryDTO category : billPaymentCategoryList) {
						retrievePaymentCategoryProducts(category.id);
					}
				}
			}

			@Override
			public void onFailure(ShopCategoryDTO shopCategoryDTO) {
				// On failure the loader is hidden and the add card shown, so a new favourite can
				// still be added.
				loadingProgressBar.setVisibility(View.GONE);
				cardViewAddNewBillPaymentLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Fetches one category's products. When there are any, they are appended to the shared list
	 * and a favourites fetch follows, which adds 1 to count when it succeeds; otherwise this
	 * category adds its 1 through countCategoryWithoutFavouriteFetch.
	 */
	private void retrievePaymentCategoryProducts(long id) {
		AppApi.retrievePaymentCategoryProducts(id, new DataHandler<ShopProductsDTO>(ShopProductsDTO.class) {
			@Override
			public void onSuccess(ShopProductsDTO shopProductsDTO) {
				if (shopProductsDTO.resources != null && shopProductsDTO.resources.size() > 0) {
					for (ShopProductsDTO product : shopProductsDTO.resources) {
						paymentCategoryProductList.add(product);
					}

					retrieveFavouriteBillPayment();
				} else {
					countCategoryWithoutFavouriteFetch();
				}
			}

			@Override
			public void onFailure(ShopProductsDTO shopProductsDTO) {
				countCategoryWithoutFavouriteFetch();
			}
		});
	}

	/**
	 * Example: with 3 categories, one returning no products and two leading to favourites replies,
	 * count rises 1, 2, 3 in whatever order the replies land, and the loader is hidden when it
	 * reaches 3.
	 */
	private void countCategoryWithoutFavouriteFetch() {
		count = count + 1;
		if (count == billPaymentCategoryList.size()) {
			loadingProgressBar.setVisibility(View.GONE);
			cardViewAddNewBillPaymentLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches every saved favourite and rebuilds favouriteBillPaymentList from scratch. It runs
	 * once per category that returned products, each time matching against all products gathered
	 * so far, so a later reply replaces the list drawn by an earlier one.
	 */
	private void retrieveFavouriteBillPayment() {
		AppApi.retrieveFavouritesBillPayment(new DataHandler<FavouriteBillPaymentDTO>(FavouriteBillPaymentDTO.class) {
			@Override
			public void onSuccess(FavouriteBillPaymentDTO favouriteBillPaymentDTO) {
				favouriteBillPaymentList.clear();
				ArrayList<FavouriteBillPaymentDTO> tempList = new ArrayList<>();

				if (favouriteBillPaymentDTO.resources != null && favouriteBillPaymentDTO.resources.size() > 0) {
					// A favourite is kept when its category id is among the loaded categories and
					// a loaded product has its product id. The category loop does not tie the
					// product to that category, and a favourite is added once for each matching
					// product and category pair.
					for (FavouriteBillPaymentDTO billPaymentDTO : favouriteBillPaymentDTO.resources) {
						if (paymentCategoryProductList != null && paymentCategoryProductList.size() > 0) {
							for (ShopProductsDTO shopProductsDTO : paymentCategoryProductList) {
								if (billPaymentCategoryList != null && billPaymentCategoryList.size() > 0) {
									for (ShopCategoryDTO shopCategoryDTO : billPaymentCategoryList) {
										if (shopCategoryDTO.id == billPaymentDTO.category) {
											// The source is chosen in the order epay, wisepay,
											// mobilityone: once epay_product is non-null the
											// others are not checked, even when the epay id does
											// not match.
											if (shopProductsDTO.epay_product != null) {
												if (shopProductsDTO.epay_product.id == billPaymentDTO.product) {
													billPaymentDTO.productName = shopProductsDTO.epay_product.name;
													billPaymentDTO.imageURL = shopProductsDTO.epay_product.image;
													billPaymentDTO.minValue = shopProductsDTO.epay_product.min_value;
													billPaymentDTO.maxValue = shopProductsDTO.epay_product.max_value;
													billPaymentDTO.terms = shopProductsDTO.epay_product.tnc;
													billPaymentDTO.productType = Constants.SERVICE_NAME_EPAY;
													tempList.add(billPaymentDTO);
												}
											} else if (shopProductsDTO.wisepay_product != null) {
												if (shopProductsDTO.wisepay_product.id == billPaymentDTO.product) {
													billPaymentDTO.productName = shopProductsDTO.wisepay_product.name;
													billPaymentDTO.imageURL = shopProductsDTO.wisepay_product.image;
													// Wisepay limits are converted with
													// Util.convertRinggitToCent and parsed to long;
													// Long.parseLong throws if the converted text is not
													// a plain integer, which ends this callback.
													billPaymentDTO.minValue = Long.parseLong(Util.convertRinggitToCent(shopProductsDTO.wisepay_product.min_value));
													billPaymentDTO.maxValue = Long.parseLong(Util.convertRinggitToCent(shopProductsDTO.wisepay_product.max_value));
													billPaymentDTO.productType = Constants.SERVICE_NAME_WISEPAY;
													billPaymentDTO.terms = shopProductsDTO.wisepay_product.tnc;
													tempList.add(billPaymentDTO);
												}
											} else if(shopProductsDTO.mobilityone_product != null) {
												if (shopProductsDTO.mobilityone_product.id == billPaymentDTO.product) {
													billPaymentDTO.productName = shopProductsDTO.mobilityone_product.name;
													billPaymentDTO.imageURL = shopProductsDTO.mobilityone_product.image;
													// Mobilityone favourites get no limits or terms
													// here, so those fields keep whatever the reply set.
													billPaymentDTO.productType = Constants.SERVICE_NAME_MOBILITY_ONE;
													tempList.add(billPaymentDTO);
												}
											}
										}
									}
								}
							}
						}
					}
				}

				// Group the favourites by product, keeping the order they arrived in
				Map<Long,ArrayList<FavouriteBillPaymentDTO>> map = new LinkedHashMap<>();
				// Every member of a group points at the same list, which the group entry built
				// below also holds. Example: A(5), B(7), C(5) give {5: [A, C], 7: [B]} and groups
				// in the order 5, 7.
				if (tempList.size() > 0) {
					for (FavouriteBillPaymentDTO favourite : tempList) {
						if (map.containsKey(favourite.product)) {
							favourite.sameFavouriteList = map.get(favourite.product);
							favourite.sameFavouriteList.add(favourite);
						} else {
							ArrayList<FavouriteBillPaymentDTO> list = new ArrayList<>();
							list.add(favourite);
							favourite.sameFavouriteList = list;
							map.put(favourite.product, favourite.sameFavouriteList);
						}
					}
				}

				// count tallies finished categories: one per favourites reply, plus one for each
				// category whose product fetch failed or returned no items.
				count = count + 1;
				// Becomes true when at least one group is built.
				boolean isListUpdated = false;
				for (Map.Entry<Long, ArrayList<FavouriteBillPaymentDTO>> entry : map.entrySet()) {
					isListUpdated = true;
					FavouriteBillPaymentDTO favouriteGroup = new FavouriteBillPaymentDTO();
					// Reads the product id from the first member, which always equals the map key.
					favouriteGroup.product = map.get(entry.getKey()).get(0).product;
					favouriteGroup.sameFavouriteList = map.get(entry.getKey());
					favouriteBillPaymentList.add(favouriteGroup);
				}

				if (isListUpdated) {
					// AppCache receives a reference to this list, not a copy, so later edits to
					// the list show through it.
					AppCache.favouriteBillPaymentList = favouriteBillPaymentList;
					initFavouriteBillPayment();

					loadingProgressBar.setVisibility(View.GONE);
					cardViewAddNewBillPaymentLayout.setVisibility(View.VISIBLE);
				} else {
					// With no groups, the loader hides only when the tally reaches the number of
					// categories. A reply that builds groups hides it at once, even if other
					// categories are still loading.
					if (count > 0 && count == billPaymentCategoryList.size()) {
						loadingProgressBar.setVisibility(View.GONE);
						cardViewAddNewBillPaymentLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(FavouriteBillPaymentDTO favouriteBillPaymentDTO) {
				// A failed favourites fetch hides the loader at once, without adding to count.
				loadingProgressBar.setVisibility(View.GONE);
				cardViewAddNewBillPaymentLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Deletes the favourite with id pk on the server; on success it drops the account at
	 * favouriteListPosition from the group at position and redraws.
	 */
	private void removeFavouriteProductAccount(String pk, int position, int favouriteListPosition) {
		AppApi.removeFavouriteAccount(pk, new DataHandler<FavouriteBillPaymentDTO>(FavouriteBillPaymentDTO.class) {
			@Override
			public void onSuccess(FavouriteBillPaymentDTO favouriteBillPaymentDTO) {
				// The progress dialog is dismissed whether or not the screen is visible.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// A group with more than one account just loses that account; its last account
				// takes the group with it. Example: group 0 holds [A, B], and deleting index 1
				// leaves [A]; deleting A later drops group 0, later groups shift up, and the
				// redraw captures their new indices.
				if (favouriteBillPaymentList.get(position).sameFavouriteList != null && favouriteBillPaymentList.get(position).sameFavouriteList.size() > 1) {
					favouriteBillPaymentList.get(position).sameFavouriteList.remove(favouriteListPosition);
				} else {
					favouriteBillPaymentList.get(position).sameFavouriteList.remove(favouriteListPosition);
					favouriteBillPaymentList.remove(position);
				}
				initFavouriteBillPayment();
			}

			@Override
			public void onFailure(FavouriteBillPaymentDTO favouriteBillPaymentDTO) {
				// On failure the list is left untouched, so the row stays, and the alert is
				// skipped when the screen is stopped.
				progressDialog.dismiss();
				if (isContextActive) {
					Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), getString(R.string.alert_dialog_remove_favourite_account_failed_message));
				}
			}
		});
	}
}
