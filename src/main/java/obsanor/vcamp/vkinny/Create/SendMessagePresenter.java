/*
 * Coordinates the send-message screen with four network models. Each public request first shows a
 * shared progress dialog, then passes this presenter as the listener for the call. The matching
 * callback forwards the result to the view while one is attached, and it hides the dialog
 * afterwards in every case. The Context given to the constructor must also implement
 * SendMessageView, because the same object serves as the view, as the dialog's context and, for
 * the duplicate-login case, as the Activity. After detachView, late callbacks still dismiss the
 * dialog but reach no view.
 */
package obsanor.vcamp.vkinny.Create;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.NifCategory;
import obsanor.vcamp.vkinny.Network.NifExternalURL;
import obsanor.vcamp.vkinny.Network.NifUpload;
import obsanor.vcamp.vkinny.Network.model.CategoryModel;
import obsanor.vcamp.vkinny.Network.model.EvaluationModel;
import obsanor.vcamp.vkinny.Network.model.ExternalURLModel;
import obsanor.vcamp.vkinny.Network.model.UploadModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.model.Video;

import java.util.ArrayList;

public class SendMessagePresenter extends BasePresenter implements CategoryModel.CategoryListener, ExternalURLModel.CreateURLListener, EvaluationModel.CallbackListListener, UploadModel.SendMessageListener {
    private Context mContext;
    private SendMessageView view;

    private ExternalURLModel externalURLModel;
    private EvaluationModel evaluationModel;
    private CategoryModel categoryModel;
    private UploadModel uploadModel;

    public SendMessagePresenter(Context context)
    {
        mContext = context;
        // The cast fails with ClassCastException unless the context implements SendMessageView;
        // the same object is later cast to Activity in onSendMessageError.
        this.view = (SendMessageView) mContext;

        externalURLModel = new ExternalURLModel();
        evaluationModel = new EvaluationModel();
        categoryModel = new CategoryModel();
        uploadModel = new UploadModel();
    }

    public void getCategoryList()
    {
        setProgress();

        categoryModel.getCategory(this);
    }

    /**
     * Subcategory results come back through the same onSuccess(ArrayList) callback and
     * view.getCategoryList as the top-level list, so the view receives both kinds of list through
     * one method.
     */
    public void getSubCategoryList(int depth, int parentSeq)
    {
        setProgress();

        categoryModel.getSubCategory(depth, parentSeq, this);
    }

    public void sendMessage(int videoSeq, String title, String contents, String receiverSeqs)
    {
        setProgress();

        uploadModel.sendMessage(videoSeq, title, contents, receiverSeqs, this);
    }

    public void createURL(int videoSeq, String title, String contents, String expiryDate)
    {
        setProgress();

        externalURLModel.createURL(videoSeq, title, contents, expiryDate, this);
    }

    public void createEvaluate(int videoSeq, int evaluatorSeq, String title, String contents)
    {
        setProgress();

        evaluationModel.createEvaluation(videoSeq, evaluatorSeq, title, contents,this);
    }

    /**
     * The three createEvaluate overloads differ only in how many category levels they pass; each
     * reports success through onSuccess(Video).
     */
    public void createEvaluate(int videoSeq, int evaluatorSeq, String title, String contents, int categorySeq)
    {
        setProgress();

        evaluationModel.createEvaluation(videoSeq, evaluatorSeq, title, contents, categorySeq, this);
    }


    public void createEvaluate(int videoSeq, int evaluatorSeq, String title, String contents, int categorySeq, int categoryChildSeq)
    {
        setProgress();

        evaluationModel.createEvaluation(videoSeq, evaluatorSeq, title, contents,categorySeq, categoryChildSeq, this);
    }

    @Override
    public void detachView()
    {
        // Hiding the dialog here stops the spinner even if a request is still in flight; that
        // request's callback then finds view null and only dismisses again.
        dismissProgress();

        if(view != null)
        {
            this.view = null;
        }
    }

    /*************************************
     *  URL 만들기
     *      -> CreateURL
     **************************************/
    @Override
    public void onCreateURLSuccess(NifExternalURL.createURLResult result) {
        if(view != null)
        {
            view.onCreateURL(result);
        }
        dismissProgress();
    }

    /*************************************
     *     영상 평가, 상담 평가 생성
     *         -> Evaluate
     **************************************/
    @Override
    public void onSuccess(Video result) {
        if(view != null)
        {
            view.onCreateEvaluate(result);
        }
        dismissProgress();
    }

    @Override
    public void onSuccess(ArrayList<NifCategory.Category> result) {
        if(view != null)
        {
            view.getCategoryList(result);
        }
        dismissProgress();
    }

    @Override
    public void onError(int code, String message)
    {
        // Unlike onSendMessageError, every code, including 1500, goes straight to view.error.
        if(view != null)
        {
            view.error(code, message);
        }
        dismissProgress();
    }

    @Override
    public void onSendMessageSuccess(NifUpload.SendMessageResult result) {
        if(view != null)
        {
            view.onSendMessage(result);
        }
        dismissProgress();
    }

    @Override
    public void onSendMessageError(int code, String message) {
        if(view != null)
        {
            // 1500: logged in on another device
            if (code == 1500)
            {
                // Code 1500 is handled only while a view is attached; the context is cast to
                // Activity for the multi-login handling instead of showing the error.
                VkinnyUtils.MultiLogin((Activity) mContext);
            }
            else {
                view.error(code, message);
            }

        }

        dismissProgress();
    }

    /**
     * Created lazily on the first request and kept afterwards; dismissProgress does not null it,
     * so later requests call show() on the same handler.
     */
    private ProgressBarHandler mProgressBarHandler;

    private void setProgress()
    {
        if(mProgressBarHandler != null)
        {
            mProgressBarHandler.show();
        }
        else
        {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    /**
     * Does nothing before the first request; otherwise each callback hides and dismisses the one
     * shared dialog, so with overlapping requests the first to finish removes it while others are
     * still running.
     */
    private void dismissProgress()
    {
        if(mProgressBarHandler != null)
        {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
