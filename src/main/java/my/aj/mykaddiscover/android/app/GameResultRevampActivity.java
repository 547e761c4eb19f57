/*
 * Shows the prize from a game and lets the user share a screenshot of the result or go back to the
 * home tab. onCreate picks the prize image from a byte-array extra, or for the "treasure" reward
 * type from a fixed drawable chosen by prize name, and otherwise announces the prize in a dialog
 * that closes the screen. Sharing runs through a storage permission check, then takeScreenshot
 * writes the root layout as a JPEG to external storage, and shareScreenshot hands it to a chooser
 * through a FileProvider URI. The home button and the back key both open TabHostActivity on its
 * home tab and finish with RESULT_OK.
 */
package my.aj.mykaddiscover.android.app;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.ButterKnife;

import java.io.File;
import java.io.FileOutputStream;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.PermissionChecker;

public class GameResultRevampActivity extends AppCompatActivity
{
    /**
     * Extra keys that callers put on the starting Intent.
     */
    public static final String INTENT_PARAMS_PRIZE_BITMAP = "prizeBitmap";
    public static final String INTENT_PARAMS_PRIZE_NAME = "prizeName";
    public static final String INTENT_PARAMS_REWARD_TYPE = "rewardType";

    private Context context = this;

    private ImageView shareButton, backToHomeButton, imgRedemptionDescription;
    private RelativeLayout gameResultRootLayout, gameResultContentLayout, layoutTreasureHeaderContainer;

