/*
 * Shows a web page inside a WebView for the page type given in the "pageType" extra. Each page
 * type sets its own header title and loads a URL. The URL is the stored "company_tant" preference
 * value, followed by a fragment path, followed by a language code. A progress dialog is shown
 * while the first load runs, hidden when a page finishes or fails, and dismissed in onDestroy.
 * Links tapped inside the page are loaded in the same WebView.
 */
package obsanor.vcamp.vkinny.WebView;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Define.VkinnyDefine;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.R;
import obsanor.vcamp.vkinny.Utils.widget.ProgressBarHandler;
import obsanor.vcamp.vkinny.VkinnyApplication;

import java.util.Locale;

public class WebViewActivity extends BaseActivity {
    private WebView mWebView;

    private TextView mHeaderTextView;
    private ViewGroup mCloseLayout;
    private ProgressBarHandler mProgressBarHandler;

    private int mPageType;

    /**
     * Fragment paths appended to the stored base address. The language code is added after
     * "language=".
     */
    private String TERM_URL = "/#/terms/mobile?language=";
    private String COUNSEL_URL = "/#/counsel/mobile?language=";

    private String language = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not end onCreate early, so the rest of the setup below still runs.
        if (getIntent().getExtras() == null) {
            finish();
        } else {
            mPageType = getIntent().getExtras().getInt("pageType");
        }

        Locale systemLocal = VkinnyApplication.getGlobalApplicationContext().getResources().getConfiguration().locale;

        language = Locale.getDefault().getLanguage();

        // Only Korean is passed through. Every other language becomes "en"; for example "ko" stays
        // "ko" and "ja" becomes "en".
        language = language.toLowerCase().equals("ko") ? "ko" : "en";

        setContentView(R.layout.activity_webview);
        mCloseLayout = findViewById(R.id.close_layout);
        mCloseLayout.setOnClickListener(mClickListener);

        mHeaderTextView = findViewById(R.id.header_title_textview);

        mWebView = findViewById(R.id.webview);
        // The target pages are loaded with JavaScript enabled.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        // Shown before any load starts. It is hidden only by onPageFinished or onReceivedError.
        mProgressBarHandler = new ProgressBarHandler(this);
        mProgressBarHandler.show();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps every navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            /**
             * 페이지 로딩 시작시 호출. redirect시 재호출 가능.
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // onPageFinished can fire again for later navigations, so this hide may run more
                // than once on the same handler.
                if (mProgressBarHandler != null) {
                    mProgressBarHandler.hide();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The progress dialog is also hidden on a load error, so a failed page does not
                // leave the dialog on screen.
                if (mProgressBarHandler != null) {
                    mProgressBarHandler.hide();
                }
            }
        });

        // The URL is built as base + path + language. For example, COUNSEL with language "en"
        // loads the base followed by "/#/counsel/mobile?language=en". A page type that matches
        // none of the three values loads nothing.
        if (mPageType == VkinnyDefine.TERM) {
            mHeaderTextView.setText(getString(R.string.settings_user_agreement));
            mWebView.loadUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + TERM_URL + language);
        } else if (mPageType == VkinnyDefine.POLICY) {
            mHeaderTextView.setText(getString(R.string.settings_privacy_statement));
            mWebView.loadUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + TERM_URL + language);
        } else if (mPageType == VkinnyDefine.COUNSEL) {
            mHeaderTextView.setText(getString(R.string.settings_help));
            mWebView.loadUrl(VkinnyPreference.getProperty(VkinnyApplication.getGlobalApplicationContext(), "company_tant", "") + COUNSEL_URL + language);
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mCloseLayout) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissed here so the dialog does not outlive the activity.
        if (mProgressBarHandler != null) {
            mProgressBarHandler.dismiss();
        }
    }
}
