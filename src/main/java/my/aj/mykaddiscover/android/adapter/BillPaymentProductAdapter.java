/*
 * Backs a two-level list of bill-payment products. Each group is a category title from
 * listDataHeader, and the children of a group are the DTOs that listHashMap holds under that
 * title. Group and child views read their data through getGroup and getChild, so the header list
 * and the map must agree on titles, and child entries must be ShopProductsDTO. Each child row
 * takes its product name and picture from whichever of three product fields is set.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.ShopProductsDTO;

public class BillPaymentProductAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	/**
	 * Group order comes from this list, and its titles are the keys into listHashMap.
	 */
	private List<String> listDataHeader; // header titles
	private LayoutInflater layoutInflater;
	
	private ArrayList<ShopProductsDTO> billPaymentProductList;
	private HashMap<String, ArrayList<DTO>> listHashMap;
	
	public BillPaymentProductAdapter(Context context, ArrayList<ShopProductsDTO> billPaymentProductList, List<String> catGrouplist, HashMap<String, ArrayList<DTO>> catList){
		this.context = context;
		this.billPaymentProductList = billPaymentProductList;
		this.listDataHeader = catGrouplist;
		this.listHashMap= catList;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getGroupCount() {
		return listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// A null or empty header list or map, or a title that is not in the map, gives 0 children
		// rather than an exception.
		if(listHashMap != null && listDataHeader != null && !listDataHeader.isEmpty() && !listHashMap.isEmpty() && listHashMap.containsKey(listDataHeader.get(groupPosition))){
			return listHashMap.get(listDataHeader.get(groupPosition)).size();
		}
		else{
			return 0;
		}

	}

	@Override
	public Object getGroup(int groupPosition) {
		return listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// When either collection is null or empty, the result is the Integer 0 rather than a list
		// element.
		if(listHashMap != null && listDataHeader != null && !listDataHeader.isEmpty() && !listHashMap.isEmpty()){
			return  listHashMap.get(listDataHeader.get(groupPosition)).get(childPosition);
		}
		else{
			return 0;
		}

	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, and hasStableIds returns false, so an id does not follow its
		// item when the data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		String headerTitle = (String) getGroup(groupPosition);
		// Group rows reuse convertView and only rebind the title.
		if (convertView == null) {

			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_list_bill_payment_category_title, null);

		} 
		
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		lblListHeader.setText(headerTitle);
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		final ShopProductsDTO productDTO = (ShopProductsDTO) getChild(groupPosition, childPosition);
		
		// A fresh row is inflated on every call, ignoring convertView, so a product without an
		// image keeps the layout's default image rather than one left over from another row.
		View itemView = ((LayoutInflater) context  
			      .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
			        R.layout.item_list_bill_payment, null);
		
		TextView shopPaymentProductName = (TextView) itemView.findViewById(R.id.shopPaymentProductName);
		AppImageView shopPaymentProductImage = (AppImageView) itemView.findViewById(R.id.shopPaymentProductImage);

			// epay_product is checked first, then wisepay_product, then mobilityone_product; if
			// none is set, the row keeps its default text and image.
			if (productDTO.epay_product != null) {
				shopPaymentProductName.setText(productDTO.epay_product.name);

				// The image is loaded only for a non-empty URL; Picasso shows graygrid while
				// loading and my_black_25_color if loading fails.
				if (productDTO.epay_product.image != null && productDTO.epay_product.image.length() > 0) {
					Picasso.get().load(productDTO.epay_product.image).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color)
							.into(shopPaymentProductImage);
				}
			} else if (productDTO.wisepay_product != null) {
				shopPaymentProductName.setText(productDTO.wisepay_product.name);

				if (productDTO.wisepay_product.image != null && productDTO.wisepay_product.image.length() > 0) {
					Picasso.get().load(productDTO.wisepay_product.image).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color)
							.into(shopPaymentProductImage);
				}
			} else if(productDTO.mobilityone_product != null){
				shopPaymentProductName.setText(productDTO.mobilityone_product.name);

				if (productDTO.mobilityone_product.image != null && productDTO.mobilityone_product.image.length() > 0) {
					Picasso.get().load(productDTO.mobilityone_product.image).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color)
							.into(shopPaymentProductImage);
				}
			}

		return itemView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
