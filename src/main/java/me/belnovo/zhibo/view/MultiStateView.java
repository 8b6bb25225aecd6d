package me.belnovo.zhibo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import me.belnovo.zhibo.R;

/**
 * 按状态显示内容、加载中、空三种视图之一；内容视图为布局中的子视图，其余由属性 msv_*View 指定
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, EMPTY, LOADING
    }

    private View contentView;
    private View loadingView;
    private View emptyView;
    private ViewState viewState;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        loadingView = inflateState(a.getResourceId(R.styleable.MultiStateView_msv_loadingView, -1));
        emptyView = inflateState(a.getResourceId(R.styleable.MultiStateView_msv_emptyView, -1));
        viewState = ViewState.values()[a.getInt(R.styleable.MultiStateView_msv_viewState, 0)];
        a.recycle();
    }

    private View inflateState(int layoutId) {
        if (layoutId == -1) {
            return null;
        }
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(view);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != loadingView && child != emptyView) {
                contentView = child;
            }
        }
        setViewState(viewState);
    }

    public View getView(ViewState state) {
        switch (state) {
            case LOADING:
                return loadingView;
            case EMPTY:
                return emptyView;
            default:
                return contentView;
        }
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        viewState = state;
        for (ViewState s : ViewState.values()) {
            View view = getView(s);
            if (view != null) {
                view.setVisibility(s == state ? VISIBLE : GONE);
            }
        }
    }
}
