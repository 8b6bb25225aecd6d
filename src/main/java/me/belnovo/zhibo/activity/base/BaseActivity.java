package me.belnovo.zhibo.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.ui.ActivityStackManager;
import me.belnovo.zhibo.ui.AsyncTaskTracker;
import me.belnovo.zhibo.ui.LifecycleCallbacks;
import me.belnovo.zhibo.ui.LifecycleObservable;
import me.belnovo.zhibo.view.actionbar.ActionbarCustomView;
import me.belnovo.zhibo.view.actionbar.ActionbarItem;

/**
 * 界面基类：标题栏 + 内容布局；设置内容后依次调用 initViews、initData、initListeners；
 * 向注册的回调分发生命周期事件（任务跟踪、界面栈记录）
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, LifecycleObservable<Activity> {

    public static String[] lifecycleNames = {"created", "started", "resumed", "paused", "stopped", "destroyed"};

    private final List<LifecycleCallbacks<Activity>> callbacks = new CopyOnWriteArrayList<>();
    private ActionbarCustomView actionbar;
    private int state = -1;

    public interface Action {
        void run();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = 0;
        addCallback(new ActivityStackManager());
        addCallback(new AsyncTaskTracker());
        for (LifecycleCallbacks<Activity> callback : callbacks) {
            callback.onCreated(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        state = 1;
        for (LifecycleCallbacks<Activity> callback : callbacks) {
            callback.onStarted(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        state = 2;
        for (LifecycleCallbacks<Activity> callback : callbacks) {
            callback.onResumed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        state = 3;
        for (LifecycleCallbacks<Activity> callback : callbacks) {
            callback.onPaused(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        state = 4;
        for (LifecycleCallbacks<Activity> callback : callbacks) {
            callback.onStopped(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        state = 5;
        for (LifecycleCallbacks<Activity> callback : callbacks) {
            callback.onDestroyed(this);
        }
        callbacks.clear();
    }

    @Override
    public void addCallback(LifecycleCallbacks<Activity> callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(LifecycleCallbacks<Activity> callback) {
        callbacks.remove(callback);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentLayout(layoutResID, 0);
    }

    /**
     * @param toolbarLayout -1 表示不要标题栏
     */
    public void setContentLayout(int layoutId, int toolbarLayout) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (toolbarLayout != -1) {
            actionbar = new ActionbarCustomView(this);
            actionbar.addBackButton();
            actionbar.setTitle(String.valueOf(getTitle()));
            root.addView(actionbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View content = getLayoutInflater().inflate(layoutId, root, false);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        initViews(content);
        initData();
        initListeners();
        if (actionbar != null) {
            addOptionsMenu();
        }
    }

    // 主题没有系统标题栏：选项菜单的项显示在自己标题栏的右侧，点击时执行该项
    private void addOptionsMenu() {
        final Menu menu = new PopupMenu(this, actionbar).getMenu();
        onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem menuItem = menu.getItem(i);
            ActionbarItem item = new ActionbarItem(this).setTitleText(String.valueOf(menuItem.getTitle()));
            item.setCompoundDrawablesWithIntrinsicBounds(menuItem.getIcon(), null, null, null);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!menu.performIdentifierAction(menuItem.getItemId(), 0)) {
                        onOptionsItemSelected(menuItem);
                    }
                }
            });
            actionbar.addRightView(item);
        }
    }

    public void setContentLayoutNoToolbar(int layoutId) {
        setContentLayout(layoutId, -1);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (actionbar != null) {
            actionbar.setTitle(String.valueOf(title));
        }
    }

    public TextView getTitleView() {
        return (TextView) actionbar.findViewById(R.id.tv_actionbar_custom_title);
    }

    public void showRightButton(String text, View.OnClickListener listener) {
        ActionbarItem item = new ActionbarItem(this).setTitleText(text);
        item.setOnClickListener(listener);
        actionbar.addRightView(item);
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public void runAction(int id, Action action) {
        action.run();
    }

    protected void initViews(View contentView) {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 生命周期状态：lifecycleNames 的下标（0 created … 5 destroyed），创建前为 -1
     */
    public int getState() {
        return state;
    }
}
