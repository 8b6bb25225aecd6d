/*
 * Description tab: fetches the current program's detail and shows its normalized description text.
 * The ViewLoader passed with the request is tied to the progress bar. Data loads in loadData and
 * again on every channel change once the views exist.
 */
package me.belnovo.zhibo.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.bean.ProgramDescBean;
import me.belnovo.zhibo.bean.event.ChangeChannelEvent;
import me.belnovo.zhibo.model.TvControl;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.loading.ViewLoader;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.StringUtils;

public class VideoInfoJianjieFragment extends BasePlayerFragment {

    TextView descView;
    ProgressBar progressBar;
    TvControl tvControl = new TvControl(null);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_info_jianjie;
    }

    @Override
    protected void initViews(View parentView) {
        descView = (TextView) findView(R.id.tv_videoinfo_jianjie);
        progressBar = (ProgressBar) findView(R.id.pb_loading_video_info_jianjie);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {
        // With no valid program id, the call only logs and the previous text stays.
        if (hasValidProgramId()) {
            tvControl.programDetail(getProgramId(), new ResponseListener<ProgramDescBean>(new ViewLoader(progressBar)) {

                @Override
                public void onSuccess(RequestResult<ProgramDescBean> result) {
                    descView.setText(StringUtils.normalizeText(result.data.getDesc()));
                }
            });
        } else {
            LogUtils.buildTag("invaild programId");
        }
    }


    @Override
    public void onEventMainThread(ChangeChannelEvent event) {
        // The base handler runs first, so getProgramId already returns the new program. The
        // descView check skips the reload before initViews has run.
        super.onEventMainThread(event);
        //重新获取数据
        if (descView != null) loadData();
        LogUtils.buildTag("ChangeChannelEvent:简介切换");
    }
}
