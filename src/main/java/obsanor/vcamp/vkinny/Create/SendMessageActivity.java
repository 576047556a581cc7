/*
 * Builds a screen for one of three requests about a chosen video: a message to the members passed
 * in the intent, an external URL with an expiry date, or an evaluation request to the first passed
 * member with an optional two-level category. The page type read in onCreate decides which
 * sections initView shows, which confirmation dialog checkData opens, and which presenter call
 * that dialog's OK button makes. The presenter answers through the SendMessageView callbacks,
 * which toast and open MainActivity on the matching tab. Category choice lives in
 * mCategoryParentSeq and mCategorySubSeq, where -1 means nothing chosen. getCategoryList reads
 * mCategoryParentSeq to tell a top-level list from a sub list, so the seqs must be reset before
 * each list request.
 */
package obsanor.vcamp.vkinny.Create;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Main.MainActivity;
import obsanor.vcamp.vkinny.Network.NifCategory;
import obsanor.vcamp.vkinny.Network.NifExternalURL;
import obsanor.vcamp.vkinny.Network.NifUpload;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.SelectVideo.SelectVideoActivity;
import obsanor.vcamp.vkinny.Utils.TextCountWatcher;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ButtonView;
import obsanor.vcamp.vkinny.model.Member;
import obsanor.vcamp.vkinny.model.Video;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SendMessageActivity extends BaseActivity implements SendMessageView {
    // 페이지 유형 (1, 2: 메시지 보내기, 5: 전문URL 만들기, 6: 영상평가 의뢰)
    private static final String EXTRA_PAGE_TYPE = "EXTRA_PAGE_TYPE";
    // 받는 사용자 목록
    private static final String EXTRA_RECEIVE_USER = "EXTRA_RECEIVE_USER";
    // 첨부할 영상
    private static final String EXTRA_VIDEO = "EXTRA_VIDEO";

    private ViewGroup mBackLayout, mNextLayout, mCategoryLayout, mCategorySubLayout, mDateFullLayout, mDateLayout;
    private TextView mNextTextView, mVideoTitleTextView, mSelectCategoryTextView, mSelectSubCategoryTextView, mDateTextView,
            mTitleCountTextView, mMessageCountTextView;
    private EditText mTitleEditText, mMessageEditText;
    private ButtonView mSelectVideoButton, mSelectCategoryButton, mSelectSubCategoryButton;

    private SendMessagePresenter mPresenter; // 메시지 보내기 관련 api 호출
    /**
     * Holds whichever category list arrived last, top-level or sub list. getDialog indexes it with
     * which - 1 because index 0 of the shown titles is the "no category" entry.
     */
    private ArrayList<NifCategory.Category> categoryList = new ArrayList<>();
    /**
     * Set only in onDateSet, which is also the only place that fills mDateTextView. checkData's
     * non-empty date check therefore means this is set before the URL request formats it.
     */
    private Date mExpiryDate;
    /**
     * Pattern with a four-digit year, two-digit month and two-digit day and no separators, used
     * only when the expiry is sent. The on-screen text uses common_date_format instead.
     */
    private String mServerDateFormat = "yyyyMMdd"; // 서버로 넘길때 형식
    /**
     * The page type starts at 1 but onCreate always overwrites it, with -1 when the extra is
     * missing. Both category seqs use -1 for "nothing selected".
     */
    private int mPageType = 1, mCategoryParentSeq = -1, mCategorySubSeq = -1;
    /**
     * Request code for the video picker, matched again in onActivityResult.
     */
    private int MOVE_SELECT_VIDEO = 1001;
    private Video mVideoObject;
    /**
     * Receivers for an evaluation request. Only the first element is ever read, and onCreate
     * replaces this list with null when the intent carries none.
     */
    private ArrayList<Member> evalationMembers = new ArrayList<>();

    /**
     * Entry point for the external URL page: no receivers and, through the three-argument
     * overload, no preset video.
     */
    public static Intent newIntent(Context packageContext) {
        return newIntent(packageContext, VkinnyDefine.EXTERNAL_URL, null); // 전문URL 만들기
    }

    /**
     * The receiver list and the video may both be null. initView reads the video back under
     * EXTRA_VIDEO.
     */
    public static Intent newIntent(Context packageContext, int pageType, ArrayList<Member> list, Video video) {
        Intent intent = new Intent(packageContext, SendMessageActivity.class);
        intent.putExtra(EXTRA_PAGE_TYPE, pageType);
        intent.putExtra(EXTRA_RECEIVE_USER, list);
        intent.putExtra(EXTRA_VIDEO, video);
        return intent;
    }

    /**
     * Returns the four-argument overload's intent with a null video, so the page opens with no
     * video selected.
     */
    public static Intent newIntent(Context packageContext, int pageType, ArrayList<Member> list) {
        Intent intent = new Intent(packageContext, SendMessageActivity.class);
        intent.putExtra(EXTRA_PAGE_TYPE, pageType);
        intent.putExtra(EXTRA_RECEIVE_USER, list);
        return newIntent(packageContext, pageType, list, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_url_create);

        // Created before initView so the click handlers can use it. It is detached in onDestroy.
        mPresenter = new SendMessagePresenter(this);
        mPageType = getIntent().getIntExtra(EXTRA_PAGE_TYPE, -1);
        // Null when the intent carries no receivers, as for the external URL intent.
        evalationMembers = getIntent().getParcelableArrayListExtra(EXTRA_RECEIVE_USER);
        initView();
    }

    /**
     * One listener for all clickable views, dispatched by comparing the clicked view with each
     * field.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBackLayout) { // 이전
                finish();
            } else if (v == mNextLayout) { // 다음
                // Validates the inputs, then opens a confirmation dialog. Nothing is sent from
                // here directly.
                checkData();
            } else if (v == mSelectVideoButton) { // 영상선택
                // The picker receives the page type and the current video, which may be null. Its
                // answer comes back in onActivityResult under MOVE_SELECT_VIDEO.
                Intent selectVideoIntent = new Intent(SendMessageActivity.this, SelectVideoActivity.class);
                selectVideoIntent.putExtra("EXTRA_TYPE", mPageType);
                selectVideoIntent.putExtra("EXTRA_VIDEO", mVideoObject);
                startActivityForResult(selectVideoIntent, MOVE_SELECT_VIDEO);
            } else if (v == mDateLayout) { // 기간 선택
                dateDialog();
            } else if (v == mSelectCategoryButton) { // 대분류 선택 버튼 (영상평가)
                // Reset both levels first so the incoming list is treated as the top-level list in
                // getCategoryList(), and no sub seq stays behind if the list is dismissed.
                initCategory(true);
                // 대분류 리스트 가져오기
                mPresenter.getCategoryList();
            } else if (v == mSelectSubCategoryButton) { // 중분류 선택 버튼 (영상평가)
                // Cleared before the list opens. Dismissing the dialog without choosing leaves no
                // subcategory selected, and no subcategory label.
                initCategory(false);
                // A sub list only exists after a parent was picked. By then getCategoryList has
                // replaced categoryList with that parent's sub-categories, so getDialog shows
                // those.
                if (mCategoryParentSeq != -1) {
                    getDialog();
                } else {
                    VkinnyUtils.toast(SendMessageActivity.this, R.string.evaluate_category_alert1);
                }
            }
        }
    };

    /**
     * Binds the views, routes clicks to mClickListener and adjusts sections by page type. Neither
     * branch runs for the external URL type, so its header, date section and category section stay
     * as the layout defines them.
     */
    private void initView() {
        mBackLayout = findViewById(R.id.back_layout);
        mBackLayout.setOnClickListener(mClickListener);

        mNextLayout = findViewById(R.id.send_layout);
        mNextLayout.setOnClickListener(mClickListener);
        mNextTextView = findViewById(R.id.send_textView);
        mVideoTitleTextView = findViewById(R.id.select_video_textview);
        mSelectVideoButton = findViewById(R.id.select_video_button);
        mSelectVideoButton.setOnClickListener(mClickListener);

        // 카테고리 선택
        mCategoryLayout = findViewById(R.id.category_layout);
        mSelectCategoryTextView = findViewById(R.id.category_textview);
        mSelectCategoryButton = findViewById(R.id.select_button);
        mSelectCategoryButton.setOnClickListener(mClickListener);
        mCategorySubLayout = findViewById(R.id.sub_category_layout);
        mSelectSubCategoryTextView = findViewById(R.id.sub_category_textview);
        mSelectSubCategoryButton = findViewById(R.id.sub_select_button);
        mSelectSubCategoryButton.setOnClickListener(mClickListener);

        // 날짜 선택 (전문)
        mDateFullLayout = findViewById(R.id.date_full_layout);
        mDateLayout = findViewById(R.id.date_layout);
        mDateLayout.setOnClickListener(mClickListener);
        mDateTextView = findViewById(R.id.limit_date_textview);
        // The hint shows the display date pattern in upper case until a date is picked.
        mDateTextView.setHint(getString(R.string.common_date_format).toUpperCase());

        if (mPageType == VkinnyDefine.MY_VIDEO || mPageType == VkinnyDefine.SEND_MESSAGE) { // 메시지 보내기
            mDateFullLayout.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.header_title)).setText(R.string.myvideo_msg_create);
            mCategoryLayout.setVisibility(View.GONE);
            mNextTextView.setText(getString(R.string.myvideo_msg_send));
        } else if (mPageType == VkinnyDefine.EVALUATE) { // 영상평가 의뢰
            mDateFullLayout.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.header_title)).setText(R.string.evaluate_submit);
            mCategoryLayout.setVisibility(View.VISIBLE);
            mNextTextView.setText(getString(R.string.myvideo_msg_send));
        }

        mTitleEditText = findViewById(R.id.title_edittext);
        mTitleCountTextView = findViewById(R.id.title_count_textview);
        // The counters take 60 for the title and 5000 for the message as their limits.
        mTitleEditText.addTextChangedListener(new TextCountWatcher(this, mTitleCountTextView, 60));
        mMessageEditText = findViewById(R.id.content_edittext);
        mMessageCountTextView = findViewById(R.id.content_count_textview);
        mMessageEditText.addTextChangedListener(new TextCountWatcher(this, mMessageCountTextView, 5000));
        // While a finger is down on the message box, the parent is asked not to intercept touches,
        // so scrolling inside the box is not taken over by the enclosing view. ACTION_UP hands
        // control back. Returning false lets the EditText still handle the event.
        mMessageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.content_edittext) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        // 인텐트로 전달된 선택한 영상 객체
        mVideoObject = getIntent().getParcelableExtra(EXTRA_VIDEO);
        if (mVideoObject != null) {
            mVideoTitleTextView.setText(mVideoObject.title);
            mSelectVideoButton.setText(getString(R.string.myvideo_msg_videoreselect));
        }
    }

    // api 전송 전에 데이터 입력 체크
    private void checkData() {
        // Checks run in this order: video, expiry date (URL page only), title, then content. The
        // first failure shows a toast and stops. Title and content are trimmed, so whitespace-only
        // input counts as empty.
        String title = mTitleEditText.getText().toString().trim();
        String content = mMessageEditText.getText().toString().trim();

        if (mVideoObject == null) {
            VkinnyUtils.toast(SendMessageActivity.this, getString(R.string.myvideo_msg_videohint));
        } else if (mPageType == VkinnyDefine.EXTERNAL_URL && TextUtils.isEmpty(mDateTextView.getText().toString())) {
            VkinnyUtils.toast(SendMessageActivity.this, getString(R.string.url_expiration_txt));
        } else if (TextUtils.isEmpty(title)) {
            VkinnyUtils.toast(SendMessageActivity.this, getString(R.string.common_msg_titlehint));
        } else if (TextUtils.isEmpty(content)) {
            VkinnyUtils.toast(SendMessageActivity.this, getString(R.string.common_msg_contenthint));
        } else if (mPageType != VkinnyDefine.EXTERNAL_URL && mPageType != VkinnyDefine.EVALUATE) {
            showSendDialog();
        } else {
            showCheckDialog();
        }
    }

    // 기간 설정 다이아로그
    private void dateDialog() {
        // The picker starts at today, or at the date already shown if one was picked before.
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DATE);

        if (!TextUtils.isEmpty(mDateTextView.getText())) {
            String mExpiryDateString = mDateTextView.getText().toString();
            // Parses with the same pattern onDateSet uses to write the text. On a parse failure,
            // today's values are kept.
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.common_date_format), Locale.getDefault());
            Date date = null;
            try {
                date = sdf.parse(mExpiryDateString);
                // Date.getYear counts from 1900, hence the +1900. Date months are zero-based, like
                // DatePicker's.
                nowYear = date.getYear() + 1900;
                nowMonth = date.getMonth();
                nowDay = date.getDate();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        try {
                            // Starts from the current moment, so the time of day is kept and only
                            // year, month and day are replaced. setYear again takes years since
                            // 1900.
                            mExpiryDate = new Date();
                            mExpiryDate.setYear(year - 1900);
                            mExpiryDate.setMonth(month);
                            mExpiryDate.setDate(day);
                            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.common_date_format), Locale.getDefault());
                            // Only after this does checkData accept the URL page, since it tests
                            // this text view.
                            mDateTextView.setText(sdf.format(mExpiryDate));
                            mDateTextView.setTextColor(getResources().getColor(R.color.colorFF212121));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, nowYear, nowMonth, nowDay);

        // 스피너
        dialog.getDatePicker().setCalendarViewShown(false);
        // 날짜 최소값
        dialog.getDatePicker().setMinDate(new Date().getTime() - 10000);
        // 백그라운드 투명
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    // 메시지 생성
    private void showSendDialog() {
        final Dialog mDialog = new AppCompatDialog(this);
        mDialog.setContentView(R.layout.dialog_preview_message);
        ((TextView) mDialog.findViewById(R.id.dialog_message_textview)).setText(VkinnyUtils.trim(mTitleEditText));

        TextView receiverCountTextView = mDialog.findViewById(R.id.receiver_count_textview);
        // Receivers are read again from the intent rather than from evalationMembers.
        final ArrayList<Member> members = getIntent().getParcelableArrayListExtra(EXTRA_RECEIVE_USER);
        // A single receiver is shown as group, name and work. Two or more are shown as a count.
        if (members.size() == 1) {
            Member member = members.get(0);
            receiverCountTextView.setText(member.groupName + " " + member.name + " " + member.workName);
        } else {
            receiverCountTextView.setText(getString(R.string.sentmsg_video_receiver_count, members.size()));
        }

        ((TextView) mDialog.findViewById(R.id.video_title_textview)).setText(mVideoObject.title);
        mDialog.findViewById(R.id.cancel_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.ok_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins receiver seqs with commas and no trailing comma. For example, seqs 3, 7
                // and 9 become "3,7,9".
                String userSeq = "";
                for (int i = 0; i < members.size(); i++) {
                    if (i == 0) {
                        userSeq += String.valueOf(members.get(i).seq);
                    } else {
                        userSeq += ("," + members.get(i).seq);
                    }
                }
                // The dialog closes right away. The outcome arrives later in onSendMessage or
                // error.
                mPresenter.sendMessage(mVideoObject.video.seq, VkinnyUtils.trim(mTitleEditText), VkinnyUtils.trim(mMessageEditText), userSeq);
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    // 전문 URL, 영상평가 의뢰
    private void showCheckDialog() {
        // Shared preview for the URL, evaluation and message types. Which rows are filled depends
        // on mPageType.
        final Dialog mDialog = new AppCompatDialog(this);
        mDialog.setContentView(R.layout.dialog_preview_evaluate);

        TextView titleTextView = mDialog.findViewById(R.id.dialog_title_textview);
        TextView messageTextView = mDialog.findViewById(R.id.message_textview);
        TextView videoTitleTextView = mDialog.findViewById(R.id.video_title_textview);
        TextView receiverTitleTextView = mDialog.findViewById(R.id.receiver_title_textview);
        TextView receiverTextView = mDialog.findViewById(R.id.receiver_textview);
        ViewGroup categoryView = mDialog.findViewById(R.id.category_view);
        TextView videoCategoryTextView = mDialog.findViewById(R.id.video_category_textview);

        if (mPageType == VkinnyDefine.EVALUATE) {
            titleTextView.setText(getString(R.string.evaluate_submit));
            messageTextView.setText(VkinnyUtils.trim(mTitleEditText));
            videoTitleTextView.setText(VkinnyUtils.trim(mVideoTitleTextView));
            // An evaluation goes to one receiver, the first member passed in the intent.
            final Member user = evalationMembers.get(0);
            receiverTextView.setText(user.displayName + " " + user.name + " " + user.workName);

            // The category row appears only when a parent was picked. It reads "parent > sub" when
            // a sub label is set, and otherwise shows the parent alone.
            if (mCategoryParentSeq != -1) {
                categoryView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mSelectSubCategoryTextView.getText())) {
                    videoCategoryTextView.setText(mSelectCategoryTextView.getText() + " > " + mSelectSubCategoryTextView.getText());
                } else {
                    videoCategoryTextView.setText(mSelectCategoryTextView.getText());
                }
            }

        } else if (mPageType == VkinnyDefine.EXTERNAL_URL) {
            titleTextView.setText(getString(R.string.url_create));
            videoTitleTextView.setText(VkinnyUtils.trim(mVideoTitleTextView));
            messageTextView.setText(VkinnyUtils.trim(mTitleEditText));
            // A URL has no receiver, so both receiver rows are hidden.
            receiverTextView.setVisibility(View.GONE);
            receiverTitleTextView.setVisibility(View.GONE);
        } else if (mPageType == VkinnyDefine.MY_VIDEO || mPageType == VkinnyDefine.SEND_MESSAGE) {
            titleTextView.setText(getString(R.string.myvideo_sendmsg));
            messageTextView.setText(VkinnyUtils.trim(mTitleEditText));
            videoTitleTextView.setText(VkinnyUtils.trim(mVideoTitleTextView));
            final ArrayList<Member> members = getIntent().getParcelableArrayListExtra(EXTRA_RECEIVE_USER);
            // Same receiver text as in showSendDialog.
            if (members.size() == 1) {
                Member member = members.get(0);
                receiverTextView.setText(member.groupName + " " + member.name + " " + member.workName);
            } else {
                receiverTextView.setText(getString(R.string.sentmsg_video_receiver_count, members.size()));
            }
        }

        mDialog.findViewById(R.id.cancel_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.ok_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 메시지 보내기
                if (mPageType == VkinnyDefine.MY_VIDEO || mPageType == VkinnyDefine.SEND_MESSAGE) {
                    final ArrayList<Member> members = getIntent().getParcelableArrayListExtra(EXTRA_RECEIVE_USER);
                    String userSeq = "";
                    for (int i = 0; i < members.size(); i++) {
                        if (i == 0) {
                            userSeq += String.valueOf(members.get(i).seq);
                        } else {
                            userSeq += ("," + members.get(i).seq);
                        }
                    }
                    mPresenter.sendMessage(mVideoObject.video.seq, VkinnyUtils.trim(mTitleEditText), VkinnyUtils.trim(mMessageEditText), userSeq);

                } else if (mPageType == VkinnyDefine.EXTERNAL_URL) { // 전문URL만들기
                    // Formats the picked expiry with the server pattern rather than the display
                    // pattern.
                    SimpleDateFormat sdf = new SimpleDateFormat(mServerDateFormat, Locale.getDefault());
                    mPresenter.createURL(mVideoObject.video.seq, VkinnyUtils.trim(mTitleEditText), VkinnyUtils.trim(mMessageEditText), sdf.format(mExpiryDate));
                } else if (mPageType == VkinnyDefine.EVALUATE) { // 영상평가 의뢰
                    final Member user = evalationMembers.get(0);

                    // Chooses the presenter overload by how much was picked. For example, parent 4
                    // with sub -1 takes the middle call and sends only 4.
                    if (mCategoryParentSeq == -1 && mCategorySubSeq == -1) { // 카테고리 선택을 안했을 경우
                        mPresenter.createEvaluate(mVideoObject.video.seq, user.seq, VkinnyUtils.trim(mTitleEditText), VkinnyUtils.trim(mMessageEditText));
                    } else if (mCategoryParentSeq != -1 && mCategorySubSeq == -1) { // 대분류만 선택을 했을 경우
                        mPresenter.createEvaluate(mVideoObject.video.seq, user.seq, VkinnyUtils.trim(mTitleEditText), VkinnyUtils.trim(mMessageEditText), mCategoryParentSeq);
                    } else { // 중분류 카테고리까지 선택했을 경우
                        mPresenter.createEvaluate(mVideoObject.video.seq, user.seq, VkinnyUtils.trim(mTitleEditText), VkinnyUtils.trim(mMessageEditText), mCategoryParentSeq, mCategorySubSeq);
                    }
                }
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the picker request is handled. Cancelling keeps the current
        // video.
        if (resultCode == RESULT_OK && requestCode == MOVE_SELECT_VIDEO) {
            if (data != null) {
                // The picker returns the video under "VIDEO", not EXTRA_VIDEO.
                mVideoObject = data.getParcelableExtra("VIDEO");
                mVideoTitleTextView.setText(mVideoObject.title);
                mSelectVideoButton.setText(getString(R.string.myvideo_msg_videoreselect));
            } else {
                // An OK result without data clears the selection, so checkData will ask for a
                // video again.
                mVideoObject = null;
                mVideoTitleTextView.setText(null);
            }
        }
    }

    @Override
    public void error(int type, String message) {
        // Type 500 shows the generic network message. Any other type shows the message text passed
        // in.
        if (type == 500) {
            VkinnyUtils.toast(SendMessageActivity.this, getString(R.string.common_network_msg));
        } else {
            VkinnyUtils.toast(SendMessageActivity.this, message);
        }
    }

    @Override
    public void onSendMessage(NifUpload.SendMessageResult result) {
        // After a successful send, the two draft preference keys are cleared to empty strings.
        VkinnyUtils.toast(SendMessageActivity.this, R.string.myvideo_msg_success);
        VkinnyPreference.setProperty(this, "send_message_title", "");
        VkinnyPreference.setProperty(this, "send_message_content", "");
        // The send, receive and my-video types all land on the SEND_MESSAGE tab. Any other type
        // opens the tab matching mPageType. The page then closes.
        if (mPageType == VkinnyDefine.SEND_MESSAGE || mPageType == VkinnyDefine.RECEIVE_MESSAGE || mPageType == VkinnyDefine.MY_VIDEO) {
            startActivity(MainActivity.newIntent(this, VkinnyDefine.SEND_MESSAGE));
        } else {
            startActivity(MainActivity.newIntent(this, mPageType));
        }
        finish();
    }

    // 카테고리 리스트 수신 처리
    @Override
    public void getCategoryList(ArrayList<NifCategory.Category> categoryList) {
        this.categoryList.clear();
        this.categoryList.addAll(categoryList);

        if (mCategoryParentSeq != -1 && categoryList.size() > 0) { // 중분류 카테고리 선택
            mCategorySubLayout.setVisibility(View.VISIBLE);
        } else if (mCategoryParentSeq == -1) { // 대분류 카테고리 선택
            if(categoryList.size() == 0) { // 카테고리가 없는 경우
                VkinnyUtils.toast(SendMessageActivity.this, R.string.evaluate_category_alert3);
            } else {
                getDialog();
            }
            mCategorySubLayout.setVisibility(View.GONE);
        } else { // 선택한 대분류에 중분류가 없는 경우
            mCategorySubLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateURL(NifExternalURL.createURLResult result) {
        // Opens the main screen on the external URL tab.
        startActivity(MainActivity.newIntent(this, VkinnyDefine.EXTERNAL_URL));
    }

    @Override
    public void onCreateEvaluate(Video video) {
        // Confirms the request and opens the main screen on the evaluation tab.
        VkinnyUtils.toast(SendMessageActivity.this, R.string.evaluate_check_success);
        startActivity(MainActivity.newIntent(this, VkinnyDefine.EVALUATE));
    }

    // 대 or 중분류에 해당하는 카테고리들만을 array에 모음
    private String[] getTitles() {
        // Index 0 is always the "no category" label, followed by names in list order. This is why
        // a choice at index which maps to categoryList.get(which - 1).
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.evaluate_category_null));
        if (categoryList.size() > 0) {
            for (NifCategory.Category category : categoryList) {
                titles.add(category.name);
            }
        }
        return titles.toArray(new String[titles.size()]);
    }

    // 카테고리 결과를 보여주는 다이얼로그
    private void getDialog() {
        // The same picker serves both levels, and mCategoryParentSeq decides which. With no
        // parent, choosing index 0 resets everything. Choosing index 3, for example, takes
        // categoryList.get(2) as the parent, clears any sub choice and requests level-2 categories
        // for it. With a parent set, the choice sets or clears the sub category instead.
        final String[] list = getTitles();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mCategoryParentSeq == -1) { // 대분류 카테고리 목록
                    if (which == 0) { // 첫 번째 항목 (미선택)
                        initCategory(true);
                    } else { // 대분류 카테고리 선택
                        initCategory(false);
                        mCategoryParentSeq = categoryList.get(which - 1).seq;
                        mSelectCategoryTextView.setText(categoryList.get(which - 1).name);
                        mSelectCategoryButton.setText(R.string.evaluate_category_bnt3);
                        // When the response arrives, getCategoryList replaces categoryList with
                        // these sub-categories, and since a parent is now set, it shows the sub
                        // section if the list is not empty.
                        mPresenter.getSubCategoryList(2, mCategoryParentSeq);
                    }
                } else { // 중분류 카테고리 목록
                    if (which == 0) { // 첫 번째 항목 (미선택)
                        initCategory(false);
                    } else {
                        // At this point categoryList holds the sub list requested when the parent
                        // was picked.
                        mCategorySubSeq = categoryList.get(which - 1).seq; // index로 seq구하기
                        mSelectSubCategoryTextView.setText(categoryList.get(which - 1).name);
                        mSelectSubCategoryButton.setText(R.string.evaluate_category_bnt3);
                    }
                }
                // Closes the picker whichever entry was chosen.
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * true : mCategoryParentSeq, mCategorySubSeq 모두 초기화
     * false : mCategorySubSeq 만 초기화 (mCategoryParentSeq가 변경되었을 경우 필요)
     */
    private void initCategory(boolean isAll) {
        // A partial reset clears only the sub choice and its label. It leaves the sub section
        // visible for picking again.
        if (!isAll) {
            mCategorySubSeq = -1;
            mSelectSubCategoryTextView.setText(null);
            mSelectSubCategoryButton.setText(R.string.evaluate_category_bnt2);
        } else {
            mCategoryParentSeq = -1;
            mCategorySubSeq = -1;
            mSelectCategoryTextView.setText(null);
            mSelectCategoryButton.setText(R.string.evaluate_category_bnt1);
            // A full reset also hides the sub section, which only getCategoryList shows again once
            // a parent's non-empty sub list arrives.
            mCategorySubLayout.setVisibility(View.GONE);
            mSelectSubCategoryTextView.setText(null);
            mSelectSubCategoryButton.setText(R.string.evaluate_category_bnt2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the presenter created in onCreate, ending its link to this view when the page
        // is destroyed.
        mPresenter.detachView();
    }
}
