/*
 * Shows one notice's detail screen. onCreate reads the notice id from the launching intent's
 * extras and asks NoticeDetailPresenter to fetch it. The presenter calls back onNoticeDetail,
 * which stores the NoticeInfo and fills the title, writer, date and body views. The back layout
 * closes the screen, and onDestroy detaches the activity from the presenter so late responses are
 * dropped.
 */
package obsanor.vcamp.vkinny.Notice.Detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.Notice;

public class NoticeDetailActivity extends BaseActivity implements NoticeDetailView {

    //================================
    // Variable
    //================================
    private NoticeDetailPresenter mPresenter;

    /**
     * Latest notice received from the presenter. setData reads it, so it must be set before
     * setData runs.
     */
    private Notice.NoticeInfo mNoticeCotent;

    //================================
    // UI Component
    //================================
    private ViewGroup mBackLayout;
    private TextView mHeaderTitleTextView;
    private TextView mNoticeTitleTextView;
    private TextView mWritorTextView;
    private TextView mCreateDateTextView;
    private TextView mMessageTextView;

    //================================
    // Life Cycle
    //================================
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);

        mBackLayout = findViewById(R.id.back_layout);
        mBackLayout.setOnClickListener(mClickListener);

        mNoticeTitleTextView = findViewById(R.id.notice_title_textview);
        mWritorTextView = findViewById(R.id.writor_textview);
        mCreateDateTextView = findViewById(R.id.create_date_textview);
        mMessageTextView = findViewById(R.id.message_textview);

        // The presenter is created before the extras check, so onDestroy, which still runs after
        // the early finish(), has a presenter to detach.
        mPresenter = new NoticeDetailPresenter(this);

        if(getIntent().getExtras() == null) {
            finish();
            return;
        }

        // Bundle.getInt returns 0 when the "ID" key is absent, so a bundle without it still
        // fetches id 0.
        int id = getIntent().getExtras().getInt("ID");

        mPresenter.getNoticeDetail(id);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    //================================
    // Method
    //================================
    private void setData() {
        mNoticeTitleTextView.setText(mNoticeCotent.title);
        // Joins group, name and grade, e.g. "Sales", "Kim" and "Lead" become "Sales Kim  Lead",
        // with two spaces before the grade.
        mWritorTextView.setText(mNoticeCotent.userGroupName + " " + mNoticeCotent.userName + "  " + mNoticeCotent.userJobGradeName);
        mCreateDateTextView.setText(VkinnyUtils.convertTimeStampToDateTime(this, mNoticeCotent.registDate));
        mMessageTextView.setText(mNoticeCotent.contents);

    }
    //================================
    // View Event
    //================================
    private View.OnClickListener mClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(view == mBackLayout) {
                finish();
            }
        }
    };
    //================================
    // Presenter Event
    //================================
    @Override
    public void onNoticeDetail(Notice.NoticeInfo content) {
        // Called by the presenter only while this activity is still attached.
        mNoticeCotent = content;
        setData();
    }
    @Override
    public void error(int responseCode, String message) {}
}
