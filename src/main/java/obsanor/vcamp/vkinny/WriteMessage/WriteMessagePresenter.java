/*
 * Sends a message through UploadModel and passes the result to the WriteMessageView screen that
 * created it. One progress dialog is created with the presenter, shown for each send, and hidden
 * on success or error. Error code 1500 is handled through VkinnyUtils.MultiLogin instead of the
 * view. detachView dismisses the dialog and clears the view.
 */
package obsanor.vcamp.vkinny.WriteMessage;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.NifUpload;
import obsanor.vcamp.vkinny.Network.model.UploadModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;

public class WriteMessagePresenter extends BasePresenter implements UploadModel.SendMessageListener{

    private Context mContext;
    private WriteMessageView view;
    private UploadModel uploadModel;
    private ProgressBarHandler progressBarHandler;

    public WriteMessagePresenter(Context context){
        mContext = context;
        // The Context must implement WriteMessageView. onSendMessageError also casts it to
        // Activity.
        view = (WriteMessageView) mContext;
        uploadModel = new UploadModel();
        progressBarHandler = new ProgressBarHandler(mContext);
    }

    public void sendMessage(int videoSeq, String title, String contents, String receiverSeqs){
        progressBarHandler.show();
        uploadModel.sendMessage(videoSeq, title, contents, receiverSeqs, this);
    }

    @Override
    public void detachView() {
        progressBarHandler.hide();
        progressBarHandler.dismiss();

        if(view != null){
            view = null;
        }
    }

    @Override
    public void onSendMessageSuccess(NifUpload.SendMessageResult result){
        // The result is passed on only while a view is attached. The dialog is hidden either way.
        if(view != null){
            view.onSendMessage(result);
        }
        progressBarHandler.hide();
    }

    @Override
    public void onSendMessageError(int error, String message) {
        if (view != null) {
            // This branch runs only while a view is attached. Code 1500 calls
            // VkinnyUtils.MultiLogin with the context, and every other code goes to view.error.
            if (error == 1500) {
                VkinnyUtils.MultiLogin((Activity) mContext);
            } else { view.error(error, message); }
        }
        progressBarHandler.hide();
    }
}
