/*
 * Supplies the rows of an action sheet. Each string item becomes a fixed-height, centred TextView
 * built in code, with a background picked by the row's place in the list so the first, middle and
 * last rows (or a lone row) get matching shapes. Taps go to the optional OnItemClickListener set
 * through setListener, along with the row position and this adapter.
 */
package me.belnovo.zhibo.adapter.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.base.BaseListAdapter;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.utils.DeviceUtils;

/**
 * ActionSheet的列表适配器
 */
public class ActionSheetAdapter extends SimpleItemAdapter<String> {

    private OnItemClickListener listener;

    /**
     * Builds the row without inflating a layout. The 45dp height is given as
     * AbsListView.LayoutParams because the row is placed in a list-type parent.
     */
    @Override
    public View createView(ViewGroup parent, int viewType) {
        final TextView tv = new TextView(parent.getContext());
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(45)));
        tv.setTextColor(parent.getContext().getResources().getColor(R.color.action_sheet_item_text_color));
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return tv;
    }

    /**
     * Runs on every bind, including recycled views, so the background and the click handler are
     * both set again each time. The handler captures this call's position, so a recycled row
     * reports its new position.
     */
    @Override
    public void bindView(final ViewGroup parent, final View convertView, String item, SparseViewHolder holder, final int position) {
        TextView tv = (TextView) convertView;
        tv.setText(item);
        // A single row takes the drawable for both ends. Otherwise the last row is checked before
        // the first; for example, with three items, positions 0, 1 and 2 get start, center and
        // end.
        if (getCount() == 1) {
            tv.setBackgroundResource(R.drawable.selector_action_sheet_item_back_both_stlib);
        } else {
            if (position == getCount() - 1) {
                tv.setBackgroundResource(R.drawable.selector_action_sheet_item_back_end_stlib);
            } else if (position == 0) {
                tv.setBackgroundResource(R.drawable.selector_action_sheet_item_back_start_stlib);
            } else {
                tv.setBackgroundResource(R.drawable.selector_action_sheet_item_back_center_stlib);
            }
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (listener != null) {
                    listener.onItemClick(parent, convertView, position, ActionSheetAdapter.this);
                }
            }
        });
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, View view, int position, BaseListAdapter adapter);
    }
}
