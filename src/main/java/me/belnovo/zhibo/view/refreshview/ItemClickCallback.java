package me.belnovo.zhibo.view.refreshview;

import android.widget.AdapterView;

/**
 * 列表项点击回调
 */
public interface ItemClickCallback extends AdapterView.OnItemClickListener {
}
