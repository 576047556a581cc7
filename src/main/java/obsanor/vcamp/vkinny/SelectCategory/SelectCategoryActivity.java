/*
 * Lets the user pick a parent category and then a sub category, each from a list dialog filled by
 * a presenter request. Both levels share one item list and one dialog, and the dialog decides
 * which level to fill by whether mCategoryParentSeq is still -1, so choosing the parent again
 * first resets it. Cancel buttons clear a level, where clearing the parent also clears the sub,
 * and the next header is marked selected only while a parent is chosen. Server errors other than
 * code 500 are shown as toasts.
 */
package obsanor.vcamp.vkinny.SelectCategory;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Network.NifCategory;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.VkinnyUtils;
import obsanor.vcamp.vkinny.Utils.widget.ButtonView;

import java.util.ArrayList;

public class SelectCategoryActivity extends BaseActivity implements SelectCategoryView {
    /**
     * Sequence of the chosen parent category, or -1 when none; -1 also tells the dialog to fill
     * the parent level.
     */
    private int mCategoryParentSeq = -1;
    /**
     * Sequence of the chosen sub category, or -1 when none; reset whenever either level is reset.
     */
    private int mCategorySubSeq = -1;

    private SelectCategoryPresenter mPresenter;

    /**
     * Items of the last list received, for either level; dialog rows index into it.
     */
    private ArrayList<NifCategory.Category> categoryList = new ArrayList<>();
    private ImageView mBackImageView;
    private TextView mNextTextView;

    private TextView mSelectCategoryTextView;
    private ButtonView mCancelCategoryButton, mSelectCategoryButton;
    private TextView mSelectSubCategoryTextView;
    private ButtonView mCancelSubCategoryButton, mSelectSubCategoryButton;

    public static Intent newIntent(Context context) {
        return new Intent(context, SelectCategoryActivity.class);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);

        mBackImageView = findViewById(R.id.header_back);
        mNextTextView = findViewById(R.id.header_next);
        mBackImageView.setOnClickListener(mClickListener);
        mNextTextView.setOnClickListener(mClickListener);

        mSelectCategoryTextView = findViewById(R.id.category_textview);
        mCancelCategoryButton = findViewById(R.id.cancel_button);
        mSelectCategoryButton = findViewById(R.id.select_button);
        mCancelCategoryButton.setOnClickListener(mClickListener);
        mSelectCategoryButton.setOnClickListener(mClickListener);

        mSelectSubCategoryTextView = findViewById(R.id.sub_category_textview);
        mCancelSubCategoryButton = findViewById(R.id.sub_cancel_button);
        mSelectSubCategoryButton = findViewById(R.id.sub_select_button);
        mCancelSubCategoryButton.setOnClickListener(mClickListener);
        mSelectSubCategoryButton.setOnClickListener(mClickListener);

        // The presenter takes this activity as both its context and its view.
        mPresenter = new SelectCategoryPresenter(this);

