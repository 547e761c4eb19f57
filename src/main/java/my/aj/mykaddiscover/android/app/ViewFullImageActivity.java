/*
 * Full-screen, swipe-to-dismiss pager over the selected merchant's media, read from
 * AppCache.selectedMerchantInfoDTO rather than from the intent. onCreate styles the status bar and
 * toolbar, enables swiping back from the left edge and calls displayMerchantGallery. That method
 * hands the list to MerchantGalleryAdapter, fills it, then jumps pager and indicator to the
 * requested position. When no merchant is cached nothing is shown.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.rd.PageIndicatorView;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.MerchantGalleryAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.component.MyViewPager;
import my.aj.mykaddiscover.android.model.MerchantInfoDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Util;

public class ViewFullImageActivity extends SwipeBackActivity {
    public static final String INTENT_PARAMS_PHOTO_URL = "photoURL";
    public static final String INTENT_PARAMS_PHOTO_POSITION = "photoPosition";
    private Context context = this;

    private MyViewPager merchantGalleryViewPager;
    private PageIndicatorView imagePageIndicatorView;

    /**
     * Pages in display order; filled after being handed to the adapter, with each fill published
     * through notifyDataSetChanged.
     */
    private ArrayList<MerchantInfoDTO> merchantGalleryList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.applyChangeLanguage(this);
        setContentView(R.layout.activity_view_full_image);
        ButterKnife.bind(this);

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(ViewFullImageActivity.this, R.color.colorWhite));

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarViewFullImage);
        final CustomFontTextView toolbarTitle = (CustomFontTextView) toolbar.findViewById(R.id.toolbarTitle);
        AppImageView toolbarBackIcon = (AppImageView) toolbar.findViewById(R.id.toolbarBackIcon);
        // The title is emptied so the toolbar shows only the back icon.
        toolbarTitle.setText("");

        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Lets the user dismiss the screen by dragging from the left edge, in addition to the back
        // icon.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        merchantGalleryViewPager = (MyViewPager) findViewById(R.id.merchantGalleryViewPager);
        imagePageIndicatorView = (PageIndicatorView) findViewById(R.id.imagePageIndicatorView);

        displayMerchantGallery();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Actionbar back navigation click event
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void displayMerchantGallery() {

        if (AppCache.selectedMerchantInfoDTO != null) {
            MerchantInfoDTO merchantInfoDTO = AppCache.selectedMerchantInfoDTO;

            // The adapter is attached while the list is still empty; the later
            // notifyDataSetChanged calls make the added pages appear.
            final MerchantGalleryAdapter merchantGalleryAdapter = new MerchantGalleryAdapter(context, merchantGalleryList);
            merchantGalleryViewPager.setAdapter(merchantGalleryAdapter);

            // A video page is added only when both the video and thumbnail ids are positive, as a
            // fresh MerchantInfoDTO carrying just those two fields, and always ahead of the
            // images. Example: a video plus three images gives four pages, the video at index 0
            // and the images at 1 to 3.
            if (merchantInfoDTO.video > 0 && merchantInfoDTO.videoThumbnail > 0) {
                MerchantInfoDTO merchantInfo = new MerchantInfoDTO();
                merchantInfo.video = merchantInfoDTO.video;
                merchantInfo.videoThumbnail = merchantInfoDTO.videoThumbnail;
                merchantGalleryList.add(merchantInfo);

                if (merchantInfoDTO.images != null && merchantInfoDTO.images.size() > 0) {
                    for (MerchantInfoDTO imageDTO : merchantInfoDTO.images) {
                        merchantGalleryList.add(imageDTO);

                    }

                }

                merchantGalleryAdapter.notifyDataSetChanged();
            } else {
                // Without a video the images start at index 0; with no images either, the list
                // stays empty and no notify is sent.
                if (merchantInfoDTO.images != null && merchantInfoDTO.images.size() > 0) {
                    for (MerchantInfoDTO imageDTO : merchantInfoDTO.images) {
                        merchantGalleryList.add(imageDTO);
                    }

                    merchantGalleryAdapter.notifyDataSetChanged();
                }
            }

            // The position extra is used as a pager index, default 0, and counts the video entry
            // as page 0 when one is present. The indicator receives the same position.
            if (this.getIntent() != null && this.getIntent().getExtras() != null) {
                merchantGalleryViewPager.setCurrentItem(this.getIntent().getIntExtra(INTENT_PARAMS_PHOTO_POSITION, 0));
                imagePageIndicatorView.setSelected(this.getIntent().getIntExtra(INTENT_PARAMS_PHOTO_POSITION, 0));

            }
        }
    }
}
