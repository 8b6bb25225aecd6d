/*
 * Binds episode entries into a selectable list of numbered choices, each showing a title, a
 * download-state icon and an extra marker icon. The layoutMode field switches every row between a
 * compact centered cell and a padded full-width row. checkedPosition marks one row with a grey
 * background. setCheckedPosition redraws every row, so the previously highlighted row goes back to
 * white.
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

public class ChooseNumAdapter2 extends SimpleItemAdapter<ChooseNumBean.vodDataList>{

    /**
     * Read on every bind: 0 gives centered text in the comment color with no padding, and null as
     * the root width. Any other value gives black, vertically centered text with 10dp side
     * padding, and -1 as the root width. Both modes use a 50dp height.
     */
    public int layoutMode;
    /**
     * -1 highlights no row, because bound positions start at 0.
     */
    int checkedPosition = -1;

    @Override
    public int getLayoutId() {
        return R.layout.adapter_videoinfo_choose_num_grid;
    }


    /**
     * Refreshes the whole list rather than two rows, so the old and the new highlighted rows are
     * both rebound.
     */
    public  void  setCheckedPosition(int position){
        checkedPosition = position;
        notifyDataSetChanged();
    }
    @Override
    public void bindView(ViewGroup parent, View convertView, ChooseNumBean.vodDataList dataList, SparseViewHolder holder, int position) {
        TextView text = holder.findTextView(R.id.tv);
        View rootView = holder.findView(R.id.fl_choose_num_adapter_root);
        ImageView ivExtra = holder.findImageView(R.id.iv_icon_extra);
        text.setText(dataList.getTitle());

        ImageView downloadStateView = holder.findImageView(R.id.iv_icon_download_state);
        EpiDownloadAdapter.setDownloadStateIcon(downloadStateView,dataList.getDownloadState());


        // Type 0 shows the trailer icon. Types 1 and 2 reset it to transparent so that a recycled
        // view does not keep it. Any other type leaves whatever image the recycled view already
        // had.
        if(dataList.getVideoType() == 0){
            ivExtra.setImageResource(R.drawable.icon_yugao);
        }else if (dataList.getVideoType() == 1){
            ivExtra.setImageResource(R.color.transparent);
        }else if (dataList.getVideoType() == 2){
            ivExtra.setImageResource(R.color.transparent);
        }
        text.setText(dataList.getTitle());
        text.setGravity(layoutMode == 0 ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        if(layoutMode == 0){
            text.setPadding(0,0,0,0);
            text.setTextColor(getResources().getColor(R.color.hudong_comment_color));
            ViewUtils.setSize(rootView,null,DeviceUtils.dpToPx(50));

        }else {
            text.setTextColor(0xFF000000);
            text.setPadding(DeviceUtils.dpToPx(10),0,DeviceUtils.dpToPx(10),0);
            ViewUtils.setSize(rootView,-1,DeviceUtils.dpToPx(50));
        }
        // Exactly one row, the one equal to checkedPosition, gets the grey background. All others
        // are set to white, which also clears a recycled highlight.
        if(checkedPosition == position){
            text.setBackgroundResource(R.drawable.shape_choose_num_back_grey);
        }else{
            text.setBackgroundResource(R.drawable.shape_choose_num_back_white);
        }

    }

    public int getCheckedPosition(){
        return checkedPosition;
    }
}
