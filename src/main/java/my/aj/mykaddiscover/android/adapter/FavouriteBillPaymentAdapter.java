/*
 * Builds one ViewPager page per favourite bill-payment group. Each page shows the first grouped
 * entry's product name and image, then adds one account row per entry in sameFavouriteList. Each
 * row's trash and pay buttons report the page position and row index to the
 * BillPaymentAdapterCallback, and both "add new" areas call createNewBillPayment. The backing list
 * is either passed in or taken from a map, and addViews inserts at the front. Because
 * getItemPosition returns POSITION_NONE, every notifyDataSetChanged rebuilds all pages. Pages
 * flagged isNewAdded show a highlight for 2 seconds, which then fades out over 1 second before the
 * product image loads.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.BillPaymentAdapterCallback;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.model.FavouriteBillPaymentDTO;

public class FavouriteBillPaymentAdapter extends PagerAdapter {

    private Context context;
    private Map<Long, ArrayList<FavouriteBillPaymentDTO>> hashMap;
    private LayoutInflater layoutInflater;
    private long preProductId;

    private BillPaymentAdapterCallback callback;

    /**
     * Backing list for getCount and instantiateItem. In the map constructor it is the map's own
     * ArrayList object rather than a copy, so addViews also inserts into that map value.
     */
    private ArrayList<FavouriteBillPaymentDTO> imageList;

    public FavouriteBillPaymentAdapter(Context context, ArrayList<FavouriteBillPaymentDTO> imageList, BillPaymentAdapterCallback callback) {
        this.preProductId = -1;
        this.context = context;
        this.imageList = imageList;
        this.callback = callback;
        layoutInflater = LayoutInflater.from(context);
    }

    public FavouriteBillPaymentAdapter(Context context, Map<Long, ArrayList<FavouriteBillPaymentDTO>> hashMap, BillPaymentAdapterCallback callback) {
        this.preProductId = -1;
        this.context = context;
        this.hashMap = hashMap;
        this.callback = callback;
        layoutInflater = LayoutInflater.from(context);

        // Starts as an empty list so that getCount returns 0 when the map has no entries;
        // otherwise a map value replaces it below.
        this.imageList = new ArrayList<>();
        // the list of the last map entry is used
        if(this.hashMap.values() != null && this.hashMap.values().size()>0){
            for (Map.Entry<Long, ArrayList<FavouriteBillPaymentDTO>> values:hashMap.entrySet()) {
                this.imageList = values.getValue();
            }
        }
    }

    /**
     * Inserting at index 0 makes the new item page 0 and shifts every existing page right by one.
     * The full rebind forced by POSITION_NONE then re-creates the click listeners with the shifted
     * positions.
     */
    public void addViews(FavouriteBillPaymentDTO viewPagerItem) {
        imageList.add(0,viewPagerItem);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager to destroy and re-instantiate every live page on
        // notifyDataSetChanged. Insertions from addViews therefore appear, and positions captured
        // in listeners never go stale.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // instantiateItem returns the inflated view itself as the page key, so an identity check
        // is enough.
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position){
        // Inflated without a parent and attached to the container manually near the end of this
        // method.
        View itemView = layoutInflater.inflate(R.layout.item_list_favourite_bill_payment, null);

        final FavouriteBillPaymentDTO favouriteBillPaymentDTO = imageList.get(position);

        RelativeLayout billPaymentImageLayout = (RelativeLayout) itemView.findViewById(R.id.billPaymentImageLayout);
        RelativeLayout addNewBillPaymentLayout = (RelativeLayout) itemView.findViewById(R.id.addNewBillPaymentLayout);

        CustomFontTextView productNameText = (CustomFontTextView) itemView.findViewById(R.id.billPaymentProductName);
        ImageView productImage = (ImageView) itemView.findViewById(R.id.billPaymentImage);

        final CardView cardViewNewlyBillAccountAddedLayout = (CardView) itemView.findViewById(R.id.cardViewNewlyBillAccountAddedLayout);

        CardView cardViewAddNewBillPaymentLayout = (CardView) itemView.findViewById(R.id.cardViewAddNewBillPaymentLayout);

        final RelativeLayout newlyBillAccountAddedLayout = (RelativeLayout) itemView.findViewById(R.id.newlyBillAccountAddedLayout);

        final LinearLayout favouriteAccountWrapper = (LinearLayout) itemView.findViewById(R.id.favouriteAccountWrapper);

        // Both add-new views are made visible on every page, whichever branch follows.
        addNewBillPaymentLayout.setVisibility(View.VISIBLE);
        cardViewAddNewBillPaymentLayout.setVisibility(View.VISIBLE);
        // A page with a non-empty sameFavouriteList shows the grouped product and its accounts; a
        // null or empty list leaves only the add-new card.
        if(null != favouriteBillPaymentDTO.sameFavouriteList && favouriteBillPaymentDTO.sameFavouriteList.size()>0){//merge same item
            billPaymentImageLayout.setVisibility(View.VISIBLE);
            productNameText.setText(favouriteBillPaymentDTO.sameFavouriteList.get(0).productName);
            // The product image is loaded only when the first grouped entry has a non-empty
            // imageURL; otherwise productImage keeps whatever the layout gives it.
            if(null != favouriteBillPaymentDTO.sameFavouriteList.get(0).imageURL && favouriteBillPaymentDTO.sameFavouriteList.get(0).imageURL.length()>0){
                if(favouriteBillPaymentDTO.isNewAdded){
                    newlyBillAccountAddedLayout.setVisibility(View.VISIBLE);
                    cardViewNewlyBillAccountAddedLayout.setVisibility(View.VISIBLE);
                    // The handler binds to the calling thread's looper. instantiateItem runs on
                    // the UI thread, so the runnable also runs there after 2000 ms.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is cleared on the shared DTO, so when this page is
                            // re-instantiated later it takes the else branch and loads the image
                            // immediately, without replaying the highlight.
                            favouriteBillPaymentDTO.isNewAdded = false;
                            final Animation animSideDown = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                            // Overrides the resource's duration with 1000 ms. Fill-after keeps the
                            // faded state until onAnimationEnd hides the views.
                            animSideDown.setDuration(1000);
                            animSideDown.setFillAfter(true);
                            animSideDown.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    newlyBillAccountAddedLayout.setVisibility(View.GONE);
                                    cardViewNewlyBillAccountAddedLayout.setVisibility(View.GONE);
                                    // The product image loads only after the fade ends, about 3
                                    // seconds after the page was built.
                                    Picasso.get().load(favouriteBillPaymentDTO.sameFavouriteList.get(0).imageURL).placeholder(R.color.colorWhite).error(R.color.my_black_25_color).into(productImage);
                                }


                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            newlyBillAccountAddedLayout.startAnimation(animSideDown);
                        }
                    }, 2000);
                }else{
                    newlyBillAccountAddedLayout.setVisibility(View.GONE);
                    cardViewNewlyBillAccountAddedLayout.setVisibility(View.GONE);
                    Picasso.get().load(favouriteBillPaymentDTO.sameFavouriteList.get(0).imageURL).placeholder(R.color.colorWhite).error(R.color.my_black_25_color).into(productImage);
                }
            }

            // One inflated row per grouped account. finalAccountIndex is the row's index within
            // sameFavouriteList, and it is what the callbacks receive.
            for(int i = 0 ; i< favouriteBillPaymentDTO.sameFavouriteList.size(); i++){
                FavouriteBillPaymentDTO dto = favouriteBillPaymentDTO.sameFavouriteList.get(i);
                View account = LayoutInflater.from(this.context).inflate(R.layout.item_list_favourite_account, null);

                TextView billPaymentAccNo = (TextView) account.findViewById(R.id.billPaymentAccNo);
                CustomFontTextView payNowButton = (CustomFontTextView) account.findViewById(R.id.payNowButton);
                AppImageView trashIcon = (AppImageView) account.findViewById(R.id.trashIcon);
                ImageView imgBillFavProductImage = (ImageView) account.findViewById(R.id.imgBillFavProductImage);
                TextView lblBillFavProductName = (TextView) account.findViewById(R.id.lblBillFavProductName);

                billPaymentAccNo.setText(dto.account_number);
                lblBillFavProductName.setText(dto.productName);
                // Every row loads the first grouped entry's imageURL rather than its own dto's, so
                // all rows on a page show the same picture.
                Picasso.get().load(favouriteBillPaymentDTO.sameFavouriteList.get(0).imageURL).placeholder(R.color.colorWhite).error(R.color.my_black_25_color).into(imgBillFavProductImage);
                final int finalAccountIndex = i;
                trashIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter only reports (page, row). The caller has to change the list
                        // and call notifyDataSetChanged for the page to update.
                        callback.callRemoveAccount(position, finalAccountIndex);
                    }
                });

                // The typeface is created from the asset file again for each row.
                payNowButton.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "bentonsansmedium.otf"));
                payNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.payBillPayment(position, finalAccountIndex);
                    }
                });
                favouriteAccountWrapper.addView(account);
            }
        }else{
            // A page with no grouped accounts hides the product area; the add-new views are set
            // visible again here.
            billPaymentImageLayout.setVisibility(View.GONE);
            addNewBillPaymentLayout.setVisibility(View.VISIBLE);
            cardViewAddNewBillPaymentLayout.setVisibility(View.VISIBLE);
        }

        // The card and the inner layout both start the same creation flow, so a tap on either area
        // works.
        cardViewAddNewBillPaymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.createNewBillPayment();
            }
        });

        addNewBillPaymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.createNewBillPayment();
            }

        });

        // The view has to be attached to the container before it is returned, as the PagerAdapter
        // contract requires.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the inflated layout's root is a RelativeLayout; any other root type
        // would throw ClassCastException here.
        container.removeView((RelativeLayout) object);
    }
}
