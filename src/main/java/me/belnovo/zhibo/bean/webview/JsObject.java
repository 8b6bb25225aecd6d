/*
 * Bridges a WebView page's JavaScript to app code. setData, exposed with @JavascriptInterface,
 * stores the string, calls the listener's onGetData on the calling thread, then posts the same
 * string through MyHandler so onGetDataUIThread runs on the handler's thread. A listener must be
 * set first, or only the log line runs.
 */
package me.belnovo.zhibo.bean.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import me.belnovo.zhibo.utils.ToastUtils;

public class JsObject {
    Context context;
    String data;
    /**
     * Built with Handler's no-argument constructor, so it binds to the looper of the thread that
     * constructs JsObject, and that thread needs a looper.
     */
    MyHandler handler=new MyHandler();
    OnGetDataListener onGetDataListener;
    public JsObject(Context mContext){
        this.context=mContext;

    }
    public void alter(String data){
        ToastUtils.showShort(data);
    }
    @JavascriptInterface
    public void setData(String data){
        this.data=data;
        if(onGetDataListener!=null){
            onGetDataListener.onGetData(data);
            // Refreshes the handler's listener on every call, so a listener replaced through
            // setOnGetDataListener is used for the next message.
            handler.setListener(onGetDataListener);
            Message message=new Message();
            message.obj=data;
            message.what=1;
            handler.sendMessage(message);
        }
        Log.d("Test", "setData:" + data);
    }
    public void setOnGetDataListener(OnGetDataListener onGetDataListener) {
        this.onGetDataListener = onGetDataListener;
    }
    public static class OnGetDataListener{
        public void onGetData(final String data){
        }
        public void onGetDataUIThread(final String data){
        }
    }
    static class MyHandler extends Handler {
        OnGetDataListener listener;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    listener.onGetDataUIThread(msg.obj.toString());
                    break;
                default:
                    break;

            }
        }

        public void setListener(OnGetDataListener listener) {
            this.listener = listener;
        }
    }
}
