/*
 * A ListView adapter backed by a List, which creates each row, its holder and its data binding
 * through overridable hooks that by default forward to a ViewBinder. getView creates a row and
 * holder on first use and keeps the holder in the view's tag; when a row is recycled it reads the
 * holder back, and it binds the item's data on every call. Item changes go through the list
 * methods below, most of which notify the list view. The LayoutInflater is created on first
 * inflation or by initInflater, and getContext and getResources need it.
 */
package me.belnovo.zhibo.adapter.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 基于List的Adapter，创建和绑定视图时交给{@link ViewBinder}处理
 */
public class BaseListAdapter<Bean, Holder> extends BaseAdapter implements ViewBinder<Bean, Holder> {
    /**
     * Created lazily from the first parent's context, or from initInflater, and reused afterwards.
     */
    private LayoutInflater inflater;
    /**
     * The list passed to the constructor is kept as is, so changing it from outside needs a notify
     * call to show up.
     */
    private List<Bean> items;
    /**
     * Never assigned here; while null, createView and createHolder return null and bindView does
     * nothing, so subclasses override them.
     */
    private ViewBinder<Bean, Holder> binder;

    public BaseListAdapter() {
        this(new ArrayList<Bean>());
    }

    public BaseListAdapter(List<Bean> items) {
        this.items = items;
    }

    /**
     * 加载一个View，注意该方法一般仅仅需要在{@link #createView(ViewGroup, int)}中调用
     *
     * @param id     xml的id
     * @param parent 加载xml根元素的父元素
     * @return xml根元素
     */
    public final View inflateView(int id, ViewGroup parent) {
        return inflateView(id, parent, false);
    }

    /**
     * 加载一个View，注意该方法一般仅仅需要在{@link #createView(ViewGroup, int)}中调用
     *
     * @param id           xml的id
     * @param parent       加载xml根元素的父元素
     * @param attachToRoot 是否需要将新加载的根元素与父元素绑定（effectively 等同`parent.addView(newViewRoot)`）
     * @return xml根元素
     */
    public final View inflateView(int id, ViewGroup parent, boolean attachToRoot) {
        if (inflater == null) {
            // Only the first parent's context is used; later calls reuse this inflater.
            inflater = LayoutInflater.from(parent.getContext());
        }
        return inflater.inflate(id, parent, attachToRoot);
    }

    /**
     * 创建Item布局
     */
    @Override
    public View createView(ViewGroup parent, int viewType) {
        return binder != null ? binder.createView(parent, viewType) : null;
    }

    /**
     * 获取Convert View的Tag，注意：
     * 如果传进来的convert View是通过{@link #createView(ViewGroup, int)}生成的，则该方法的返回值一定不能为null
     *
     * @param convertView Item布局
     */
    public Holder getHolder(View convertView) {
        // Reads the tag that getView sets on newly created rows.
        return (Holder) convertView.getTag();
    }

    /**
     * 创建Holder
     */
    @Override
    public Holder createHolder(ViewGroup parent, View convertView, int position) {
        return binder != null ? binder.createHolder(parent, convertView, position) : null;
    }

    /**
     * 批量添加
     */
    public void addAll(int index, Collection<? extends Bean> newItems) {
        if (newItems != null) {
            // index must be between 0 and the list size; a null collection is ignored without
            // notifying.
            items.addAll(index, newItems);
            notifyDataSetChanged();
        }
    }

    /**
     * 指定一个 Context 来创建 inflater
     */
    public void initInflater(Context ctx) {
        if (inflater == null) {
            inflater = LayoutInflater.from(ctx);
        }
    }

    /**
     * Holder创建后的回调
     */
    public void onViewHolderCreated(View view, Holder holder, int position) {
    }

    /**
     * 数据绑定
     */
    @Override
    public void bindView(ViewGroup parent, View view, Bean bean, Holder holder, int position) {
        if (binder != null) {
            binder.bindView(parent, view, bean, holder, position);
        }
    }

    /**
     * 添加一个Item
     */
    public void add(Bean item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * 添加集合并无效化
     *
     * @param items 新的集合
     */
    public void addAllInvalidated(Collection<? extends Bean> items) {
        if (items != null) {
            this.items.addAll(items);

            // Invalidated rather than changed, which tells the list view its old data is no longer
            // valid.
            notifyDataSetInvalidated();
        }
    }

    /**
     * 添加多个Item
     */
    public final void addAll(Bean... items) {
        for (Bean item : items) {
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * 通过id获取Bean
     *
     * @param id bean在list中的位置
     */
    public final Bean getItemAt(long id) {
        // Ids are positions (see getItemId), so the long is cast back to an int position.
        return getBean((int) id);
    }

    /**
     * 通过position移除数据
     *
     * @param position bean在list中的位置
     */
    public final void removeAt(int position) {
        // Calls remove(int), which removes by index, not by value.
        this.items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 添加所有
     */
    public void appendAll(Collection<? extends Bean> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * 返回Bean
     */
    public final Bean getBean(int position) {
        // Out of range positions give null, e.g. position 3 in a list of 3 items.
        return (Bean) getItem(position);
    }

    /**
     * 全部替换
     *
     * @param beans 集合
     */
    public void replaceAll(Collection<? extends Bean> beans) {
        // Skipped when beans is the backing list itself: clearing it first would also empty beans,
        // leaving nothing to append.
        if (beans != this.items) {
            clearItems();
            appendAll(beans);
        }
    }

    /**
     * 获取颜色
     */
    public final int getColor(int colorResId) {
        return getResources().getColor(colorResId);
    }

    /**
     * Inflator, 该方法一定要可以获取到 inflator才可以使用，否则会抛出IllegalAccessError
     */
    public final LayoutInflater getInflater() {
        if (inflater == null) {
            // Thrown until inflateView or initInflater has created the inflater.
            throw new IllegalAccessError("createView中调用inflate方法创建布局之后才可以调用");
        }
        return inflater;
    }

    /**
     * 设置所有
     *
     * @param items 集合
     */
    public void setItemsInvalidated(Collection<? extends Bean> items) {
        // Same identity guard as replaceAll, so passing the backing list changes nothing and sends
        // no notification.
        if (items != this.items) {
            clearItems();
            addAllInvalidated(items);
        }
    }

    public List<Bean> getItems() {
        return items;
    }

    /**
     * 清除所有Items
     */
    public final void clearItems() {
        // Sends no notification; reset adds one.
        items.clear();
    }

    /**
     * 重置
     */
    public final void reset() {
        clearItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty or null list gives zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        Holder holder;
        // No view to recycle: create the row, make its holder, store it in the tag, then run the
        // creation callback once.
        if (convertView == null) {
            row = createView(parent, getItemViewType(position));
            holder = createHolder(parent, row, position);
            row.setTag(holder);
            onViewHolderCreated(row, holder, position);
        } else {
            row = convertView;
            // A recycled row carries the holder made when it was created.
            holder = (Holder) convertView.getTag();
        }
        // Binding happens for new and recycled rows alike, so bindView must overwrite everything a
        // previous item set.
        bindView(parent, row, this.getBean(position), holder, position);
        return row;
    }

    public final Context getContext() {
        // Throws IllegalAccessError while no inflater exists.
        return getInflater().getContext();
    }

    public final Resources getResources() {
        return getContext().getResources();
    }

}
