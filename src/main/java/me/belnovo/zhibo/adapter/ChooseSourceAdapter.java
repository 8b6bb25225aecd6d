/*
 * Shows play-source names as buttons. textSizeMode chooses either a 102dp-wide button with 16sp
 * text or an 80dp one with 13sp text. The row whose string equals selectedSource gets the checked
 * background. A null selection highlights none, and equal duplicate names would all be
 * highlighted. Both setters refresh the list.
 */
package me.belnovo.zhibo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.ViewUtils;

public class ChooseSourceAdapter extends SimpleItemAdapter<String> {

    /**
     * These pixel widths are computed once, when the adapter is created.
     */
    int expandedWidth = DeviceUtils.dpToPx(102);
    int collapsedWidth = DeviceUtils.dpToPx(80);

    @Override
    public int getLayoutId() {
        return R.layout.adapter_choose_source_lv1;
    }


    private String selectedSource = null;

    private int textSizeMode = 0;

    public void setDisplayMode(int mode) {
        this.textSizeMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public void bindView(ViewGroup parent, View view, String source, SparseViewHolder holder, int position) {
        super.bindView(parent, view, source, holder, position);

        // setText returns the TextView it wrote to, so the same view is then sized and styled.
        TextView tv = holder.setText(R.id.tv, source);
        if (textSizeMode == 0) {
            ViewUtils.setSize(tv, expandedWidth, null);
            tv.setTextSize(16);
        } else {
            ViewUtils.setSize(tv, collapsedWidth, null);
            tv.setTextSize(13);
        }

        boolean currentItemChecked = selectedSource != null && selectedSource.equals(source);
        if (currentItemChecked) {
            tv.setBackgroundResource(R.drawable.shape_choose_source_check_btn_checked);
        } else {
            tv.setBackgroundResource(R.drawable.shape_choose_source_check_btn_unchecked);
        }
    }

    public void setSelectedSource(String source) {
        this.selectedSource = source;
        notifyDataSetChanged();
    }
}
