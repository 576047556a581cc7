/*
 * Fetches category lists through CategoryModel for the select-category screen and passes the
 * result or error back to the view, showing a progress indicator while a request runs. The
 * constructor's context must implement SelectCategoryView because it is cast, and on code 1500 it
 * is also cast to Activity. detachView drops the view so later callbacks only hide the progress.
 */
package obsanor.vcamp.vkinny.SelectCategory;

import android.app.Activity;
import android.content.Context;

import obsanor.vcamp.vkinny.Common.BasePresenter;
import obsanor.vcamp.vkinny.Network.NifCategory;
import obsanor.vcamp.vkinny.Network.model.CategoryModel;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;

import java.util.ArrayList;

public class SelectCategoryPresenter extends BasePresenter implements CategoryModel.CategoryListener {
    private SelectCategoryView view;
    private CategoryModel categoryModel;
    private Context mContext;
    private ProgressBarHandler mProgressBarHandler;

    public SelectCategoryPresenter(Context context) {
        mContext = context;
        view = (SelectCategoryView) context;
        categoryModel = new CategoryModel();
    }

    public void getCategoryList() {
        setProgress();
        categoryModel.getCategory(this);
    }

    /**
     * Uses the same listener as getCategoryList, so both levels' results arrive through onSuccess.
     */
    public void getSubCategoryList(int depth , int parentSeq) {
        setProgress();
        categoryModel.getSubCategory(depth, parentSeq, this);
    }

    @Override
    public void detachView() {
        // Progress is hidden before the view is dropped; after this, responses skip the view.
        dismissProgress();
        if (view != null) {
            view = null;
        }
    }

    @Override
    public void onSuccess(ArrayList<NifCategory.Category> list) {
        if(view != null) {
            view.getCategoryList(list);
        }

        // Dismissed whether or not a view is attached.
        dismissProgress();
    }

    @Override
    public void onError(int code, String message) {
        if(view != null) {
            // 1500: logged in elsewhere
            if(code == 1500) {
                VkinnyUtils.MultiLogin((Activity) mContext);
            } else {
                view.error(code, message);
            }
        }

        dismissProgress();
    }

    /**
     * Creates the progress handler on first use and reuses it for later requests.
     */
    private void setProgress() {
        if (mProgressBarHandler != null) {
            mProgressBarHandler.show();
        } else {
            mProgressBarHandler = new ProgressBarHandler(mContext);
            mProgressBarHandler.show();
        }
    }

    private void dismissProgress() {
        if(mProgressBarHandler != null) {
            mProgressBarHandler.hide();
            mProgressBarHandler.dismiss();
        }
    }
}
