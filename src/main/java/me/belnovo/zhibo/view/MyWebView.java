package me.belnovo.zhibo.view;

import android.content.Context;
import android.graphics.Bitmap;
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
                    if (showDialog) {
                        if (loadingDialog == null)
                            loadingDialog = new LoadingDialog(getContext());
                        loadingDialog.show();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        }
    }

    public JsObject getJsObject() {
        return jsObject;
    }

    public void setShowDialog(boolean isShow) {
        showDialog = isShow;
    }
}
