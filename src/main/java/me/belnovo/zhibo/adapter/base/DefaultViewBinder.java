package me.belnovo.zhibo.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.belnovo.zhibo.utils.ListUtil;

/**
 * ViewBinder默认实现
 */
public class DefaultViewBinder<Bean> implements ViewBinder {
    /**
     * Nothing here assigns this, so subclasses must override getLayoutId; the default -1 is passed
     * straight to inflate.
     */
    private int layoutId = -1;           // 布局Id
    private LayoutInflater inflater;

    /**
     * 源Adapter数据是{@link Bean0} ,在BindView时需要{@link Bean1}
     * 要在{@link Adapter#getView(int, View, ViewGroup)}中使用该Adapter
     *
     * @param binder    实例
     * @param converter 数据转换
     * @param <Bean0>   输入数据
     * @param <Bean1>   输出数据
     */
    public static <Bean0, Bean1, Holder> ViewBinder<Bean0, Holder> adapt(final ViewBinder<Bean1, Holder> binder, final ListUtil.Converter<Bean0, Bean1> converter) {
        // View and holder creation pass straight through; only the data given to bindView is
        // converted.
        return new ViewBinder<Bean0, Holder>() {

            @Override
            public View createView(ViewGroup parent, int viewType) {
                return binder.createView(parent, viewType);
            }

            @Override
            public Holder createHolder(ViewGroup parent, View convertView, int position) {
                return binder.createHolder(parent, convertView, position);
            }

            @Override
            public void bindView(ViewGroup parent, View view, Bean0 data, Holder holder, int position) {
                // The converter runs on every bind, and its result is not cached.
                Bean1 itemData = converter.convert(data);
                binder.bindView(parent, view, itemData, holder, position);
            }
        };
    }

    /**
     * 资源布局ID，{@link #createView(ViewGroup, int)}时,使用{@link #inflateView(int, ViewGroup)}会自动创建View
     * <p>
     * 默认返回一个-1
     *
     * @return 子类返回布局ID
     */
    public int getLayoutId() {
        return layoutId;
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
            inflater = LayoutInflater.from(parent.getContext());
        }
        return inflater.inflate(id, parent, attachToRoot);
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        // Not attached to parent: the view still gets parent's layout params, while an AdapterView
        // adds rows itself and rejects addView.
        final View view = inflateView(getLayoutId(), parent);
        return view;
    }

    @Override
    public Object createHolder(ViewGroup parent, View view, int position) {
        // Goes through newHolder so subclasses can return their own SparseViewHolder type.
        final Object holder = newHolder(parent, view, position);
        return holder;
    }

    /**
     * 创建一个新的Holder
     *
     * @return 默认的 SparseViewHolder
     */
    public SparseViewHolder newHolder(ViewGroup parent, View convertView, int position) {
        return new SparseViewHolder(convertView);
    }

    @Override
    public void bindView(ViewGroup parent, View view, Object data, Object holder, int position) {
        // The holder must be a SparseViewHolder or this cast throws ClassCastException.
        bindItem(parent, view, (Bean) data, (SparseViewHolder) holder, position);
    }

    /**
     * 绑定Item的视图数据绑定
     *
     * @param view   要绑定数据的Item
     * @param bean   数据
     * @param holder {@link #createHolder(ViewGroup, View, int)}创建的Holder,
     *               默认的实现是{@link SparseViewHolder}
     */
    public void bindView(ViewGroup parent, View view, Bean bean, SparseViewHolder holder, int position) {

    }

    public final void bindItem(ViewGroup parent, View view, Bean bean, SparseViewHolder holder, int position) {
        // onBind always runs after the subclass's bindView.
        bindView(parent, view, bean, holder, position);
        if (holder != null) {
            holder.onBind();
        }
    }
}
