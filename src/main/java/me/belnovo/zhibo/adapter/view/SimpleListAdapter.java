/*
 * Shows each item of a generic list as one text row inflated from a shared layout. The text comes
 * from a TextFormatter or, without one, from the item's toString. Height, gravity, colour, size in
 * sp and left padding are held in fields and applied once when a row's holder is created. The
 * setters therefore only affect rows created after they are called.
 */
package me.belnovo.zhibo.adapter.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.utils.DeviceUtils;

/**
 * 一个简单的列表适配器
 * 只保留了文本赋值
 */
public class SimpleListAdapter<T> extends SimpleItemAdapter<T> {

    private int paddingLeft = DeviceUtils.dpToPx(15);

    private TextFormatter<T> formatter;

    private int itemHeight = DeviceUtils.dpToPx(45);

    private int gravity = Gravity.CENTER;

    private int textColor = Color.BLACK;

    private int textSize = 15;

    public SimpleListAdapter(TextFormatter<T> formatter) {
        this.formatter = formatter;
    }


    @Override
    public int getLayoutId() {
        return R.layout.adapter_simple_list_adapter;
    }

    /**
     * With a null formatter, the item itself must be non-null, since toString is called on it.
     */
    public String format(T item, int position) {
        if (formatter != null) {
            return formatter.format(item, position);
        }
        return item.toString();
    }

    @Override
    public void onViewHolderCreated(View convertView, SparseViewHolder holder, int viewType) {
        super.onViewHolderCreated(convertView, holder, viewType);
        TextView tv = holder.findTextView(R.id.tv);
        ViewGroup.LayoutParams lp = tv.getLayoutParams();
        lp.height = itemHeight;
        tv.setGravity(gravity);
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setPadding(paddingLeft, 0, 0, 0);
        // Setting the params back is what makes the new height take effect; changing a field of
        // the existing params object alone does not request a new layout.
        tv.setLayoutParams(tv.getLayoutParams());
    }

    @Override
    public void bindView(ViewGroup parent, View convertView, T item, SparseViewHolder holder, int position) {
        // Only the text changes per bind; the styling was applied once in onViewHolderCreated.
        TextView tv = holder.findTextView(R.id.tv);
        tv.setText(format(item, position));
    }

    /**
     * The index passed in is the adapter position given to format, so row text can depend on where
     * the item sits.
     */
    public static interface TextFormatter<T1> {
        String format(T1 item, int index);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
