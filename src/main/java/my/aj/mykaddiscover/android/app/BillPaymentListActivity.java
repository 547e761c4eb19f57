/*
 * Shows bill-payment billers grouped by category in an expandable list on a swipe-back screen, and
 * sends the chosen product to BillPaymentDetailActivity. Loading runs in two stages. One request
 * fetches the categories, whose names become the group headers. Then one request per category
 * fetches its products and files them under that category's header. A progress dialog that cannot
 * be cancelled stays up until every product request has answered, as counted by
 * productCategoryCount. If the detail screen returns RESULT_OK, this screen passes RESULT_OK to
 * its own caller and closes.
 */
package my.aj.mykaddiscover.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.raltalin.android.http.DataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.BillPaymentProductAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.ShopCategoryDTO;
import my.aj.mykaddiscover.android.model.ShopProductsDTO;
import my.aj.mykaddiscover.android.utils.Constants;

public class BillPaymentListActivity extends SwipeBackActivity
{
	private Context context = this;
	public static final String INTENT_PARAMS_PAYMENT_PRODUCTS = "payemntProducts";

	private ProgressDialog progressDialog;
	private ExpandableListView billPaymentProductListView;
	private HashMap<String, ArrayList<DTO>> listHashMap;
	private BillPaymentProductAdapter billPaymentProductAdapter;

