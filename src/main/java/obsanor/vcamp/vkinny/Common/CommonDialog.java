/*
 * Static helpers that build modal dialogs from the shared dialog_default layout, with one button
 * in showConfirmDialog and two in showYesNoDialog. Title and message views are filled and set
 * visible only when their text is non-null and non-empty. Each button reports through the optional
 * DialogCallbackListener and then dismisses the dialog. Back press and outside touches are
 * disabled, so a button is the only way to close either dialog.
 */
package obsanor.vcamp.vkinny.Common;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.Listener.DialogCallbackListener;
import obsanor.vcamp.vkinny.R;

public class CommonDialog {

    /**
     * 확인 다이얼로그
     *
     * @param mContext  context
     * @param title     제목
     * @param msg       내용
     * @param firstText 확인 텍스트
     * @param callback  콜백 리스너
     */
    public static void showConfirmDialog(Context mContext, String title, String msg, String firstText, final DialogCallbackListener callback) {
        final Dialog mDialog = new AppCompatDialog(mContext);
        mDialog.setContentView(R.layout.dialog_default);
        TextView titleTextView = mDialog.findViewById(R.id.title_textview);
        // A null or empty title leaves the title view with whatever visibility and text the layout
        // defines.
        if (title != null && !title.equals("")) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }
        TextView messageTextView = mDialog.findViewById(R.id.message_textview);
        if (msg != null && !msg.equals("")) {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(msg);
        }
        TextView firstButton = mDialog.findViewById(R.id.first_btn_textview);
        firstButton.setText(firstText);
        TextView secondButton = mDialog.findViewById(R.id.second_btn_textview);
        // Hiding the second button turns the two-button layout into a single-button confirmation.
        secondButton.setVisibility(View.GONE);


        // Without these two calls the dialog could close without any callback firing.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed; the dialog still dismisses, acting as a plain
                // notice.
                if (callback != null) callback.onSelectYes();
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * 확인, 취소 버튼이 있는 다이얼로그
     *
     * @param mContext   context
     * @param title      제목
     * @param msg        내용
     * @param firstText  첫번째 버튼 텍스트(취소)
     * @param secondText 두번째 버튼 텍스트(확인)
     * @param callback   콜백 리스너
     */
    public static void showYesNoDialog(final Context mContext, String title, String msg, String firstText, String secondText, final DialogCallbackListener callback) {
        final Dialog mDialog = new AppCompatDialog(mContext);
        mDialog.setContentView(R.layout.dialog_default);
        TextView titleTextView = mDialog.findViewById(R.id.title_textview);
        if (title != null && !title.equals("")) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }
        TextView messageTextView = mDialog.findViewById(R.id.message_textview);
        if (msg != null && !msg.equals("")) {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(msg);
        }
        TextView firstButton = mDialog.findViewById(R.id.first_btn_textview);
        // firstText labels the cancel choice, which reports onSelectNo; secondText labels the
        // confirm choice, which reports onSelectYes.
        firstButton.setText(firstText);
        final TextView secondButton = mDialog.findViewById(R.id.second_btn_textview);
        secondButton.setText(secondText);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onSelectNo();
                mDialog.dismiss();
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onSelectYes();
                mDialog.dismiss();
            }
        });
        // Cancelling is disabled so the dialog always ends in onSelectNo or onSelectYes when a
        // callback is given.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.show();
    }


}
