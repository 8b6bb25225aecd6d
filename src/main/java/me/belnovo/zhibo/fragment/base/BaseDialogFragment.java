/*
 * Base dialog fragment that inflates a layout chosen by a subclass, runs setup hooks and forwards
 * lifecycle events to registered callbacks. onCreateView inflates only when getLayoutId is not -1,
 * then calls bindView, initViews and initData in that order. bindView therefore sees the root
 * before the other hooks run. onCreate, onStart, onResume, onPause, onStop and onDestroy each pass
 * this fragment to every registered LifecycleCallbacks. Attach, detach and view destruction are
 * only logged. The callback list is created on the first addCallback and accepts duplicates.
 */
package me.belnovo.zhibo.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import me.belnovo.zhibo.ui.LifecycleCallbacks;
import me.belnovo.zhibo.ui.LifecycleObservable;
import me.belnovo.zhibo.utils.LogUtils;

public class BaseDialogFragment extends DialogFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, LifecycleObservable<Fragment> {
    /**
     * 根布局
     */
    private View rootView;
    /**
     * Stays null until the first addCallback, which is why every dispatch loop and removeCallback
     * check it for null first.
     */
    private List<LifecycleCallbacks<Fragment>> listeners;
    /**
     * Assigned from toString() only in onCreateView, then used as the prefix of each lifecycle log
     * tag.
     */
    private String tag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default getLayoutId returns -1, so a subclass that does not override it gets the
        // DialogFragment's own view and none of bindView, initViews or initData run.
        if (-1 == getLayoutId()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        bindView(rootView);
        initViews();
        initData();

        tag = this.toString();
        LogUtils.buildTag(tag + ":onCreateView");
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        LogUtils.buildTag(tag + ":onAttach");
    }

    @Override
    public void addCallback(LifecycleCallbacks<Fragment> callbacks) {
        // Unlike BaseFragment, there is no contains check, so registering the same callback twice
        // stores it twice and it then receives each event twice.
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }

        this.listeners.add(callbacks);
    }

    /**
     * 返回要填充的布局id，-1表示不填充
     */
    protected int getLayoutId() {
        // -1 is the sentinel that onCreateView checks to skip inflation.
        return -1;
    }

    /**
     * 初始化界面
     */
    protected void initViews() {
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.buildTag(tag + ":onCreate");
        if (this.listeners != null) {
            // Callbacks run after super.onCreate has returned. They must not call addCallback or
            // removeCallback during this loop, because changing an ArrayList during for-each
            // iteration throws ConcurrentModificationException.
            for (LifecycleCallbacks<Fragment> callback : this.listeners) {
                callback.onCreated(this);
            }
        }
    }

    /**
     * 绑定view
     */
    protected void bindView(View view) {
    }

    /**
     * Empty default; a subclass overrides it to handle clicks on views it registered this fragment
     * with.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    public void removeCallback(LifecycleCallbacks<Fragment> callbacks) {
        // A null callback or one that was never registered is ignored, and List.remove drops only
        // the first matching entry if duplicates were added.
        if (this.listeners != null && callbacks != null) {
            this.listeners.remove(callbacks);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LogUtils.buildTag(tag + ":onDetach");
    }

    @Override
    public void onStart() {
        super.onStart();

        LogUtils.buildTag(tag + ":onStart");
        if (this.listeners != null) {
            for (LifecycleCallbacks<Fragment> callback : this.listeners) {
                callback.onStarted(this);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        LogUtils.buildTag(tag + ":onStop");
        if (this.listeners != null) {
            for (LifecycleCallbacks<Fragment> callback : this.listeners) {
                callback.onStopped(this);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LogUtils.buildTag(tag + ":onDestroyView");
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtils.buildTag(tag + ":onResume");
        if (this.listeners != null) {
            for (LifecycleCallbacks<Fragment> callback : this.listeners) {
                callback.onResumed(this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtils.buildTag(tag + ":onPause");
        if (this.listeners != null) {
            for (LifecycleCallbacks<Fragment> callback : this.listeners) {
                callback.onPaused(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtils.buildTag(tag + ":onDestroy");
        if (this.listeners != null) {
            for (LifecycleCallbacks<Fragment> callback : this.listeners) {
                callback.onDestroyed(this);
            }
        }
    }
}
