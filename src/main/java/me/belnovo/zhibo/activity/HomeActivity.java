package me.belnovo.zhibo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.UserConfig;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.ad.AdMessageEvent;
import me.belnovo.zhibo.ad.ApkDownloader;
import me.belnovo.zhibo.bean.db.PlayHistory;
import me.belnovo.zhibo.fragment.LiveFragment;
import me.belnovo.zhibo.fragment.MeFragment;
import me.belnovo.zhibo.fragment.VodFragment;
import me.belnovo.zhibo.model.HistoryRepository;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.plugin.UrlParserHelper;
import me.belnovo.zhibo.utils.FragmentSwitcher;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.RepeatTimer;

public class HomeActivity extends BaseActivity {
    @Override
    protected void initViews(View contentView) {

        lastPlayText = ((TextView) findViewById(R.id.tv_resume_last_play));
        closeTipsView = findViewById(R.id.iv_close_tips);
        lastPlayTipsView = findViewById(R.id.vg_last_play_tips);
        navGroup = ((RadioGroup) findViewById(R.id.rd_group));
        liveButton = ((RadioButton) findViewById(R.id.rd_menu_live));
        vodButton = ((RadioButton) findViewById(R.id.rd_menu_vod));
        feedAdButton = ((RadioButton) findViewById(R.id.rd_menu_feed_ad));
        userButton = ((RadioButton) findViewById(R.id.rd_menu_user));

        if (!UserConfig.instance.getEnableDianbo()) {
            vodButton.setVisibility(View.GONE);
        } else {
            vodButton.setVisibility(View.VISIBLE);
        }

        if (!UserConfig.instance.getDisableDiscover()) {
            feedAdButton.setVisibility(View.VISIBLE);
        } else {
            feedAdButton.setVisibility(View.GONE);
        }

        switcher = new FragmentSwitcher(fragments, getSupportFragmentManager(), R.id.home_content);

        selectNavItem(navIndex);
        switcher.selectIndex(navIndex);

        // 获取最后播放记录
        HistoryRepository historyRepository = new HistoryRepository(this);
        historyRepository.loadLastPlay(new ResponseListener<PlayHistory>() {
            @Override
            public void onSuccess(final RequestResult<PlayHistory> result) {
                if (result.data != null) {
                    lastPlayTipsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (result.data.getType() == 0) {
                                PlayerActivity3.Companion.startProgramByCid(v.getContext(), result.data.getCid(), result.data.getName());
                            } else {
                                PlayerActivity3.Companion.startProgram(v.getContext(), result.data.getName(), result.data.getPid(), result.data.getTypeid());
                            }
                        }
                    });
                    lastPlayTipsView.setVisibility(View.VISIBLE);

                    if (result.data.getType() == 0) {
                        lastPlayText.setText("继续观看：" + result.data.getName());
                    } else {
                        lastPlayText.setText("继续观看：" + result.data.getName() + " " + result.data.getEp());
                    }

                    RepeatTimer.schedule(10000, new RepeatTimer.SimpleTickListener() {
                        @Override
                        public void onFire() {
                            lastPlayTipsView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    lastPlayTipsView.setVisibility(View.GONE);

                }
            }
        });
    }

    private int navIndex = UserConfig.instance.getEnableDianbo() ? 0 : 1;
    FragmentSwitcher switcher;
    Fragment[] fragments = new Fragment[]{new VodFragment(), new LiveFragment(), new MeFragment()};

    private RadioGroup navGroup;
    private RadioButton liveButton;
    private RadioButton vodButton;
    private RadioButton userButton;
    private RadioButton feedAdButton;
    private TextView lastPlayText;
    private View closeTipsView;
    private View lastPlayTipsView;

    private int currentIndex;

    @Override
    protected void initData() {
        closeTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastPlayTipsView.setVisibility(View.GONE);
            }
        });

        navGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rd_menu_vod) {
                    if (switcher.getCurrentIndex() != 0) {
                        switcher.selectIndex(0);
                        currentIndex = 0;
                    }
                } else if (i == R.id.rd_menu_live) {
                    if (switcher.getCurrentIndex() != 1) {
                        switcher.selectIndex(1);
                        currentIndex = 1;
                    }
                } else if (i == R.id.rd_menu_user) {
                    if (switcher.getCurrentIndex() != 2) {
                        switcher.selectIndex(2);
                        currentIndex = 2;
                        ((MeFragment) fragments[2]).initData();
                    }
                }
            }
        });
    }

    private void selectNavItem(int index) {
        switch (index) {
            case 0:
                vodButton.setChecked(true);
                break;
            case 1:
                liveButton.setChecked(true);
                break;
            case 2:
                userButton.setChecked(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            navIndex = savedInstanceState.getInt("last_nav_index", navIndex);
            LogUtils.buildTag("恢复上次导航位置:" + navIndex);
        }
        super.onCreate(savedInstanceState);
        // 首页释放所有播放数据
        UrlParserHelper.release();
        setContentLayout(R.layout.activity_home, -1);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(FinishEvent event) {
        finish();
    }

    public void onEventMainThread(AdMessageEvent event) {
        new ApkDownloader(getApplicationContext(), event.getMessage()).startDownload();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int ci = switcher.getCurrentIndex();
        outState.putInt("last_nav_index", ci);
        LogUtils.buildTag("保存下面导航位置:" + ci);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("finish_main", true);
        context.startActivity(intent);
        EventBus.getDefault().post(new FinishEvent());
    }

    public static class FinishEvent {
    }
}