    private String strPrizeName, strRewardType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_result_revamp);
        ButterKnife.bind(this);

        // The status bar is cleared of translucency and made transparent, and the layout draws
        // full screen beneath it.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ss_transparent));

        ImageView gameResult = findViewById(R.id.gameResult);
        backToHomeButton = findViewById(R.id.backToHomeButton);
        shareButton = findViewById(R.id.shareButton);
        gameResultRootLayout = findViewById(R.id.gameResultRootLayout);
        gameResultContentLayout = findViewById(R.id.gameResultContentLayout);
        layoutTreasureHeaderContainer = findViewById(R.id.layoutTreasureHeaderContainer);
        imgRedemptionDescription = findViewById(R.id.imgRedemptionDescription);

        Intent intent = getIntent();
        // With no extras at all, only an error dialog is shown, and its OK button closes the
        // screen.
        if(intent != null && getIntent().getExtras() != null){
            if (getIntent().getStringExtra(INTENT_PARAMS_REWARD_TYPE) != null)
            {
                strRewardType = getIntent().getStringExtra(INTENT_PARAMS_REWARD_TYPE);
                // The redemption description is shown only for the "treasure" reward type; any
                // other non-null type hides it.
                if(strRewardType != null && strRewardType.equals("treasure")){
                    imgRedemptionDescription.setVisibility(View.VISIBLE);
                }else{
                    imgRedemptionDescription.setVisibility(View.GONE);
                }
            }

            // A prize bitmap takes precedence over a prize name; the byte array is decoded over
            // its full length.
            if(getIntent().getByteArrayExtra(INTENT_PARAMS_PRIZE_BITMAP) != null){
                gameResult.setImageBitmap(BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra(INTENT_PARAMS_PRIZE_BITMAP), 0, getIntent().getByteArrayExtra(INTENT_PARAMS_PRIZE_BITMAP).length));
            }else if (getIntent().getStringExtra(INTENT_PARAMS_PRIZE_NAME) != null)
            {
                strPrizeName = getIntent().getStringExtra(INTENT_PARAMS_PRIZE_NAME);
                // A treasure prize name picks a bundled drawable; a name not in the switch leaves
                // the image from the layout.
                if(strRewardType != null && strRewardType.equals("treasure")){
                    if(strPrizeName != null){
                        switch (strPrizeName){
                            case "MSS T-shirt":
                                gameResult.setImageResource(R.drawable.img_mss_round_neck_tshirt);
                                break;
                            case "MSS Face Mask":
                                gameResult.setImageResource(R.drawable.img_mss_face_mask);
                                break;
                            case "MSS Pendrive (Black)":
                                gameResult.setImageResource(R.drawable.img_mss_pen_drive_black);
                                break;
                            case "MSS Hat":
                                gameResult.setImageResource(R.drawable.img_mss_cap);
                                break;
                            case "MSS Hoodie":
                                gameResult.setImageResource(R.drawable.img_mss_hoodie);
                                break;
                            case "MSS Pendrive (Purple)":
                                gameResult.setImageResource(R.drawable.img_mss_pen_drive_purple);
                                break;
                        }
                    }

                }else{
                    // For any other reward type the prize name is shown in a non-cancelable
                    // dialog, filled into the format string, and OK finishes with RESULT_OK.
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getString(R.string.alert_dialog_congratulation_title));
                    alertDialog.setMessage(String.format(getString(R.string.gaming_you_have_won_text), getIntent().getStringExtra(INTENT_PARAMS_PRIZE_NAME)));
                    alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                    alertDialog.show();
                }
            }
        }else{
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getString(R.string.alert_dialog_web_error_title));
            alertDialog.setMessage(getString(R.string.alert_dialog_game_general_error_message));
            alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
            alertDialog.show();
        }

        backToHomeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The home tab is opened before this screen finishes, and the caller receives
                // RESULT_OK.
                routeToLanding();
                setResult(RESULT_OK);
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener takes the screenshot once the storage permission is available; when
                // the system has to ask the user, the answer arrives in
                // onRequestPermissionsResult, which leads to the same call.
                PermissionChecker.permissionsSingleCheck(GameResultRevampActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionChecker.MyPermissionListener()
                {
                    @Override
                    public void isComplete()
                    {
                        takeScreenshot();
                    }
                });
            }
        });

        gameResultRootLayout.post(new Runnable() {
            @Override
            public void run() {
                int rootLayoutHeight = gameResultRootLayout.getHeight();
                int layoutTreasureHeaderHeight = layoutTreasureHeaderContainer.getHeight();
                int contentLayoutHeight = gameResultContentLayout.getHeight();
                int paddingValue = (rootLayoutHeight - contentLayoutHeight)/2;

            }
        });
    }

    private void routeToLanding()
    {
        Intent landingIntent = new Intent(this, TabHostActivity.class);
        // CLEAR_TOP with SINGLE_TOP closes the activities above an existing TabHostActivity and
        // hands this intent to that instance instead of stacking a new one.
        landingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        landingIntent.putExtra(Constants.INTENT_MSS_APP_TAB_TYPE, TabHostActivity.TabType.HOME_TAB);
        startActivity(landingIntent);
    }

    /**
     * Captures the root layout without its two buttons, writes it to one fixed file (so each share
     * overwrites the last) and shares it. Any error, including a missing file or permission, is
     * caught and only printed, so sharing simply does not happen.
     */
    private void takeScreenshot()
    {
        try
        {
            String mPath = Environment.getExternalStorageDirectory().toString() + "/mss_screenshot.jpg";
            View targetView = gameResultRootLayout;

            // The buttons are hidden so they are left out of the captured image.
            shareButton.setVisibility(View.GONE);
            backToHomeButton.setVisibility(View.GONE);

            targetView.setDrawingCacheEnabled(true);
            Bitmap cache = targetView.getDrawingCache();
            // A copy is taken because disabling the drawing cache on the next line releases the
            // cached bitmap.
            Bitmap b = cache != null ? Bitmap.createBitmap(cache) : null;
            targetView.setDrawingCacheEnabled(false);

            // The buttons come back before the null check, so they reappear even when nothing was
            // captured.
            shareButton.setVisibility(View.VISIBLE);
            backToHomeButton.setVisibility(View.VISIBLE);
            if(b == null){
                return;
            }

            File pictureFile = new File(mPath);

            // try-with-resources closes the stream even when compress throws.
            try (FileOutputStream fos = new FileOutputStream(pictureFile))
            {
                b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }

            shareScreenshot(pictureFile);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    private void shareScreenshot(File imagePath)
    {
        // The authority must match a FileProvider declared by the app, and the file must lie in
        // one of its configured paths; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, "my.aj.mykaddiscover.android.fileprovider", imagePath);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.about_us_share_with_friends)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Hands the permission answer to PermissionChecker; its listener ends in takeScreenshot,
        // just as the share button's listener does.
        PermissionChecker.onSingleRequestPermissionResult(this, requestCode, permissions, grantResults, new PermissionChecker.MyPermissionListener()
        {
            @Override
            public void isComplete()
            {
                takeScreenshot();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back behaves exactly like the home button.
        routeToLanding();
        setResult(RESULT_OK);
        finish();
    }
}
