/*
 * Feeds a ViewPager with promotion banner pages. instantiateItem inflates a page for each
 * position, loads the banner image into it with Picasso, and makes a tap open
 * InternalWebPageActivity with the banner's name and URL. The page view itself is the key object:
 * isViewFromObject compares it by identity and destroyItem removes it.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.app.InternalWebPageActivity;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.PromotionBannerDTO;

public class BannerAdapter extends PagerAdapter {
	
	public Context context;
    public LayoutInflater inflater;

    public ArrayList<DTO> bannerImageList;
    
    public BannerAdapter(Context context, ArrayList<DTO> bannerImageList) {
        this.bannerImageList = bannerImageList;
		this.context = context;
		// inflater is created only for a non-null context, so instantiateItem and the click
		// handler both need one.
		if (this.context != null) {
			inflater = LayoutInflater.from(context);
		}
    }

	@Override
	public int getCount() {
		return bannerImageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page root must be a RelativeLayout, because this cast and the one in destroyItem
		// throw otherwise.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemView = inflater.inflate(R.layout.item_list_announcement,
				null);

		// Every entry must be a PromotionBannerDTO; other DTO types fail this cast.
		final PromotionBannerDTO promotionBannerDTO = (PromotionBannerDTO) bannerImageList.get(position);
		
		ImageView imageSlide = (ImageView) itemView.findViewById(R.id.imageSlide);
		// Shows the placeholder while loading and the my_black_25_color resource if loading fails.
		Picasso.get().load(promotionBannerDTO.image)
				.placeholder(R.drawable.promotionbanner_placeholder).error(R.color.my_black_25_color).into(imageSlide);

		imageSlide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goInternalWebPage = new Intent(context, InternalWebPageActivity.class);
				goInternalWebPage.putExtra("webType", 3);
				goInternalWebPage.putExtra("webTitle", promotionBannerDTO.name);
				goInternalWebPage.putExtra("webUrl", promotionBannerDTO.url);
				context.startActivity(goInternalWebPage);
			}
		});
		
		container.addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}
}
