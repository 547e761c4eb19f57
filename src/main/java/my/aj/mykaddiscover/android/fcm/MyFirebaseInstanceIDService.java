/*
 * Reacts to a token refresh callback by starting RegistrationIntentService, which then fetches the
 * new token in the background.
 */
package my.aj.mykaddiscover.android.fcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
	
	@Override
	public void onTokenRefresh(){
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
	}
}
