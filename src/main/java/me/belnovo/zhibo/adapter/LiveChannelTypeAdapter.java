/*
 * Lists live channel type names. The row at selectedIndex is drawn in the main color on the type
 * list background, and every other row in the normal color on a transparent background.
 * setSelectedIndex does not refresh, so the caller must rebind rows for the change to show.
 * selectedIndex starts at 0.
 */
package me.belnovo.zhibo.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;

/**
 * Desc : 直播频道分类列表
 */
public class LiveChannelTypeAdapter extends SimpleItemAdapter<String>{


    @Override
    public int getLayoutId() {
        return R.layout.adapter_live_channel_type;
    }

    private int selectedIndex;

    public void setSelectedIndex(int i){
        this.selectedIndex = i;
    }



    @Override
    public void bindView(ViewGroup parent, View view, String bean, SparseViewHolder holder, int position) {
        super.bindView(parent, view, bean, holder, position);
        TextView typeNamel = holder.findTextView(R.id.adapter_live_channel_type_name);
        typeNamel.setText(bean);
        // Both branches set the color and the background, so a recycled row never keeps an earlier
        // highlight.
        if(position==selectedIndex){
            typeNamel.setTextColor(getResources().getColor(R.color.main_color));
            typeNamel.setBackgroundResource(R.color.live_channel_type_list_bg);
        }else{
            typeNamel.setTextColor(getResources().getColor(R.color.live_channel_type_normal));
            typeNamel.setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
