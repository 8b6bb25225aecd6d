/*
 * Binds payment options into a list where each row shows a name, an icon and a radio indicator.
 * The indicator is checked only for the row whose position equals selectedPosition.
 */
package me.belnovo.zhibo.adapter;

import android.view.View;
import android.view.ViewGroup;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;

public class PayWayAdapter extends SimpleItemAdapter<PayWayAdapter.PayWay> {
    /**
     * Starts at 0, so the first row shows as selected until this value changes.
     */
    private int selectedPosition;

    @Override
    public int getLayoutId() {
        return R.layout.adapter_pay_way;
    }

    @Override
    public void bindView(ViewGroup parent, View convertView, PayWay payWay, SparseViewHolder holder, int position) {
        super.bindView(parent, convertView, payWay, holder, position);
        holder.setText(R.id.tv_pay_way_name, payWay.name);
        holder.setImage(R.id.iv_pay_way_icon,payWay.iconResId);
        holder.setImage(R.id.iv_choose_state,selectedPosition == position ? R.drawable.radio_select : R.drawable.radio_normal);
    }

    /**
     * Immutable pair of a drawable resource id and a display name for one payment option.
     */
    public static class PayWay {
        public final int iconResId;
        public final String name;

        public PayWay(int iconResId, String name) {
            this.iconResId = iconResId;
            this.name = name;
        }
    }
}
