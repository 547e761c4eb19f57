/*
 * Shows the detail page of one online shop. onCreate binds the views, hides the content, shows a
 * spinner and, if the launching intent carries a non-empty "shop_id" extra, requests the shop
 * detail through AppApi. The success callback fills the logo, point rates, day counts, name,
 * description and terms, and stores the shop-now URL in a field. It then swaps the spinner for the
 * content, while a null result shows the empty-page label instead. Description and terms may wrap
 * segments in angle brackets: the two collector methods record those segments in the styled lists
 * before the brackets are removed, and the callback then bolds each segment's matches.
 */
package my.aj.mykaddiscover.android.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.raltalin.android.http.DataHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.model.MssOnlineCatalogueDetailDTO;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * Serves as the single click listener for the back icon, both section headers and the shop-now
 * button, and onClick dispatches by view id.
 */
public class OnlineStoreDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private AppImageView toolbarBack;
    private CustomFontTextView toolbarTitle;
    private TextView txtCashPoint;
    private TextView txtRewardPoint;
    private TextView txtShop;
    private TextView txtShopInfo;
    private TextView txtTnc;
    private TextView txtTncInfo;
    private ImageView imgShopLogo;
    /**
     * Set only by the success callback when company_button_url is non-empty; the shop-now layout
     * is made visible at the same point, so the button cannot be reached before this holds a
     * value.
     */
    private String url;
    private LinearLayout layout_btn_shop_now;
    private ContentLoadingProgressBar loadingProgressBar;
    private RelativeLayout layoutMssOnlineCatalogueDetailContainer;
    private TextView lblEmptyPage;
    private  TextView txt_tracked_days, txt_confirmed_days;
    /**
     * Bracketed segments of the terms text, filled by printSubsInDelimeters and read right after
     * by the success callback to place bold spans.
     */
    private final ArrayList<String> StyledTnCList = new ArrayList ();
    /**
     * Bracketed segments of the shop description, filled by printSubsInDelimetersShop and read the
     * same way for the description text.
     */
    private final ArrayList<String> StyledShopList = new ArrayList ();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_store_detail);

        // Drops the translucent status bar and lets the window draw the bar background itself,
        // which setStatusBarColor needs for the white color to show.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        toolbarBack = findViewById(R.id.toolbarBackIcon);
        toolbarTitle = findViewById(R.id.toolbarTitle);

        txtCashPoint = findViewById(R.id.txt_cash_point);
        txtRewardPoint = findViewById(R.id.txt_reward_point);
        txtShop = findViewById(R.id.txt_shop);
        txtShopInfo = findViewById(R.id.txt_shop_info);
        txtTnc = findViewById(R.id.txt_tnc);
        txtTncInfo = findViewById(R.id.txt_tnc_info);
        imgShopLogo = findViewById(R.id.img_shop_logo);
        Button btnShopNow = findViewById(R.id.btn_shop_now);

        txt_tracked_days = findViewById(R.id.txt_tracked_days);
        txt_confirmed_days = findViewById(R.id.txt_confirmed_days);
        layout_btn_shop_now = findViewById(R.id.layout_btn_shop_now);

        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        layoutMssOnlineCatalogueDetailContainer = findViewById(R.id.layoutMssOnlineCatalogueDetailContainer);
        lblEmptyPage = findViewById(R.id.lblEmptyPage);

        // Content and shop-now button stay hidden and the spinner visible until the detail request
        // answers.
        layoutMssOnlineCatalogueDetailContainer.setVisibility(View.GONE);
        layout_btn_shop_now.setVisibility(View.GONE);

        // MULTIPLY tints the spinner's indeterminate drawable with the primary color.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this,
                R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);
        loadingProgressBar.setVisibility(View.VISIBLE);

        toolbarTitle.setText(R.string.mss_online_store_detail_online_store_title);
        toolbarBack.setOnClickListener(this);
        txtShop.setOnClickListener(this);
        txtTnc.setOnClickListener(this);
        btnShopNow.setOnClickListener(this);

        // Without extras, or with a missing or empty shop_id, no request is made and the screen
        // keeps only the spinner.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            String shopId = extras.getString("shop_id");
            if(shopId != null && shopId.length()>0){
                getMssOnlineCategoryDetail(shopId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each header toggles its own detail text: the name header opens the description, the
        // terms header opens the terms.
        if (v.getId() == R.id.btn_shop_now) {
            navigateToShop(url);
        } else if (v.getId() == R.id.txt_shop) {
            setExpendAndCollapseTextView(txtShop, txtShopInfo);
        } else if (v.getId() == R.id.txt_tnc) {
            setExpendAndCollapseTextView(txtTnc, txtTncInfo);
        } else if (v.getId() == R.id.toolbarBackIcon) {
            onBackPressed();
        }
    }

    /**
     * Does nothing for a null or empty URL. ACTION_VIEW with the parsed URI lets the system choose
     * a handler; if none exists startActivity throws ActivityNotFoundException, which is logged
     * rather than propagated.
     */
    private void navigateToShop(String urls) {
        if (urls != null && urls.length() > 0) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(urls));
                startActivity(browserIntent);
            } catch (ActivityNotFoundException ex) {
                Util.log("error: " + ex.getMessage ());
            }
        }
    }

    /**
     * Builds the value in the primary color followed by the title in the default color; for
     * cp_amount "5" the view shows "5% " colored, then the cash point title. The span runs from 0
     * to value.length(), so value must be non-null.
     */
    private void setPointColor(String value, String title, TextView textView) {
        SpannableStringBuilder str = new SpannableStringBuilder();

        SpannableString coloredValue= new SpannableString(value);
        coloredValue.setSpan(new ForegroundColorSpan(getColor (R.color.colorPrimary)), 0, value.length(), 0);
        str.append(coloredValue);

        str.append(title);
        textView.setText(str, TextView.BufferType.SPANNABLE);
    }

    /**
     * Switches the detail view between VISIBLE and GONE and swaps the header's right-hand
     * drawable: down arrow when collapsed, up arrow when expanded. Any state other than VISIBLE,
     * INVISIBLE included, counts as collapsed and expands.
     */
    private void setExpendAndCollapseTextView(TextView textView, TextView infoTextView) {
        boolean isVisible = infoTextView.getVisibility() == View.VISIBLE;
        if (isVisible) {
            infoTextView.setVisibility(View.GONE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_arrow_down, 0);
        } else {
            infoTextView.setVisibility(View.VISIBLE);
            textView.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_arrow_up, 0);
        }
    }

    /**
     * All views are filled only inside the callbacks, which is why onCreate binds every field
     * before calling this.
     */
    private void getMssOnlineCategoryDetail(String shopId) {
        AppApi.getMssOnlineStoreDetail (shopId, new DataHandler<MssOnlineCatalogueDetailDTO>(MssOnlineCatalogueDetailDTO.class) {
            @Override
            public void onSuccess(MssOnlineCatalogueDetailDTO data) {
                // A null payload is treated as an empty page: the label is shown while the
                // spinner, content and button are hidden.
                if (data != null ){
                    // A missing or empty logo URL falls back to the bundled online-store icon.
                    if (data.company_logo != null && data.company_logo.length()>0){
                        Picasso.get().load(data.company_logo).into(imgShopLogo);
                    }else {
                        imgShopLogo.setImageResource(R.drawable.icon_categories_white_online_store);
                    }

                    // Missing rates still render, with "-" in place of the number but keeping the
                    // % and X suffixes.
                    if (data.cp_amount != null && data.cp_amount.length()>0){
                        setPointColor(data.cp_amount+"% ", getResources().getString(R.string.mss_online_store_detail_cash_point_title), txtCashPoint);
                    }else {
                        setPointColor("-% ", getResources().getString(R.string.mss_online_store_detail_cash_point_title), txtCashPoint);
                    }

                    if (data.rp_amount != null && data.rp_amount.length()>0){
                        setPointColor(data.rp_amount+"X ", getString(R.string.mss_online_store_detail_reward_point_title), txtRewardPoint);
                    }else {
                        setPointColor("-X ", getString(R.string.mss_online_store_detail_reward_point_title), txtRewardPoint);
                    }

                    // A day count "7" becomes "7 Days"; a missing or empty value uses the zero-day
                    // string resource.
                    if (data.tracked_days != null && data.tracked_days.length()>0){
                        txt_tracked_days.setText(String.format("%s Days", data.tracked_days));
                    }else {
                        txt_tracked_days.setText(getString(R.string.mss_online_store_detail_zero_day_title));
                    }

                    if (data.confirmed_days != null && data.confirmed_days.length()>0){
                        txt_confirmed_days.setText(String.format("%s Days", data.confirmed_days));
                    }else {
                        txt_confirmed_days.setText(getString(R.string.mss_online_store_detail_zero_day_title));
                    }

                    if (data.company_name != null && data.company_name.length()>0){
                            txtShop.setText(data.company_name);
                    }else {
                            txtShop.setText("-");
                    }

                    if (data.company_description != null && data.company_description.length()>0){

                        // Order matters: segments are collected from the raw text before the next
                        // line removes the brackets. Example: "Get <10%> back" adds "10%" to
                        // StyledShopList and displays "Get 10% back".
                        printSubsInDelimetersShop(data.company_description);
                        String StripTags = data.company_description.replaceAll ("<", "").replaceAll (">", "");
                        SpannableStringBuilder sb = new SpannableStringBuilder (StripTags);

                        // Bold every occurrence of text that was enclosed in <...>
                        for ( String item : StyledShopList ) {
                            // Each segment is quoted so characters like % or . match literally,
                            // and matching is case-insensitive over the stripped text, so every
                            // occurrence is bolded, not only the bracketed one: "<Note> note"
                            // bolds both words.
                            Matcher m = Pattern.compile (Pattern.quote (item), Pattern.CASE_INSENSITIVE).matcher (StripTags);
                            while ( m.find () ) {
                                sb.setSpan (new StyleSpan (Typeface.BOLD), m.start (), m.end (), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                        txtShopInfo.setText(sb);
                    }else {
                        txtShopInfo.setText("-");
                    }

                    if (data.terms_and_condition != null && data.terms_and_condition.length()>0){

                        // Same collect, strip and bold sequence as the description, using
                        // StyledTnCList.
                        printSubsInDelimeters(data.terms_and_condition);
                        String StripTags = data.terms_and_condition.replaceAll ("<", "").replaceAll (">", "");
                        SpannableStringBuilder sb = new SpannableStringBuilder (StripTags);

                        for ( String item : StyledTnCList ) {
                            Matcher m = Pattern.compile (Pattern.quote (item), Pattern.CASE_INSENSITIVE).matcher (StripTags);
                            while ( m.find () ) {
                                sb.setSpan (new StyleSpan (Typeface.BOLD), m.start (), m.end (), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                        txtTncInfo.setText(sb);

                    } else {
                        txtTncInfo.setText("-");
                    }

                    // The URL is stored before the layout is shown, so a button click always finds
                    // it set.
                    if (data.company_button_url != null && data.company_button_url.length()>0){
                        url = data.company_button_url;
                        layout_btn_shop_now.setVisibility (View.VISIBLE);
                    }else {
                        layout_btn_shop_now.setVisibility (View.GONE);
                    }

                    // The content replaces the spinner only after every field has been filled.
                    layoutMssOnlineCatalogueDetailContainer.setVisibility(View.VISIBLE);
                    loadingProgressBar.setVisibility(View.GONE);
                }else {
                    lblEmptyPage.setVisibility(View.VISIBLE);
                    loadingProgressBar.setVisibility(View.GONE);
                    layoutMssOnlineCatalogueDetailContainer.setVisibility(View.GONE);
                    layout_btn_shop_now.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(MssOnlineCatalogueDetailDTO data) {
                // With a non-null failure payload its msg is shown in a dialog that back and
                // outside touches cannot dismiss; OK closes it and finishes this activity.
                if (data != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(OnlineStoreDetailActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.alert_dialog_info_title));
                    builder.setMessage(data.msg);
                    builder.setPositiveButton (getString(R.string.alert_dialog_ok_text), (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });
                    builder.show();
                }
            }
        });
    }

    // Collects the text found between matching '<' and '>' into StyledTnCList
    private void printSubsInDelimeters(String str) {
        String StripTags;
        // The stack of '<' positions pairs each '>' with the latest unmatched '<', so nested
        // brackets yield the inner segment first: "<a<b>c>" adds "b" then "a<b>c".
        Stack<Integer> stack = new Stack<> ();
        for ( int i = 0; i < str.length(); i++ ) {
            if ( str.charAt(i) == '<' ) {
                stack.add(i);
            } else if ( str.charAt(i) == '>' && !stack.isEmpty() ) {
                int start = stack.peek();
                stack.pop();
                // The end index start + 1 + i - 1 - start simplifies to i, so this is
                // substring(start + 1, i), the text strictly between the pair; "<x>" at index 0
                // gives "x".
                StripTags = str.substring( start + 1, start + 1 + i - 1 - start );
                // Trace to standard output only; it has no effect on the list.
                System.out.print( "printSubsInDelimeters - TnC"+ StripTags + "\n" );
                StyledTnCList.add(StripTags);
            }
        }
    }

    // Collects the text found between matching '<' and '>' into StyledShopList
    private void printSubsInDelimetersShop(String str) {
        String StripTags;
        // Same stack pairing as printSubsInDelimeters, applied to the company description.
        Stack<Integer> stack = new Stack<> ();
        for ( int i = 0; i < str.length(); i++ ) {
            if ( str.charAt(i) == '<' ) {
                stack.add(i);
            } else if ( str.charAt(i) == '>' && !stack.isEmpty() ) {
                int start = stack.peek();
                stack.pop();
                // Also equals substring(start + 1, i), the text between the matched brackets.
                StripTags = str.substring( start + 1, start + 1 + i - 1 - start );
                System.out.print( "printSubsInDelimeters - Shop"+ StripTags + "\n" );
                // Results go to StyledShopList, which the description bolding loop reads.
                StyledShopList.add(StripTags);
            }
        }
    }
}
