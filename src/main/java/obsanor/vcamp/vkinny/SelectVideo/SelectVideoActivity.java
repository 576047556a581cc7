/*
 * Lets the user pick one of their own videos from a paged list and returns it to the calling
 * screen as a "VIDEO" extra with RESULT_OK. onCreate reads the page type and the previously chosen
 * video from the intent, then initView wires the controls and asks SelectVideoPresenter for page
 * 1. The presenter answers through onGetVideoList or onVideoListError, which build or extend
 * VideoListAdapter. Row taps only move the adapter's selection, and the send control returns it.
 * The search control opens SearchVideoActivity, whose result is forwarded unchanged, while the
 * back key and back control go through cancelDialog.
 */
package obsanor.vcamp.vkinny.SelectVideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Common.CommonDialog;
import obsanor.vcamp.vkinny.Common.Listener.DialogCallbackListener;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.SelectSearchVideo.SearchVideoActivity;
import obsanor.vcamp.vkinny.Utils.EndlessListScrollListener;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.model.Video;
import obsanor.vcamp.vkinny.model.VideoList;

import java.util.ArrayList;

public class SelectVideoActivity extends BaseActivity implements SelectVideoView {

    /**
     * Intent extra keys shared by newIntent and onCreate, so both sides must use these same names.
     */
    private static String EXTRA_TYPE = "EXTRA_TYPE";
    private static String EXTRA_VIDEO = "EXTRA_VIDEO";

    /**
     * CLEAR_TOP with SINGLE_TOP makes Android reuse an instance of this activity already in the
     * task and drop the activities above it, instead of stacking a new copy; a pageType of -1 is
     * rejected by onCreate.
     */
    public static Intent newIntent(Context context, int pageType, Video video) {
        Intent intent = new Intent(context, SelectVideoActivity.class);
        intent.putExtra(EXTRA_TYPE, pageType);
        intent.putExtra(EXTRA_VIDEO, video);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private SelectVideoPresenter mPresenter;
    private int mPageType;

    private VideoListAdapter mAdapter;
    private ArrayList<Video> mVideoList = new ArrayList<>();
    private VideoList mListContent;
    /**
     * Video passed in by the caller; cancelDialog compares its seq with the current selection to
     * decide whether leaving needs confirmation.
     */
    private Video mSelectedVideo = null;
    /**
     * Rows requested per page, used for the first load and for every later page.
     */
    private int mPaginationSize = 20;

    /**
     * Request code for SearchVideoActivity, matched again in onActivityResult.
     */
    private int MOVE_SEARCH_VIDEO = 1001;


    private void initView() {
        mBackLayout = findViewById(R.id.back_layout);
        mBackLayout.setOnClickListener(mClickListener);

        mSelectLayout = findViewById(R.id.send_layout);
        mSelectLayout.setOnClickListener(mClickListener);

        mSearchView = findViewById(R.id.search_layout);
        mSearchView.setOnClickListener(mClickListener);


        mListView = findViewById(R.id.video_listview);
        // Further pages load only after a page list has arrived and only while the requested page
        // is within totalPage; with totalPage 3, page 3 is fetched but page 4 is not.
        mListView.setOnScrollListener(new EndlessListScrollListener() {
            @Override
            public boolean onLoadMore(int page) {
                if (mListContent != null) {
                    if (mListContent.totalPage >= page) {
                        mPresenter.getMyVideoList(page, mPaginationSize,true);
                    }
                }

                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records and redraws the selection; nothing is returned until the send
                // control is pressed.
                mAdapter.setSelectedIndex(position);
                mAdapter.notifyDataSetChanged();
            }
        });

        // First page; its response creates the adapter in onGetVideoList.
        mPresenter.getMyVideoList(1, mPaginationSize, true);

    }

    private ViewGroup mBackLayout, mSelectLayout, mSearchView;
    private ListView mListView;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mBackLayout) {
                cancelDialog();
            } else if (view == mSelectLayout) {
                // With no selected row, or before the first page has created the adapter, the user
                // gets a hint toast instead of a result.
                if (mAdapter != null && mAdapter.getSelectItem() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("VIDEO", mAdapter.getSelectItem());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    VkinnyUtils.toast(SelectVideoActivity.this, getString(R.string.myvideo_msg_videohint));
                }
            } else if (view == mSearchView) {
                Intent intent = new Intent(SelectVideoActivity.this, SearchVideoActivity.class);
                startActivityForResult(intent, MOVE_SEARCH_VIDEO);
            }
        }
    };


    /**
     * Finishes directly when the list is empty, nothing is selected, or the selection has the same
     * seq as the video passed in; otherwise a yes/no dialog asks first, where yes finishes and no
     * keeps the screen open.
     */
    private void cancelDialog() {
        if (mVideoList.size() > 0) {
            if (mAdapter.getSelectItem() != null) {
                if (mSelectedVideo != null && mAdapter.getSelectItem().seq == mSelectedVideo.seq) {
                    finish();
                } else {
                    CommonDialog.showYesNoDialog(this,
                            "",
                            getString(R.string.settings_profile_save_alert),
                            getString(R.string.common_cancel),
                            getString(R.string.common_ok),
                            new DialogCallbackListener() {
                                @Override
                                public void onSelectYes() {
                                    finish();
                                }

                                @Override
                                public void onSelectNo() {

                                }
                            });
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    @Override
    public void error(int errorCode, String message) {
        // Code 500 shows the app's generic network message; any other code shows the server's
        // message as given.
        if (errorCode == 500) {
            VkinnyUtils.toast(this, getString(R.string.common_network_msg));
        } else {
            VkinnyUtils.toast(this, message);
        }
    }

    /**
     * The first non-empty response builds the adapter over mVideoList, and later responses are
     * appended through the adapter's setList, so mVideoList holds only the rows the adapter was
     * built from.
     */
    @Override
    public void onGetVideoList(VideoList list) {
        mListContent = list;
        if (mVideoList.size() > 0) {
            mAdapter.setList(list.contents);
        } else {
            mVideoList.addAll(list.contents);
            mAdapter = new VideoListAdapter(this, mVideoList);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onVideoListError(int errorCode, String message) {
        if (errorCode == 500) {
            VkinnyUtils.toast(this, getString(R.string.common_network_msg));
        } else {
            VkinnyUtils.toast(this, message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the search screen's chosen video as this screen's result; the Parcelable cast
        // selects the putExtra overload for parcelables. A canceled result or null data leaves
        // this screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == MOVE_SEARCH_VIDEO) {
                if (data != null) {
                    Intent intent = new Intent();
                    intent.putExtra("VIDEO", (Parcelable) data.getParcelableExtra("VIDEO"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * The back key follows the same confirmation path as the back control.
     */
    @Override
    public void onBackPressed() {
        cancelDialog();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_url_select_video);
        mPresenter = new SelectVideoPresenter(this);
        // Both values come from extras set by newIntent; a missing page type reads as -1 and
        // closes the screen.
        mPageType = getIntent().getExtras().getInt(EXTRA_TYPE, -1);
        mSelectedVideo = (Video) getIntent().getExtras().get(EXTRA_VIDEO);

        if (mPageType == -1) {
            finish();
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the presenter's progress indicator and clears its view, so responses arriving
        // after destruction are ignored.
        mPresenter.detachView();
    }
}
