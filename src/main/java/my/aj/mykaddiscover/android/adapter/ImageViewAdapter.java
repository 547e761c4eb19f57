/*
 * Shows a pager of merchant media previews, each loaded at the "/600/" image size. An entry that
 * has both a video thumbnail and a video shows the thumbnail with a play icon; any other entry
 * shows its own image. Tapping the image opens ViewFullImageActivity with the page index as
 * "photoPosition".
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
import my.aj.mykaddiscover.android.app.ViewFullImageActivity;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.utils.Util;

public class ImageViewAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    private ArrayList<MerchantInfoDTO> imageList;

    public ImageViewAdapter(Context context, ArrayList<MerchantInfoDTO> imageList) {
        this.context = context;
        this.imageList = imageList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final MerchantInfoDTO merchantInfoDTO = imageList.get(position);

        View itemView = layoutInflater.inflate(R.layout.item_list_image, null);
        ImageView merchantImageView = (ImageView) itemView.findViewById(R.id.merchantImageView);
        AppImageView playIcon = (AppImageView) itemView.findViewById(R.id.playIcon);

        // Both ids must be positive to take the video branch. For example, a thumbnail of 0 with a
        // video of 5 falls through to the image branch and loads ID.
        if(merchantInfoDTO.videoThumbnail > 0 && merchantInfoDTO.video > 0){
            playIcon.setVisibility(View.VISIBLE);
            // The URL is the base plus "/600/" plus the id; for a thumbnail id of 42 that is base
            // + "/600/42".
            Picasso.get().load(Util.imageURL() + "/600/" + merchantInfoDTO.videoThumbnail).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(merchantImageView);
        }else{
            playIcon.setVisibility(View.GONE);
            Picasso.get().load(Util.imageURL() + "/600/" + merchantInfoDTO.ID).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(merchantImageView);
        }

        container.addView(itemView);

        merchantImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ViewFullImageActivity.class);
                // Only the page index is passed, not the list or the DTO.
                intent.putExtra("photoPosition",position);
                context.startActivity(intent);
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the root of item_list_image is a RelativeLayout; any other root would
        // throw ClassCastException here.
        container.removeView((RelativeLayout) object);
    }
}
