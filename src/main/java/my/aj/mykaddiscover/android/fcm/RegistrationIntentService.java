/*
 * Fetches the current Firebase instance token on the IntentService worker thread and passes it,
 * possibly null, to sendRegistrationToServer. The log records only whether a token arrived, never
 * its value.
 */
package my.aj.mykaddiscover.android.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        // TAG also becomes the worker thread's name.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        System.out.println("Start FCM Registration Token");
        String token = FirebaseInstanceId.getInstance().getToken();
        System.out.println("FCM Token : " + (token != null ? "received" : "null"));
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
    }

    public void touch(String str) {

    }

}
