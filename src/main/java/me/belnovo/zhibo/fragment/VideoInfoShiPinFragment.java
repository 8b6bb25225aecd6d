/*
 * Shows the episode picker for the current video inside the player screen, as a grid or a list,
 * filled through the player control. The highlighted index is carried across reloads in switchEpi:
 * it is read from the arguments, recomputed on a reorder event, applied to the adapter once data
 * arrives, then reset to -1. A tap highlights the episode and passes its index to the player when
 * the player is ready. Event-bus handlers reload the list on a channel change or reorder, and move
 * the highlight on an episode switch.
 */
package me.belnovo.zhibo.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.ChooseNumAdapter2;
import me.belnovo.zhibo.bean.ChooseNumBean;
import me.belnovo.zhibo.bean.event.ChangeChannelEvent;
import me.belnovo.zhibo.bean.event.EpResort;
import me.belnovo.zhibo.bean.event.SwitchEpiEvent;
import me.belnovo.zhibo.model.TvControl;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.ToastUtils;

public class VideoInfoShiPinFragment extends BasePlayerFragment {


    private ChooseNumAdapter2 episodeAdapter=new ChooseNumAdapter2();
    private GridView chooseNumGrid;
    /**
     * Pending checked position for the next successful load, -1 when none is pending; it is used
     * once and then reset.
     */
    private int switchEpi=-1;
    private ChooseNumBean chooseNumBean;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_info_shipin;
    }

    @Override
    protected void initViews(View view) {
        if (getArguments() != null) {
            switchEpi= getArguments().getInt("switch_epi", -1);
        }

        chooseNumGrid = (GridView) findView(R.id.gv_videoinfo_choose_num);
        chooseNumGrid.setAdapter(episodeAdapter);
        LogUtils.debug("VideoInfoShiPinFragment:"+switchEpi);
        chooseNumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id doubles as the position index and is cast to int for both the
                // highlight and the player call.
                ChooseNumBean.vodDataList bean = episodeAdapter.getItemAt(id);
                //无网络时只能播放已下载完成（状态4）的视频，否则弹Toast提示
                if (DeviceUtils.isNetworkAvailable() || bean.getDownloadState() == 4) {
                    // The highlight moves even when the player is not ready; only the player
                    // notification is skipped.
                    episodeAdapter.setCheckedPosition((int) id);
                    if (isPlayerReady())
                        getPlayerControl().onEpisodeSelected((int) id);
                } else {
                    ToastUtils.showShort("无网络，只能播放下载的视频");
                }
            }
        });


        // loadChooseNum returns early without a video id or a ready player, so the grid can stay
        // empty until a ChangeChannelEvent reloads it.
        loadChooseNum();
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onEventMainThread(ChangeChannelEvent event) {
        super.onEventMainThread(event);
        // The event can arrive before initViews has created the grid; loading is skipped in that
        // case.
        if (chooseNumGrid != null) {
            loadChooseNum();
        }
        LogUtils.debug("ChangeChannelEvent:选集切换");

    }
    public void onEventMainThread(EpResort event) {
        if (chooseNumGrid != null) {
            // Converts the checked position to its mirrored index, applied after the reload: with
            // 10 episodes and position 2 checked, switchEpi becomes 10 - 2 - 1 = 7.
            switchEpi = episodeAdapter.getCount() - episodeAdapter.getCheckedPosition() - 1;
            loadChooseNum();
        }
    }
    public void onEventMainThread(SwitchEpiEvent event) {
        // Only moves the highlight; no data is reloaded.
        episodeAdapter.setCheckedPosition(event.index);
    }

    public void loadChooseNum() {
        if(getVideoId() == null) return;
        if(!isPlayerReady()) return;
        getPlayerControl().requestChooseNum(getVideoType(), getVideoId(), new ResponseListener<ChooseNumBean>() {

            @Override
            public void onSuccess(RequestResult<ChooseNumBean> rep) {
                chooseNumBean = rep.data;
                // Null data leaves the previous episodes, layout and pending switchEpi unchanged.
                if(chooseNumBean == null) return;
                List<ChooseNumBean.vodDataList> episodes = chooseNumBean.getVodDataList();
                // The type id is compared as text, so the numeric series type is turned into a
                // string first; a match gets a five-column grid, anything else a single-column
                // list.
                if((""+TvControl.CategoryNames.getTvSeriesType()).equals(chooseNumBean.getTypeId())){
                    chooseNumGrid.setNumColumns(5);
                    chooseNumGrid.setVerticalSpacing(DeviceUtils.dpToPx(13));
                    chooseNumGrid.setHorizontalSpacing(DeviceUtils.dpToPx(13));
                    // 0: 网格布局
                    episodeAdapter.layoutMode=0;
                }else{
                    chooseNumGrid.setNumColumns(1);
                    chooseNumGrid.setVerticalSpacing(DeviceUtils.dpToPx(7));
                    chooseNumGrid.setHorizontalSpacing(0);
                    // 1: 列表布局
                    episodeAdapter.layoutMode=1;
                }
                // The pending selection is set before replaceAll so the new rows are drawn with
                // it; with nothing pending, -1 is passed.
                episodeAdapter.setCheckedPosition(switchEpi);
                switchEpi = -1;
                episodeAdapter.replaceAll(episodes);
            }
        });
    }

}
