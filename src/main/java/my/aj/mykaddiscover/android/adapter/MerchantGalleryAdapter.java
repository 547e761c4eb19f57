/*
 * Shows a full-size merchant gallery pager that loads each item at the "/o/" path. Video entries
 * show a thumbnail in the video layout, and a play icon there opens ViewFullVideoActivity with the
 * video URL and id. Image entries hide that layout and show the image in a TouchImageView instead.
 * Each page toggles exactly one of the two layouts visible.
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
import my.aj.mykaddiscover.android.app.ViewFullVideoActivity;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.TouchImageView;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.utils.Util;

public class MerchantGalleryAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    private ArrayList<MerchantInfoDTO> imageList;

    public MerchantGalleryAdapter(Context context, ArrayList<MerchantInfoDTO> imageList) {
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

        View itemView = layoutInflater.inflate(R.layout.item_list_merchant_gallery, null);
        RelativeLayout galleryVideoLayout = (RelativeLayout) itemView.findViewById(R.id.galleryVideoLayout);
        ImageView merchantImageView = (ImageView) itemView.findViewById(R.id.merchantImageView);
        AppImageView playIcon = (AppImageView) itemView.findViewById(R.id.playIcon);

        RelativeLayout galleryImageLayout = (RelativeLayout) itemView.findViewById(R.id.galleryImageLayout);
        TouchImageView imgDisplay = (TouchImageView) itemView.findViewById(R.id.imgDisplay);

        // Same rule as the preview pager: both videoThumbnail and video must be positive,
        // otherwise ID is shown as a still image.
        if(merchantInfoDTO.videoThumbnail > 0 && merchantInfoDTO.video > 0){
            galleryVideoLayout.setVisibility(View.VISIBLE);
            galleryImageLayout.setVisibility(View.GONE);
            Picasso.get().load(Util.imageURL() + "/o/" + merchantInfoDTO.videoThumbnail).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(merchantImageView);

            // Only the play icon starts playback; tapping the thumbnail itself does nothing.
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ViewFullVideoActivity.class);
                    // The video URL uses the same base and "/o/" segment as the images, so video 7
                    // becomes base + "/o/7". The raw id is also passed as "videoId".
                    intent.putExtra("videoURL", Util.imageURL() + "/o/" + merchantInfoDTO.video);
                    intent.putExtra("videoId", merchantInfoDTO.video);
                    context.startActivity(intent);
                }
            });
        }else{
            galleryVideoLayout.setVisibility(View.GONE);
            galleryImageLayout.setVisibility(View.VISIBLE);
            // The image branch loads into imgDisplay, leaving merchantImageView in the hidden
            // video layout empty.
            Picasso.get().load(Util.imageURL() + "/o/" + merchantInfoDTO.ID).placeholder(R.drawable.graygrid).error(R.color.my_black_25_color).into(imgDisplay);
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the root of item_list_merchant_gallery is a RelativeLayout; any other
        // root would throw ClassCastException here.
        container.removeView((RelativeLayout) object);
    }
}
