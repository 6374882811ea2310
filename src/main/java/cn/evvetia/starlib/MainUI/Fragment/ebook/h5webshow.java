/*
 * A full-screen WebView activity for one H5 book. onCreate builds the view, turns on JavaScript
 * and loads the url from the "path" extra; an absent or empty extra leaves the page blank. Back
 * steps through the page history, and onDestroy releases the WebView.
 */
package cn.evvetia.starlib.MainUI.Fragment.ebook;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the H5 book page whose url comes in the "path" extra.
 */
public class h5webshow extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the book stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String path = getIntent().getStringExtra("path");
        if (path != null && !path.isEmpty())
            webView.loadUrl(path);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, then closes the screen.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
