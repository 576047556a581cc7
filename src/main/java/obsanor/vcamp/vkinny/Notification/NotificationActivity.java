/*
 * Lists the user's notifications in a paged RecyclerView and opens the related video detail when
 * one is tapped. Pages are requested through NotificationPresenter, 20 at a time starting at page
 * 1. Each response arrives in onGetNotification, which fills the adapter for the first page and
 * appends later pages. Tapping an item asks the presenter to mark it read. The server's updated
 * notification then comes back through onSetReadStatus, which refreshes the row and reads the
 * item's push data to choose which screen to open.
 */
package obsanor.vcamp.vkinny.Notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Network.NifNotification;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.recyclerView.EndlessRecyclerOnScrollListener;
import obsanor.vcamp.vkinny.VideoDetail.VideoDetailActivity;
import obsanor.vcamp.vkinny.model.VKNotification;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity implements NotificationView {

    //================================
    // Variable
    //================================
    private NifNotification.NotificationList mContent;
    private NotificationAdapter notificationAdapter;
    private NotificationPresenter presenter;

    public static Intent newIntent(Context context) {
        return new Intent(context, NotificationActivity.class);
    }
    //================================
    // UI Component
    //================================
    private LinearLayout emptyLL;
    private ImageView emptyIV;
    private TextView emptyTV;
    private RecyclerView recyclerView;

    //================================
    // Life Cycle
    //================================
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new NotificationPresenter(this);

        setContentView(R.layout.activity_notification);
        initView();
        
        // The first load always asks for page 1 with 20 items. Later pages come from the scroll
        // listener.
        presenter.getNotificationList(CURRENT_PAGE, COUNT_PER_PAGE);

        // The empty layout is made visible here and no shown code hides it again. A totalCount of
        // 0 hides the list instead.
        emptyLL.setVisibility(View.VISIBLE);
    }

    private void initView() {
        findViewById(R.id.header_back).setOnClickListener(onClickListener);

        emptyLL = findViewById(R.id.empty);
        emptyIV = findViewById(R.id.empty_imageview);
        emptyTV = findViewById(R.id.empty_message_textview);

        emptyIV.setImageDrawable(getDrawable(R.drawable.ic_empty_notice));
        emptyTV.setText(getString(R.string.notification_empty));

        recyclerView = findViewById(R.id.recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        notificationAdapter = new NotificationAdapter(this);
        recyclerView.setAdapter(notificationAdapter);

        // EndlessRecyclerOnScrollListener supplies the next page number as the user scrolls toward
        // the end of the list.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Requests a page only after the first page has arrived and only while pages
                // remain. For example, with totalPage 3 a call for page 4 is skipped.
                if (mContent != null && mContent.totalPage >= current_page) {
                    presenter.getNotificationList(current_page, COUNT_PER_PAGE);
                }
            }
        });
    }

    @Override
    public void error(int responseCode, String message) {
        // Code 500 empties the list, leaving only the header row, and switches the empty state to
        // the network image and message. Any other code only shows the message as a toast.
        if(responseCode == 500){
            //네트워크 안됨
            notificationAdapter.init();

            emptyIV.setImageDrawable(getDrawable(R.drawable.ic_empty_network));
            emptyTV.setText(getString(R.string.common_network_msg));
        }else{
            //에러처리
            VkinnyUtils.toast(this, message);
        }
    }

    @Override
    public void onGetNotification(NifNotification.NotificationList content) {
        mContent = content;

        // The adapter counts a header row, so a count above 1 means notifications are already
        // shown and this response is a later page to append.
        if(notificationAdapter.getItemCount() > 1) {
            notificationAdapter.addData(mContent.contents);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            mContent = content;

            if(mContent.totalCount == 0) {
                recyclerView.setVisibility(View.GONE);
            } else {
                // setData is also where the item click listener is installed, so taps work only
                // after a first non-empty page.
                notificationAdapter.setData(mContent.contents, mContent.totalCount, itemOnClickListener);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSetReadStatus(final VKNotification notification) {

        notificationAdapter.changeItem(notification);


        // Zero means no target was found. A screen opens only when both seq and type are non-zero.
        int seq = 0;
        // detail type for VideoDetailActivity; 0 means nothing to open
        int type = 0;
        boolean isComment = false;

        // The push type picks the seq key, the detail type and the comment flag. A missing key or bad
        // JSON throws JSONException, which is only printed.
        try {
            JSONObject pushData = new JSONObject(notification.customData);
            if ( pushData.get( VkinnyDefine.EXTRA_PUSH_TYPE ).equals( VkinnyDefine.EXTRA_PUSH_TYPE_MESSAGE )) {
                seq = pushData.getInt( VkinnyDefine.EXTRA_PUSH_RECEIVE_SEQ );
                isComment = false;
                type = VkinnyDefine.RECEIVE_MESSAGE;
            }else if ( pushData.get( VkinnyDefine.EXTRA_PUSH_TYPE ).equals( VkinnyDefine.EXTRA_PUSH_TYPE_SEND_COMMENT )) {
                seq = pushData.getInt( VkinnyDefine.EXTRA_PUSH_SEND_SEQ );
                isComment = true;
                type = VkinnyDefine.SEND_MESSAGE;
            }else if ( pushData.get( VkinnyDefine.EXTRA_PUSH_TYPE ).equals( VkinnyDefine.EXTRA_PUSH_TYPE_RECEIVE_COMMENT )) {
                seq = pushData.getInt( VkinnyDefine.EXTRA_PUSH_RECEIVE_SEQ );
                isComment = true;
                type = VkinnyDefine.RECEIVE_MESSAGE;
            }else if ( pushData.get( VkinnyDefine.EXTRA_PUSH_TYPE ).equals( VkinnyDefine.EXTRA_PUSH_TYPE_SEND_EVALUTION_COMMENT )) {
                seq = pushData.getInt( VkinnyDefine.EXTRA_PUSH_SEND_SEQ );
                isComment = true;
                type = VkinnyDefine.EVALUATE;
            }else if ( pushData.get( VkinnyDefine.EXTRA_PUSH_TYPE ).equals( VkinnyDefine.EXTRA_PUSH_TYPE_RECEIVE_EVALUTION_COMMENT )) {
                // This push type only shows a toast. seq stays 0, so no screen is opened.
                VkinnyUtils.toast(this, R.string.notification_alert2);
            }

            if(seq != 0 && type != 0) {
                // The result of the opened screen comes back under the MOVE_VIDEO_DETAIL request
                // code.
                Intent intent = VideoDetailActivity.newIntent(this, type,seq,  isComment);
                startActivityForResult(intent, VkinnyDefine.MOVE_VIDEO_DETAIL);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    //================================
    // Constant
    //================================

    private static int COUNT_PER_PAGE = 20;
    private static int CURRENT_PAGE = 1;

    //================================
    // View Event
    //================================
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if(id == R.id.header_back) {
                finish();
            }
        }
    };

    private NotificationAdapter.ItemOnClickListener itemOnClickListener = new NotificationAdapter.ItemOnClickListener() {
        @Override
        public void onClick(VKNotification notification) {
            // Only sends the read request. The row is updated, and navigation happens, later in
            // onSetReadStatus when the server replies.
            presenter.setReadStatus(notification.seq);

        }
    };
}
