/*
 * Mediates between the inquiry screen and InquiryModel. It forwards page requests to the model and
 * routes the model's success or error callback back to the view. A progress dialog is shown only
 * for scroll-triggered loads and is closed on every callback. After detachView the view is null,
 * and callbacks only close the dialog.
 */
package obsanor.vcamp.vkinny.Inquiry;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.model.InquiryModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.model.Inquiry;

public class InquiryPresenter extends BasePresenter implements InquiryModel.CallbackListListener {

    private Context mContext;
    private InquiryModel inquiryModel;
    private InquiryView view;

    private ProgressBarHandler mProgressBarHandler;


    public InquiryPresenter(Context context) {
        mContext = context;
        // The context must also implement InquiryView, or this cast throws.
        view = (InquiryView) mContext;
        inquiryModel = new InquiryModel();
    }

    @Override
    public void detachView() {
        dismissProgress();
        view = null;
    }


    public void getInquiryList(int currentPage, int pageSize, boolean isScroll) {
        if (isScroll) {
            setProgress();
        }
        inquiryModel.getInquiryList(currentPage, pageSize, this);
    }


    @Override
    public void onSuccess(Inquiry inquiry) {
        dismissProgress();
        if (view != null) {
            view.onGetInquiryList(inquiry);
        }
    }

    @Override
    public void onError(int code, String message){
        dismissProgress();
        if(view != null){
            // Code 1500 goes to the multi-login handler instead of the view's error method.
            if(code == 1500){
                VkinnyUtils.MultiLogin((Activity)mContext);
            }else{
                view.error(code, message);
            }
        }
    }


    private void setProgress() {
        // The handler is created once and reused for later loads.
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
