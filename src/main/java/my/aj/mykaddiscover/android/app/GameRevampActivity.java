/*
 * Runs one prize claim per visit. A tap on the treasure disables it, shows a blocking progress
 * dialog and calls the claim endpoint. A reply with a non-empty prize name opens the result screen
 * for a result; an empty reply or a failure leads to the error alert. The flag isContextActive is
 * kept by onStart and onStop, and it decides whether that alert is shown or the screen simply
 * finishes. The return from the result screen, whatever its result code, ends this screen too.
 */
package my.aj.mykaddiscover.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.raltalin.android.http.DataHandler;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.component.AppImageView;
import my.aj.mykaddiscover.android.component.GameDTO;
import my.aj.mykaddiscover.android.http.AppApi;
import my.aj.mykaddiscover.android.utils.Util;

/**
 * The prize game offered after an eligible payment. Tapping the treasure claims the prize from the
 * server and opens the result screen. Every way out returns RESULT_OK, like the result screen, so
 * the caller closes as well.
 */
public class GameRevampActivity extends AppCompatActivity {

    /**
     * Request code that ties the result screen's return to onActivityResult; any other code is
     * passed on to the superclass.
     */
    private final int REQUEST_GAME_RESULT = 100;

    /**
     * Holds this activity so the anonymous listeners and the network callback can use it as a
     * Context.
     */
    private Context context;

    private ImageView imgGameTreasure;
    private ProgressDialog progressDialog;

    /**
     * True only between onStart and onStop, so the error path does not build a dialog while the
     * screen is stopped.
     */
    private boolean isContextActive;

    public GameRevampActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_revamp);

        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
        // needed for setStatusBarColor to take effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));

        imgGameTreasure = (ImageView) findViewById(R.id.imgGameTreasure);
        AppImageView closeIcon = (AppImageView) findViewById(R.id.closeIcon);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon goes through onBackPressed, so it also returns RESULT_OK.
                onBackPressed();
            }
        });

        imgGameTreasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so the prize cannot be claimed twice.
                imgGameTreasure.setEnabled(false);
                claimGamePrize();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        isContextActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isContextActive = false;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result screen's result code and data are ignored; its return only closes this
        // screen.
        if (requestCode == REQUEST_GAME_RESULT) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void claimGamePrize() {
        // Empty title, indeterminate and not cancelable, so the user cannot dismiss it while the
        // claim runs; both callbacks dismiss it.
        progressDialog = ProgressDialog.show(context, "", getString(R.string.alert_dialog_progress_dialog_message), true, false);

        AppApi.claimGamePrize(new DataHandler<GameDTO>(GameDTO.class) {
            @Override
            public void onSuccess(GameDTO response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A prize counts only when its name is non-null and non-empty; a null or "" name
                // goes to the error alert. The reward type is passed on as it is, even when null.
                if (response != null && response.prize_name != null && response.prize_name.length() > 0) {
                    Util.log("*** Game Prize : " + response.prize_name + " | Reward Type : " + response.reward_type);

                    Intent intent = new Intent(context, GameResultRevampActivity.class);
                    intent.putExtra(GameResultRevampActivity.INTENT_PARAMS_PRIZE_NAME, response.prize_name);
                    intent.putExtra(GameResultRevampActivity.INTENT_PARAMS_REWARD_TYPE, response.reward_type);
                    // Started for a result so that its return reaches onActivityResult with
                    // REQUEST_GAME_RESULT and finishes this screen.
                    startActivityForResult(intent, REQUEST_GAME_RESULT);
                } else {
                    showGameErrorAlert();
                }
            }

            @Override
            public void onFailure(GameDTO response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The treasure stays disabled after a failure, so the only way on is the alert's
                // button or the close icon.
                showGameErrorAlert();
            }
        });
    }

    private void showGameErrorAlert() {
        // When the screen is stopped, it finishes with RESULT_OK instead of showing the alert.
        if (!isContextActive) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // Not cancelable, so only the OK button closes the alert, and that button also finishes
        // the screen.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.alert_dialog_web_error_title));
        alertDialog.setMessage(getString(R.string.alert_dialog_game_general_error_message));
        alertDialog.setPositiveButton(getString(R.string.alert_dialog_ok_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        alertDialog.show();
    }
}
