/*
 * Handles each incoming FCM message. It takes the title and body from the notification part, and
 * the transaction id and action from the data map. Only while AppCache reports a login does it
 * post a system notification that opens TabHostActivity carrying those transaction values. If the
 * action also equals Constants.NOTIFICATION_TYPE_INFO, ignoring case, it sends a local
 * BROADCAST_MESSAGE_RECEIVED broadcast to receivers registered with LocalBroadcastManager. When
 * nobody is logged in, the message is only written to the log.
 */
package my.aj.mykaddiscover.android.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import my.aj.mykaddiscover.android.R;
import my.aj.mykaddiscover.android.app.TabHostActivity;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Constants;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Empty defaults apply when the message has no notification part, so a data-only message
        // still shows a notification, with a blank title and blank text.
        String messageBody = "";
        String messageTitle = "";
        String transactionId = "";
        String transactionAction = "";

        if (remoteMessage.getNotification() != null) {
            System.out.println("FCM Remote Message Title : " + remoteMessage.getNotification().getTitle());
            System.out.println("FCM Remote Message Body : " + remoteMessage.getNotification().getBody());
            messageBody = remoteMessage.getNotification().getBody();
            messageTitle = remoteMessage.getNotification().getTitle();
        }

        if (remoteMessage.getData() != null) {
            System.out.println("FCM Remote Message Payload : " + remoteMessage.getData().toString());
            // Map.get returns null for a missing key, so both transaction values may be null from
            // here on. The action check below tests for null first, and the values are passed as
            // intent extras.
            transactionId = remoteMessage.getData().get("transaction_id");
            transactionAction = remoteMessage.getData().get("transaction_action");
        }

        // Logged-out users get neither the notification nor the broadcast, even for info-type
        // actions.
        if (AppCache.isLogin()) {
            sendNotification(remoteMessage, messageBody, messageTitle, transactionId, transactionAction);

            // The null and length tests come first, so equalsIgnoreCase is never called on a null
            // action.
            if (transactionAction != null && transactionAction.length() > 0 && transactionAction.equalsIgnoreCase(Constants.NOTIFICATION_TYPE_INFO)) {
                Intent intent = new Intent(Constants.BROADCAST_MESSAGE_RECEIVED);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(RemoteMessage remoteMessage, String messageBody, String messageTitle, String transactionId, String transactionAction) {

        Map<String, String> payload = remoteMessage.getData();
        String title = payload.get("title");
        String message = payload.get("body");

        //Get notification id
        Random rand = new Random();
        // nextInt(999999) yields 0 to 999998. The same value is used as both the notification id
        // and the PendingIntent request code, so a message drawing 4821 gets its own notification
        // slot and its own intent instead of replacing the previous one.
        int notificationId = rand.nextInt(999999);

        Intent intent = new Intent(getApplicationContext(), TabHostActivity.class);
        // Starting an activity from a service needs NEW_TASK. CLEAR_TASK drops the existing task,
        // so TabHostActivity opens as the new root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Constants.NOTIFICATION_INTENT_PARAMS_TRANS_ID, transactionId);
        intent.putExtra(Constants.NOTIFICATION_INTENT_PARAMS_TRANS_ACTION, transactionAction);
        // PendingIntent matching ignores extras, so a distinct request code keeps each
        // notification's transaction values apart. FLAG_ONE_SHOT lets each PendingIntent be sent
        // only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0. Creating a channel whose id already
        // exists leaves its user-visible settings unchanged, and this id must match the one passed
        // to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_id", "my_channel", importance);
            notificationChannel.setDescription("Fire_Notification");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Before Android 8.0 the channel id is ignored, and the priority, defaults and sound set
        // on this builder govern how the alert behaves.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_id");
        notificationBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
                .setWhen(System.currentTimeMillis()).setColor(ContextCompat.getColor(getApplicationContext(), R.color.my_primary_color))
                .setSmallIcon(R.drawable.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setSound(defaultSoundUri).setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_HIGH);

        notificationManager.notify(notificationId, notificationBuilder.build());
        System.out.println("MyFirebaseMessagingService -- sendNotification done");
    }
}
