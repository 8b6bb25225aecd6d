/*
 * Builds the user page: the user's name and avatar, the VIP status, and rows that open other
 * activities. All displayed values are read from UserSession. refreshUserInfo runs when the views
 * are created and again after a successful user-info request in loadData. UserNameEvent updates
 * only the name and avatar, and VipEvent updates only the VIP part. When UserConfig disables VIP,
 * the VIP row is hidden and loadData sends no request. Clicks on all rows go to onClick and are
 * routed by view id.
 */
package me.belnovo.zhibo.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.UserConfig;
import me.belnovo.zhibo.activity.DownloadListActivity;
import me.belnovo.zhibo.activity.MyHistoryPlayActivity;
import me.belnovo.zhibo.activity.PayActivity;
import me.belnovo.zhibo.activity.SettingActivity;
import me.belnovo.zhibo.activity.UserInfoActivity;
import me.belnovo.zhibo.bean.UserInfoBean;
import me.belnovo.zhibo.bean.UserNameEvent;
import me.belnovo.zhibo.bean.event.VipEvent;
import me.belnovo.zhibo.fragment.base.BaseFragment;
import me.belnovo.zhibo.model.UserRepository;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.utils.ActivityUtils;
import me.belnovo.zhibo.utils.ImageUtil;
import me.belnovo.zhibo.utils.LogUtils;

public class MeFragment extends BaseFragment {

    /**
     * 用户信息
     */
    private View userItem;
    private ImageView userIcon;
    private TextView userNameView;

    /**
     * 设置
     */
    private View settingItem;
    /**
     * 历史
     */
    private View historyItem;

    private TextView vipStatusText;
    private ImageView vipStatusIcon;
    private ImageView vipIconView;
    private RelativeLayout vipSettingItem;
    private TextView vipDateView;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    private UserRepository userRequest = new UserRepository(null);
    /**
     * The pattern puts literal characters after the year, month and day, so the expiry date reads
     * as one phrase. SimpleDateFormat instances are not thread-safe, and this one is only used
     * from view-update code.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日到期");

    private void updateVipState(boolean isVip) {
        // Non-VIP users get a transparent color resource instead of a hidden view, so the icon
        // keeps its place in the layout.
        vipIconView.setImageResource(
                (isVip) ? R.drawable.me_vip_icon : R.color.transparent);
        if (isVip) {
            vipStatusIcon.setImageResource(R.drawable.vip);
            vipStatusText.setText("我的VIP");
            // getVipDate2 is treated as epoch milliseconds, because it is passed straight to the
            // Date(long) constructor.
            vipDateView.setText(dateFormat.format(new Date(UserSession.instance.getVipDate2())));
        } else {
            vipStatusIcon.setImageResource(R.drawable.no_vip);
            vipStatusText.setText("开通VIP");
            vipDateView.setText("");
        }
    }

    /**
     * Redraws the name, avatar and VIP state from the session. Call it only after the session
     * holds the values to show.
     */
    private void refreshUserInfo() {
        showUserInfo();
        updateVipState(UserSession.instance.isVip());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews(View parentView) {
        userItem = parentView.findViewById(R.id.me_user_item);
        userIcon = (ImageView) parentView.findViewById(R.id.me_user_icon);
        userNameView = (TextView) parentView.findViewById(R.id.me_user_name);
        settingItem = parentView.findViewById(R.id.me_setting_item);
        historyItem = parentView.findViewById(R.id.me_setting_item_history);
        vipStatusText = (TextView) parentView.findViewById(R.id.tv_item_vip_my);
        vipStatusIcon = (ImageView) parentView.findViewById(R.id.iv_item_icon_vip);
        //vip 显示
        vipIconView = (ImageView) findView(R.id.iv_vip_icon);
        vipSettingItem = (RelativeLayout) findView(R.id.me_setting_item_vip);
        vipDateView = (TextView) findView(R.id.tv_item_vip_date);

        // Only visibility changes here; bindListeners still attaches a listener to the hidden row.
        vipSettingItem.setVisibility(UserConfig.instance.getDisableVip() ? View.GONE : View.VISIBLE);
        // Paints the cached session data at once, before any network result arrives.
        refreshUserInfo();
    }

    @Override
    protected void bindListeners() {
        // The fragment itself is the click listener for all five rows, so each new row also needs
        // a branch in onClick.
        userItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        historyItem.setOnClickListener(this);
        vipSettingItem.setOnClickListener(this);
        findView(R.id.me_setting_item_download_list).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        if (!UserConfig.instance.getDisableVip()) {
            // Only success is handled. Without a successful response the page keeps showing the
            // cached session values.
            userRequest.loadUserInfo(new ResponseListener<UserInfoBean>() {
                @Override
                public void onSuccess(RequestResult<UserInfoBean> result) {
                    // 更新个人信息页面
                    refreshUserInfo();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.me_user_item) {
            ActivityUtils.startActivity(getActivity(), UserInfoActivity.class);
        } else if (id == R.id.me_setting_item) {
            ActivityUtils.startActivity(getActivity(), SettingActivity.class);
        } else if (id == R.id.me_setting_item_history) {
            ActivityUtils.startActivity(getActivity(), MyHistoryPlayActivity.class);
        } else if (id == R.id.me_setting_item_vip) {
            // Started through the fragment with request code 1234, so a result can be routed back
            // to this fragment.
            PayActivity.start(this, 1234);
        } else if (id == R.id.me_setting_item_download_list) {
            ActivityUtils.startActivity(getActivity(), DownloadListActivity.class);
        }
    }

    private void showUserInfo() {
        String userName = UserSession.instance.getUserName();
        // An empty name or avatar URL leaves the previous text or image in place rather than
        // clearing it.
        if (!TextUtils.isEmpty(userName)) {
            userNameView.setText(userName);
        }
        String userIconUrl = UserSession.instance.getUserIcon();
        LogUtils.buildTag("图片地址：" + userIconUrl);
        if (!TextUtils.isEmpty(userIconUrl)) {
            ImageUtil.loadImageWithPlaceholder(userIcon, userIconUrl);
        }
    }

    public void onEventMainThread(UserNameEvent event) {
        // Only code 1 refreshes the user info; other codes are ignored.
        if (event.getCode() == 1) {
            showUserInfo();
        }
    }

    public void onEventMainThread(VipEvent vipEvent) {
        // The event carries nothing that is read here; the VIP state is read again from the
        // session.
        updateVipState(UserSession.instance.isVip());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
