package obsanor.vcamp.vkinny.Utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Modal spinner of a presenter. The dialog is made on the first show(), so the handler can be
 * created before setContentView; hide() and dismiss() do nothing when it is not shown, and show()
 * works again after dismiss().
 */
public class ProgressBarHandler {
    private Context mContext;
    private Dialog mDialog;

    public ProgressBarHandler(Context context) {
        mContext = context;
    }

    public void show() {
        if (mDialog == null) {
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(new ProgressBar(mContext));
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.show();
    }

    public void hide() {
        if (mDialog != null) {
            mDialog.hide();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
