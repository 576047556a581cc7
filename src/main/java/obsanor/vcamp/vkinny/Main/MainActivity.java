/*
 * Shows one of six lists in a single RecyclerView and opens the app's other screens. A page switch
 * goes showPage → getData → a MainPresenter request, and the presenter answers through the
 * MainView callbacks. onGetVideoList builds the adapter on the first result through setList and
 * hands later pages to the existing adapter. The error callbacks fill the empty layout or toast.
 * mPageType, mContent and mVideoList are shared by all these steps and are reset together in
 * showPage. Push data and the notice popup are handled on first creation, and results from the
 * detail, search and setting screens reload the list, patch a row or close the screen.
 */
package obsanor.vcamp.vkinny.Main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Create.SendMessageActivity;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Evaluation.SeclectEvaluator.SelectEvaluatorActivity;
import obsanor.vcamp.vkinny.Network.NifNotice;
import obsanor.vcamp.vkinny.Notice.NoticeActivity;
import obsanor.vcamp.vkinny.Notification.NotificationActivity;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Search.SearchActivity;
import obsanor.vcamp.vkinny.SelectReceiver.SelectReceiverActivity;
import obsanor.vcamp.vkinny.SelectRecordingContent.SelectRecordingContentActivity;
import obsanor.vcamp.vkinny.Setting.SettingActivity;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.recyclerView.EndlessRecyclerOnScrollListener;
import obsanor.vcamp.vkinny.Utils.recyclerView.HeaderAndFooterRecyclerViewAdapter;
import obsanor.vcamp.vkinny.VideoDetail.VideoDetailActivity;
import obsanor.vcamp.vkinny.model.Video;
import obsanor.vcamp.vkinny.model.VideoList;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Main screen: one of the six lists (1 my videos, 2 sent messages, 3 received messages, 4 videos
 * on the device, 5 external URLs, 6 evaluation requests) and the entries to the other screens.
 */
public class MainActivity extends BaseActivity implements MainView {
    /**
     * Request codes for the search and setting screens, read back in onActivityResult next to
     * VkinnyDefine.MOVE_VIDEO_DETAIL.
     */
    private static final int MOVE_SEARCH = 2001;
    private static final int MOVE_SETTING = 2002;

    /**
     * Current page type, always between VkinnyDefine.MY_VIDEO and VkinnyDefine.EVALUATE because
     * every caller of showPage passes a value checked by isPage or a constant; it picks the
     * request in getData, the adapter in setList, refreshItem and onGetVideoList, and the type
     * handed to search.
     */
    private int mPageType = VkinnyDefine.MY_VIDEO;
    /**
     * Page size sent with the first request and with every load-more request.
     */
    private int mPaginationSize = 20;

    /**
     * Created in onCreate before initView and showPage, because showPage sends its first request
     * at once; detached in onDestroy.
     */
    private MainPresenter mPresenter;

    /**
     * Last response received: its totalPage limits load-more and its totalCount fills the header.
     * It is null between a page switch and the first answer, which also keeps onLoadMore from
     * sending requests in that gap.
     */
    private VideoList mContent;
    /**
     * Backing list handed to the adapter that setList builds; its size tells onGetVideoList
     * whether a list already exists for the current type.
     */
    private ArrayList<Video> mVideoList = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    private MainCardListAdapter mCardListAdapter;
    private MainListAdapter mMessageListAdapter;
    private MainUrlListAdapter mUrlListAdapter;

    private ViewGroup mEmptyLayout;
    private ImageView mEmptyImageView;
    private TextView mEmptyMessageTextView;
    private View mNotificationBadge;
    private View mSearchButton;
    /**
     * One tab per page type at index page minus one, filled in initView in the order of tabIds.
     */
    private TextView[] mTabs = new TextView[6];

