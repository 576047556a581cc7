/*
 * Turns incoming FCM data messages into a system notification and stores refreshed tokens in
 * preferences. onMessageReceived drops messages that have no data and checks which packages are
 * running in the foreground. It then passes the data map to sendNotification as JSON text.
 * sendNotification expects the map to hold a data entry whose value is itself JSON, with message
 * as the title and customData as the DATA extra for MainActivity. On API 26 and above it posts on
 * the vkinny channel; below that it posts without a channel.
 */
package obsanor.vcamp.vkinny.Fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Intro.IntroActivity;
import obsanor.vcamp.vkinny.Main.MainActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.model.VKNotification;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    int lastNid = 0;

    /**
     * Keeps the token that Firebase hands over; login sends it as the device token.
     */
    @Override
    public void onNewToken(String token) {
        VkinnyPreference.setProperty(this, VkinnyPreference.KEY_FCM_TOKEN, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();

        DLog.d(TAG, "FCM Message FROM : " + from + "[DATA] : " + remoteMessage.getData());

        // A message with no data payload produces no notification.
        if(data == null || data.size() == 0){
            return;
        }

        // An empty array results when no process is in the foreground; the loop below then runs
        // zero times.
        String[] activePackages = getActivePackages();

        // Counts up to activePackages.length when this app is not in the foreground
        int i, otherPackageCount = 0;
        for (i=0; i < activePackages.length; i++){
            if(activePackages[i].equals(this.getPackageName())){
                break;
            }

            otherPackageCount++;
        }

        String code = data.get("code");

        int _id = (int)(System.currentTimeMillis() / 10);
        int nid = lastNid;

        Intent intent;

        // The count equals the length when the package was not found. This includes having no
        // foreground process at all, where both are 0.
        if(otherPackageCount == activePackages.length){
            intent = new Intent(this, IntroActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }

        // The map as JSON text; the map's own text is not JSON once a value holds a space.
        sendNotification(new JSONObject(data).toString());
    }

    /**
     * msg must be JSON object text; a missing key or malformed JSON throws JSONException, which
     * skips the notification and is only printed.
     */
    private void sendNotification(String msg) {
        JSONObject response = null;
        try {
            response = new JSONObject(msg);
            // The data entry's value is a nested JSON string, so it is parsed a second time to
            // reach message and customData.
            JSONObject noti = new JSONObject(response.getString("data"));


            Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("DATA", noti.getString("customData"));
            // Tapping opens MainActivity with customData in the DATA extra. CLEAR_TOP removes
            // activities above an existing MainActivity, and the PendingIntent can be sent only
            // once. A pending one still waiting takes this message's extra.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id of 0 means each new notification replaces the one shown before.
            int notificationId = 0;

            // From API 26 a notification needs a channel; creating a channel that already exists
            // has no effect, so repeating this for each message does no harm.
            if(Build.VERSION.SDK_INT >= 26){
                String channelId = "vkinny";
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);

                Notification notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this, channel.getId())
                        .setSmallIcon(R.mipmap.ic_large)
                        .setContentTitle(noti.getString("message")) // TODO : 메세지 받아서 조립
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .build();
                notificationManager.notify(notificationId, notification);
            }else{
                // Below API 26 the builder takes no channel id.
                Notification notification = new NotificationCompat.Builder(MyFirebaseMessagingService.this)
                        .setSmallIcon(R.mipmap.ic_large)
                        .setContentTitle(noti.getString("message")) // TODO : 메세지 받아서 조립
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .build();

                notificationManager.notify(notificationId, notification);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This runs after the try block, so it parses msg whether or not the notification was
        // posted.
        Gson g = new Gson();
        VKNotification noti = g.fromJson(msg, VKNotification.class);
    }

    /**
     * Reads only the top activity of the most recent task, so the returned array has exactly one
     * entry.
     */
    private String[] getActivePackagesCompat () throws SecurityException {
        final List<ActivityManager.RunningTaskInfo> taskInfo =
                ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        final ComponentName componentName = taskInfo.get(0).topActivity;
        final String[] activePackages = new String[1];
        activePackages[0] = componentName.getPackageName();
        return activePackages;
    }


    /**
     * Gathers the package names of every process whose importance is foreground; the set removes
     * duplicates when processes share a package, and the array's order is not defined.
     */
    private String[] getActivePackages () {
        final ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        final Set<String>activePackages=new HashSet<String>();
        for (final ActivityManager.RunningAppProcessInfo processInfo: processInfos) {
            if (processInfo.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                activePackages.addAll(Arrays.asList(processInfo.pkgList));
            }
        }
        return activePackages.toArray(new String[activePackages.size()]);
    }
}
