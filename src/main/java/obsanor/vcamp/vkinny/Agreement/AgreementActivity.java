/*
 * Drives an agreement screen with three agreement rows and one "agree to all" row, and keeps their
 * activated states consistent with each other. onCreate binds every row and link view to one
 * shared click listener, which tells them apart by comparing the clicked view against the stored
 * fields. A click on the all row sets all four rows to the opposite of the all row's current
 * state. A click on a single agreement row goes through checkAgree, which flips that row and then
 * decides whether the all row should follow.
 */
package obsanor.vcamp.vkinny.Agreement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.R;

import okhttp3.ResponseBody;

public class AgreementActivity extends BaseActivity implements AgreementView{

    /**
     * Assigned in onCreate before any listener is attached, so the shared listener only ever
     * compares against bound views.
     */
    private ViewGroup mCloseView;
    private ViewGroup mAllAgreementView;
    private ViewGroup mFirstAgreementView;
    private ViewGroup mFirstLinkView;
    private ViewGroup mSecondAgreementView;
    private ViewGroup mSecondLinkView;
    private ViewGroup mThirdAgreementView;
    private ViewGroup mThirdLinkView;
    private ViewGroup mOKLayout;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == mFirstLinkView){

            } else if(v == mSecondLinkView){

            } else if(v == mThirdLinkView){

            } else if(v == mCloseView){

            } else if(v == mOKLayout){

            } else if(v == mAllAgreementView){
                // Only the all row's own state decides the new value. For example, with the all
                // row off and rows one and two on, a click turns all four rows on.
                if(mAllAgreementView.isActivated()){
                    mAllAgreementView.setActivated(false);
                    mFirstAgreementView.setActivated(false);
                    mSecondAgreementView.setActivated(false);
                    mThirdAgreementView.setActivated(false);
                } else {
                    mAllAgreementView.setActivated(true);
                    mFirstAgreementView.setActivated(true);
                    mSecondAgreementView.setActivated(true);
                    mThirdAgreementView.setActivated(true);
                }
            } else {
                // Only the three agreement rows reach this branch, since every other registered
                // view is matched by an earlier case.
                checkAgree(v);
            }
        }
    };

    @Override
    public void onResult(ResponseBody response) {

    }

    @Override
    public void error(int statusCode, String response) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agree);

        mCloseView = findViewById(R.id.back_layout);
        mCloseView.setOnClickListener(mOnClickListener);
        mAllAgreementView = findViewById(R.id.all_check_layout);
        mAllAgreementView.setOnClickListener(mOnClickListener);

        mFirstAgreementView = findViewById(R.id.agreement1_layout);
        mFirstLinkView = findViewById(R.id.agreement1_link_layout);
        mFirstAgreementView.setOnClickListener(mOnClickListener);
        mFirstLinkView.setOnClickListener(mOnClickListener);


        mSecondAgreementView = findViewById(R.id.agreement2_layout);
        mSecondLinkView = findViewById(R.id.agreement2_link_layout);
        mSecondAgreementView.setOnClickListener(mOnClickListener);
        mSecondLinkView.setOnClickListener(mOnClickListener);

        mThirdAgreementView = findViewById(R.id.agreement3_layout);
        mThirdLinkView = findViewById(R.id.agreement3_link_layout);
        mThirdAgreementView.setOnClickListener(mOnClickListener);
        mThirdLinkView.setOnClickListener(mOnClickListener);

        mOKLayout = findViewById(R.id.ok_layout);
        mOKLayout.setOnClickListener(mOnClickListener);
    }

    /**
     * Unchecking any single row always clears the all row, and checking a row sets the all row
     * only when all three rows are activated. Example: rows one and two are on and row three is
     * clicked; row three turns on, all three checks pass, and the all row turns on.
     */
    private void checkAgree(View view){
        if(view.isActivated()){
            view.setActivated(false);
            mAllAgreementView.setActivated(false);
        } else {
            view.setActivated(true);
            // Each early return leaves the all row unchanged while any row is still off.
            if(!mFirstAgreementView.isActivated()) return;
            if(!mSecondAgreementView.isActivated()) return;
            if(!mThirdAgreementView.isActivated()) return;
            mAllAgreementView.setActivated(true);
        }

    }
}
