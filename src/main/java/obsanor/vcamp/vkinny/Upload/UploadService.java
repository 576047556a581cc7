/*
 * Runs one video upload as a started Android service, sending it in parts and showing progress
 * through a notification and local broadcasts. onStartCommand reads the file URL and remaining
 * length from the intent, stores the URL in a preference, builds the notification and hands the
 * first request to UploadServicePresenter. Results come back through onUploadComplete, which
 * either requests the next part with the new remaining size or finishes. onProgressUpdate feeds
 * the notification and broadcasts, and a cancel broadcast received between onCreate and onDestroy
 * goes to the presenter. error and the finishing step both clear the preference and stop the
 * service.
 */
package obsanor.vcamp.vkinny.Upload;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Network.NifUpload;
import obsanor.vcamp.vkinny.Network.core.ProgressRequestBody;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.DLog;

import java.io.File;

public class UploadService extends Service implements UploadServiceView, ProgressRequestBody.UploadCallbacks {

    /**
     * Scale of the notification progress bar; a percentage of 37 from onProgressUpdate fills 37 of
     * 100.
     */
    private static final int PROGRESS_MAX = 100;
    /**
     * The same ID is used to post, update and cancel, so every state replaces a single
     * notification.
     */
    public static final int UPLOAD_NOTI_ID = 1;

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;
    private String mVideoUrl;
    private File file;
    private long totalFileLength; //파일 크기
    private String videoTitle;
    /**
     * Bytes still to send, taken from the starting intent; -1 means the extra was missing.
     */
    private long remainSize;
    private UploadServicePresenter presenter;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding is refused with null.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the local broadcast manager no longer holds
        // this receiver after the service is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onCreate() {
        presenter = new UploadServicePresenter(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_UPLOAD_CANCEL"));
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mVideoUrl = intent.getStringExtra("EXTRA_VIDEO_URL");
        remainSize = intent.getLongExtra("EXTRA_REMAIN_LENGTH", -1L);

        // Both extras are required; -1 is the default that flags a missing remaining length, so
        // the service stops without uploading.
        if (mVideoUrl == null || remainSize == -1L) {
            stopSelf();
            // With NOT_STICKY the system does not recreate the service after killing it, so an
            // interrupted upload is not restarted.
            return Service.START_NOT_STICKY;
        }

        // Marks this URL as the upload in progress; error and the finished branch of
        // onUploadComplete reset it to an empty string.
        VkinnyPreference.setProperty(this, "upload_current_video_url", mVideoUrl);

        // File names are read as prefix_title.mp4: for 123_trip.mp4 splitText is 123_ and
        // videoTitle becomes trip.
        String filePath = mVideoUrl.replace("file://", "");
        file = new File(filePath);
        String[] splitFileName = file.getName().split("_");
        String splitText = splitFileName[0] + "_";
        videoTitle = file.getName().replace(splitText, "").replace(".mp4", "");
        // File.length() returns 0 for a file that does not exist.
        totalFileLength = file.length();

        DLog.i("ddd", "videoTitle="+videoTitle);
        DLog.i("ddd", "totalFileLength="+totalFileLength);

        // The builder must exist before the first upload call, because onProgressUpdate and
        // onUploadComplete update it.
        initProgress();

        // The post name removes _title from the file name, so 123_trip.mp4 gives 123.mp4.
        presenter.upload(videoTitle, totalFileLength, remainSize, file.getName().replace("_"+videoTitle, ""), file, this);

        return Service.START_NOT_STICKY;
    }

    /**
     * Only the cancel action is registered, so a single case is handled and cancellation is
     * delegated to the presenter.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "BROADCAST_UPLOAD_CANCEL":
                    presenter.cancelUpload();
                    break;
            }
        }
    };

    /**
     * Prepares the ongoing notification without posting it; it first appears when onProgressUpdate
     * calls notify. On Android O and later the low-importance channel is created before the
     * builder uses its ID, and tapping opens UploadActivity for this URL.
     */
    private void initProgress() {
        Intent notificationIntent = UploadActivity.newIntent(this, mVideoUrl);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent =PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotifyManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("vkinny","vkinny", NotificationManager.IMPORTANCE_LOW);
            mNotifyManager.createNotificationChannel(channel);
        }

