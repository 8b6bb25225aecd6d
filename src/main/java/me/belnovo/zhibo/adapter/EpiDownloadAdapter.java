/*
 * Binds episodes into a download-picker grid. Each cell shows the title, a trailer badge for video
 * type 0, and a download-state icon. The icon's state is read from the shared
 * EpiDownloadTaskDataSource by the episode's secId together with the vodId and sourceId given at
 * construction. displayMode switches between centered text in the comment color and black padded
 * text in a full-width container; both modes use a 50dp height. The activity argument is not
 * stored.
 */
package me.belnovo.zhibo.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.bean.ChooseNumBean;
import me.belnovo.zhibo.download2.EpiDownloadTaskDataSource;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.ViewUtils;

public class EpiDownloadAdapter extends SimpleItemAdapter<ChooseNumBean.vodDataList> {

    private String vodId;
    private String sourceId;


    @Override
    public int getLayoutId() {
        return R.layout.adapter_epi_download_grid;
    }

    //显示模式：0 时文字居中、使用评论文字颜色；其他值时文字为黑色并左右留边距、条目宽度撑满
    public int displayMode = 0;

    public EpiDownloadAdapter(String vodId, String sourceId, BaseActivity activity) {
        this.vodId = vodId;
        this.sourceId = sourceId;
    }

    /**
     * Shared with ChooseNumAdapter. States 1, 2, 3 and 6 show the downloading icon, 4 shows the
     * finished icon, and any other value hides the icon.
     */
    public static void setDownloadStateIcon(ImageView iv, int downloadState) {
        // Visibility is reset first so a recycled icon hidden by the default case reappears for an
        // active or finished state.
        iv.setVisibility(View.VISIBLE);
        switch (downloadState) {
            // 下载进行中的各状态
            case 1:
            case 2:
            case 3:
            case 6:
                iv.setImageResource(R.drawable.downloading);
                break;
            // 下载完成
            case 4:
                iv.setImageResource(R.drawable.over);
                break;
            default:
                // INVISIBLE keeps the icon's space, so titles line up across cells with and
                // without an icon.
                iv.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void bindDownloadState(ChooseNumBean.vodDataList item, ImageView iv) {
        EpiDownloadTaskDataSource dataSource = EpiDownloadTaskDataSource.getInstance();
        // The status is read on every bind, so a changed download state appears only after the row
        // is rebound.
        int downloadStatus = dataSource.getDownloadStatus(item.getSecId(), vodId, sourceId);
        setDownloadStateIcon(iv, downloadStatus);
    }

    @Override
    public void bindView(ViewGroup parent, View view, ChooseNumBean.vodDataList item, SparseViewHolder holder, int position) {
        TextView tv = holder.findTextView(R.id.epi_title);
        View btContainer = holder.findView(R.id.epi_download_container);
        ImageView ivIconExtra = holder.findImageView(R.id.epi_download_is_prevue);

        tv.setText(item.getTitle());
        ImageView iv = holder.findImageView(R.id.epi_download_status);
        bindDownloadState(item, iv);



        if (item.getVideoType() == 0) {// 预告片
            ivIconExtra.setImageResource(R.drawable.icon_yugao);
        } else if(item.getVideoType() == 1){
            ivIconExtra.setImageResource(R.color.transparent);
        } else if (item.getVideoType() == 2) {
            ivIconExtra.setImageResource(R.color.transparent);
        }


        tv.setText(item.getTitle());

        tv.setGravity(displayMode == 0 ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        if (displayMode == 0) {
            tv.setPadding(0, 0, 0, 0);
            tv.setTextColor(getResources().getColor(R.color.hudong_comment_color));
            int h = DeviceUtils.dpToPx(50);
            ViewUtils.setSize(btContainer, null, h);
        } else {
            tv.setTextColor(Color.BLACK);
            tv.setPadding(DeviceUtils.dpToPx(10), 0, DeviceUtils.dpToPx(10), 0);
            int h = DeviceUtils.dpToPx(50);
            // -1 is the value of LayoutParams.MATCH_PARENT, which gives the full-width container
            // this mode uses.
            ViewUtils.setSize(btContainer, Integer.valueOf(-1), h);
        }
    }
}
