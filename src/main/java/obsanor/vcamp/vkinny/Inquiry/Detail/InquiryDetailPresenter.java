/*
 * Sends inquiry detail and delete requests through InquiryModel and hands the results to the
 * InquiryDetailView it was built with. Every request shows a progress dialog first, and every
 * callback, success or error, hides it again. Once detachView clears the view, results are
 * dropped, but the dialog still closes.
 */
package obsanor.vcamp.vkinny.Inquiry.Detail;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.model.InquiryModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.model.Inquiry;

public class InquiryDetailPresenter extends BasePresenter implements InquiryModel.InquiryInfoCallbackListener, InquiryModel.DeleteCallbackListener{

    private Context mContext;

    private InquiryDetailView view;
    private InquiryModel inquiryModel;
    private ProgressBarHandler mProgressBarHandler;

    /**
     * The context must be an object that implements InquiryDetailView; the cast throws otherwise.
     */
    public InquiryDetailPresenter(Context context) {

        mContext = context;
        view = (InquiryDetailView) mContext;
        inquiryModel = new InquiryModel();
    }

    @Override
    public void detachView() {
        dismissProgress();
        view = null;
    }

    public void getInquiryDetail(int id){
        setProgress();
        inquiryModel.getInquiryDetail(id, this);
    }

    public void deleteInquiry(int id){
        setProgress();
        inquiryModel.deleteInquiry(id, this);
    }

    @Override
    public void onSuccess(Inquiry.InquiryInfo inquiryInfo) {
        if (view != null){
            view.onGetInquiryDetail(inquiryInfo);
        }
        dismissProgress();
    }

    @Override
    public void onSuccess() {
        if (view != null){
            view.onDeleteInquiry();
        }
        dismissProgress();
    }

    @Override
    public void onError(int errorCode, String msg) {
        if(view != null){
            // Error code 1500 goes to VkinnyUtils.MultiLogin instead of the view.
            if(errorCode == 1500){
                VkinnyUtils.MultiLogin((Activity) mContext);
            } else {
                view.error(errorCode, msg);
            }
        }
        dismissProgress();
    }

    /**
     * One handler is created on first use and reused for every later request.
     */
    private void setProgress() {
        if(mProgressBarHandler != null){
            mProgressBarHandler.show();
        } else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    /**
     * Does nothing before the first request, because no handler exists yet.
     */
    private void dismissProgress() {
        if(mProgressBarHandler != null) {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
