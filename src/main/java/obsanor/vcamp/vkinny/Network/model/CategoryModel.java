/*
 * Fetches categories from NifCategory asynchronously: getCategory requests the top level, and
 * getSubCategory requests the children of one parent at a given depth. Both report through
 * CategoryListener. A success status passes the converted list, other statuses are parsed by
 * ErrorUtils, and failed requests are reported as code 500.
 */
package obsanor.vcamp.vkinny.Network.model;

import obsanor.vcamp.vkinny.Network.NetworkResult;
import obsanor.vcamp.vkinny.Network.NifCategory;
import obsanor.vcamp.vkinny.Network.core.ErrorUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stateless, so one instance can be reused for any number of requests.
 */
public class CategoryModel {

    /**
     * Shared by both methods, so a caller running both at once needs separate listener instances
     * to tell the results apart.
     */
    public interface CategoryListener {
        void onSuccess(ArrayList<NifCategory.Category> result);
        void onError(int errorCode, String errorMessage);
    }

    public CategoryModel() {

    }

    public void getCategory(final CategoryListener callbackListener) {

        Call<ArrayList<NifCategory.Category>> call = NifCategory.api().getCategory();
        call.enqueue(new Callback<ArrayList<NifCategory.Category>>() {
            @Override
            public void onResponse(Call<ArrayList<NifCategory.Category>> call, Response<ArrayList<NifCategory.Category>> response) {
                // Only NetworkResult.SUCCESS counts as success. Any other status, even another 2xx
                // code, goes to onError through ErrorUtils.
                if (response.code() == NetworkResult.SUCCESS) {
                    callbackListener.onSuccess(response.body());
                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<NifCategory.Category>> call, Throwable t) {
                // Reached when no usable response arrived, such as no connection, a timeout or an
                // unconvertible body. The throwable's class name and message become the error
                // text.
                callbackListener.onError(500, t.toString());
            }
        });
    }

    /**
     * Fetches the children of parentSeq at the given depth. Both are forwarded unchanged, with no
     * check on either value.
     */
    public void getSubCategory(int depth, int parentSeq, final CategoryListener callbackListener) {
        Call<ArrayList<NifCategory.Category>> call = NifCategory.api().getSubCategory(depth, parentSeq);
        call.enqueue(new Callback<ArrayList<NifCategory.Category>>() {
            @Override
            public void onResponse(Call<ArrayList<NifCategory.Category>> call, Response<ArrayList<NifCategory.Category>> response) {
                if (response.code() == NetworkResult.SUCCESS) {
                    callbackListener.onSuccess(response.body());
                    return;

                } else {
                    NetworkResult.Error error = ErrorUtils.parseError(response);
                    callbackListener.onError(error.errorCode, error.message);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<NifCategory.Category>> call, Throwable t) {
                callbackListener.onError(500, t.toString());
            }
        });
    }
}
