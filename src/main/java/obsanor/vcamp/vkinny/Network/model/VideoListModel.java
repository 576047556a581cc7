/*
 * Runs the paged list and keyword-search endpoints of NifVideoList as asynchronous Retrofit calls
 * and reports each result to a VideoListListener. Each method forwards page number and page size
 * to the API unchanged. A response whose code equals NetworkResult.SUCCESS hands its VideoList
 * body to onVideoListSuccess, and any other code goes through ErrorUtils.parseError to
 * onVideoListError. A transport failure reports code 500 with the throwable's text. The search
 * methods differ only in also forwarding the keyword, repeated as many times as the API method
 * takes it, and no state is kept between calls.
 */
package obsanor.vcamp.vkinny.Network.model;

import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifVideoList;
import obsanor.vcamp.vkinny.Network.core.ErrorUtils;
import obsanor.vcamp.vkinny.model.VideoList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * api 연결 결과를 컨트롤러의 콜백함수로 전달
 */
public class VideoListModel {

    /**
     * Fetches a page of the user's own videos. pageNum and pageSize are not range-checked here, so
     * whatever numbering the server expects, such as whether the first page is 0 or 1, is the
     * caller's concern.
     */
    public void getMyVideoList(int pageNum, int pageSize, final VideoListListener videoListListener) {
        // NifVideoList.api() is requested on every call, and the resulting Call is enqueued
        // without being stored, so these requests cannot be cancelled through this class.
        NifVideoList.api().getMyVideoList(pageNum, pageSize).enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                // Exact equality with NetworkResult.SUCCESS decides the branch. The VideoList is
                // forwarded without a null or emptiness check, so an empty page reaches the
                // listener as an ordinary success.
                if (response.code() == NetworkResult.SUCCESS) {
                    videoListListener.onVideoListSuccess(response.body());
                } else {
                    switch (response.code()) {
                        case NetworkResult.UNAUTHORIZED:
                        case NetworkResult.BAD_REQUEST:
                        // Both labelled cases fall through to default, so every non-success status
                        // is handled identically. The listener receives the errorCode and message
                        // parsed from the error response.
                        default:
                            NetworkResult.Error e = ErrorUtils.parseError(response);
                            videoListListener.onVideoListError(e.errorCode, e.message);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                // Fires when no response was received. The listener sees the fixed code 500 and
                // t.toString(), so a network failure and a parsed server error carrying code 500
                // look alike to it.
                videoListListener.onVideoListError(500, t.toString());
            }
        });
    }

    /**
     * Page of sent messages; apart from the endpoint it matches getMyVideoList.
     */
    public void getSendMessageList(int pageNum, int pageSize, final VideoListListener videoListListener) {
        NifVideoList.api().getSendMessageList(pageNum, pageSize).enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    // This response branch is identical to getMyVideoList's, so any change to
                    // status handling has to be made in each method separately.
                    videoListListener.onVideoListSuccess(response.body());
                } else {
                    switch (response.code()) {
                        case NetworkResult.UNAUTHORIZED:
                        case NetworkResult.BAD_REQUEST:
                        default:
                            NetworkResult.Error e = ErrorUtils.parseError(response);
                            videoListListener.onVideoListError(e.errorCode, e.message);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                videoListListener.onVideoListError(500, t.toString());
            }
        });
    }

    /**
     * Page of received messages, handled exactly like the other list getters.
     */
    public void getReceiveMessageList(int pageNum, int pageSize, final VideoListListener videoListListener) {
        NifVideoList.api().getReceiveMessageList(pageNum, pageSize).enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    videoListListener.onVideoListSuccess(response.body());
                } else {
                    switch (response.code()) {
                        case NetworkResult.UNAUTHORIZED:
                        case NetworkResult.BAD_REQUEST:
                        default:
                            NetworkResult.Error e = ErrorUtils.parseError(response);
                            videoListListener.onVideoListError(e.errorCode, e.message);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                videoListListener.onVideoListError(500, t.toString());
            }
        });
    }

    /**
     * Page of external URL entries, fetched through getExternalURLList.
     */
    public void getExternalUrlList(int pageNum, int pageSize, final VideoListListener videoListListener) {
        NifVideoList.api().getExternalURLList(pageNum, pageSize).enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    videoListListener.onVideoListSuccess(response.body());
                } else {
                    switch (response.code()) {
                        case NetworkResult.UNAUTHORIZED:
                        case NetworkResult.BAD_REQUEST:
                        default:
                            NetworkResult.Error e = ErrorUtils.parseError(response);
                            videoListListener.onVideoListError(e.errorCode, e.message);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                videoListListener.onVideoListError(500, t.toString());
            }
        });
    }

    /**
     * Page of evaluations, fetched through getEvaluateList. Every list method reports to the same
     * two callbacks, so a listener shared between several requests cannot tell which one a result
     * belongs to.
     */
    public void getEvaluateList(int pageNum, int pageSize, final VideoListListener videoListListener) {
        NifVideoList.api().getEvaluateList(pageNum, pageSize).enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    videoListListener.onVideoListSuccess(response.body());
                } else {
                    switch (response.code()) {
                        case NetworkResult.UNAUTHORIZED:
                        case NetworkResult.BAD_REQUEST:
                        default:
                            NetworkResult.Error e = ErrorUtils.parseError(response);
                            videoListListener.onVideoListError(e.errorCode, e.message);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                videoListListener.onVideoListError(500, t.toString());
            }
        });
    }

    // 검색어 하나를 모든 검색 조건에 같은 값으로 전달
    public void SearchMyVideoList(int pageNum, int pageSize, String keyword, final VideoListListener videoListListener) {
        // Passes the keyword once, after the page arguments; a null or empty keyword is forwarded
        // as given, with no check here.
        NifVideoList.api().SearchMyVideoList(pageNum, pageSize, keyword).enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    videoListListener.onVideoListSuccess(response.body());
                } else {
                    switch (response.code()) {
                        case NetworkResult.UNAUTHORIZED:
                        case NetworkResult.BAD_REQUEST:
                        default:
                            NetworkResult.Error e = ErrorUtils.parseError(response);
                            videoListListener.onVideoListError(e.errorCode, e.message);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                // Search failures are reported exactly like list failures, so the listener cannot
                // tell a failed search from a failed page load.
                videoListListener.onVideoListError(500, t.toString());
            }
        });
    }

    public void SearchSendMessageList(int pageNum, int pageSize, String keyword, final VideoListListener videoListListener) {
        // The same keyword fills all three search parameters of SearchSendMessageList, so one user
        // entry drives every one of them.
        NifVideoList.api().SearchSendMessageList(pageNum, pageSize, keyword, keyword, keyword).enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    videoListListener.onVideoListSuccess(response.body());
                } else {
                    switch (response.code()) {
                        case NetworkResult.UNAUTHORIZED:
                        case NetworkResult.BAD_REQUEST:
                        default:
                            NetworkResult.Error e = ErrorUtils.parseError(response);
                            videoListListener.onVideoListError(e.errorCode, e.message);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                videoListListener.onVideoListError(500, t.toString());
            }
        });
    }

    public void SearchReceiveMessageList(int pageNum, int pageSize, String keyword, final VideoListListener videoListListener) {
        // Four copies of the keyword go to SearchRecevieMessageList; typing "abc" sends "abc" in
        // each of its four search parameters.
        NifVideoList.api().SearchRecevieMessageList(pageNum, pageSize, keyword, keyword, keyword, keyword).enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    videoListListener.onVideoListSuccess(response.body());
                } else {
                    switch (response.code()) {
                        case NetworkResult.UNAUTHORIZED:
                        case NetworkResult.BAD_REQUEST:
                        default:
                            NetworkResult.Error e = ErrorUtils.parseError(response);
                            videoListListener.onVideoListError(e.errorCode, e.message);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                videoListListener.onVideoListError(500, t.toString());
            }
        });
    }

    public void SearchExternalURLList(int pageNum, int pageSize, String keyword, final VideoListListener videoListListener) {
        // The keyword is sent twice, once for each search parameter of SearchExternalURLList.
        NifVideoList.api().SearchExternalURLList(pageNum, pageSize, keyword, keyword).enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    videoListListener.onVideoListSuccess(response.body());
                } else {
                    switch (response.code()) {
                        case NetworkResult.UNAUTHORIZED:
                        case NetworkResult.BAD_REQUEST:
                        default:
                            NetworkResult.Error e = ErrorUtils.parseError(response);
                            videoListListener.onVideoListError(e.errorCode, e.message);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                videoListListener.onVideoListError(500, t.toString());
            }
        });
    }

    public void SearchEvaluationList(int pageNum, int pageSize, String keyword, final VideoListListener videoListListener) {
        // As with SearchExternalURLList, the keyword fills both search parameters of
        // SearchEvaluationList.
        NifVideoList.api().SearchEvaluationList(pageNum, pageSize, keyword, keyword).enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    videoListListener.onVideoListSuccess(response.body());
                } else {
                    switch (response.code()) {
                        case NetworkResult.UNAUTHORIZED:
                        case NetworkResult.BAD_REQUEST:
                        default:
                            NetworkResult.Error e = ErrorUtils.parseError(response);
                            videoListListener.onVideoListError(e.errorCode, e.message);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                videoListListener.onVideoListError(500, t.toString());
            }
        });
    }

    // 결과를 컨트롤러의 콜백함수로 전달하기 위한 함수 정의
    public interface VideoListListener {
        /**
         * Receives the VideoList from every list and search method in this class, and is called
         * only when the status equals NetworkResult.SUCCESS.
         */
        void onVideoListSuccess(VideoList result);
        /**
         * Gets either the errorCode and message parsed from a non-success response, or 500 and the
         * exception text on a transport failure.
         */
        void onVideoListError(int errorCode, String errorMessage);
    }
}