    /**
     * Reuses the main screen already in the task and shows the given page (1 to 6).
     */
    public static Intent newIntent(Context context, int page) {
        // With CLEAR_TOP and SINGLE_TOP a running main screen is brought forward and the screens
        // above it are closed. The intent then arrives in onNewIntent instead of creating a second
        // instance.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(VkinnyDefine.EXTRA_START_MAIN_PAGE, page);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Tabs switch the page in place. Search and setting are started for a result so the list can
     * be reloaded, or the screen closed, when they return; the other entries are plain starts.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_tab_1:
                    showPage(VkinnyDefine.MY_VIDEO);
                    break;
                case R.id.main_tab_2:
                    showPage(VkinnyDefine.SEND_MESSAGE);
                    break;
                case R.id.main_tab_3:
                    showPage(VkinnyDefine.RECEIVE_MESSAGE);
                    break;
                case R.id.main_tab_4:
                    showPage(VkinnyDefine.DEVICE_VIDEO);
                    break;
                case R.id.main_tab_5:
                    showPage(VkinnyDefine.EXTERNAL_URL);
                    break;
                case R.id.main_tab_6:
                    showPage(VkinnyDefine.EVALUATE);
                    break;
                case R.id.main_notice_button:
                    startActivity(new Intent(MainActivity.this, NoticeActivity.class));
                    break;
                case R.id.main_notification_button:
                    startActivity(NotificationActivity.newIntent(MainActivity.this));
                    break;
                case R.id.main_search_button:
                    // The search screen gets the current page type so it searches the same kind of
                    // list.
                    startActivityForResult(SearchActivity.newIntent(MainActivity.this, mPageType), MOVE_SEARCH);
                    break;
                case R.id.main_setting_button:
                    startActivityForResult(new Intent(MainActivity.this, SettingActivity.class), MOVE_SETTING);
                    break;
                case R.id.main_record_button:
                    startActivity(new Intent(MainActivity.this, SelectRecordingContentActivity.class));
                    break;
                case R.id.main_send_message_button:
                    startActivity(SelectReceiverActivity.newIntent(MainActivity.this));
                    break;
                case R.id.main_create_url_button:
                    startActivity(SendMessageActivity.newIntent(MainActivity.this));
                    break;
                case R.id.main_request_evaluation_button:
                    startActivity(SelectEvaluatorActivity.newIntent(MainActivity.this));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPresenter = new MainPresenter(this);
        initView();

        // A missing or out-of-range page falls back to my videos; for example, a page extra of 7
        // shows page 1.
        int page = getIntent().getIntExtra(VkinnyDefine.EXTRA_START_MAIN_PAGE, VkinnyDefine.MY_VIDEO);
        showPage(isPage(page) ? page : VkinnyDefine.MY_VIDEO);

        // Only on first creation, so a recreated activity, for example after rotation, neither
        // asks for the popup again nor reopens the pushed item.
        if (savedInstanceState == null) {
            checkNoticePopup();
            movePushData(getIntent().getStringExtra("DATA"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see the newest extras.
        setIntent(intent);

        // -1 marks a missing extra: the current page and its loaded list are then left as they
        // are, and only the push data is handled.
        int page = intent.getIntExtra(VkinnyDefine.EXTRA_START_MAIN_PAGE, -1);
        if (isPage(page)) {
            showPage(page);
        }
        movePushData(intent.getStringExtra("DATA"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked on every return to this screen, so the badge follows notifications that were read
        // elsewhere.
        mPresenter.getNewNotificationBadge();
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    private void initView() {
        int[] tabIds = {R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3, R.id.main_tab_4, R.id.main_tab_5, R.id.main_tab_6};
        // All tabs share the one click listener, which tells them apart by view id.
        for (int i = 0; i < tabIds.length; i++) {
            mTabs[i] = findViewById(tabIds[i]);
            mTabs[i].setOnClickListener(onClickListener);
        }
        findViewById(R.id.main_notice_button).setOnClickListener(onClickListener);
        findViewById(R.id.main_notification_button).setOnClickListener(onClickListener);
        mSearchButton = findViewById(R.id.main_search_button);
        mSearchButton.setOnClickListener(onClickListener);
        findViewById(R.id.main_setting_button).setOnClickListener(onClickListener);
        findViewById(R.id.main_record_button).setOnClickListener(onClickListener);
        findViewById(R.id.main_send_message_button).setOnClickListener(onClickListener);
        findViewById(R.id.main_create_url_button).setOnClickListener(onClickListener);
        findViewById(R.id.main_request_evaluation_button).setOnClickListener(onClickListener);
        mNotificationBadge = findViewById(R.id.main_notification_badge);

        // The menu codes stored at login decide whether the URL and evaluation entries are offered.
        if (!VkinnyPreference.getMenuItem(this, VkinnyDefine.CAMPAIGN_MESSAGE)) {
            // mTabs[4] is the external URL tab and mTabs[5] the evaluation tab.
            mTabs[4].setVisibility(View.GONE);
            findViewById(R.id.main_create_url_button).setVisibility(View.GONE);
        }
        if (!VkinnyPreference.getMenuItem(this, VkinnyDefine.EVALUATION_SUBMIT)) {
            mTabs[5].setVisibility(View.GONE);
            findViewById(R.id.main_request_evaluation_button).setVisibility(View.GONE);
        }

        mRecyclerView = findViewById(R.id.recycler);
        mEmptyLayout = findViewById(R.id.empty_layout);
        mEmptyImageView = findViewById(R.id.empty_imageview);
        mEmptyMessageTextView = findViewById(R.id.empty_message_textview);
    }

    private boolean isPage(int page) {
        // Page types are the contiguous range 1 to 6, so a bounds check is enough to validate
        // them.
        return page >= VkinnyDefine.MY_VIDEO && page <= VkinnyDefine.EVALUATE;
    }

    /**
     * Selects the page and loads it again from its first page.
     */
    private void showPage(int page) {
        mPageType = page;
        for (int i = 0; i < mTabs.length; i++) {
            // For example, page 3 (received messages) selects mTabs[2] and deselects the other
            // five tabs.
            mTabs[i].setSelected(i == page - 1);
        }
        // The device list has no search.
        mSearchButton.setVisibility(page == VkinnyDefine.DEVICE_VIDEO ? View.GONE : View.VISIBLE);

        // Clearing both makes the next onGetVideoList take its first-page branch and rebuild the
        // adapter for the new type instead of appending to the old one.
        mContent = null;
        mVideoList.clear();
        getData(1, true);
    }

    private void getData(int page, boolean showProgress) {
        // Each type has its own request; all but the device list pass the page number and
        // mPaginationSize.
        if (mPageType == VkinnyDefine.MY_VIDEO) {
            mPresenter.getMyVideoList(page, mPaginationSize, showProgress);
        } else if (mPageType == VkinnyDefine.SEND_MESSAGE) {
            mPresenter.getSendMessageList(page, mPaginationSize, showProgress);
        } else if (mPageType == VkinnyDefine.RECEIVE_MESSAGE) {
            mPresenter.getReceiveMessageList(page, mPaginationSize, showProgress);
        } else if (mPageType == VkinnyDefine.DEVICE_VIDEO) {
            // The device list has no pages and is fetched whole.
            mPresenter.getDeviceList(showProgress);
        } else if (mPageType == VkinnyDefine.EXTERNAL_URL) {
            mPresenter.getExternalUrlList(page, mPaginationSize, showProgress);
        } else if (mPageType == VkinnyDefine.EVALUATE) {
            mPresenter.getEvaluateList(page, mPaginationSize, showProgress);
        }
    }

    /**
     * Builds a new adapter over mVideoList for the first page of the current type, as the search
     * screen does. The card list uses two columns on tablets and one otherwise.
     */
    private void setList() {
        // Column count of the grid; only the card list (my videos and device videos) can have more
        // than one column.
        int grid = 1;

        if (mPageType == VkinnyDefine.SEND_MESSAGE || mPageType == VkinnyDefine.RECEIVE_MESSAGE || mPageType == VkinnyDefine.EVALUATE) {
            mMessageListAdapter = new MainListAdapter(this, mPageType, mVideoList);
            mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mMessageListAdapter, mEmptyLayout);
        } else if (mPageType == VkinnyDefine.EXTERNAL_URL) {
            mUrlListAdapter = new MainUrlListAdapter(this, mPageType, mVideoList);
            mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mUrlListAdapter, mEmptyLayout);
        } else {
            mCardListAdapter = new MainCardListAdapter(this, mPageType, mVideoList);
            mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mCardListAdapter, mEmptyLayout);
            grid = VkinnyPreference.getIsTablet(this) ? 2 : 1;
        }
        mLayoutManager = new GridLayoutManager(this, grid);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Each rebuild adds a new endless-scroll listener, so the old one is removed first;
        // otherwise both listeners would request the next page.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The device list reports totalPage 0, so it never pages.
                if (mContent != null && mContent.totalPage >= currentPage) {
                    // With a totalPage of 3, pages 2 and 3 are requested while scrolling and page
                    // 4 is not.
                    getData(currentPage, true);
                }
            }
        });
        // The header is added after the adapter is set. It reads mContent, which onGetVideoList
        // assigns before it calls setList.
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        ViewGroup header = (ViewGroup) View.inflate(this, R.layout.layout_video_list_header, null);
        TextView tv_count = header.findViewById(R.id.video_count_textview);
        // The device list has no totalCount: it counts its files.
        int count = mPageType == VkinnyDefine.DEVICE_VIDEO ? mContent.contents.size() : mContent.totalCount;
        tv_count.setText(getString(R.string.main_list_count, count));
        // The divider line under the count is kept only for the sent, received and evaluation
        // lists.
        if (mPageType == VkinnyDefine.EXTERNAL_URL || mPageType == VkinnyDefine.MY_VIDEO || mPageType == VkinnyDefine.DEVICE_VIDEO)
            header.findViewById(R.id.line_view).setVisibility(View.GONE);
        mHeaderAndFooterRecyclerViewAdapter.addHeaderView(header);
    }

