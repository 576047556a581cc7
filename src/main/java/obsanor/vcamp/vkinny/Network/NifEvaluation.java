/*
 * Submits a video to an evaluator and reads the scored result. The three createEvaluation
 * overloads POST to the same endpoint with every value in the query string and differ only in
 * category fields: both categorySeq and categoryChildSeq, categorySeq only, or neither.
 * getEvaluationItemList then reads one submission's total and per-item scores.
 */
package obsanor.vcamp.vkinny.Network;

import obsanor.vcamp.vkinny.Network.core.VkinnyNif;
import obsanor.vcamp.vkinny.model.Video;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 평가기능 구현
 *
 */

public class NifEvaluation {
    public static EvaluationApi api(){
        return VkinnyNif.retrofit(EvaluationApi.class);
    }

    public interface EvaluationApi {
        /**
         * Variant that sends both a category and a child category.
         */
        @POST("/rest/api/v1/evaluation/submit/submits")
        Call<Video> createEvaluation(@Query("videoSeq") int videoSeq, @Query("evaluationUserSeq") int evaluatorSeq, @Query("title") String title, @Query("contents") String contents, @Query("categorySeq") int categorySeq, @Query("categoryChildSeq") int categoryChildSeq);

        @POST("/rest/api/v1/evaluation/submit/submits")
        Call<Video> createEvaluation(@Query("videoSeq") int videoSeq, @Query("evaluationUserSeq") int evaluatorSeq, @Query("title") String title, @Query("contents") String contents, @Query("categorySeq") int categorySeq);

        @POST("/rest/api/v1/evaluation/submit/submits")
        Call<Video> createEvaluation(@Query("videoSeq") int videoSeq, @Query("evaluationUserSeq") int evaluatorSeq, @Query("title") String title, @Query("contents") String contents);

        /**
         * Both the evaluation seq and the submission seq are path segments, so both are required.
         */
        @GET("/rest/api/v1/evaluation/evaluations/{evaluationSeq}/submit/{submitSeq}")
        Call<EvaluationItem> getEvaluationItemList(@Path("evaluationSeq") int evaluationSeq, @Path("submitSeq") int submitSeq);
    }

    /**
     * 평가항목리스트
     */
    public class EvaluationItem extends NetworkResult {
        /**
         * The total arrives as a String, unlike the int score of each item in evaluationItems.
         */
        public String totalScore;
        public ArrayList<EvaluationItemList> evaluationItems;
    }

    /**
     * 평가항목
     */
    public class EvaluationItemList {
        /*
        distribution : 가중치
        score : 결과점수
        itemName : 아이템 이름
         */
        public String itemName;
        public int distribution;
        public int score;
    }
}
