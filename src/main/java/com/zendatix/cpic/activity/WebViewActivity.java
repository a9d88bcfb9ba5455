/*
 * Loads one address into a WebView. onCreate reads and normalizes the extra, then installs the
 * settings and both clients and starts loading. onBackPressed and onDestroy act on the same
 * web_view field, including when it was hidden for a missing link.
 */
package com.zendatix.cpic.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.Logger;

/**
 * Shows the web page given in the String extra "linkUrl" (adverts, banners, insurance purchase).
 * The page title becomes the screen title; links stay in this view, other schemes (tel:, ...) go to
 * the system. Without a link a "no page" hint is shown. Back goes back in the page history first.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "WebViewActivity";

    private WebView web_view;
    private TextView txt_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        ImageButton imgbtn_left = (ImageButton) findViewById(R.id.ib_left);
        imgbtn_left.setOnClickListener(this);
        txt_title = (TextView) findViewById(R.id.txt_title);
        web_view = (WebView) findViewById(R.id.web_view);

        String linkUrl = getIntent().getStringExtra("linkUrl");
        Logger.LogMessage(TAG, "linkUrl " + linkUrl);
        // A null, empty or blank link returns before any setup, so the view stays hidden and never
        // loads anything.
        if (Helpers.isEmpty(linkUrl) || Helpers.isEmpty(linkUrl.trim())) {
            web_view.setVisibility(View.GONE);
            findViewById(R.id.web_empty).setVisibility(View.VISIBLE);
            return;
        }
        linkUrl = linkUrl.trim();
        if (!linkUrl.contains("://")) {
            linkUrl = "http://" + linkUrl;
        }

        WebSettings settings = web_view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https links itself, so navigation
                // stays inside this screen.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // Other schemes go to whatever app handles them; returning true keeps the WebView
                // from trying to load them, and when no app handles them only a log line is
                // written.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Logger.LogMessage(TAG, "no app for " + url);
                }
                return true;
            }
        });
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                txt_title.setText(title);
            }
        });
        web_view.loadUrl(linkUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The visibility check keeps the hidden view of the no-page case from being asked about
        // history.
        if (web_view.getVisibility() == View.VISIBLE && web_view.canGoBack()) {
            web_view.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity, so its resources go with the screen.
        web_view.destroy();
        super.onDestroy();
    }
}
