package me.belnovo.zhibo.activity;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.adapter.PlayHistoryAdapter;
import me.belnovo.zhibo.bean.ProgramImgBean;
import me.belnovo.zhibo.bean.db.PlayHistory;
import me.belnovo.zhibo.model.HistoryRepository;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.view.refreshview.MyPullToRefreshListView;
import me.belnovo.zhibo.view.refreshview.PullRefreshListener;

public class MyHistoryPlayActivity extends BaseActivity {


    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);


        historyList = (MyPullToRefreshListView) findViewById(R.id.plv);
        historyList.setAdapter(historyAdapter);
        historyList.setState(0);

        historyList.setOnRefreshListener(new PullRefreshListener() {
            @Override
            public void onRefresh(boolean jump) {
                loadHistory();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    private MyPullToRefreshListView historyList;

    PlayHistoryAdapter historyAdapter = new PlayHistoryAdapter();

    final HistoryRepository historyRepo = new HistoryRepository(this);

    protected void loadHistory() {
        super.initListeners();

        historyRepo.loadHistory(new ResponseListener<List<PlayHistory>>() {
            @Override
            public void onSuccess(RequestResult<List<PlayHistory>> result) {
                if (result.data != null) {
                    historyAdapter.replaceAll(result.data);
                    historyList.finishLoad();

                    // Get logo
                    final List<String> pids = new ArrayList<>();
                    for (PlayHistory playHistory : result.data) {
                        if (playHistory.getType() == 1) {
                            pids.add(playHistory.getPid());
                        }
                    }

                    if (pids.size() > 0) {
                        historyRepo.loadProgramImages(pids, new ResponseListener<ProgramImgBean>() {
                            @Override
                            public void onSuccess(RequestResult<ProgramImgBean> result) {

                                for (PlayHistory playHistory : historyAdapter.getItems()) {
                                    for (ProgramImgBean.list item : result.data.getList()) {
                                        if (item.getProgramId().equals(playHistory.getPid())) {
                                            playHistory.setImg(item.getThumb());
                                            playHistory.setUpdateEp(item.getTitle());
                                        }
                                    }
                                }

                                historyAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_history);
        setTitle("观看历史");
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadHistory();
    }
}
