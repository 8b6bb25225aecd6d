/*
 * Hosts the player screen's info area: a title, a download button, and three child tabs in a radio
 * group. FragmentSwitcher holds the child fragments at indexes 0, 1 and 2, matching the three
 * radio buttons. initViews registers the children and shows index 0, and the group listener
 * switches tabs after that. ChangeChannelEvent runs the base handler first, then resets to the
 * first tab and sets the title, download button and third-tab label from the channel type.
 * VodPlayListShowEvent toggles the third tab, and SwitchEpiEvent hands an episode index to the
 * third child before that child is added. Repeated clicks on the second and third tabs open a
 * command-input dialog and a log dialog.
 */
package me.belnovo.zhibo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.UserConfig;
import me.belnovo.zhibo.activity.EpiDownloadActivity;
import me.belnovo.zhibo.bean.event.ChangeChannelEvent;
import me.belnovo.zhibo.bean.event.SwitchEpiEvent;
import me.belnovo.zhibo.bean.event.VodPlayListShowEvent;
import me.belnovo.zhibo.model.ChannelProgramPair;
import me.belnovo.zhibo.popup.InputCommandDialog;
import me.belnovo.zhibo.popup.LogPadDialog;
import me.belnovo.zhibo.ui.MultiClickListener;
import me.belnovo.zhibo.utils.FragmentSwitcher;

/**
 * 视频三联页面
 */
public class VideoInfoFragment extends BasePlayerFragment {

    private TextView titleView;
    private RadioGroup tabGroup;
    private Button downloadButton;
    private FrameLayout childContainer;

    private RadioButton hudongTab;
    private RadioButton jianjieTab;
    private RadioButton shipinTab;

    /**
     * Indexes 0, 1 and 2 follow the order of the array passed in initViews and the radio-button
     * ids in onCheckedChanged.
     */
    FragmentSwitcher tabSwitcher = new FragmentSwitcher();


    /**
     * The children are created together with this fragment, so SwitchEpiEvent can set arguments on
     * shipinFragment before it is ever added.
     */
    VideoInfoHuDongFragment hudongFragment = new VideoInfoHuDongFragment();
    VideoInfoJianjieFragment jianjieFragment = new VideoInfoJianjieFragment();
    VideoInfoShiPinFragment shipinFragment = new VideoInfoShiPinFragment();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_info;
    }

    @Override
    protected void initViews(View parentView) {
        titleView = (TextView) findView(R.id.tv_program_title);
        downloadButton = (Button) findView(R.id.btn_epi_download);
        hudongTab = (RadioButton) findView(R.id.rb_hudong);
        jianjieTab = (RadioButton) findView(R.id.rb_jianjie);
        shipinTab = (RadioButton) findView(R.id.rb_shipin);
        tabGroup = (RadioGroup) findView(R.id.rg_videoinfo_tabs);
        childContainer = (FrameLayout) findView(R.id.fl_child_fragment_container);
        // INVISIBLE rather than GONE keeps the tab's slot in the radio group row.
        if (!UserConfig.instance.getEnableDianbo()) {
            shipinTab.setVisibility(View.INVISIBLE);
        }

        // The container id must be the id of the FrameLayout found just above.
        tabSwitcher.setFragments(new Fragment[]{
                hudongFragment, jianjieFragment, shipinFragment
        }, getFragmentManager(), R.id.fl_child_fragment_container);

        tabSwitcher.selectIndex(0);
    }

    @Override
    protected void bindListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each value below is read again through getCurrentChannel, so this guard covers
                // all of them.
                if (getCurrentChannel() == null) return;
                Bundle args = new Bundle();
                args.putString("programName", getCurrentChannel().getPname());
                args.putString("programThumb", getCurrentChannel().getPthumb());
                args.putString("typeId", getTypeId());
                args.putString("pid", getProgramId());
                args.putSerializable("chooseNumBean", getPlayerControl().getChooseNumSerializable());
                EpiDownloadActivity.start(getActivity(), args);
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_hudong) {
                    tabSwitcher.selectIndex(0);
                } else if (checkedId == R.id.rb_jianjie) {
                    tabSwitcher.selectIndex(1);
                } else if (checkedId == R.id.rb_shipin) {
                    tabSwitcher.selectIndex(2);
                }
            }
        });
        // Only the multi-click callback is replaced; a normal click still checks the button and
        // switches tabs through the group listener.
        jianjieTab.setOnClickListener(new MultiClickListener() {
            @Override
            protected void onMultiClick(View v) {
                new InputCommandDialog(v.getContext(), true).show();
            }
        });
        shipinTab.setOnClickListener(new MultiClickListener() {
            @Override
            protected void onMultiClick(View v) {
                new LogPadDialog(v.getContext()).show();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onEventMainThread(ChangeChannelEvent event) {
        super.onEventMainThread(event);
        // check() fires the group listener when the checked button changes. The explicit
        // selectIndex(0) covers the case where the first tab was already checked and no change
        // fires.
        if (tabSwitcher.getFragmentCount() > 0) {
            tabGroup.check(R.id.rb_hudong);
            tabSwitcher.selectIndex(0);
        }
        // Relies on the base handler having just set the current channel.
        final String name = getCurrentChannel().getName();
        titleView.setText(name);
        Log.d("VideoInfoFragment", name + "-" + titleView);
        // DianBo channels show the download button and an episode-picking label on the third tab.
        // All other types hide the button.
        if (getCurrentChannel().getCtype() == ChannelProgramPair.Ctype.DianBo) {
            downloadButton.setVisibility(View.VISIBLE);
            shipinTab.setText("选集");
        } else {
            downloadButton.setVisibility(View.GONE);
            shipinTab.setText("视频");
        }
    }

    public void onEventMainThread(VodPlayListShowEvent event) {
        // Guards against events that arrive before initViews has found the tab.
        if (shipinTab != null) {
            shipinTab.setVisibility(event.show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void onEventMainThread(SwitchEpiEvent event) {
        // Fragment arguments cannot be set once a fragment is added. So the "switch_epi" index is
        // handed over only before index 2 is added; after that, the event has no effect here.
        if (!tabSwitcher.isFragmentAdded(2)) {
            Bundle bundle = new Bundle();
            bundle.putInt("switch_epi", event.index);
            shipinFragment.setArguments(bundle);
        }
    }
}
