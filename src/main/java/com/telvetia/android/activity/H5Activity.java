/*
 * Shows the web page named by the "url" intent extra in a WebView with JavaScript, DOM storage and
 * a JavaScript bridge called "Jnapp". Downloads are handed to an external ACTION_VIEW intent. Both
 * the back button and the back key check NhxgApplication.mainLaunched: if it is false they start
 * MainActivity before finishing, so a page opened on its own does not leave the user outside the
 * app. The client overrides only call their defaults.
 */
package com.telvetia.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvetia.android.NhxgApplication;
import com.telvetia.android.R;
import com.telvetia.android.util.JSNotify;
import com.tencent.stat.StatService;

import com.umeng.analytics.MobclickAgent;
import unnamed.BaseActivity;

public class H5Activity extends BaseActivity {
    /**
     * initData replaces this with the "url" extra, which is null when the extra is missing.
     */
    private String url = "";
    private WebView webView;
    private WebSettings webSettings;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5;
    }

    @Override
    public void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mainLaunched is a static flag on NhxgApplication.
                if(!NhxgApplication.mainLaunched) {     //主页没有被启动
                    Intent intent = new Intent(H5Activity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    finish();
                }
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        // Once any WebViewClient is set, clicked links load inside this WebView instead of going
        // to an external browser.
        webView.setWebViewClient(new PageWebViewClient());// 解决跳转到别的网页的问题
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setDownloadListener(new DownloadStarter());
        webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        webSettings.setJavaScriptEnabled(true);// 设置webview支持javascript脚本
        // setMixedContentMode exists only from API 21 (Lollipop), so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 不加载https页面中的http内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Page scripts reach JSNotify as window.Jnapp; from API 17 only methods annotated
        // @JavascriptInterface are exposed.
        webView.addJavascriptInterface(new JSNotify(), "Jnapp");
        webSettings.setBuiltInZoomControls(true);
        // Because zoom support is off, the page cannot be zoomed even though built-in controls are
        // enabled.
        webSettings.setSupportZoom(false);
        // Together with the wide viewport, this lays the page out at its viewport width and then
        // scales it out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true); // 开启本地DOM存储
        webSettings.setBlockNetworkImage(false); // 允许加载网络图片
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    @Override
    public void initData() {
        if(getIntent() != null){
            url = getIntent().getStringExtra("url");
        }
        webView.loadUrl(url);
    }


    /**
     * Any download link is turned into an ACTION_VIEW intent for the same URL, which lets another
     * app handle it.
     */
    class DownloadStarter implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
    /**
     * Every override only calls super, so the defaults apply: links stay in this WebView, and an
     * SSL error cancels the load.
     */
    public class PageWebViewClient extends WebViewClient {
        // 页面跳转
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        // 加载开始
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        // 加载资源
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
        // 加载完成
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
        // 加载错误
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        // 处理https 请求
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * 数据加载进度条变化
     */
    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
        StatService.trackCustomEndEvent(this, "trackCustom", "H5Activity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
        StatService.trackCustomBeginEvent(this, "trackCustom", "H5Activity");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here before WebView history is checked, so the key never steps back
        // through earlier pages.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(!NhxgApplication.mainLaunched) {     //主页没有被启动
                Intent intent = new Intent(H5Activity.this,MainActivity.class);
                startActivity(intent);
                finish();
                return true;
            }else {
                // When the main screen already exists, the default handling finishes this activity
                // and returns to it.
                return super.onKeyDown(keyCode, event);
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
