/*
 * Plays a video full screen from a local copy in an "MSS" folder on external storage, downloading
 * it first when absent. onCreate wires the close icon and, when the intent has extras, runs
 * viewVideo with the id extra, first going through PermissionChecker for write-storage access when
 * isAskPermission says so. viewVideo either plays the existing file or creates it and calls
 * downloadVideo, whose success callback starts playback through playVideo. The close icon deletes
 * the file before finishing.
 */
package my.aj.mykaddiscover.android.app;

import android.Manifest;
import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.ButterKnife;

import com.raltalin.android.http.AppHttpCallback;
import com.raltalin.android.http.AppHttpResponse;

import java.io.File;
import java.io.FileOutputStream;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.utils.PermissionChecker;
import my.aj.mykaddiscover.android.utils.Util;

public class ViewFullVideoActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    public static final String INTENT_PARAMS_VIDEO_URL = "videoURL";
    public static final String INTENT_PARAMS_VIDEO_ID = "videoId";
    private Context context = this;
    private VideoView videoView;
    /**
     * Set by viewVideo to MSS/<id>.mp4; after a close through the icon the file is gone, so
     * opening the same id again downloads it anew.
     */
    private File videoFilePath;
    private ContentLoadingProgressBar loadingProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.applyChangeLanguage(this);
        setContentView(R.layout.activity_view_full_video);
        ButterKnife.bind(this);

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(ViewFullVideoActivity.this, R.color.colorWhite));

        loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.loadingProgressBar);
        AppImageView closeVideoIcon = (AppImageView) findViewById(R.id.closeVideoIcon);
        videoView = (VideoView) findViewById(R.id.videoView);

        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.my_primary_color), PorterDuff.Mode.MULTIPLY);
        closeVideoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoFilePath != null && videoFilePath.exists()) {
                    videoFilePath.delete();
                }
                ViewFullVideoActivity.this.finish();
            }
        });

        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            if(PermissionChecker.isAskPermission()) {
                PermissionChecker.permissionsSingleCheck(ViewFullVideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionChecker.MyPermissionListener() {
                    @Override
                    public void isComplete() {
                        // A missing id extra falls back to 0, giving the file name 0.mp4.
                        viewVideo(getIntent().getLongExtra(INTENT_PARAMS_VIDEO_ID, 0));

                    }
                });
            } else {
                viewVideo(getIntent().getLongExtra(INTENT_PARAMS_VIDEO_ID, 0));
            }

        }

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {}

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        loadingProgressBar.setVisibility(View.GONE);
        mediaPlayer.start();
    }

    private void viewVideo(long mediaId) {
        // Example: video id 42 maps to MSS/42.mp4 under the external storage root; the folder is
        // created on first use.
        final File folder = new File(Environment.getExternalStorageDirectory(), "MSS");
        if (!folder.exists()) {
            folder.mkdir();
        }

        videoFilePath = new File(folder, mediaId + ".mp4");
        boolean itemExists = false;
        if (videoFilePath.exists()) {
            itemExists = true;
            loadingProgressBar.setVisibility(View.GONE);
            playVideo(videoFilePath.getPath());
        }

        if (!itemExists) {
            // Creates an empty file at the path before the download starts; only the path is then
            // passed to downloadVideo.
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(videoFilePath);
                os.flush();
                os.close();
                os = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            downloadVideo(mediaId, videoFilePath.getPath());
        }

    }

    private void downloadVideo(long mediaId, final String filePath) {
        AppApi.downloadFile(filePath, mediaId, new AppHttpCallback() {
            @Override
            public void onSuccess(AppHttpResponse response) {
                loadingProgressBar.setVisibility(View.GONE);
                playVideo(filePath);
            }

            @Override
            public void onFailure(AppHttpResponse response) {
                // A failed download removes the file at that path, so the next open does not find
                // it and play it as a stored copy.
                new File(filePath).delete();
                loadingProgressBar.setVisibility(View.GONE);
                Util.showAlertDialog(context, getString(R.string.alert_dialog_info_title), "Video loaded failed. Please try again");

            }
        });

    }

    private void playVideo(String filePath) {
        // Playback starts from the listener set here once the player is prepared; callers hide the
        // progress bar before calling.
        videoView.setVideoPath(filePath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the permission result to PermissionChecker, the same helper that started the
        // request in onCreate.
        PermissionChecker.onRequestPermissionResult(this, requestCode, permissions, grantResults);
    }
}
