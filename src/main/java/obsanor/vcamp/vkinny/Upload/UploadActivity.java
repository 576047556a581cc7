package obsanor.vcamp.vkinny.Upload;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Common.CommonDialog;
import obsanor.vcamp.vkinny.Common.Listener.DialogCallbackListener;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Main.MainActivity;
import obsanor.vcamp.vkinny.Network.NifUpload;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Setting.SettingActivity;
import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.VideoDetail.VideoDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UploadActivity extends BaseActivity implements UploadView {
    /**
     * The receiver reads the percentage from an extra keyed by the PERCENT action name itself.
     */
    public static final String BROADCAST_UPLOAD_PERCENT = "BROADCAST_UPLOAD_PERCENT";
    public static final String BROADCAST_UPLOAD_COMPLETE = "BROADCAST_UPLOAD_COMPLETE";
    public static final String BROADCAST_UPLOAD_CANCELED = "BROADCAST_UPLOAD_CANCELED";
    /**
     * In this class CANCEL is only sent, while the other four actions are only listened for.
     */
    public static final String BROADCAST_UPLOAD_CANCEL = "BROADCAST_UPLOAD_CANCEL";
    public static final String BROADCAST_UPLOAD_FAILED = "BROADCAST_UPLOAD_FAILED";

    public static final String EXTRA_VIDEO_URL = "EXTRA_VIDEO_URL";
    public static final String EXTRA_REMAIN_LENGTH = "EXTRA_REMAIN_LENGTH";
    public static final String EXTRA_UPLOAD_COMPLETE = "EXTRA_UPLOAD_COMPLETE";
    public static final String EXTRA_VIDEO_SEQ = "EXTRA_VIDEO_SEQ";

    private UploadPresenter presenter;

    private String videoTitle;
    /**
     * Byte length of the video, taken in onCreate and sent with every check and thumbnail request.
     */
    private long totalFileLength;
    private File file;
    private String thumbPath;
    private String filePath;
    /**
     * Video duration in milliseconds, set by makeThumbnail and sent with the thumbnail upload.
     */
    private long playTime;

    private ProgressBar mProgressBar;
    private TextView mProgressStatusTextView;
    private int mProgressStatus = 0;
    private Intent serviceIntent;
    private String mVideoUrl;
    private TextView mUploadCancelTextView;

    public static Intent newIntent(Context context, String videoUrl) {
        return newIntent(context, videoUrl, false);
    }

    /**
     * Neither overload puts EXTRA_VIDEO_SEQ, so unless a caller adds it, a completed launch reads
     * sequence 0 in onCreate.
     */
    public static Intent newIntent(Context context, String videoUrl, boolean bUploadComplete) {
        Intent intent = new Intent(context, UploadActivity.class);
        intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
        intent.putExtra(EXTRA_UPLOAD_COMPLETE, bUploadComplete);
        return intent;
    }

    /**
     * The back key does nothing, so leaving goes through the cancel confirmation, a received
     * broadcast or a finish dialog choice.
     */
    @Override
    public void onBackPressed() {

    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == mUploadCancelTextView) {
                cancelUpload();
            }
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // A cancel broadcast goes out on every destroy, including after success or after a
        // confirmed cancel, so any receiver of CANCEL hears it whenever this screen goes away.
        LocalBroadcastManager.getInstance(getBaseContext())
                .sendBroadcast(new Intent(BROADCAST_UPLOAD_CANCEL));
        super.onDestroy();
    }

    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new UploadPresenter(this);

        setContentView(R.layout.activity_upload);
        mVideoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        DLog.i("ddd", "mVideoUrl=" + mVideoUrl);

        // Without a URL there is nothing to upload, so the screen closes before any receiver or
        // view is set up.
        if(mVideoUrl == null) {
            finish();
            return;
        }

        boolean uploadComplete = getIntent().getBooleanExtra(EXTRA_UPLOAD_COMPLETE, false);
        // A launch marked complete skips all upload work and only shows the success dialog.
        if(uploadComplete){
            showFinishDialog(getIntent().getIntExtra(EXTRA_VIDEO_SEQ, 0));
        }else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BROADCAST_UPLOAD_PERCENT);
            intentFilter.addAction(BROADCAST_UPLOAD_COMPLETE);
            intentFilter.addAction(BROADCAST_UPLOAD_CANCELED);
            intentFilter.addAction(BROADCAST_UPLOAD_FAILED);
            // Registered before uploadCheck runs, so no broadcast from a service started later is
            // missed.
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

            mProgressBar = findViewById(R.id.progressbar);
            mProgressStatusTextView = findViewById(R.id.progress_status_textview);
            mUploadCancelTextView = findViewById(R.id.upload_cancel_textview);
            mUploadCancelTextView.setOnClickListener(mClickListener);


            VkinnyPreference.getProperty(UploadActivity.this, "upload_current_video_url", "");

            String path = mVideoUrl.replace("file://", "");
            filePath = path;
            file = new File(path);


            DLog.i("ddd", "path=" + path);
            // The text up to the first underscore plus the underscore is the prefix:
            // "abc_my_clip.mp4" gives prefix "abc_" and title "my_clip". A name with no underscore
            // yields a prefix that never matches, so the title is just the name without ".mp4".
            String namePrefix = file.getName().split("_")[0] + "_";
            videoTitle = file.getName().replace(namePrefix, "").replace(".mp4", "");
            // The title must be set before the thumbnail step that follows, because thumbPath is
            // built by removing "_" + title from the path.
            totalFileLength = file.length();


            //썸네일 생성
            makeThumbnail();

            DLog.i("ddd", "thumbPath=" + thumbPath);
            DLog.i("ddd", "videoTitle=" + videoTitle);
            DLog.i("ddd", "totalFileLength=" + totalFileLength);

            // With the Wi-Fi-only preference on and no Wi-Fi, only the settings dialog is shown
            // and no check is made in this launch.
            if (VkinnyPreference.getUsedWiFi(UploadActivity.this)) {
                if (VkinnyUtils.isWifiOnline(UploadActivity.this)) {
                    uploadCheck();
                } else {
                    showWifiDialog();
                }
            } else {
                uploadCheck();
            }
        }
    }

    private void uploadCheck(){
        // The presenter's first argument gets the parsed title and its third the file name minus
        // "_" + title; "abc_my_clip.mp4" sends "my_clip" and "abc.mp4".
        presenter.uploadCheck(videoTitle, totalFileLength, file.getName().replace("_" + videoTitle, ""));
    }


    private void cancelUpload(){
        // Only the confirming button acts: it broadcasts CANCEL, reports RESULT_CANCELED to the
        // caller and closes.
        CommonDialog.showYesNoDialog(this, null, getString(R.string.record_upload_cancel_confirm),
                getString(R.string.common_cancel), getString(R.string.common_ok), new DialogCallbackListener() {
                    @Override
                    public void onSelectYes() {
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent(BROADCAST_UPLOAD_CANCEL));
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onSelectNo() {
                    }
                });
    }

    private void deleteLocalVideo(){
        getContentResolver().delete(Uri.parse(mVideoUrl), null, null);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void error(int reason, String errorDesc) {
        DLog.i("ddd", "UploadActivity error code=" + reason + " message=" + errorDesc);
        // Only codes 204 and 8208 go on to the thumbnail upload, whose reply returns through
        // onUploadThumbnail; any other error is only logged and leaves the screen as it is.
        if(reason == 204 || reason == 8208) {
            //썸네일 업로드
            presenter.uploadThumbnail(videoTitle, totalFileLength,
                    file.getName().replace("_" + videoTitle, ""), playTime, new File(thumbPath));
        }
    }

    @Override
    public void onUploadCheck(NifUpload.UploadResult result) {
        uploadProcess(result);
    }

    @Override
    public void onUploadThumbnail(NifUpload.UploadResult result) {
        uploadProcess(result);
    }

    /**
     * Handles both server replies. With a thumbnail on record, a remainingSize of 0 means the
     * whole video is on the server, so the saved URL preference is cleared, the local thumbnail
     * and video are deleted and success is shown; any other size hands the rest to UploadService.
     * Without a thumbnail, one is sent first and its reply comes back here.
     */
    private void uploadProcess(NifUpload.UploadResult result){
        if(result.hasThumbnail) {
            if (result.remainingSize == 0) {
                VkinnyPreference.setProperty(UploadActivity.this, "upload_current_video_url", "");
                new File(thumbPath).delete();

                file.delete();
                showFinishDialog(result.myVideoSeq);
            } else {
                startUploadService(result.remainingSize);
            }
        }else{
            file = new File(mVideoUrl.replace("file://", ""));
            presenter.uploadThumbnail(videoTitle, totalFileLength,
                    file.getName().replace("_" + videoTitle, ""), playTime, new File(thumbPath));
        }
    }

    private void startUploadService(long remainLength) {
        serviceIntent = new Intent(this, UploadService.class);
        serviceIntent.putExtra(EXTRA_VIDEO_URL, mVideoUrl);
        serviceIntent.putExtra(EXTRA_REMAIN_LENGTH, remainLength);
        startService(serviceIntent);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch(intent.getAction()){
                case BROADCAST_UPLOAD_PERCENT:
                    int percent = intent.getIntExtra(BROADCAST_UPLOAD_PERCENT, -1);
                    // Zero and the missing-extra default of -1 are both ignored, so a broadcast
                    // never moves the bar back to 0.
                    if(percent > 0){
                        setPercentage(percent);
                    }
                    break;
                case BROADCAST_UPLOAD_COMPLETE:
                    mProgressBar.setProgress(100);
                    mProgressStatusTextView.setText(String.valueOf(100));

                    // The notification posted under UploadService.UPLOAD_NOTI_ID is cancelled
                    // before the dialog appears.
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(UploadService.UPLOAD_NOTI_ID);

                    // A missing sequence extra falls back to 0.
                    showFinishDialog(intent.getIntExtra(EXTRA_VIDEO_SEQ, 0));
                    break;
                case BROADCAST_UPLOAD_CANCELED:
                    cancelFinish();
                    break;
                case BROADCAST_UPLOAD_FAILED:
                    showFailDialog();
                    break;
            }
        }
    };


    private void cancelFinish(){
        setResult(RESULT_CANCELED);
        finish();
    }

    private void setPercentage(int percentage){
        mProgressBar.setProgress(percentage);
        mProgressStatusTextView.setText(String.valueOf(percentage));
    }

    /**
     * Both choices finish this screen: yes opens the uploaded video's detail by its sequence, no
     * opens MainActivity with MY_VIDEO.
     */
    private void showFinishDialog(final int videoSeq){
        CommonDialog.showYesNoDialog(this, null, getString(R.string.record_upload_success),
                getString(R.string.common_no), getString(R.string.common_yes), new DialogCallbackListener() {
                    @Override
                    public void onSelectYes() {
                        startActivity(VideoDetailActivity.newIntent(UploadActivity.this, VkinnyDefine.MY_VIDEO, videoSeq, false, true));
                        finish();
                    }

                    @Override
                    public void onSelectNo() {
                        startActivity(MainActivity.newIntent(UploadActivity.this, VkinnyDefine.MY_VIDEO));
                        finish();
                    }
                });
    }

    /**
     * Only the settings button acts, and nothing here restarts the check on return from settings.
     */
    private void showWifiDialog(){
        CommonDialog.showYesNoDialog(this, getString(R.string.common_wifi_alert_title),
                getString(R.string.common_wifi_alert_txt), getString(R.string.common_cancel),
                getString(R.string.common_wifi_alert_setting), new DialogCallbackListener() {
                    @Override
                    public void onSelectYes() {
                        startActivity(new Intent(UploadActivity.this, SettingActivity.class));
                    }

                    @Override
                    public void onSelectNo() {
                    }
                });
    }


    /**
     * Retry reruns the whole check, so the server's remainingSize decides where the upload
     * resumes.
     */
    private void showFailDialog(){
        CommonDialog.showYesNoDialog(this, null, getString(R.string.record_upload_progress_alert),
                getString(R.string.common_cancel), getString(R.string.record_upload_progress_retry),
                new DialogCallbackListener() {
                    @Override
                    public void onSelectYes() {
                        uploadCheck();
                    }
                    @Override
                    public void onSelectNo() {
                    }
                });
    }


    /**
     * Opens the video with MediaMetadataRetriever, saves one frame as a JPEG next to it and
     * records the duration; it relies on filePath and videoTitle set earlier in onCreate.
     */
    private void makeThumbnail(){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);

        String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
        // Example: "/dir/abc_title.mp4" becomes "/dir/thumb_abc_title.mp4", then
        // "/dir/thumb_abc.mp4", then "/dir/thumb_abc.jpg"; only the trailing "mp4" changes.
        thumbPath = filePath.replace(filename, "thumb_" + filename).replace("_" + videoTitle, "").replaceAll("mp4$", "jpg");
        // The time is in microseconds, so this asks for the sync frame closest to 100 µs.
        Bitmap bitmap = retriever.getFrameAtTime(100, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        SaveBitmapToFileCache(bitmap, thumbPath);


        // The duration metadata is a millisecond count in text form.
        playTime = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        DLog.i("ddd", "makeThumbnail thumbPath=" + thumbPath);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the path when the output stream both opened and closed; the boolean from compress
     * does not affect the result, and a null bitmap returns null with nothing written.
     */
    private String SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
        if(bitmap == null) {
            return null;
        }

        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;

        try
        {
            out = new FileOutputStream(fileCacheItem);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        catch (SecurityException | IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                    return strFilePath;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // the stream could not be opened or closed
        bitmap.recycle();
        return null;
    }
}
