/*
 * Supplies the pages of a transaction-history pager, each a new TransactionHistoryListFragment
 * told its page index through its argument bundle. The cached country decides the tabs: Indonesia
 * gets All, Outlet and Online, and any other country also gets Prepaid. getCount and getPageTitle
 * both read COUNTRY_PREF, so they agree as long as the cached country does not change while the
 * pager is shown.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.app.TransactionHistoryListFragment;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;

public class TransactionHistoryViewPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public TransactionHistoryViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for the
        // position yet. The index goes in as an argument, which survives fragment recreation.
        TransactionHistoryListFragment fragment = new TransactionHistoryListFragment();

        // attach the page number in the fragment
        Bundle bundle = new Bundle();
        // The index is stored as a string under the key message; for example, page 2 is stored as
        // "2".
        bundle.putString("message", String.valueOf(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // These counts must match the title branches below. A count larger than the positions
        // handled there would produce a tab with an empty title.
        if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
            return 3;
        } else {
            return 4;
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (AppCache.getString("COUNTRY_PREF").equals(Constants.COUNTRY_CODE_INDONESIA)) {
            if (position == 0) {
                return context.getString(R.string.transaction_history_all_tab_title);
            } else if (position == 1) {
                return context.getString(R.string.transaction_history_outlet_tab_title);
            } else if (position == 2) {
                return context.getString(R.string.transaction_history_online_tab_title);
            }
        } else {
            if (position == 0) {
                return context.getString(R.string.transaction_history_all_tab_title);
            } else if (position == 1) {
                return context.getString(R.string.transaction_history_outlet_tab_title);
            } else if (position == 2) {
                return context.getString(R.string.transaction_history_online_tab_title);
            } else if (position == 3) {
                return context.getString(R.string.transaction_history_prepaid_tab_title);
            }
        }
        // Any position outside the handled range gets an empty title.
        return "";
    }

}
