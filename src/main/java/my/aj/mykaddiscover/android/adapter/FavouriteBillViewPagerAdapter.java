/*
 * Provides one FavouriteBillPaymentFragment page per bill-payment category and uses each
 * category's name as its tab title. Each fragment receives the page index as "message" and the
 * category id as the string "categoryId" in its arguments.
 */
package my.aj.mykaddiscover.android.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import my.aj.mykaddiscover.android.app.FavouriteBillPaymentFragment;
import my.aj.mykaddiscover.android.model.ShopCategoryDTO;

public class FavouriteBillViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<ShopCategoryDTO> billPaymentCategoryList;

    public FavouriteBillViewPagerAdapter(FragmentManager fm, ArrayList<ShopCategoryDTO> billPaymentCategoryList) {
        super(fm);
        this.billPaymentCategoryList = billPaymentCategoryList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the FragmentManager does not already hold a
        // fragment for this position, so these arguments are set once per page.
        FavouriteBillPaymentFragment fragm = new FavouriteBillPaymentFragment();

        Bundle bundle = new Bundle();
        bundle.putString("message", String.valueOf(position));
        bundle.putString("categoryId", Long.toString(billPaymentCategoryList.get(position).id));
        fragm.setArguments(bundle);

        return fragm;
    }

    @Override
    public int getCount() {
        return billPaymentCategoryList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return billPaymentCategoryList.get(position).name;
    }
}
