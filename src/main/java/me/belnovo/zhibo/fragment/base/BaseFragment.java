/*
 * Abstract base for content fragments: a subclass must supply a layout id, which onCreateView
 * inflates before running initViews, bindListeners and initData in that order. initData by default
 * only calls loadData, so subclasses get one hook for fetching data after the views exist.
 * findView looks up children of the inflated root. It returns null before onCreateView or when no
 * layout was inflated. Lifecycle events from onCreate to onDestroy are passed to registered
 * LifecycleCallbacks, and the list ignores duplicate registrations.
 */
package me.belnovo.zhibo.fragment.base;

import android.app.Activity;
import android.os.Bundle;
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

/**
 * 基础的数据加载类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, LifecycleObservable<Fragment> {
    /**
     * 根布局
     */
    private View rootView;
    /**
     * Null until the first addCallback, so each dispatch loop and removeCallback check it before
     * use.
     */
    private List<LifecycleCallbacks<Fragment>> listeners;
    /**
     * Assigned in both onAttach and onCreateView; since onAttach precedes onCreate in the fragment
     * lifecycle, the tag is already set when onCreate logs.
     */
    private String tag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning -1 skips inflation and all three setup hooks, leaving rootView null so
        // findView then returns null.
        if (-1 == getLayoutId()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(getLayoutId(), container, false);
        // initViews runs first so view references exist before bindListeners attaches listeners to
        // them and before initData starts loading.
        initViews(rootView);
        bindListeners();
        initData();

        tag = BaseFragment.this.toString();
        LogUtils.buildTag(tag + ":onCreateView");
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        tag = BaseFragment.this.toString();
        LogUtils.buildTag(tag + ":onAttach");
    }

    @Override
    public void addCallback(LifecycleCallbacks<Fragment> callbacks) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }

        // contains compares with equals, so the same callback registered twice is kept once and
        // receives each event once.
        if (!this.listeners.contains(callbacks)) {
            this.listeners.add(callbacks);
        }
    }

    /**
     * 返回要填充的布局id，-1表示不填充
     */
    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.buildTag(tag + ":onCreate");
        if (this.listeners != null) {
            // A callback must not add or remove callbacks while this loop runs, since modifying
            // the ArrayList during for-each iteration throws ConcurrentModificationException.
            for (LifecycleCallbacks<Fragment> callback : this.listeners) {
                callback.onCreated(this);
            }
        }
    }

    /**
     * 绑定view
     */
    protected void initViews(View view) {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    public void removeCallback(LifecycleCallbacks<Fragment> callbacks) {
        if (this.listeners != null && callbacks != null) {
            this.listeners.remove(callbacks);
        }
    }

    public View findView(int id) {
        // Null before onCreateView or when no layout was inflated; otherwise findViewById searches
        // under the root and itself returns null for an id it does not find.
        return this.rootView != null ? this.rootView.findViewById(id) : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LogUtils.buildTag(tag + ":onDetach");
    }

    /**
     * 设置监听
     */
    protected void bindListeners() {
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

    /**
     * 初始化数据
     */
    public void initData() {
        // Subclasses can override loadData alone, or override initData to replace the whole step;
        // MyListFragment does the latter and makes it final.
        loadData();
    }

    protected void loadData() {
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
