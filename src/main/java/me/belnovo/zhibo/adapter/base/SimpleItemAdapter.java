/*
 * A BaseListAdapter whose rows are inflated from a single layout id and whose holder is a
 * SparseViewHolder, so subclasses usually only supply getLayoutId and fill rows in bindView. After
 * the base getView has bound a row, the holder's onBind callback runs.
 */
package me.belnovo.zhibo.adapter.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * 该类封装了默认情况下的ViewAdapter bind 过程 ...
 */
public abstract class SimpleItemAdapter<Bean> extends BaseListAdapter<Bean, SparseViewHolder> {
    /**
     * 资源布局ID，{@link #createView(ViewGroup, int)}时,使用{@link #inflateView(int, ViewGroup)}会自动创建View
     *
     * @return 子类返回布局ID
     */
    public int getLayoutId() {
        // -1 means no layout; subclasses return a real resource id.
        return -1;
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        if (-1 != getLayoutId()) {
            return inflateView(getLayoutId(), parent);
        }
        // With no layout id the row view is null.
        return null;
    }

    @Override
    public SparseViewHolder createHolder(ViewGroup parent, View convertView, int position) {
        final SparseViewHolder myHolder = newHolder(parent, convertView, position);
        return myHolder;
    }

    /**
     * 视图创建的回调
     */
    @Override
    public void onViewHolderCreated(View view, SparseViewHolder holder, int position) {

    }

    /**
     * 绑定Item的视图数据绑定
     *
     * @param view   要绑定数据的Item
     * @param bean   数据
     * @param holder {@link #createHolder(ViewGroup, View, int)}创建的Holder,
     *               默认的实现是{@link SparseViewHolder}
     */
    @Override
    public void bindView(ViewGroup parent, View view, Bean bean, SparseViewHolder holder, int position) {

    }


    /**
     * 创建一个新的Holder
     *
     * @return 默认的 SparseViewHolder
     */
    public SparseViewHolder newHolder(ViewGroup parent, View convertView, int position) {
        // Override to supply a SparseViewHolder subclass with its own onBind.
        return new SparseViewHolder(convertView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View itemView = super.getView(position, convertView, parent);
        final SparseViewHolder holder = getHolder(itemView);
        if (holder != null) {
            // Runs after bindView, on each getView call, for new and recycled rows alike.
            holder.onBind();
        }
        return itemView;
    }

}