    private void refreshItem(int commentCount, int seq) {
        // No adapter exists before the first result of a page arrives, so there is no row to
        // update yet.
        if (mHeaderAndFooterRecyclerViewAdapter == null) {
            return;
        }
        if (mPageType == VkinnyDefine.SEND_MESSAGE || mPageType == VkinnyDefine.RECEIVE_MESSAGE || mPageType == VkinnyDefine.EVALUATE) {
            // The adapter is chosen by the same type rule as in setList, so it is the one on
            // screen; the row is found by its seq.
            mMessageListAdapter.changeItem(seq, commentCount);
        } else if (mPageType == VkinnyDefine.EXTERNAL_URL) {
            mUrlListAdapter.changeItem(seq, commentCount);
        } else {
            mCardListAdapter.changeItem(seq, commentCount);
        }
    }

    /**
     * Opens the item that a push message or a notification names (the "DATA" extra, a JSON text
     * with "type" and "receiveSeq" or "sendSeq"), as NotificationActivity does.
     */
    private void movePushData(String customData) {
        if (TextUtils.isEmpty(customData)) {
            return;
        }

        // Zero means nothing to open; only the message and comment types set both values, so only
        // they start the detail screen.
        int seq = 0;
        int type = 0;
        boolean isComment = false;

        try {
            JSONObject pushData = new JSONObject(customData);
            // A missing "type" key or a missing or non-numeric seq throws JSONException, which is
            // caught below, and nothing opens.
            if (pushData.get(VkinnyDefine.EXTRA_PUSH_TYPE).equals(VkinnyDefine.EXTRA_PUSH_TYPE_MESSAGE)) {
                seq = pushData.getInt(VkinnyDefine.EXTRA_PUSH_RECEIVE_SEQ);
                isComment = false;
                type = VkinnyDefine.RECEIVE_MESSAGE;
            } else if (pushData.get(VkinnyDefine.EXTRA_PUSH_TYPE).equals(VkinnyDefine.EXTRA_PUSH_TYPE_SEND_COMMENT)) {
                seq = pushData.getInt(VkinnyDefine.EXTRA_PUSH_SEND_SEQ);
                isComment = true;
                type = VkinnyDefine.SEND_MESSAGE;
            } else if (pushData.get(VkinnyDefine.EXTRA_PUSH_TYPE).equals(VkinnyDefine.EXTRA_PUSH_TYPE_RECEIVE_COMMENT)) {
                seq = pushData.getInt(VkinnyDefine.EXTRA_PUSH_RECEIVE_SEQ);
                isComment = true;
                type = VkinnyDefine.RECEIVE_MESSAGE;
            } else if (pushData.get(VkinnyDefine.EXTRA_PUSH_TYPE).equals(VkinnyDefine.EXTRA_PUSH_TYPE_SEND_EVALUTION_COMMENT)) {
                seq = pushData.getInt(VkinnyDefine.EXTRA_PUSH_SEND_SEQ);
                isComment = true;
                type = VkinnyDefine.EVALUATE;
            } else if (pushData.get(VkinnyDefine.EXTRA_PUSH_TYPE).equals(VkinnyDefine.EXTRA_PUSH_TYPE_RECEIVE_EVALUTION_COMMENT)) {
                // This type only shows a toast: seq and type stay 0, so the check below does not
                // start the detail screen.
                VkinnyUtils.toast(this, R.string.notification_alert2);
            }

            if (seq != 0 && type != 0) {
                // Started for a result so onActivityResult can reload the page or update the row's
                // comment count.
                startActivityForResult(VideoDetailActivity.newIntent(this, type, seq, isComment), VkinnyDefine.MOVE_VIDEO_DETAIL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the notice popup once per launch (IntroActivity clears DIALOG_FIRST_VISIBLE), and
     * not on the day the user closed it for the day.
     */
    private void checkNoticePopup() {
        // The flag is set before the request below, so later first creations in the same launch
        // skip the request even if it fails or shows nothing.
        if (VkinnyPreference.getProperty(this, VkinnyPreference.DIALOG_FIRST_VISIBLE, false)) {
            return;
        }
        if (getToday().equals(VkinnyPreference.getProperty(this, VkinnyPreference.DIALOG_CLOSE_DAY, ""))) {
            return;
        }
        VkinnyPreference.setProperty(this, VkinnyPreference.DIALOG_FIRST_VISIBLE, true);
        mPresenter.getNoticePopup();
    }

    private String getToday() {
        // Eight digits of year, month and day, compared with the stored close day, so closing for
        // today holds until the date changes.
        return new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
    }

    private void showNoticePopup(NifNotice.PopupNotice notice) {
        final Dialog mDialog = new AppCompatDialog(this);
        mDialog.setContentView(R.layout.dialog_notice_popup);

        TextView titleTextView = mDialog.findViewById(R.id.popup_title_textview);
        titleTextView.setText(notice.title);

        ImageView imageView = mDialog.findViewById(R.id.popup_imageview);
        if (!TextUtils.isEmpty(notice.imageFilePath)) {
            // The image URL is the stored company tenant value followed by the notice's path. It
            // is loaded with the headers from getGlideRedirectHeader and without a disk cache, so
            // the image is fetched again each time the popup shows.
            GlideUrl url = new GlideUrl(VkinnyPreference.getProperty(this, VkinnyPreference.COMPANY_TANANT, "") + notice.imageFilePath, VkinnyUtils.getGlideRedirectHeader(this));
            Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        mDialog.findViewById(R.id.popup_close_today_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing today's text makes checkNoticePopup skip the request for the rest of the
                // day.
                VkinnyPreference.setProperty(MainActivity.this, VkinnyPreference.DIALOG_CLOSE_DAY, getToday());
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.popup_close_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed screen changes nothing here.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == VkinnyDefine.MOVE_VIDEO_DETAIL) {
            // The detail screen answers with the page to show, with the new comment count of one
            // item, or with nothing after a delete or cancel (the page is loaded again).
            if (data != null && data.hasExtra(VkinnyDefine.EXTRA_START_MAIN_PAGE)) {
                int page = data.getIntExtra(VkinnyDefine.EXTRA_START_MAIN_PAGE, -1);
                showPage(isPage(page) ? page : mPageType);
            } else if (data != null) {
                // -1 marks a missing extra; both the count and the id must be present before a row
                // is updated.
                int commentCount = data.getIntExtra("COMMENT", -1);
                int seq = data.getIntExtra("ID", -1);
                if (commentCount != -1 && seq != -1) {
                    refreshItem(commentCount, seq);
                }
            } else {
                showPage(mPageType);
            }
        } else if (requestCode == MOVE_SEARCH) {
            // Something was changed from the search screen.
            showPage(mPageType);
        } else if (requestCode == MOVE_SETTING) {
            // After a logout the saved user is gone and the intro screen has been started.
            if (TextUtils.isEmpty(VkinnyPreference.getUser(this))) {
                finish();
            }
        }
    }

    @Override
    public void error(int errCode, String errMsg) {
        // Code 500 shows the network state in the empty layout; any other code toasts the message.
        if (errCode == 500) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyImageView.setImageDrawable(getDrawable(R.drawable.ic_empty_network));
            mEmptyMessageTextView.setText(getString(R.string.common_network_msg));
        } else {
            VkinnyUtils.toast(this, errMsg);
        }
    }

    @Override
    public void onNewNotification(boolean isNewNotification) {
        mNotificationBadge.setVisibility(isNewNotification ? View.VISIBLE : View.GONE);
    }

    /**
     * The first page of a type builds the list; later pages are appended to its adapter.
     */
    @Override
    public void onGetVideoList(VideoList videoList) {
        mContent = videoList;
        // A non-empty backing list means setList has already built the adapter for this type, so
        // this answer is a later page.
        if (mVideoList.size() > 0) {
            if (mPageType == VkinnyDefine.SEND_MESSAGE || mPageType == VkinnyDefine.RECEIVE_MESSAGE || mPageType == VkinnyDefine.EVALUATE) {
                mMessageListAdapter.setList(mContent.contents);
            } else if (mPageType == VkinnyDefine.EXTERNAL_URL) {
                mUrlListAdapter.setList(mContent.contents);
            } else {
                mCardListAdapter.setList(mContent.contents);
            }
            // The wrapping adapter is the one notified, because it holds the header row as well as
            // the list rows.
            mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            // The empty layout gets the empty-list image and text before the list is built,
            // replacing any network message that an earlier code-500 error left there.
            mEmptyImageView.setImageDrawable(getDrawable(R.drawable.ic_empty_timeline01));
            mEmptyMessageTextView.setText(getString(R.string.main_list_empty));
            // If this first page has no items, mVideoList stays empty and the next answer builds
            // the list again.
            mVideoList.addAll(mContent.contents);
            setList();
        }
    }

    @Override
    public void onVideoListError(int errCode, String errMsg) {
        // Load errors take the same path as other errors: code 500 fills the empty layout and any
        // other code toasts.
        error(errCode, errMsg);
    }

    @Override
    public void onPopupError(int errCode, String errMsg) {
        // The popup is left out; the list stays usable.
    }

    @Override
    public void onGetNoticePopup(NifNotice.NoticePopupResult result) {
        // Only the first notice of the result is shown; a null or empty list shows no popup.
        if (result.contents != null && result.contents.size() > 0) {
            showNoticePopup(result.contents.get(0));
        }
    }
}
