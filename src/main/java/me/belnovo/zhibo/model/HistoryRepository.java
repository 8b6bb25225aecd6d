package me.belnovo.zhibo.model;

import android.app.Activity;
import android.text.TextUtils;

import java.util.List;

import me.belnovo.zhibo.bean.ProgramImgBean;
import me.belnovo.zhibo.bean.db.PlayHistory;
import me.belnovo.zhibo.model.callback.ThrowingSupplier;
import me.belnovo.zhibo.model.dao.PlayHistoryDao;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestStarter;
import me.belnovo.zhibo.ui.LifecycleObservable;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.download.HttpParams;

/**
 * 观看历史：本地记录（最近的在前，最多 historyCount 条）及点播节目的图片
 */
public class HistoryRepository extends ActivityBoundModel {
    public static int historyCount = 20;

    private final PlayHistoryDao dao = new PlayHistoryDao(DeviceUtils.getAppContext());

    public HistoryRepository(LifecycleObservable<Activity> observable) {
        super(observable);
    }

    public void save(final PlayHistory history) {
        new RequestStarter(new ThrowingSupplier<PlayHistory>() {
            @Override
            public PlayHistory get() throws Exception {
                dao.savePlayHistory(history);
                return history;
            }
        }, null);
    }

    public void loadHistory(ResponseListener<List<PlayHistory>> listener) {
        new RequestStarter(new ThrowingSupplier<List<PlayHistory>>() {
            @Override
            public List<PlayHistory> get() throws Exception {
                return dao.getDao().queryBuilder().orderBy("time", false).limit((long) historyCount).query();
            }
        }, listener);
    }

    public void loadLastPlay(ResponseListener<PlayHistory> listener) {
        new RequestStarter(new ThrowingSupplier<PlayHistory>() {
            @Override
            public PlayHistory get() throws Exception {
                return dao.getDao().queryBuilder().orderBy("time", false).queryForFirst();
            }
        }, listener);
    }

    public void loadProgramImages(List<String> pids, ResponseListener<ProgramImgBean> listener) {
        HttpParams params = new HttpParams();
        params.addParam("pids", TextUtils.join(",", pids));
        exec("/m/programimgs", params, ProgramImgBean.class, listener);
    }
}