        // Initial state: no cancel buttons and the starting select labels, the same ones
        // initCategory restores.
        mCancelCategoryButton.setVisibility(View.GONE);
        mCancelSubCategoryButton.setVisibility(View.GONE);
        mSelectCategoryButton.setText(R.string.evaluate_category_bnt1);
        mSelectSubCategoryButton.setText(R.string.evaluate_category_bnt2);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == mBackImageView) {
                finish();
            } else if(v == mNextTextView) {
                // With no parent chosen a toast asks for one.
                if (mCategoryParentSeq == -1) {
                    VkinnyUtils.toast(SelectCategoryActivity.this, R.string.evaluate_category_alert1);
                }
            } else if(v == mCancelCategoryButton) {
                initCategory(mCancelCategoryButton);
            } else if(v == mSelectCategoryButton) {
                // Resetting both levels first puts mCategoryParentSeq back to -1, so the dialog
                // opened on the response fills the parent level, and any earlier sub choice is
                // cleared too.
                initCategory(mCancelCategoryButton);
                mPresenter.getCategoryList();
            } else if(v == mCancelSubCategoryButton) {
                initCategory(mCancelSubCategoryButton);
            } else if(v == mSelectSubCategoryButton) {
                if (mCategoryParentSeq != -1) {
                    // The sub choice and its label are reset before the request. The dialog
                    // decides which level to fill by whether a parent is set.
                    initCategory(mCancelSubCategoryButton);
                    // Requests the depth 2 list under the chosen parent.
                    mPresenter.getSubCategoryList(2, mCategoryParentSeq);
                } else {
                    VkinnyUtils.toast(SelectCategoryActivity.this, R.string.evaluate_category_alert1);
                }
            }
        }
    };

    /**
     * Tapping a row stores that item's seq and name in the parent level when none is set,
     * otherwise in the sub level, then switches that level's button label and shows its cancel
     * button. The row index matches categoryList because getTitles builds the titles from it in
     * the same order.
     */
    private void getDialog() {
        String[] titles = getTitles();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mCategoryParentSeq == -1) {
                    mCategoryParentSeq = categoryList.get(which).seq;
                    setTextView(mSelectCategoryTextView, categoryList.get(which).name);
                    mSelectCategoryButton.setText(R.string.evaluate_category_bnt3);
                    mCancelCategoryButton.setVisibility(View.VISIBLE);
                    // next is marked selected only once a parent is chosen; initCategory clears
                    // it.
                    mNextTextView.setSelected(true);
                } else {
                    mCategorySubSeq = categoryList.get(which).seq;
                    setTextView(mSelectSubCategoryTextView, categoryList.get(which).name);
                    mSelectSubCategoryButton.setText(R.string.evaluate_category_bnt3);
                    mCancelSubCategoryButton.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * An empty list yields an empty array, so the dialog opens with no rows.
     */
    private String[] getTitles() {
        ArrayList<String> titles = new ArrayList<>();
        if(categoryList.size() > 0) {
            for (NifCategory.Category category : categoryList) {
                titles.add(category.name);
            }
        }
        return titles.toArray(new String[titles.size()]);
    }

    @Override
    public void error(int code, String msg) {
        // Code 500 is dropped without a message; any other code shows msg as a toast.
        if(code != 500) {
            VkinnyUtils.toast(this, msg);
        }
    }

    @Override
    public void getCategoryList(ArrayList<NifCategory.Category> list) {
        categoryList.clear();
        categoryList.addAll(list);
        getDialog();
    }

    /**
     * Any view other than the two cancel buttons is ignored. Either cancel button resets the sub
     * level to -1 with its grey hint and starting label; only the category cancel button also
     * resets the parent and unmarks next.
     */
    private void initCategory(View view) {
        if(view == mCancelCategoryButton || view == mCancelSubCategoryButton) {
            mCategorySubSeq = -1;
            mSelectSubCategoryTextView.setTextColor(getResources().getColor(R.color.colorFF7F7F7F));
            mSelectSubCategoryTextView.setText(R.string.evaluate_category_hint2);
            mSelectSubCategoryButton.setText(R.string.evaluate_category_bnt2);
            mCancelSubCategoryButton.setVisibility(View.GONE);

            if(view == mCancelCategoryButton) {
                mCategoryParentSeq = -1;
                mSelectCategoryTextView.setTextColor(getResources().getColor(R.color.colorFF7F7F7F));
                mSelectCategoryTextView.setText(R.string.evaluate_category_hint1);
                mSelectCategoryButton.setText(R.string.evaluate_category_bnt1);
                mCancelCategoryButton.setVisibility(View.GONE);
                mNextTextView.setSelected(false);
            }
        }
    }

    /**
     * Chosen values are drawn in dark text, set apart from the grey hints that initCategory
     * restores.
     */
    private void setTextView(TextView textView, String text) {
        textView.setTextColor(getResources().getColor(R.color.colorFF212121));
        textView.setText(text);
    }
}
