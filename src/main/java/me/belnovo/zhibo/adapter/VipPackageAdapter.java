/*
 * Binds VIP packages into a list that shows each package's name, description and price. The row
 * matching the base class's selected position gets the checked background.
 */
package me.belnovo.zhibo.adapter;

import android.view.View;
import android.view.ViewGroup;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.base.ClickableAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.bean.VipPackageBean;

public class VipPackageAdapter extends ClickableAdapter<VipPackageBean.list.li> {
    @Override
    public int getLayoutId() {
        return R.layout.adapter_choose_vip_list;
    }

    @Override
    public void bindView(ViewGroup parent, View convertView, VipPackageBean.list.li vipPackage, SparseViewHolder holder, int position) {
        super.bindView(parent, convertView, vipPackage, holder, position);
        holder.findTextView(R.id.tv_vip_name).setText(vipPackage.getName());
        holder.findTextView(R.id.tv_vip_desc).setText(vipPackage.getDesc());
        holder.findTextView(R.id.tv_vip_price).setText(vipPackage.getPrice());
        // Every row gets one of the two backgrounds on each bind, so a recycled row never keeps a
        // stale checked state.
        convertView.setBackgroundResource(getSelectedPosition() == position ?
                R.drawable.shape_vip_list_back_check :
                R.drawable.shape_vip_list_back_uncheck);
    }
}
