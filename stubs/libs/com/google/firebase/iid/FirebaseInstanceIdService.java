/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService, the deprecated token-refresh
 * service of Firebase Instance ID. firebase-iid 20.1.5, the version firebase-messaging 20.1.5
 * requires, no longer has it; the later firebase-iid that keeps an empty one does not work with
 * that firebase-messaging. Like that empty one, no token event reaches it: the token is read
 * through FirebaseInstanceId.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