	private ArrayList<ShopProductsDTO> billPaymentProductList = new ArrayList<ShopProductsDTO>();
	private ArrayList<ShopCategoryDTO> billPaymentCategoryList = new ArrayList<ShopCategoryDTO>();
	private List<String> listDataHeader;
	/**
	 * Index in listDataHeader of the category whose products are being filed; each product
	 * response sets it before initProductsData reads it.
	 */
	private int headerTitlePosition = 0;
	/**
	 * Number of product requests that have answered, whether they succeeded or failed; the
	 * progress dialog closes when this reaches the category count.
	 */
	private int productCategoryCount = 0;
	private final int REQUEST_MAKE_BILL_PAYMENT = 111;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_payment_list);
		ButterKnife.bind(this);

		/**
		 * Set Window Status Bar color and transparency
		 */
		Window window = BillPaymentListActivity.this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(BillPaymentListActivity.this, R.color.colorWhite));
		/**
		 * Toolbar customisation
		 */
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarBillPaymentList);
		AppImageView backIcon = (AppImageView) toolbar.findViewById(R.id.toolbarBackIcon);
		backIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				finish();
			}
		});
		CustomFontTextView toolbarTitle = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);
		toolbarTitle.setText(getString(R.string.bill_payment_activity_select_biller_title));
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		/**
		 * Set SwipeBackLayout Edge Track
		 */
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		// The dialog is indeterminate and cannot be cancelled, so it stays up until
		// the category and product requests have finished.
		progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);

		retrieveBillPaymentSubCategory();
		billPaymentProductListView = (ExpandableListView) findViewById(R.id.billPaymentProductListView);
		billPaymentProductListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// Disabling the list stops a second tap from opening another detail screen;
				// onResume enables it again.
				billPaymentProductListView.setEnabled(false);
				// The group position picks the header name, which is the key for that category's
				// product list in listHashMap; the child position indexes into that list.
				ShopProductsDTO selectedProduct = (ShopProductsDTO) listHashMap.get(listDataHeader.get(groupPosition)).get(childPosition);

				Intent intent = new Intent(context, BillPaymentDetailActivity.class);
				// The product is passed as JSON text under "selectedProduct", so the detail screen
				// has to parse it back into an object.
				intent.putExtra("selectedProduct", new Gson().toJson(selectedProduct));
				startActivityForResult(intent, REQUEST_MAKE_BILL_PAYMENT);
				return true;
			}
		});

		/**
		 * Start setting the indicator bounds for the group indicator view
		 */
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;

		// Places the group indicator between 50 and 15 dp from the right edge; on a
		// 1080-pixel-wide screen at density 3.0 the bounds are 1080 - 150 = 930 and 1080 - 45 =
		// 1035.
		billPaymentProductListView.setIndicatorBounds(width - GetPixelFromDips(50), width - GetPixelFromDips(15));
	}

	@Override protected void onResume()
	{
		super.onResume();
		billPaymentProductListView.setEnabled(true);
	}

	@Override public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK from the detail screen closes this list; any other result leaves the user
		// here.
		if (requestCode == REQUEST_MAKE_BILL_PAYMENT)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				billPaymentProductListView.setEnabled(true);
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel, for example 15 dips at density 1.5
	 * gives 22.5 + 0.5 = 23.
	 */
	public int GetPixelFromDips(float dips)
	{
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dips * scale + 0.5f);
	}

	/**
	 * Builds the headers in category order and attaches a new adapter with an empty
	 * header-to-products map; the product requests fill that map later.
	 */
	private void initBillPaymentSubCategoryData()
	{
		listDataHeader = new ArrayList<>();
		listHashMap = new HashMap<>();

		for (ShopCategoryDTO category : billPaymentCategoryList)
		{
			listDataHeader.add(category.name);
		}

		billPaymentProductAdapter = new BillPaymentProductAdapter(context, billPaymentProductList, listDataHeader, listHashMap);
		billPaymentProductListView.setAdapter(billPaymentProductAdapter);
	}

	private void initProductsData()
	{
		ArrayList<DTO> productDTOList = new ArrayList<DTO>();
		// An empty product list skips the put, so that category's header gets no entry in the map.
		if (billPaymentProductList != null && billPaymentProductList.size() > 0)
		{
			for (ShopProductsDTO products : billPaymentProductList)
			{
				// Products without an epay_product are dropped, so a category can end up with an
				// empty child list.
				if (products.epay_product != null)
					productDTOList.add(products);
			}

			// Each non-empty product list is stored under the header at headerTitlePosition, which
			// the caller sets to the position of the category the products were requested for.
			listHashMap.put(listDataHeader.get(headerTitlePosition), productDTOList); // Header, Child data
			headerTitlePosition++;
		}

		billPaymentProductAdapter.notifyDataSetChanged();
		// Every call is counted, including failures and empty responses, so the dialog still
		// closes when a category yields nothing.
		productCategoryCount++;

		// The counts match once every category has answered; with 3 categories, the third response
		// dismisses the dialog.
		if (productCategoryCount == billPaymentCategoryList.size())
		{
			progressDialog.dismiss();
		}
	}

	private void retrieveBillPaymentSubCategory()
	{
		AppApi.retrieveSubCategory(Constants.SHOP_BILL_PAYMENT, new DataHandler<ShopCategoryDTO>(ShopCategoryDTO.class)
		{
			@Override public void onSuccess(ShopCategoryDTO data)
			{
				billPaymentCategoryList.clear();
				if (data.resources != null && data.resources.size() > 0)
				{
					for (ShopCategoryDTO category : data.resources)
					{
						billPaymentCategoryList.add(category);
					}
				}
				// Headers and the adapter must exist before any product request starts, because
				// initProductsData reads listDataHeader and calls the adapter.
				initBillPaymentSubCategoryData();
				billPaymentProductAdapter.notifyDataSetChanged();

				// retrieve the epay utility bundle product on each category
				for (ShopCategoryDTO category : billPaymentCategoryList)
				{
					retrievePaymentCategoryProducts(category.id);
				}
				// With no categories, no product request runs and initProductsData never reaches
				// its dismiss, so the dialog is closed here.
				if (billPaymentCategoryList.isEmpty())
				{
					progressDialog.dismiss();
				}
			}

			// On failure no headers or adapter are built, so the list stays empty.
			@Override public void onFailure(ShopCategoryDTO data)
			{
				progressDialog.dismiss();
			}
		});
	}

	private void retrievePaymentCategoryProducts(long categoryId)
	{
		AppApi.retrievePaymentCategoryProducts(categoryId, new DataHandler<ShopProductsDTO>(ShopProductsDTO.class)
		{
			@Override public void onSuccess(ShopProductsDTO data)
			{
				// The shared product list is replaced on every response. An empty response
				// leaves it empty.
				billPaymentProductList.clear();
				// The response is matched back to its category by id, so the header it is filed
				// under does not depend on the order in which the requests were sent.
				for (int i = 0; i < billPaymentCategoryList.size(); i++)
				{
					if (billPaymentCategoryList.get(i).id == categoryId)
						headerTitlePosition = i;
				}
				if (data.resources != null && data.resources.size() > 0)
				{
					for (ShopProductsDTO product : data.resources)
					{
						billPaymentProductList.add(product);
					}
				}
				initProductsData();
				billPaymentProductAdapter.notifyDataSetChanged();
			}

			@Override public void onFailure(ShopProductsDTO data)
			{
				// A failed request is handled like an empty response, which still advances
				// productCategoryCount toward dismissing the dialog.
				billPaymentProductList.clear();
				initProductsData();
			}
		});
	}

}
