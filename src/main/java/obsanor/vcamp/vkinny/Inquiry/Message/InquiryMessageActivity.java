/*
 * Lets the user write a new inquiry or edit an existing one, with a title, a body and an optional
 * image, and hands the send to InquiryMessagePresenter. onCreate wires the views and, when the
 * "CONTENT" extra holds JSON, switches to edit mode and fills the fields from it. Tapping send
 * checks the trimmed text, then picks one of four presenter calls based on two facts: whether an
 * inquiry is being edited, and whether an image was picked. Attaching first runs a
 * storage-permission check and then opens the image picker, and the picked file is kept in mFile
 * for send to read. The presenter reports back through onInputInquiry or error.
 */
package obsanor.vcamp.vkinny.Inquiry.Message;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Common.CommonDialog;
import obsanor.vcamp.vkinny.Common.Listener.DialogCallbackListener;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.DLog;
import obsanor.vcamp.vkinny.Utils.TextCountWatcher;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.Inquiry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InquiryMessageActivity extends BaseActivity implements InquiryMessageView {

    /**
     * Request code for the image picker. onActivityResult tells it apart from
     * VkinnyDefine.REQUEST_PERMISSIONS, which also arrives there when the user returns from the
     * settings screen.
     */
    private final static int PICK_FROM_ALBUM = 1;

    /**
     * Set only in onCreate when edit data arrives, and read only by onInputInquiry to skip the
     * success toast.
     */
    private boolean isEditMode = false;

    private ViewGroup mBackLayout, mSendLayout, mAttachView;
    private TextView mHeaderTextView, mSendTextView, mTitleCountTextView, mContentCountTextView;
    private EditText mTitleEditText, mContentEditText, mAttachFileNameEditText;

    /**
     * Image picked on this screen; null means send without an attachment. An attachment name shown
     * in edit mode does not set it, so saving an edit without picking again uses the
     * three-argument editInquiry.
     */
    private File mFile;

    // Object
    private InquiryMessagePresenter mPresenter;
    /**
     * Its seq identifies the inquiry sent to editInquiry; sendInquiry tests this field for null
     * rather than testing isEditMode.
     */
    private Inquiry.InquiryInfo mInquiryInfoContent; // 문의하기 수정 데이타

    /**
     * One listener is shared by three views and dispatches on view identity, so any other view
     * passed to it does nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == mBackLayout) {
                finish();
            } else if(view == mSendLayout) {
                sendInquiry();
            } else if(view == mAttachView) {
                permissionCheck();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = new InquiryMessagePresenter(this);

        setContentView(R.layout.activity_inquiry_message);

        mBackLayout = findViewById(R.id.back_layout);
        mBackLayout.setOnClickListener(mClickListener);

        mHeaderTextView = findViewById(R.id.header_title);

        mSendLayout = findViewById(R.id.send_layout);
        mSendLayout.setOnClickListener(mClickListener);
        mSendTextView = findViewById(R.id.send_textView);

        mTitleCountTextView = findViewById(R.id.title_count_textview);
        mTitleEditText = findViewById(R.id.title_edittext);
        // The title watcher gets 60 and the body watcher gets 5000, each updating its own count
        // view.
        mTitleEditText.addTextChangedListener(new TextCountWatcher(this, mTitleCountTextView, 60));

        mContentCountTextView = findViewById(R.id.content_count_textview);
        mContentEditText = findViewById(R.id.content_edittext);
        mContentEditText.addTextChangedListener(new TextCountWatcher(this, mContentCountTextView, 5000));
        // While a finger is down on the body field, its parent is told not to intercept touches,
        // so dragging scrolls the field's text rather than the enclosing view. The flag is
        // released on ACTION_UP. Returning false lets the EditText still handle the touch itself.
        mContentEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.content_edittext) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking with ACTION_MASK removes the pointer-index bits, so the comparison
                    // with ACTION_UP also holds during multi-touch.
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        mAttachView = findViewById(R.id.attach_layout);
        mAttachView.setOnClickListener(mClickListener);

        mAttachFileNameEditText = findViewById(R.id.attach_file_edittext);

        // A missing or empty extra leaves the screen in create mode; anything else is parsed as an
        // InquiryInfo.
        String content = getIntent().getStringExtra("CONTENT");
        mInquiryInfoContent = (content != null && content.length() > 0) ? new Gson().fromJson(content, Inquiry.InquiryInfo.class) : null;
        if(mInquiryInfoContent != null) {
            isEditMode = true;
            mHeaderTextView.setText(R.string.settings_inquiry_edit);
            mTitleEditText.setText(mInquiryInfoContent.title);
            mContentEditText.setText(mInquiryInfoContent.contents);
            // An empty or null stored name leaves the attachment field blank.
            if(!TextUtils.isEmpty(mInquiryInfoContent.imageFileName)) {
                mAttachFileNameEditText.setText(mInquiryInfoContent.imageFileName);
            }
            mSendTextView.setText(R.string.common_save);
        }
    }

    /**
     * Both fields are trimmed first, so a title of only spaces counts as empty. The title is
     * checked before the body, so at most one toast shows; for example, with both fields blank
     * only the title hint appears and nothing is sent.
     */
    private void sendInquiry() {
        String title = mTitleEditText.getText().toString().trim();
        String content = mContentEditText.getText().toString().trim();

        if(title.length() == 0) {
            VkinnyUtils.toast(this, getString(R.string.common_msg_titlehint));
            return;
        } else if(content.length() == 0) {
            VkinnyUtils.toast(this, getString(R.string.common_msg_contenthint));
            return;
        }

        // Four cases: no file and no edit data gives inputInquiry(title, content); no file with
        // edit data gives editInquiry(seq, ...); with a file, the same two calls also take mFile.
        if(mFile == null) {
            if(mInquiryInfoContent != null) {
                mPresenter.editInquiry(mInquiryInfoContent.seq, title, content);
            } else {
                mPresenter.inputInquiry(title, content);
            }
        } else {
            if(mInquiryInfoContent != null) {
                mPresenter.editInquiry(mInquiryInfoContent.seq, title, content, mFile);
            } else {
                mPresenter.inputInquiry(title, content, mFile);
            }
        }
    }

    /**
     * Code 500 is replaced by a generic network message; any other code shows the server's message
     * as is.
     */
    @Override
    public void error(int code, String message) {
        if(code == 500) {
            VkinnyUtils.toast(this, getString(R.string.common_network_msg));
        } else {
            VkinnyUtils.toast(this, message);
        }
    }

    /**
     * Create and edit share this callback. RESULT_OK is set before finishing so the starting
     * activity can see that the save succeeded.
     */
    @Override
    public void onInputInquiry(Inquiry.InquiryInfo data) {
        if(!isEditMode) {
            VkinnyUtils.toast(this, getString(R.string.settings_inquiry_success));
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Builds a list of only those storage permissions that are not yet granted and requests them
     * in one call. If none are missing, it opens the picker at once.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void permissionCheck() {
        int permissionResult;
        List<String> denideList = new ArrayList<String>();

        permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            denideList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            denideList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (denideList.size() > 0) {
            String[] denideArray = new String[denideList.size()];
            denideList.toArray(denideArray);
            requestPermissions(denideArray, VkinnyDefine.REQUEST_PERMISSIONS);
        } else {
            doTakeAlbumAction();
        }
    }

    /**
     * Acts only on its own request code with a non-empty result array, so an interrupted request
     * is ignored. One denial is enough to show the settings dialog instead of the picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == VkinnyDefine.REQUEST_PERMISSIONS && grantResults.length >= 1) {
            boolean isAllPermitted = true;
            for(int i=0; i<grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isAllPermitted = false;
                    break;
                }
            }
            if(isAllPermitted) {
                doTakeAlbumAction();
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * Opens an image picker; the chosen item comes back to onActivityResult under PICK_FROM_ALBUM.
     */
    private void doTakeAlbumAction() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, PICK_FROM_ALBUM);
    }

    /**
     * Yes opens this app's details page in system settings under REQUEST_PERMISSIONS, so coming
     * back runs permissionCheck again. No closes the whole screen and drops any text that was
     * typed.
     */
    private void showPermissionDialog() {

        String msg = getString(R.string.record_permission_media) + "\n" + getString(R.string.record_permission_media_desc);

        CommonDialog.showYesNoDialog(this, "", msg,
                getString(R.string.common_cancel),
                getString(R.string.common_wifi_alert_setting), new DialogCallbackListener() {
                    @Override
                    public void onSelectYes() {
                        Intent goToSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        goToSettings.setData(Uri.parse("package:" + getPackageName()));
                        InquiryMessageActivity.this.startActivityForResult(goToSettings, VkinnyDefine.REQUEST_PERMISSIONS);
                    }

                    @Override
                    public void onSelectNo() {
                        InquiryMessageActivity.this.finish();
                    }
                });
    }

    /**
     * A return from settings checks permissions again whatever the resultCode is. For the picker,
     * null data means nothing was chosen and the current attachment is kept.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VkinnyDefine.REQUEST_PERMISSIONS) {
            permissionCheck();
        } else if (requestCode == PICK_FROM_ALBUM) {
            if (data == null) {
                return;
            }
            DLog.i("ddd", "data.getData()="+data.getData());
            String path;
            // mFile is replaced before the checks run, so a rejected pick also removes any earlier
            // attachment.
            mFile = new File(VkinnyUtils.getRealPathFromUriForVideo(this, data.getData()));
            // The limit is 5 × 1024 × 1024 = 5,242,880 bytes; a 5,242,881-byte file fails with
            // alert1. File.length() is 0 for a path that does not exist, so such a path passes
            // this check.
            if (mFile.length() <= (1024 * 1024) * 5) {
                path = mFile.getPath();
                mAttachFileNameEditText.setText(path);
                // A path that contains ".gif" anywhere, in any case, is rejected after being shown
                // briefly, with alert2.
                if (path.toLowerCase().contains(".gif")) {
                    mFile = null;
                    mAttachFileNameEditText.setText(null);
                    VkinnyUtils.toast(this, R.string.settings_inquiry_alert2);
                }
            } else {
                mFile = null;
                mAttachFileNameEditText.setText(null);
                VkinnyUtils.toast(this, R.string.settings_inquiry_alert1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching first hides the progress dialog and makes the presenter drop this view, so
        // network replies that arrive later do not reach the finished screen.
        mPresenter.detachView();
        super.onDestroy();
    }
}
