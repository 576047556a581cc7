/*
 * Sits between the inquiry screen and InquiryModel. Each public call shows a shared progress
 * dialog, then forwards to the model with this presenter as the listener. The model answers
 * through onSuccess or onError. Both pass the answer to the view only while it is attached, and
 * both dismiss the progress whatever happens. The constructor casts its context to
 * InquiryMessageView, so it must be given the activity that implements it.
 */
package obsanor.vcamp.vkinny.Inquiry.Message;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.model.InquiryModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.model.Inquiry;

import java.io.File;

public class InquiryMessagePresenter extends BasePresenter implements InquiryModel.InquiryInfoCallbackListener {

    private Context mContext;
    private InquiryMessageView view;
    private ProgressBarHandler mProgressBarHandler;

    private InquiryModel inquiryModel;

    public InquiryMessagePresenter(Context context) {
        mContext = context;
        // Throws ClassCastException if the context does not implement InquiryMessageView.
        view = (InquiryMessageView)mContext;
        inquiryModel = new InquiryModel();
    }

    @Override
    public void detachView() {
        // Hides the progress, then clears the view, so model callbacks after this point only
        // dismiss the progress again.
        dismissProgress();
        view = null;
    }

    public void inputInquiry(String title, String contents) {
        setProgress();
        inquiryModel.inputInquiry(title, contents, this);
    }

    public void inputInquiry(String title, String contents, File file) {
        setProgress();
        inquiryModel.inputInquiry(title, contents, file, this);
    }

    public void editInquiry(int seq, String title, String contents) {
        setProgress();
        inquiryModel.editInquiry(seq, title, contents, this);
    }

    public void editInquiry(int seq, String title, String contents, File file) {
        setProgress();
        inquiryModel.editInquiry(seq, title, contents, file, this);
    }

    @Override
    public void onSuccess(Inquiry.InquiryInfo data) {
        if(view != null) {
            // The view is notified before the progress is dismissed, so the activity may already
            // be finishing when the dialog closes.
            view.onInputInquiry(data);
        }
        dismissProgress();
    }

    @Override
    public void onError(int code, String message) {
        if(view != null) {
            // 1500: logged in elsewhere
            if(code == 1500) {
                // This code goes to VkinnyUtils.MultiLogin, with the context cast to Activity,
                // instead of to view.error.
                VkinnyUtils.MultiLogin((Activity)mContext);
            } else {
                view.error(code, message);
            }
        }
        dismissProgress();
    }

    /**
     * Creates one handler on first use and reuses it for every later request.
     */
    private void setProgress() {
        if(mProgressBarHandler != null) {
            mProgressBarHandler.show();
        } else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    /**
     * Does nothing if no request has shown progress yet.
     */
    private void dismissProgress() {
        if(mProgressBarHandler != null) {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
