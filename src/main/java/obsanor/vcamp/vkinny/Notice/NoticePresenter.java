/*
 * Connects a NoticeView, which must be the Context passed in, to NoticeListModel by forwarding
 * page requests and sending model callbacks back to the view. A progress dialog may be shown for
 * each request and is dismissed on either callback. detachView clears the view so results that
 * arrive after the screen closes are ignored.
 */
package obsanor.vcamp.vkinny.Notice;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.model.NoticeListModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.model.Notice;

public class NoticePresenter extends BasePresenter implements NoticeListModel.CallbackListener{
    private Context mContext;
    private NoticeView view;
    private NoticeListModel noticeModel;
    private ProgressBarHandler mProgressBarHandler;

    public NoticePresenter(Context context) {
        mContext = context;
        // The context is cast to NoticeView, so it must implement that interface.
        view = (NoticeView) mContext;
        noticeModel = new NoticeListModel();
    }

    @Override
    public void detachView() {
        dismissProgress();
        view = null;
    }

    /**
     * page is a page number, from 1. isShow decides whether the progress dialog appears.
     */
    public void getNoticeList(int page, int pageSize, boolean isShow) {
        if (isShow)
            setProgress();
        noticeModel.getNoticeList(page, pageSize, this);
    }

    @Override
    public void onSuccess(Notice result) {
        dismissProgress();
        if (view != null) {
            view.onNoticeList(result);
        }
    }

    @Override
    public void onError(int code, String msg) {
        dismissProgress();
        if (view != null) {
            // Code 1500 goes to multi-login handling and never reaches the view's error method.
            if (code == 1500) {
                VkinnyUtils.MultiLogin((Activity)mContext);
            } else {
                view.error(code, msg);
            }
        }
    }

    private void setProgress() {
        // Created on first use and reused for later requests.
        if (mProgressBarHandler != null) {
            mProgressBarHandler.show();
        } else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    private void dismissProgress() {
        if (mProgressBarHandler != null) {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
