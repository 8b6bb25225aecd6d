package me.belnovo.zhibo.adapter.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * 创建 Item 布局、Holder 并绑定数据
 */
public interface ViewBinder<Bean, Holder> {
    View createView(ViewGroup parent, int viewType);

    Holder createHolder(ViewGroup parent, View convertView, int position);

    void bindView(ViewGroup parent, View view, Bean bean, Holder holder, int position);
}
