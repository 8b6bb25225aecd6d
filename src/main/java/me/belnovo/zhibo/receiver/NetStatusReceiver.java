/*
 * Keeps one process-wide connectivity receiver and passes each connectivity broadcast to static
 * listeners as an availability flag and a network type. register must be called before listeners
 * hear anything, and it registers the receiver only once.
 */
package me.belnovo.zhibo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import me.belnovo.zhibo.utils.LogUtils;

public class NetStatusReceiver extends BroadcastReceiver {
    private static NetStatusReceiver instance;
    private static ArrayList<NetStatusListener> listeners = new ArrayList<>();

    public static void register(Context context) {
        // Later calls only log, so the context passed first is the one the receiver stays
        // registered with.
        if (instance == null) {
            LogUtils.logDebug("NetStatusReceiver__", "registering receiver");
            instance = new NetStatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(instance, intentFilter);
        } else {
            LogUtils.logDebug("NetStatusReceiver__", "receiver already registered");
        }
    }

    public static void addListener(NetStatusListener listener) {
        // Duplicates are detected with equals and skipped, so each listener is called once per
        // broadcast.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    public interface NetStatusListener {
        void onStatusChanged(boolean available, int type);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults sent when there is no active network: unavailable, with type -1.
        int type = -1;
        boolean available = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            available = networkInfo.isAvailable();
            type = networkInfo.getType();
            LogUtils.logDebug("NetStatusReceiver__", "available = " + available + " type =" + type);
        } else {
            LogUtils.logError("NetStatusReceiver__", "networkInfo = null");
        }
        // Runs on the thread that delivers the broadcast, which is the main thread for a receiver
        // registered without a handler.
        for (NetStatusListener listener : listeners) {
            listener.onStatusChanged(available, type);
        }
    }
}
