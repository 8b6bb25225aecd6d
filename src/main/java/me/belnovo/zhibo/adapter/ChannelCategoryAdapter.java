/*
 * Renders channel or program categories as text rows. The row at selectedIndex gets the checked
 * color and fake-bold text, and every other row gets the normal color and regular weight.
 * setSelectedIndex only stores the index and does not refresh, so the caller must trigger a rebind
 * for the highlight to move. selectedIndex starts at 0, so the first row is highlighted before any
 * call.
 */
package me.belnovo.zhibo.adapter;

import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.model.ChannelOrProgramCategory;

public final class ChannelCategoryAdapter extends SimpleItemAdapter<ChannelOrProgramCategory> {


    @Override
    public int getLayoutId() {
        return R.layout.adapter_channel_category;
    }

    private int selectedIndex;



    @Override
    public void bindView(ViewGroup parent, View view, ChannelOrProgramCategory bean, SparseViewHolder holder, int position) {
        super.bindView(parent, view, bean, holder, position);
        if (holder != null) {
            // A null bean clears the text instead of leaving a recycled row's old name.
            holder.setText(R.id.tv_category_name, bean != null ? bean.getName() : null);
        }
        if (holder != null) {
            TextView tv_category_name = holder.findTextView(R.id.tv_category_name);
            if (tv_category_name != null) {
                tv_category_name.setTextColor(position == selectedIndex ? getColor(R.color.text_color_program_category_check) : getColor(R.color.text_color_program_category_normal));
            }
        }
        if (holder != null) {
            TextView tv_category_name = holder.findTextView(R.id.tv_category_name);
            if (tv_category_name != null) {
                TextPaint paint = tv_category_name.getPaint();
                if (paint != null) {
                    // The flag is set both ways because recycled rows reuse the same paint, and a
                    // once-bold row would otherwise stay bold.
                    paint.setFakeBoldText(position == selectedIndex);
                }
            }
        }
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }


}
