/*
 * WebView with JavaScript on and a JsObject exposed to page scripts under the name android. A
 * loading dialog shows when a page starts and is dismissed when it finishes. A link to a host
 * other than the current page's host is handed to an external app through ACTION_VIEW. In the
 * layout editor all of this setup is skipped.
 */
package me.belnovo.zhibo.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.belnovo.zhibo.bean.webview.JsObject;
import me.belnovo.zhibo.popup.LoadingDialog;

/**
 * 目的：封装的web view，方便h5与本地交互
 */
public class MyWebView extends WebView {
    JsObject jsObject;
    LoadingDialog loadingDialog;
    boolean showDialog = true;

    public MyWebView(Context context) {
        super(context);
        initWebView();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    private void initWebView() {
        if (!isInEditMode()) {
            getSettings().setJavaScriptEnabled(true);
            jsObject = new JsObject(getContext());
            // Page scripts reach jsObject's exposed methods through this global name.
            addJavascriptInterface(jsObject, "android");
            setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The dialog is created on the first page start and reused; showDialog is
                    // checked only when a page starts, while onPageFinished always dismisses it.
                    if (showDialog) {
                        if (loadingDialog == null)
                            loadingDialog = new LoadingDialog(getContext());
                        loadingDialog.show();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The host is null before any page has loaded, so the first navigation stays
                    // in this view. A link from host a to host b opens externally, and a same-host
                    // link is loaded here.
                    String host = view.getUrl() == null ? null : Uri.parse(view.getUrl()).getHost();
                    if (host != null && !host.equals(Uri.parse(url).getHost())) {
                        //站外链接交给浏览器打开，js接口只给本站页面用
                        try {
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                        }
                        // true keeps the WebView from loading the link, including when no app
                        // could open it.
                        return true;
                    }
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        }
    }

    public JsObject getJsObject() {
        return jsObject;
    }

    /**
     * Takes effect from the next page start.
     */
    public void setShowDialog(boolean isShow) {
        showDialog = isShow;
    }
}
