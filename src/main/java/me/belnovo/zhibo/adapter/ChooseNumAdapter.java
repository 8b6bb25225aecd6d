/*
 * Binds episode entries into a grid. Each cell shows the title, a download-state icon from
 * EpiDownloadAdapter's shared helper, a trailer badge for video type 0, a height and padding
 * chosen by displayMode, and a blue or black background depending on whether its position is
 * selected. setSelectedPosition refreshes the whole list, so the previous highlight clears.
 * getSelectedItem guards against the -1 default and against stale indexes.
 */
package me.belnovo.zhibo.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.bean.ChooseNumBean;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.ViewUtils;

public class ChooseNumAdapter extends SimpleItemAdapter<ChooseNumBean.vodDataList> {
    /**
     * -1 means no episode is selected; no position matches it, so every cell starts with the black
     * background.
     */
    int selectedPosition = -1;

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }


    @Override
    public int getLayoutId() {
        return R.layout.adapter_choose_num_grid;
    }

    //显示模式：0 时文字居中、条目高 50dp；其他值时文字左右留边距、条目高 45dp
    public int displayMode = 0;

    @Override
    public void bindView(ViewGroup parent, View view, ChooseNumBean.vodDataList item, SparseViewHolder holder, int position) {
        TextView tv = holder.findTextView(R.id.tv);
        View contentContainer = holder.findView(R.id.fl_choose_num_adapter_root);
        ImageView ivIconExtra = holder.findImageView(R.id.iv_icon_extra);

        tv.setText(item.getTitle());
        ImageView iv = holder.findImageView(R.id.iv_icon_download_state);
        // Here the state comes from the bean's own field, unlike EpiDownloadAdapter, which queries
        // the download data source for it.
        EpiDownloadAdapter.setDownloadStateIcon(iv,item.getDownloadState());


        // Types 1 and 2 set a transparent image so a recycled cell drops an earlier trailer badge;
        // any other type leaves whatever image the view already had.
        if (item.getVideoType() == 0) {// 预告片
            ivIconExtra.setImageResource(R.drawable.icon_yugao);
        } else if(item.getVideoType() == 1){
            ivIconExtra.setImageResource(R.color.transparent);
        } else if (item.getVideoType() == 2) {
            ivIconExtra.setImageResource(R.color.transparent);
        }

        tv.setGravity(displayMode == 0 ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        if (displayMode == 0) {
            tv.setPadding(0, 0, 0, 0);
            int h = DeviceUtils.dpToPx(50);
            ViewUtils.setSize(contentContainer, null, h);
        } else {
            tv.setPadding(DeviceUtils.dpToPx(10), 0, DeviceUtils.dpToPx(10), 0);
            int h = DeviceUtils.dpToPx(45);
            ViewUtils.setSize(contentContainer, null, h);
        }
        if (selectedPosition == position) {
            tv.setBackgroundResource(R.drawable.shape_choose_num_back_blue);
        } else {
            tv.setBackgroundResource(R.drawable.shape_choose_num_back_black);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ChooseNumBean.vodDataList getSelectedItem(){
        // For example, selectedPosition 3 with 3 items returns null, and -1 returns null without
        // touching the list.
        return selectedPosition>=0 ? (selectedPosition<getCount()?getBean(selectedPosition):null):null;
    }
}
