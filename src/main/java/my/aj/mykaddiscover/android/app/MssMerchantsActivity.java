/*
 * Loads merchant categories from AppApi and shows them as a vertical list; tapping a row opens
 * MerchantCategoryListActivity for that category. onCreate binds the views and starts the fetch.
 * The success callback copies the returned categories into merchantCategoryList and only then
 * builds the adapter. The row listener reads from that same list by position, so the list and the
 * adapter must stay in step.
 */
package my.aj.mykaddiscover.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltalin.android.http.DataHandler;

import java.util.ArrayList;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.adapter.MerchantsCategoryAdapter;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MerchantCategoryDTO;

public class MssMerchantsActivity extends AppCompatActivity {

    private RecyclerView recyclerViewMerchantsCategory;
    private MerchantsCategoryAdapter merchantsCategoryAdapter;
    private AppImageView toolbarBack;
    private CustomFontTextView toolbarTitle;

    /**
     * Holds the rows for the adapter and the click handler alike. Items come only from
     * MerchantCategoryDTO.categories and are read back by adapter position.
     */
    private ArrayList<DTO> merchantCategoryList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mss_merchants);

        Window window = getWindow();
        // Clearing the translucent flag and enabling system bar background drawing are both needed
        // for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        toolbarBack = findViewById(R.id.toolbarBackIcon);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        recyclerViewMerchantsCategory = findViewById(R.id.recyclerView_merchants_category);
        toolbarTitle.setText(R.string.mss_merchants_activity_title);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Called after the views are looked up, because the success callback fills
        // recyclerViewMerchantsCategory.
        getMerchantsCategory();
    }

    private void getMerchantsCategory(){
        AppApi.retrieveMerchantCategory(new DataHandler<MerchantCategoryDTO>(MerchantCategoryDTO.class) {
            @Override
            public void onSuccess(MerchantCategoryDTO merchantCategoryDTO) {
                // A null or empty category list adds nothing and never builds the adapter, so the
                // screen stays blank. A failure does the same, since onFailure does nothing.
                if(merchantCategoryDTO.categories != null && merchantCategoryDTO.categories.size() > 0 ){
                    merchantCategoryList.addAll(merchantCategoryDTO.categories);
                    initMerchantCategoryList();
                }
            }

            @Override
            public void onFailure(MerchantCategoryDTO merchantCategoryDTO) {

            }
        });
    }

    /**
     * Attaches a LinearLayoutManager and a new adapter over merchantCategoryList, then registers
     * the row tap listener that starts the next screen.
     */
    private void initMerchantCategoryList(){
        recyclerViewMerchantsCategory.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewMerchantsCategory.setLayoutManager(linearLayoutManager);
        merchantsCategoryAdapter = new MerchantsCategoryAdapter(this, merchantCategoryList);
        recyclerViewMerchantsCategory.setAdapter(merchantsCategoryAdapter);
        merchantsCategoryAdapter.notifyDataSetChanged();

        merchantsCategoryAdapter.setListener(new MerchantsCategoryAdapter.MerchantCategoryListener() {
            @Override
            public void onMerchantsCategorySelected(int position) {
                // The list is typed as DTO, so the element is cast back. This holds because every
                // element was added from a MerchantCategoryDTO categories list.
                MerchantCategoryDTO merchantCategoryDTO = (MerchantCategoryDTO) merchantCategoryList.get(position);
                Log.d("hole", merchantCategoryDTO.name);
                Log.d("hole", String.valueOf(position));

                // The category ID and name travel to the next screen as string-keyed extras, so
                // the receiving activity must read the same keys.
                Intent intent = new Intent(MssMerchantsActivity.this, MerchantCategoryListActivity.class);
                intent.putExtra("merchantCategoryId", merchantCategoryDTO.ID);
                intent.putExtra("merchantCategoryName", merchantCategoryDTO.name);
                startActivity(intent);
            }
        });
    }
}