        mBuilder = new NotificationCompat.Builder(this, "vkinny");
        mBuilder.setContentTitle(getString(R.string.record_preview_upload))
                .setContentText(getString(R.string.record_upload_progress) + "0%")
                .setSmallIcon(R.drawable.ic_small)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setProgress(PROGRESS_MAX, 0, false);
    }

    @Override
    public void error(int errorCode, String message) {
        DLog.i("ddd", "UploadService error code="+errorCode);
        mNotifyManager.cancel(UPLOAD_NOTI_ID);
        // Code 500 becomes a failure broadcast and 5000 a cancellation broadcast; any other code
        // sends nothing but still clears the preference and stops the service.
        switch(errorCode) {
            case 500:
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("BROADCAST_UPLOAD_FAILED"));
                break;
            case 5000:
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("BROADCAST_UPLOAD_CANCELED"));
                break;
        }
        VkinnyPreference.setProperty(this, "upload_current_video_url", "");
        stopSelf();
    }

    @Override
    public void onUploadComplete(NifUpload.UploadResult uploadResult) {
        // A positive remainingSize means more to send: report the returned percent, then request
        // the next part with the new remaining size and the same title, length and post name. Zero
        // finishes; a negative value takes neither branch.
        if (uploadResult.remainingSize > 0) {
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("BROADCAST_UPLOAD_PERCENT").putExtra("BROADCAST_UPLOAD_PERCENT", uploadResult.percent));
            presenter.upload(videoTitle, totalFileLength, uploadResult.remainingSize, file.getName().replace("_"+videoTitle, ""), file, this);
        } else if (uploadResult.remainingSize == 0) {
            DLog.i("ddd", "myVideoSeq="+uploadResult.myVideoSeq);
            // This intent carries the video sequence; with request code 0 and FLAG_UPDATE_CURRENT,
            // a matching existing pending intent gets these new extras.
            Intent notificationIntent = UploadActivity.newIntent(this, mVideoUrl, true);
            notificationIntent.putExtra("EXTRA_VIDEO_SEQ", uploadResult.myVideoSeq);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent =PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Turns the notification into a dismissible finished state; setProgress(0, 0, false)
            // removes the bar.
            mBuilder.setContentText(getString(R.string.local_upload_success))
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setContentIntent(pendingIntent)
                    .setProgress(0, 0, false);

            mNotifyManager.notify(UPLOAD_NOTI_ID, mBuilder.build());
            VkinnyPreference.setProperty(this, "upload_current_video_url", "");

            Intent resultIntent = new Intent("BROADCAST_UPLOAD_COMPLETE");
            resultIntent.putExtra("EXTRA_VIDEO_SEQ", uploadResult.myVideoSeq);
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(resultIntent);

            // The thumbnail path is derived from the video path: /dir/123_trip.mp4 becomes
            // /dir/thumb_123_trip.mp4, then /dir/thumb_123.mp4, then /dir/thumb_123.jpg.
            String thumbPath = file.getAbsolutePath().replace(file.getName(), "thumb_"+file.getName());
            thumbPath = thumbPath.replace("_"+videoTitle, "");
            thumbPath = thumbPath.replace("mp4", "jpg");
            File thumb = new File(thumbPath);
            thumb.delete();
            file.delete();
            stopSelf();
        }
    }

    /**
     * Receives a percentage from the request body, redraws the ongoing notification and sends the
     * same percent broadcast that is sent between parts.
     */
    @Override
    public void onProgressUpdate(int percentage) {
        mBuilder.setContentText(getString(R.string.record_upload_progress) + percentage + "%")
                .setProgress(PROGRESS_MAX, percentage, false);
        mNotifyManager.notify(UPLOAD_NOTI_ID, mBuilder.build());
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("BROADCAST_UPLOAD_PERCENT").putExtra("BROADCAST_UPLOAD_PERCENT", percentage));
    }
}
