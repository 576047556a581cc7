/*
 * Loads notices from NifNotice.api(): a paged list, one notice by id, and a popup result. Each
 * method enqueues one call and reports through its own listener type. Success requires the status
 * to equal NetworkResult.SUCCESS. Other statuses are converted by ErrorUtils.parseError, and
 * failures without a response report 500 with the throwable's text. Nothing is stored between
 * calls.
 */
package obsanor.vcamp.vkinny.Network.model;

import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifNotice;
import obsanor.vcamp.vkinny.Network.core.ErrorUtils;
import obsanor.vcamp.vkinny.model.Notice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeListModel {
    /**
     * onSuccess receives the whole Notice body for one page, or null if a successful response has
     * no body.
     */
    public interface CallbackListener{
        void onSuccess(Notice result);
        void onError(int code, String message);
    }

    public interface DetailCallbackListener{
        void onSuccess(Notice.NoticeInfo result);
        void onError(int code, String message);
    }

    /**
     * Delivers NifNotice.NoticePopupResult as the server returns it, with no further selection
     * done here.
     */
    public interface PopupCallbackListener{
        void onSuccess(NifNotice.NoticePopupResult result);
        void onError(int code, String message);
    }

    /**
     * page and size are forwarded unchanged, and no range is enforced here.
     */
    public void getNoticeList(int page, int size, final CallbackListener callbackListener){
        NifNotice.api().getNoticeList(page, size).enqueue(new Callback<Notice>() {
            @Override
            public void onResponse(Call<Notice> call, Response<Notice> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    callbackListener.onSuccess(response.body());
                }else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Notice> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }

    /**
     * id is forwarded unchanged, and the result is a single Notice.NoticeInfo.
     */
    public void getNoticeDetail(int id, final DetailCallbackListener callbackListener){
        NifNotice.api().getNoticeDetail(id).enqueue(new Callback<Notice.NoticeInfo>() {
            @Override
            public void onResponse(Call<Notice.NoticeInfo> call, Response<Notice.NoticeInfo> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    callbackListener.onSuccess(response.body());
                }else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                        callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<Notice.NoticeInfo> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }

    public void getNoticePopup(final PopupCallbackListener callbackListener){
        // The arguments 1, 1 and POSTING are fixed here, so every call sends the same request and
        // callers have nothing to vary.
        NifNotice.api().getNoticePopup(1, 1, "POSTING").enqueue(new Callback<NifNotice.NoticePopupResult>() {
            @Override
            public void onResponse(Call<NifNotice.NoticePopupResult> call, Response<NifNotice.NoticePopupResult> response) {
                // Same mapping as the other two methods: only an exact NetworkResult.SUCCESS
                // status yields onSuccess.
                if (response.code() == NetworkResult.SUCCESS) {
                    callbackListener.onSuccess(response.body());
                }else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifNotice.NoticePopupResult> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }
}
