/*
 * Shows an ad page in a WebView inside a MultiStateView that switches between loading, content and
 * empty states. start passes the URL as both the url and title extras. initListeners reads them,
 * loads the page only when the network is available, and sets the title. Tapping the empty view
 * repeats that load as a retry. The WebViewClient callbacks drive the state changes, and a
 * download request opens a confirmation dialog whose result callback posts an AdMessageEvent on
 * EventBus before closing the activity. initData and initListeners rely on emptyView and webView,
 * which initViews assigns.
 */
package me.belnovo.zhibo.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.greenrobot.event.EventBus;
import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.popup.dialog.ConfirmDialog;
import me.belnovo.zhibo.popup.dialog.BaseDialog;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.view.MultiStateView;

public class ADWebActivity extends BaseActivity {

    private WebView webView;
    private MultiStateView stateView;
    private View emptyView;


    /**
     * The title extra is the URL itself, so the bar shows the address until onReceivedTitle
     * replaces it with the page's own title.
     */
    public static void start(Context context, String url){
        Intent intent = new Intent(context, ADWebActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",url);
        context.startActivity(intent);
    }

    /**
     * Both the first load from the intent and every in-page navigation (via
     * shouldOverrideUrlLoading) pass through this check. When offline, nothing is loaded and the
     * view state is left unchanged.
     */
    public void loadUrlIfNetworkAvailable(WebView webView, String url) {
        if (DeviceUtils.isNetworkAvailable()) {
            webView.loadUrl(url);
        } else {

            LogUtils.logError("ADWebActivity___", "Network available, will not load cpu AD");
        }
    }

    @Override
    public void initViews(View view){
        // A single line capped at 10 ems with marquee ellipsizing keeps a long URL title from
        // wrapping the title bar.
        getTitleView().setSingleLine(true);
        getTitleView().setMaxEms(10);
        getTitleView().setEllipsize(TextUtils.TruncateAt.MARQUEE);

        stateView = (MultiStateView) view.findViewById(R.id.ad_web_container);
        // The clickable child inside the EMPTY state layout; initData attaches the retry handler
        // to it.
        emptyView = stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_view);
        webView = (WebView) findViewById(R.id.webView_wv);
        // JavaScript is enabled for ad pages, and LOAD_DEFAULT lets the WebView use its cache
        // according to the HTTP cache headers.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //监听下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                LogUtils.logDebug("ADWebActivity___", String.format("setDownloadListener onDownloadStart: %s, contentDisposition %s, mimeType %s , contentLength %s", url, contentDisposition, mimetype, contentLength));
                // The confirm callback only closes the activity. The download URL leaves this
                // screen only through the result callback, which posts it as an event.
                ConfirmDialog dialog = new ConfirmDialog(ADWebActivity.this);
                dialog.setTitle("提示");
                dialog.setContent("确认下载?");
                dialog.setConfirmCallback(new BaseDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm(Dialog dialog, Object o) {
                        ADWebActivity.this.finish();
                    }
                });
                dialog.setResultCallback(new BaseDialog.ResultCallback() {
                    @Override
                    public void onResult(Dialog dialog, Object o) {
                        // Key 1 with the download URL goes to subscribers of the default EventBus;
                        // the activity finishes after posting.
                        AdMessageEvent e =  new  AdMessageEvent(1,url);
                        EventBus.getDefault().post(e);
                        ADWebActivity.this.finish();
                    }
                });
                dialog.show();
            }
        });
        //监听title变化
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                LogUtils.logDebug("ADWebActivity___","setWebChromeClient onReceivedTitle:" + "------------" + title);
                super.onReceivedTitle(view, title);
                // Reads the title back from the WebView instead of using the title argument.
                ADWebActivity.this.setTitle(view.getTitle());

            }
        });


        //监听网页加载提示
        webView.setWebViewClient(new WebViewClient(){

            // showContent switches only from LOADING, so a finished load does not change any other
            // state.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //请求完成
                showContent();
            }

            // Every page start, including each redirect through shouldOverrideUrlLoading, puts the
            // view back into LOADING.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //开始加载
                showLoading();
            }

            // Both error overloads do the same thing: they replace the page with about:blank and
            // show the empty view so the user can tap to retry.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtils.logDebug("ADWebActivity___","onReceivedError: ------->errorCode" + errorCode + ":" + description);
                view.loadUrl("about:blank");
                showEmpty();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
                LogUtils.logDebug("ADWebActivity___","onReceivedError: ");
                view.loadUrl("about:blank");
                showEmpty();
            }


            // Returning true tells the WebView the app handled the URL itself. The load is
            // reissued through loadUrlIfNetworkAvailable, so links also respect the network check.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadUrlIfNetworkAvailable(view, url);
                LogUtils.logDebug("ADWebActivity___","shouldOverrideUrlLoaded: " + url);
                return true;

            }


        });


    }

    /**
     * The guard skips setViewState when the view is already in EMPTY.
     */
    public void showEmpty() {
        if(stateView.getViewState() != MultiStateView.ViewState.EMPTY) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
        }
    }

    @Override
    protected void initData(){
        // A tap on the empty view reruns initListeners, which reloads the intent URL and resets
        // the title.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initListeners();
            }
        });

    }


    @Override
    public void initListeners(){
        // The url extra is passed straight to loadUrl without a null check.
        if (getIntent() != null) {
            String url = getIntent().getStringExtra("url");
            String title = getIntent().getStringExtra("title");
            loadUrlIfNetworkAvailable(webView, url);
            setTitle(title);
        } else {
            LogUtils.logError("ADWebActivity___","this.getIntent() = null");
        }


    }



    //显示页面
    public void showContent(){
        // Only a LOADING state becomes CONTENT; EMPTY and CONTENT are left as they are.
        if(stateView.getViewState() == MultiStateView.ViewState.LOADING) {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }

    }


    //显示加载状态
    public void showLoading(){
        // The guard avoids resetting the state when the view is already LOADING.
        if(stateView.getViewState() != MultiStateView.ViewState.LOADING) {
            stateView.setViewState(MultiStateView.ViewState.LOADING);
        }
    }

    @Override
    public void onBackPressed(){
        // Back walks the WebView history first and leaves the activity only when no previous page
        // exists.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            super.onBackPressed();
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here; the views inside it are looked up in initViews.
        setContentView(R.layout.activity_ad_web);
    }
}
