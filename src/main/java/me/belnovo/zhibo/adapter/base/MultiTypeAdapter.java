package me.belnovo.zhibo.adapter.base;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 多种 Item 布局的 Adapter：第 n 个 {@link ViewBinder} 处理 {@link #getItemViewType(int)} 为 n 的 Item
 */
public class MultiTypeAdapter<Bean, Holder> extends BaseListAdapter<Bean, Holder> {
    private final List<ViewBinder<Bean, Holder>> binders = new ArrayList<>();

    public void addViewBinder(ViewBinder<Bean, Holder> binder) {
        binders.add(binder);
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, binders.size());
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        initInflater(parent.getContext());
        return binders.get(viewType).createView(parent, viewType);
    }

    @Override
    public Holder createHolder(ViewGroup parent, View convertView, int position) {
        return binders.get(getItemViewType(position)).createHolder(parent, convertView, position);
    }

    @Override
    public void bindView(ViewGroup parent, View view, Bean bean, Holder holder, int position) {
        binders.get(getItemViewType(position)).bindView(parent, view, bean, holder, position);
    }
}
