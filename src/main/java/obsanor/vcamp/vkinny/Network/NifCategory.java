/*
 * Reads categories in two levels: getCategory sends depth 1 through a query fixed in the path, and
 * getSubCategory passes depth and parentSeq to fetch one category's children, both returning lists
 * of Category with seq and name.
 */
package obsanor.vcamp.vkinny.Network;

import obsanor.vcamp.vkinny.Network.core.VkinnyNif;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Category 관리 API
 *
 */

public class NifCategory {
    public static CategoryApi api(){
        return VkinnyNif.retrofit(CategoryApi.class);
    }

    public interface CategoryApi {
        @GET("/rest/api/v1/category/categorys?depth=1")
        Call<ArrayList<Category>> getCategory();

        @GET("/rest/api/v1/category/categorys")
        Call<ArrayList<Category>> getSubCategory(@Query("depth") int depth, @Query("parentSeq") int parentSeq);
    }

    public class Category extends NetworkResult {
        public int seq;
        public String name;
    }}
