/*
 * Shows a web page given by the loading_url and title intent extras inside a WebView, under an
 * action bar with a back arrow. onCreate reads the extras, initViews configures the WebView and
 * its chrome client, and refreshPage hides the page, resets the progress bar and calls
 * loadWebPage. Progress callbacks reveal the page and hide the bar. ProgressWebViewClient
 * intercepts link taps, stores the tapped link in the url field, may rewrite it, and loads that
 * field. The url field and scrollToTopPending are shared between the client callbacks and the
 * activity.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylelix.shortvideoapp.R;

public class ArticleWebViewActivity extends LocaleActivity implements  View.OnClickListener {

    private WebView webView;
    private ProgressBar pageProgress;
    private ProgressBar loadingProgress;

    private RelativeLayout backArrowLayout;
    private String url;
    private String title;
    private TextView titleView;

    /**
     * Set when a link under the article prefix is followed; onProgressChanged consumes it once to
     * scroll the new page to the top.
     */
    boolean scrollToTopPending = false;

    private void initViews() {

        titleView = findViewById(R.id.action_bar_title_2);
        titleView.setText(title);

        if (TextUtils.isEmpty(url)) {
        }

        webView = findViewById(R.id.webview);
        pageProgress = findViewById(R.id.progress_webview);

        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowLayout.setOnClickListener(this);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setAppCacheEnabled(true);
        // With LOAD_CACHE_ELSE_NETWORK, a cached copy is used whenever one exists, even if stale,
        // and the network is used only on a cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Consuming every long press blocks the WebView's default long-press handling, such as
        // text selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setHapticFeedbackEnabled(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets a page's request for a new window reach onCreateWindow below.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Takes the link under the last touch from the hit-test result and hands it to an
                // ACTION_VIEW intent; with no link there, nothing opens. Returning false tells the
                // WebView that no window was created.
                final WebView.HitTestResult result = view.getHitTestResult();
                final String url = result.getExtra();

                if (url == null) {
                    return false;
                }
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {

                // The page is shown from 10 percent on, and a pending scroll-to-top runs only on
                // the first callback at or above that value.
                if (progress >= 10) {
                    webView.setVisibility(View.VISIBLE);
                    if (scrollToTopPending) {
                        scrollToTopPending = false;
                        webView.scrollTo(0, 0);
                    }
                }
                pageProgress.setProgress(progress);
                // The bar is hidden from 70 percent; onPageFinished also hides it in case the
                // progress callbacks stop short.
                if (progress >= 70) {
                    pageProgress.setVisibility(View.GONE);
                }
            }
        });


        // Replaces the listener set earlier to this activity, so the back arrow goes through
        // onBackPressed, which finishes the activity.
        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    public void loadWebPage() {
        try {
            // A new ProgressWebViewClient is attached on every load, before the stored url is
            // requested.
            webView.setWebViewClient(new ProgressWebViewClient());
            webView.loadUrl(url);
        } catch (Exception o) {
            o.printStackTrace();
        }
    }


    public void refreshPage() {
        try {
            Uri uri = getIntent().getData();

            // The page stays hidden until progress reaches 10 or loading finishes.
            webView.setVisibility(View.GONE);
            pageProgress.setVisibility(View.VISIBLE);
            pageProgress.setProgress(0);
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);

            loadWebPage();
        } catch (Exception o) {
            o.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        try {
            finish();
        } catch (Exception o) {
            o.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }


    private class ProgressWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reveals the page and hides the bar when loading ends, whatever progress last
            // reported.
            webView.setVisibility(View.VISIBLE);
            pageProgress.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the tapped url itself; this method
            // stores it in the url field and loads that field instead.
            ArticleWebViewActivity.this.url = url;
            if (url.startsWith("https://www.articles.example")) {
                scrollToTopPending = true;
                pageProgress.setVisibility(View.VISIBLE);
                // Keeps everything before the last slash and appends /mobile if it is missing. For
                // example, a link ending in /news/item becomes one ending in /news/mobile, which
                // is stored as the new url field. If that part already contains /mobile, the field
                // keeps the tapped link.
                String domain = url.substring(0, url.lastIndexOf("/"));
                if (!domain.contains("/mobile")) {
                    domain = domain + "/mobile";
                    ArticleWebViewActivity.this.url = domain;
                }
            } else {
                pageProgress.setVisibility(View.VISIBLE);
            }
            // Loads the url field in both branches, so a tapped link outside the prefix opens as
            // it is.
            view.loadUrl(ArticleWebViewActivity.this.url);
            return true;
        }

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_page);

        try {

            // Bound before refreshPage, which changes its visibility.
            loadingProgress = findViewById(R.id.progress);

            // Extras are read before initViews, which sets the title, and before refreshPage,
            // which loads the url.
            if (getIntent().hasExtra("loading_url")) {
                url = getIntent().getStringExtra("loading_url");
            }

            if (getIntent().hasExtra("title")) {
                title = getIntent().getStringExtra("title");
            }

            Uri uri = getIntent().getData();

            initViews();
            refreshPage();
        } catch (Exception o) {
            o.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Stops any load still running once the activity is destroyed.
            webView.stopLoading();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent; refreshPage then reloads whatever url
        // is currently stored.
        setIntent(intent);
        refreshPage();
    }

}
