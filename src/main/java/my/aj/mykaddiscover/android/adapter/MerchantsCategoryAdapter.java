/*
 * Shows merchant categories as tappable tiles in a RecyclerView and reports the tapped position to
 * a MerchantCategoryListener. The selected field holds the position of the highlighted tile;
 * onBindViewHolder loads the category's logo for that position and logoDeselect for every other
 * one, and a click updates selected and rebinds. setListener has to be called before any tile is
 * tapped, because the click path calls the listener without a null check. Items are cast to
 * MerchantCategoryDTO, so the list must hold only that type.
 */
package my.aj.mykaddiscover.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.model.DTO;
import my.aj.mykaddiscover.android.model.MerchantCategoryDTO;
import my.aj.mykaddiscover.android.utils.Util;

public class MerchantsCategoryAdapter extends RecyclerView.Adapter<MerchantsCategoryAdapter.ViewHolder> {

    private Context context;
    private List<DTO> merchantCategoryList;
    private MerchantCategoryListener listener;
    /**
     * Null until the first tap, so on first display every tile uses its deselected logo.
     */
    private Integer selected = null;
    /**
     * Category ID that gets a text-only tile instead of a logo and name.
     */
    private int OTHERS_CATEGORY = 20;

    public interface MerchantCategoryListener {
        void onMerchantsCategorySelected(int position);
    }

    public MerchantsCategoryAdapter(Context context, ArrayList<DTO> merchantCategoryList) {
        this.context = context;
        this.merchantCategoryList = merchantCategoryList;
    }

    @NonNull
    @Override
    public MerchantsCategoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_merchants_category, parent, false);
        return new MerchantsCategoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MerchantsCategoryAdapter.ViewHolder holder, int position) {
        final MerchantCategoryDTO merchantCategoryDTO = (MerchantCategoryDTO) merchantCategoryList.get(position);

        holder.txtCategory.setText(merchantCategoryDTO.name);
        // Regular tiles pick the full logo only when their position equals selected; the others
        // tile makes the image and name INVISIBLE, keeping their space, and shows txtOthers
        // instead.
        if(merchantCategoryDTO.ID != OTHERS_CATEGORY){
            setMerchantCategoryLogo(selected != null && selected == position ? merchantCategoryDTO.logo : merchantCategoryDTO.logoDeselect, holder.imgCategory);
            holder.txtCategory.setGravity(Gravity.NO_GRAVITY);
            holder.txtOthers.setVisibility(View.GONE);
        }else{
            holder.imgCategory.setVisibility(View.INVISIBLE);
            holder.txtCategory.setVisibility(View.INVISIBLE);
            holder.txtOthers.setVisibility(View.VISIBLE);
        }

        holder.cardViewMerchantCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When another tile was selected before, the new position is recorded and
                // notifyDataSetChanged rebinds every tile, which reloads its matching logo.
                if(selected != null && selected != position){
                    for (int index = 0; index < merchantCategoryList.size(); ++index) {
                        if(index == selected){
                            MerchantCategoryDTO deselectedMerchantCategoryDTO = (MerchantCategoryDTO) merchantCategoryList.get(position);
                            setMerchantCategoryLogo(deselectedMerchantCategoryDTO.logoDeselect, holder.imgCategory);
                            break;
                        }
                    }
                    selected = position;
                    notifyDataSetChanged();
                }

                // Posting defers this work until the click handler has returned; it then loads the
                // full logo for the tapped tile, records it as selected and notifies the listener.
                // A tap on the tile that is already selected, or the very first tap, skips the
                // rebind above but still reaches the listener.
                holder.imgCategory.post(new Runnable() {
                    @Override
                    public void run() {
                        setMerchantCategoryLogo(merchantCategoryDTO.logo, holder.imgCategory);
                        selected = position;
                        listener.onMerchantsCategorySelected(position);
                    }
                });
            }
        });
    }

    @Override
    public int getItemViewType(final int position) {
        // Returning the position makes each row its own view type, so a recycled holder is only
        // reused for the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return merchantCategoryList.size();
    }

    public class ViewHolder extends  RecyclerView.ViewHolder{
        CardView cardViewMerchantCategory;
        TextView txtCategory;
        TextView txtOthers;
        ImageView imgCategory;

        public ViewHolder(View itemView) {
            super(itemView);

            cardViewMerchantCategory = itemView.findViewById(R.id.card_view_merchant_category);
            txtCategory = itemView.findViewById(R.id.txt_category);
            txtOthers = itemView.findViewById(R.id.txt_others);
            imgCategory = itemView.findViewById(R.id.img_category);
        }
    }

    /**
     * Logos load from the "/o/" path on the image base URL by their numeric id, falling back to
     * translucent black when loading fails.
     */
    private void setMerchantCategoryLogo(int merchantCategoryLogo, ImageView imageView) {
        Picasso.get()
                .load(Util.imageURL() + "/o/" + merchantCategoryLogo)
                .error(R.color.my_black_25_color)
                .into(imageView);
    }

    /**
     * Kept by reference and called from the posted click runnable each time a tile is tapped.
     */
    public void setListener(MerchantCategoryListener listener) {
        this.listener = listener;
    }
}
