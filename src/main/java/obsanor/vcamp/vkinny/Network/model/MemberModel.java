/*
 * Fetches member lists from NifMember.api() asynchronously and reports to a listener chosen per
 * method. Each call enqueues one request. A status equal to NetworkResult.SUCCESS passes the body
 * to the success method, and any other status goes through ErrorUtils.parseError to the error
 * method. A call with no response reports code 500 and the throwable's text. No state is kept
 * between calls.
 */
package obsanor.vcamp.vkinny.Network.model;

import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifMember;
import obsanor.vcamp.vkinny.Network.core.ErrorUtils;
import obsanor.vcamp.vkinny.model.Member;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberModel {
    /**
     * onGetMemberSuccess receives the response body as returned, which can be null when a
     * successful response has no body.
     */
    public interface GetMemberListener{
        void onGetMemberSuccess(ArrayList<Member> memberList);
        void onGetMemberError(int code, String message);
    }

    public interface GetEvaluatorListener {
        void onGetEvaluatorSuccess(ArrayList<Member> memberList);
        void onGetEvaluatorError(int code, String message);
    }

    /**
     * The success and error methods have the same names as in GetMemberListener. A class
     * implementing both interfaces therefore gets two overloads of onGetMemberSuccess but one
     * shared onGetMemberError, and cannot tell by method which request failed.
     */
    public interface GetReceiverListener {
        void onGetMemberSuccess(NifMember.ReceviceList receviceList);
        void onGetMemberError(int code, String message);
    }

    public void getMember(final GetMemberListener getMemberListener) {
        NifMember.api().getMember().enqueue(new Callback<ArrayList<Member>>() {
            @Override
            public void onResponse(Call<ArrayList<Member>> call, Response<ArrayList<Member>> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    getMemberListener.onGetMemberSuccess(response.body());
                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    getMemberListener.onGetMemberError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Member>> call, Throwable t) {
                getMemberListener.onGetMemberError(500, t.toString());
            }
        });
    }

    /**
     * page, size, type and useSeq are passed through unchanged; no defaults or checks are
     * applied here.
     */
    public void getReceiverList(int page, int size, String type, int useSeq, final GetReceiverListener getMemberListener) {
        // The result reaches a GetReceiverListener, not a GetMemberListener, even though the
        // parameter name suggests otherwise.
        NifMember.api().getRecevierList(page, size, type, useSeq).enqueue(new Callback<NifMember.ReceviceList>() {
            @Override
            public void onResponse(Call<NifMember.ReceviceList> call, Response<NifMember.ReceviceList> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    getMemberListener.onGetMemberSuccess(response.body());
                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    getMemberListener.onGetMemberError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<NifMember.ReceviceList> call, Throwable t) {
                // Any failure without a response, including a body that cannot be converted, is
                // reported with code 500.
                getMemberListener.onGetMemberError(500, t.toString());
            }
        });
    }

    public void getEvaluator(final GetEvaluatorListener getEvaluatorListener) {
        // The argument EVALUATOR is fixed, so this method cannot request any other type. getMember
        // sends no argument at all.
        NifMember.api().getEvaluator("EVALUATOR").enqueue(new Callback<ArrayList<Member>>() {
            @Override
            public void onResponse(Call<ArrayList<Member>> call, Response<ArrayList<Member>> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    getEvaluatorListener.onGetEvaluatorSuccess(response.body());
                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    getEvaluatorListener.onGetEvaluatorError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Member>> call, Throwable t) {
                getEvaluatorListener.onGetEvaluatorError(500, t.toString());
            }
        });
    }
}
