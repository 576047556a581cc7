/*
 * Connects the main screen to three data models. Each request method can show a progress bar and
 * then starts a load whose result comes back to this object through the listener callbacks. The
 * success callbacks pass the result to the view and hide the progress bar. The view is the
 * constructor's context cast to MainView. After detachView clears it, late callbacks skip the
 * view, but the video list and popup callbacks still hide the progress bar. Device videos are read
 * from local storage and go through the same success path as network lists. Error code 1500 from
 * any of the three models goes to the multi-login handling instead of the view.
 */
package obsanor.vcamp.vkinny.Main;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Network.NifNotice;
import obsanor.vcamp.vkinny.Network.NifNotification;
import obsanor.vcamp.vkinny.Network.model.NoticeListModel;
import obsanor.vcamp.vkinny.Network.model.NotificationModel;
import obsanor.vcamp.vkinny.Network.model.VideoListModel;
import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.model.Video;
import obsanor.vcamp.vkinny.model.VideoList;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class MainPresenter extends BasePresenter implements VideoListModel.VideoListListener, NoticeListModel.PopupCallbackListener, NotificationModel.NotificationListListener {

    private Context mContext;
    private MainView view;
    private VideoListModel videoListModel;
    private NoticeListModel noticeListModel;
    private NotificationModel notificationModel;

    private ProgressBarHandler mProgressBarHandler;

    /**
     * The context must implement MainView, since it is cast here, and must be an Activity, since
     * it is cast to Activity when code 1500 arrives.
     */
    public MainPresenter(Context context) {
        mContext = context;
        view = (MainView) context;

        videoListModel = new VideoListModel();
        noticeListModel = new NoticeListModel();
        notificationModel = new NotificationModel();
        mProgressBarHandler = new ProgressBarHandler(mContext);
    }

    /**
     * page and size go to the model unchanged, and the result arrives at onVideoListSuccess or
     * onVideoListError; the other paged list methods below follow the same pattern.
     */
    public void getMyVideoList(int page, int size, boolean showProgress) {
        if (showProgress) {
            mProgressBarHandler.show();
        }
        videoListModel.getMyVideoList(page, size, this);
    }

    public void getSendMessageList(int page, int size, boolean showProgress) {
        if (showProgress) {
            mProgressBarHandler.show();
        }
        videoListModel.getSendMessageList(page, size, this);
    }

    public void getReceiveMessageList(int page, int size, boolean showProgress) {
        if (showProgress) {
            mProgressBarHandler.show();
        }
        videoListModel.getReceiveMessageList(page, size, this);
    }

    /**
     * Runs on the calling thread and delivers its result through onVideoListSuccess before it
     * returns.
     */
    public void getDeviceList(boolean showProgress) {
        if (showProgress) {
            mProgressBarHandler.show();
        }

        ArrayList<Video> videos = new ArrayList<Video>();

        File saveDir = new File(VkinnyUtils.getSaveDir(mContext));
        // listFiles returns null when the directory is missing or unreadable, which here produces
        // an empty list.
        File[] fileList = saveDir.listFiles();
        // 저장된 영상이 없어도 빈 목록을 그대로 전달한다
        if (fileList != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);

            for (int i = 0 ; i < fileList.length; i++) {
                // Skips any file whose name contains thumb.
                if (!fileList[i].getName().contains("thumb")) {
                    // 파일명 형식: <yyyyMMddHHmmss>_<제목>.mp4
                    String[] videoNames = fileList[i].getName().replace(".mp4", "").split("_");
                    // Only the first underscore separates the stamp from the title. For example,
                    // stamp_my_clip.mp4 splits into stamp, my and clip, but the title becomes
                    // my_clip, so underscores inside the title survive.
                    String title = fileList[i].getName().replace(videoNames[0] + "_", "").replace(".mp4", "");
                    try {
                        Uri fileUri = Uri.fromFile(fileList[i]);

                        DLog.w("ddd", "getDeviceList fileUri.getPath()=" + fileUri.getPath());
                        // parse throws when the prefix is not in the yyyyMMddHHmmss pattern; that
                        // file is logged and left out. The file path is passed for both path
                        // arguments.
                        Video video = new Video(0, title, dateFormat.parse(videoNames[0]).getTime(), 0, 0, 0L, fileUri.getPath(), fileUri.getPath(), "N", null);

                        videos.add(video);
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }
                }
            }
        }
        // 역순으로 배열하기.
        Collections.reverse(videos);
        // Uses the same success path as network results, which also hides the progress bar.
        onVideoListSuccess(new VideoList(0, 0, 0, 0, videos));
    }

    public void getExternalUrlList(int page, int size, boolean showProgress) {
        if (showProgress) {
            mProgressBarHandler.show();
        }
        videoListModel.getExternalUrlList(page, size, this);
    }

    public void getEvaluateList(int page, int size, boolean showProgress) {
        if (showProgress) {
            mProgressBarHandler.show();
        }
        videoListModel.getEvaluateList(page, size, this);
    }

    /**
     * Logs each direct child of file without recursing; it does nothing when file cannot be
     * listed.
     */
    public void searchAllFile(File file) {
        File[] list = file.listFiles();
        if(list==null) return;

        for (File f : list) {
            DLog.i("ddd", "file=" + f.getAbsolutePath());
        }
    }

    /**
     * Unlike the list methods, this always shows the progress bar.
     */
    public void getNoticePopup() {
        mProgressBarHandler.show();
        noticeListModel.getNoticePopup(this);
    }

    public void getNewNotificationBadge() {
        // Requests unread notifications with 1, 1 and the unread status; only the total count is
        // used, as the badge flag. No progress bar is shown.
        notificationModel.getNewNotification(1, 1, VkinnyDefine.READ_STATUS_UNREAD, this);
    }

    @Override
    public void detachView() {
        // Hides and then dismisses the progress bar. Clearing view makes later callbacks skip the
        // view.
        mProgressBarHandler.hide();
        mProgressBarHandler.dismiss();
        view = null;
    }

    @Override
    public void onVideoListSuccess(VideoList videos) {
        if (view != null) {
            view.onGetVideoList(videos);
        }
        mProgressBarHandler.hide();
    }

    @Override
    public void onVideoListError(int code, String message) {
        if (view != null) {
            // 1500: 중복 로그인
            if (code == 1500) {
                VkinnyUtils.MultiLogin((Activity)mContext);
            } else {
                view.onVideoListError(code, message);
            }
        }
        mProgressBarHandler.hide();
    }

    @Override
    public void onSuccess(NifNotice.NoticePopupResult result) {
        if (view != null) {
            view.onGetNoticePopup(result);
        }
        mProgressBarHandler.hide();
    }

    @Override
    public void onError(int code, String message) {
        if (view != null) {
            if (code == 1500) {
                VkinnyUtils.MultiLogin((Activity)mContext);
            } else {
                view.onPopupError(code, message);
            }
        }

        mProgressBarHandler.hide();
    }

    @Override
    public void onNotificationListSuccess(NifNotification.NotificationList notificationList) {
        if (view != null) {
            // Any positive totalCount turns the badge on.
            view.onNewNotification(notificationList.totalCount > 0);
        }

        mProgressBarHandler.hide();
    }

    @Override
    public void onNotificationListError(int code, String message) {
        // Acts only on code 1500; other errors are dropped, and the progress bar is left alone
        // because the badge request never shows it.
        if (view != null) {
            if (code == 1500) {
                VkinnyUtils.MultiLogin((Activity)mContext);
            }
        }
    }
}
