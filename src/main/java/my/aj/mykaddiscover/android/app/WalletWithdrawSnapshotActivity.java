/*
 * Takes a photo for the withdrawal, shrinks it, and attaches it as Base64 JPEG text to the cached
 * withdrawal details before opening the summary screen. Tapping the card checks the camera
 * permission, requesting it first on API 23 and above, then launches a camera app that writes
 * through a FileProvider URI into a fixed file in internal storage. When the camera returns OK,
 * compressImage loads that file and scales it so its longer side is 800 pixels. It stores the
 * result in the bitmap field, which drives both the preview and the Next button. The photo path
 * survives instance-state saving, and the summary screen's result is passed back to this
 * activity's caller.
 */
package my.aj.mykaddiscover.android.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.ButterKnife;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.CustomFontTextView;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;
import my.aj.mykaddiscover.android.utils.Util;
import my.com.elnefen.SSMobileWalletSDK.vo.innerVo.SSWithdrawalDetailVO;

public class WalletWithdrawSnapshotActivity extends SwipeBackActivity {
    private Context context = this;

    private ImageView snapshotIcImage;
    private RelativeLayout snapshotIcPreviewLayout;
    private CardView cardViewWalletSnapshotFront;

    private Button btnNextWithdrawSnapshotIc;

    /**
     * These request codes only need to be distinct within this activity. The 111 used here does
     * not clash with the bank-detail screen's 111, because each activity receives only its own
     * results.
     */
    private final int REQUEST_CAMERA_PERMISSION = 100;
    private final int REQUEST_CAPTURE_IMAGE = 111;
    private final int REQUEST_WITHDRAWAL_SUMMARY = 222;
    /**
     * Set by createTempInternalStorageFile, read by compressImage, and saved and restored with the
     * instance state.
     */
    private String mCurrentPhotoPath;

