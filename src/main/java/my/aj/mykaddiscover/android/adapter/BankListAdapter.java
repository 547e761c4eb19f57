/*
 * Supplies one row per SSParameterVO in a bank-selection list, showing its parameter name. A row
 * is inflated only when no recycled view is offered. updateSelection stores a parameter id and
 * asks the list to rebind its visible rows.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSParameterVO;

public class BankListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;

	private List<SSParameterVO> bankList;
	/**
	 * Holds -1 until updateSelection is first called.
	 */
	private int paramId = -1;

	public BankListAdapter(Context context, List<SSParameterVO> bankList) {
		this.context = context;
		this.bankList = bankList;

		layoutInflater = LayoutInflater.from(context);
	}

	public void updateSelection(int paramId){
	    this.paramId =  paramId;
	    notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return bankList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		// Inflates without a parent; a recycled view already holds this layout and is only
		// rebound.
		if (view == null) {
			view = layoutInflater.inflate(
					R.layout.item_list_bank_selection, null);
		}

		final SSParameterVO account = bankList.get(position);
		CustomFontTextView itemBankName = (CustomFontTextView) view.findViewById(R.id.itemBankName);
		AppImageView checkIcon = (AppImageView) view.findViewById(R.id.checkIcon);
		itemBankName.setText(account.getParamName());

		return view;
	}
}
