/*
 * Static helpers that each pass one DianboConfigDao save to MainThreadUtils.postBackground and
 * give the returned DianboConfig to an optional callback. The three variants save a program's
 * episode sort, start position or end position. The DAO is built on the calling thread from the
 * given context. The save and the callback run inside the posted Runnable, so the callback runs on
 * whatever thread runs that Runnable.
 */
package me.belnovo.zhibo.model;

import android.content.Context;

import me.belnovo.zhibo.bean.db.DianboConfig;
import me.belnovo.zhibo.model.dao.DianboConfigDao;
import me.belnovo.zhibo.utils.MainThreadUtils;

public class ConfigLoader {
    /**
     * The two fetchConfig overloads differ by the third parameter's type. fetchConfig(ctx, id, 5,
     * cb) picks this int sort variant, while 5L picks the start-position one.
     */
    public static void fetchConfig(Context context, final String programID, final int epSort, final ConfigCallback callback) {
        final DianboConfigDao dao = new DianboConfigDao(context);
        MainThreadUtils.postBackground(new Runnable() {
            @Override
            public void run() {
                final DianboConfig config = dao.saveEpSortType(programID, epSort);
                // A null callback still performs the save; only the resulting config is dropped.
                if (null != callback) {
                    callback.onConfigLoaded(config);
                }
            }
        });
    }

    public static void fetchConfig(Context context, final String programID, final long startPos, final ConfigCallback callback) {
        final DianboConfigDao dao = new DianboConfigDao(context);
        MainThreadUtils.postBackground(new Runnable() {
            @Override
            public void run() {
                final DianboConfig config = dao.saveStartPlayPosition(programID, startPos);
                if (null != callback) {
                    callback.onConfigLoaded(config);
                }
            }
        });
    }

    public static void fetchLatestConfig(Context context, final String programID, final long endPos, final ConfigCallback callback) {
        final DianboConfigDao dao = new DianboConfigDao(context);
        MainThreadUtils.postBackground(new Runnable() {
            @Override
            public void run() {
                final DianboConfig config = dao.saveEndPlayPosition(programID, endPos);
                if (null != callback) {
                    callback.onConfigLoaded(config);
                }
            }
        });
    }

    public interface ConfigCallback {
        void onConfigLoaded(DianboConfig config);
    }
}