    /**
     * The scaled photo, null until a capture decodes successfully. It gates both the Next button
     * and the upload.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_withdraw_snapshot_ic);
        // The path is restored so that, if the activity is recreated while the camera is open, the
        // camera result can still find the file it wrote.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        ButterKnife.bind(this);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        btnNextWithdrawSnapshotIc = (Button) findViewById(R.id.btnNextWithdrawSnapshotIc);
        cardViewWalletSnapshotFront = (CardView) findViewById(R.id.cardViewWalletSnapshotFront);
        snapshotIcImage = (ImageView) findViewById(R.id.snapshotIcImage);
        snapshotIcPreviewLayout = (RelativeLayout) findViewById(R.id.snapshotIcPreviewLayout);

        //Initialize Tool Bar
        Toolbar toolBarWithdrawWalletSnapshot = (Toolbar) findViewById(R.id.toolBarWithdrawWalletSnapshot);
        final AppImageView toolbarBackIcon = (AppImageView) toolBarWithdrawWalletSnapshot.findViewById(R.id.toolbarBackIcon);
        toolbarBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Set tool bar title
        final CustomFontTextView toolBarTitleTxtView = (CustomFontTextView) toolBarWithdrawWalletSnapshot.findViewById(R.id.toolbarTitle);
        toolBarTitleTxtView.setText(getString(R.string.mss_pay_withdraw_activity_top_bar_title));

        setSupportActionBar(toolBarWithdrawWalletSnapshot);

        //Hide back button in tool bar
        if (this.getSupportActionBar() != null){
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Typeface bentonSansMedium = Typeface.createFromAsset(getAssets(), "bentonsansmedium.otf");

        btnNextWithdrawSnapshotIc.setTypeface(bentonSansMedium);

        // The button stays disabled until a photo has been captured and scaled.
        buttonStateListener(false);

        cardViewWalletSnapshotFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permission requests exist only from API 23 (M). On older versions the
                // manifest permission is granted at install time, so the camera opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    } else {
                        capturePhoto();
                    }
                } else {
                    capturePhoto();
                }
            }
        });

        btnNextWithdrawSnapshotIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button at once blocks a double tap. onResume re-enables it on
                // return because bitmap is still set.
                btnNextWithdrawSnapshotIc.setEnabled(false);

                if (bitmap != null) {
                    Util.log("***** After resize bitmap :: width : " + bitmap.getWidth() + " | height : " + bitmap.getHeight());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The photo is encoded as JPEG at quality 75. Base64.DEFAULT also wraps the
                    // encoded text with line breaks.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                    byte[] byteArray = baos.toByteArray();
                    String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    // If the cache is empty, the summary screen still opens but no image is
                    // stored.
                    if (AppCache.withdrawalDetailVO != null) {
                        SSWithdrawalDetailVO ssWithdrawalDetailVO = AppCache.withdrawalDetailVO;
                        ssWithdrawalDetailVO.setIdentificationImage(encodedImage);
                        AppCache.withdrawalDetailVO = ssWithdrawalDetailVO;
                    }

                    Intent i = new Intent(context, WalletWithdrawSummaryActivity.class);
                    startActivityForResult(i, REQUEST_WITHDRAWAL_SUMMARY);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the capture path so a recreated activity can still load the photo.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the button that Next disabled, as long as a photo is still held.
        if (bitmap != null) {
            buttonStateListener(true);
        } else {
            buttonStateListener(false);
        }
    }

    private void buttonStateListener(boolean state) {
        if (state) {
            btnNextWithdrawSnapshotIc.setEnabled(true);
            btnNextWithdrawSnapshotIc.setBackgroundResource(R.drawable.solid_button);
        } else {
            btnNextWithdrawSnapshotIc.setEnabled(false);
            btnNextWithdrawSnapshotIc.setBackgroundResource(R.drawable.solid_button_gray);
        }
    }

    /**
     * Does nothing if no activity can handle the capture intent, or if the file cannot be created
     * (that IOException is ignored). The file name is fixed, so each capture overwrites the
     * previous one.
     */
    private void capturePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File file = null;
            try {
                file = createTempInternalStorageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (file != null) {
                // The authority string must match a FileProvider the app declares, and that
                // provider's paths must cover the images directory; otherwise getUriForFile
                // throws.
                Uri photoURI = FileProvider.getUriForFile(context, "my.aj.mykaddiscover.android.fileprovider", file);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
            }
        }
    }

    /**
     * An empty permissions array means the request was interrupted, so nothing happens. The
     * permission is re-checked directly rather than read from grantResults. When it is denied and
     * no rationale should be shown, the user is pointed to the system settings, since asking again
     * would not show a prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (permissions.length == 0) {
                    break;
                }
                if (ActivityCompat.checkSelfPermission(context,
                        permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    capturePhoto();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                        Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title),
                                "To access this function, you need to enable the permission in Setting > App Manager > App Permission");
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The card is hidden and the preview shown before decoding. If decoding fails, bitmap
            // keeps its earlier value, either a previous photo or null.
            case REQUEST_CAPTURE_IMAGE :
                if (resultCode == RESULT_OK) {
                    //Hide card view container
                    cardViewWalletSnapshotFront.setVisibility(View.INVISIBLE);
                    //Show snapshot preview layout
                    snapshotIcPreviewLayout.setVisibility(View.VISIBLE);

                    compressImage();

                    if (bitmap != null) {
                        snapshotIcImage.setImageBitmap(bitmap);
                    }
                }
                break;
            // Uses the same relay as the bank-detail screen. An access-denied string is forwarded
            // and the screen closes. No data closes with RESULT_OK. Anything else keeps the screen
            // open.
            case REQUEST_WITHDRAWAL_SUMMARY :
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        if (data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR) != null &&
                                data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR).length() > 0) {
                            Intent intent = new Intent();
                            intent.putExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR,
                                    data.getStringExtra(Constants.INTENT_PARAMS_ACCESS_DENIED_ERROR));
                            setResult(RESULT_OK, intent);
                            this.finish();
                        }

                        //Nothing to do here
                    } else {
                        setResult(RESULT_OK);
                        this.finish();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The return value of mkdir is ignored. createNewFile leaves an existing file in place, so
     * every capture reuses the same path.
     */
    private File createTempInternalStorageFile() throws IOException {
        // Getting internal storage directory path
        File path = new File(getFilesDir(), "images");

        // Checking whether the mentioned directory is available or not
        // and if not, creating one directory in name "images"
        if (!path.exists()) {
            path.mkdir();
        }

        // Creating a new file in the mentioned directory
        File temp = new File(path, "mss_image.jpg");

        // Creating a new empty file inside that directory
        temp.createNewFile();

        mCurrentPhotoPath = temp.getAbsolutePath();

        Util.log("****** Internal Storage Path : " + mCurrentPhotoPath);
        return temp;
    }

    /**
     * The photo is read from mCurrentPhotoPath, so this must run after a capture has written that
     * file.
     */
    public void compressImage() {
        Bitmap bmp = Util.getBitmapFromCamera(mCurrentPhotoPath);
        if (bmp == null) {
            return;
        }

        Util.log("***** Bitmap Height : " + bmp.getHeight());
        Util.log("***** Bitmap Width : " + bmp.getWidth());

        int height = bmp.getHeight();
        int width = bmp.getWidth();

        float maxWidth = 800;
        float maxHeight = 800;
        int newWidthSize = 0;
        int newHeightSize = 0;

        // Scale the longer side down to 800 and keep the aspect ratio
        if (width > height) {
            newWidthSize = (int) maxWidth;
            newHeightSize = (int) (maxWidth / width * height);
        } else if (height > width) {
            newWidthSize = (int) (maxHeight / height * width);
            newHeightSize = (int) maxHeight;
        } else {
            newWidthSize = (int) maxWidth;
            newHeightSize = (int) maxHeight;
        }

        // Passing false means no filtering is used, so the scaling uses nearest-neighbour
        // sampling.
        bitmap = Bitmap.createScaledBitmap(bmp, newWidthSize, newHeightSize, false);
        Util.log("***** Scaled Bitmap Height : " + bitmap.getHeight());
        Util.log("***** Scaled Bitmap Width : " + bitmap.getWidth());

        // The button is enabled as soon as a scaled photo exists. onResume repeats this check
        // whenever the screen returns to the front.
        if (bitmap != null) {
            buttonStateListener(true);
        } else {
            buttonStateListener(false);
        }
    }
}
