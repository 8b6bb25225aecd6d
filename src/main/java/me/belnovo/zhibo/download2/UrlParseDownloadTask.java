/*
 * Finds a working video URL for the bean's episode by stepping through alternative sources with
 * VideoSourceManager, then downloads it, moving on to the next source when a download fails. run()
 * turns the bean's vodDatasBean JSON into channel infos and builds a parser that ranks play state
 * 2, then 1. It then loops, blocking in parseNextVideoUrl on each pass, writing the URL, quality
 * and headers into the bean, and calling download() and then retryDownload(). handleDownloadResult
 * decides whether a result ends the loop. shouldRun() is checked before each step, so a pause or
 * stop ends the loop early, and running out of attempts marks the bean failed.
 */
package me.belnovo.zhibo.download2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.download.DownloadResult;
import me.belnovo.zhibo.bean.ChannelInfo;
import me.belnovo.zhibo.bean.ChooseNumBean;
import me.belnovo.zhibo.bean.db.EpiDownloadTaskDBBean;
import me.belnovo.zhibo.model.AppModel;
import me.belnovo.zhibo.model.VideoSourceManager;
import me.belnovo.zhibo.model.VideoSourceManager.UrlListener;
import me.belnovo.zhibo.model.VideoSourceManager.VideoKey;
import me.belnovo.zhibo.model.VideoSourceManager.VideoUrlEntry;
import me.belnovo.zhibo.utils.ChannelInfoMapper;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.GsonUtil;
import me.belnovo.zhibo.utils.HeaderUtils;
import me.belnovo.zhibo.utils.LogUtils;

public class UrlParseDownloadTask extends BaseDownloadTask {
    /**
     * Written by the parser's callback and read by the waiting thread once the latch opens; the
     * end-of-run log also prints it.
     */
    VideoUrlEntry videoUrl = null;
    private VideoSourceManager parser;
    private Context context;
    /**
     * maxCount and tryCount are shared between the run() loop and the onParseFailed callback, so
     * both kinds of failure use up the same budget.
     */
    private int maxCount;
    private int tryCount;

    public UrlParseDownloadTask(EpiDownloadTaskDBBean epiDownloadBean) {
        super(epiDownloadBean);
        context = DeviceUtils.getAppContext();
    }

    /**
     * True means the outcome is final and run() returns: success, cancel, pause, or network
     * unavailable. False, for null, code 1, code 5 or any unknown code, makes run() retry or move
     * to the next source. Progress is stored for every non-null result.
     */
    private boolean handleDownloadResult(DownloadResult downloadResult) {
        boolean dealed = false;
        if (downloadResult == null) {
            LogUtils.logError("EpiDownloadTask__", "downloadResult = null , maybe download throw a exception, or task was pause and so on");
        } else {
            bean.setPercent(EpiDownloadTaskManager.getInstance().getTaskProgress(bean));

            LogUtils.logDebug("EpiDownloadTask__", String.format("Download result: epiDownloadBean %s ,downloadResult %s", bean.toString(), downloadResult.toString()));

            if (downloadResult.code == 0) {
                //成功 download local url
                bean.setFilePath(downloadResult.message);
                bean.setFile_size(EpiDownloadTaskManager.getInstance().getTaskSize(bean));

                updateStatus(bean, EpiDownloadTaskDBBean.STATUS_SUCCESS);
                AppModel.getInstance().notifyDownloadFinished();

                dealed = true;
            } else if (downloadResult.code == 3) {
                LogUtils.logDebug("EpiDownloadTask__", "Download canceled...");
                EpiDownloadTaskManager.removeFromDb(bean);
                dealed = true;
            } else if (downloadResult.code == 2) {
                updateStatus(bean, EpiDownloadTaskDBBean.STATUS_PAUSED);
                LogUtils.logDebug("EpiDownloadTask__", "Download paused.... ");
                dealed = true;
            } else if (downloadResult.code == 4) {
                updateStatus(bean, EpiDownloadTaskDBBean.STATUS_NETWORK_UNAVAILABLE);
                LogUtils.logDebug("EpiDownloadTask__", "Download paused...  STATUS_NETWORK_UNAVAILABLE.... ");
                dealed = true;
            } else if (downloadResult.code == 1) {
                LogUtils.logDebug("EpiDownloadTask__", "Download error....");
            } else if (downloadResult.code == 5) {
                LogUtils.logDebug("EpiDownloadTask__", "Download RESULT_CODE_BLOCKING....try another");
            } else {
                LogUtils.logError("EpiDownloadTask__", "Download Surprise! invalid downloadInner code got, try another source");
            }
        }
        return dealed;
    }

    /**
     * After this, parseNextVideoUrl logs an error and returns null until run() builds a new
     * parser.
     */
    private void releaseParser() {
        if (parser != null) {
            parser.release();
            parser = null;
            LogUtils.logDebug("EpiDownloadTask__", "mVideoUrlParser released");
        }
    }

    /**
     * Blocks the caller for up to 60 s waiting for one callback. Returns null on timeout, on
     * interruption before a URL arrives, after onNoUrl, or once parse failures push tryCount past
     * maxCount. onCancelled and onParsing do not open the latch, so a cancel waits out the full
     * timeout.
     */
    public VideoUrlEntry parseNextVideoUrl(VideoKey videoKey) {
        VideoUrlEntry result = null;
        if (parser == null) {
            LogUtils.logError("EpiDownloadTask__", "Error ! mVideoUrlParser == null !!!");
        } else {
            // Cleared so an entry from the previous pass is not returned after a timeout.
            videoUrl = null;

            final CountDownLatch latch = new CountDownLatch(1);
            parser.getNextVideoUrl(context, videoKey, new FrameLayout(context), new UrlListener() {

                @Override
                public void onCancelled() {
                    LogUtils.logDebug("EpiDownloadTask__", "getNextVideoUrl onCancel");
                }

                @Override
                public void onParsing(ChannelInfo.channelLiveInfos info) {
                    LogUtils.logDebug("EpiDownloadTask__", "getNextVideoUrl onParseBegin");
                }

                @Override
                public void onUrlReady(final VideoUrlEntry entry) {

                    videoUrl = entry;
                    latch.countDown();
                    LogUtils.logDebug("EpiDownloadTask__", "onVideoUrlList ------------------ " + videoUrl);
                }

                @Override
                public void onNoUrl() {
                    latch.countDown();
                    LogUtils.logDebug("EpiDownloadTask__", "onNoSourceSupported");
                }

                @Override
                public void onParseFailed(ChannelInfo.channelLiveInfos info) {
                    LogUtils.logDebug("EpiDownloadTask__", "getNextVideoUrl onParseBegin");
                    // Each parse failure uses up one attempt of run()'s loop. The latch opens only
                    // when the budget is spent; until then the wait continues for a later callback
                    // or the timeout.
                    tryCount++;
                    if (tryCount > maxCount) {
                        latch.countDown();
                    }

                }
            });
            try {
                // On interruption the trace is printed, the interrupt flag is not restored, and
                // whatever entry was set so far is returned.
                if (!latch.await(60000, TimeUnit.MILLISECONDS)) {
                    LogUtils.logError("EpiDownloadTask__", "time out after waiting 60s");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            result = videoUrl;
        }
        return result;
    }

    @Override
    public void run() {
        if (shouldRun()) {
            // Drops any parser left over from an earlier run() on this same instance.
            releaseParser();


            if (bean == null) {
                LogUtils.logDebug("EpiDownloadTask__", "Surprise epiDownloadBean = null !");
            } else {
                String strVodDatasBean = bean.getVodDatasBean();
                LogUtils.logDebug("EpiDownloadTask__", "strVodDatasBean: " + strVodDatasBean);
                // A null or empty source list fails the download at once without creating a
                // parser.
                if (!TextUtils.isEmpty(strVodDatasBean)) {
                    ChooseNumBean.vodDataList vodDataListBean = GsonUtil.fromJson(strVodDatasBean,
                            ChooseNumBean.vodDataList.class);
                    List<ChooseNumBean.vodDataList.videoDataList> listDatas = vodDataListBean.getVideoDataList();
                    List<ChannelInfo.channelLiveInfos> channelLiveInfos = new ArrayList<>();
                    for (int i = 0; i < listDatas.size(); i++) {
                        ChooseNumBean.vodDataList.videoDataList videoDataList = listDatas.get(i);
                        channelLiveInfos.add(ChannelInfoMapper.INSTANCE.fromVodVideo(videoDataList));
                    }


                    // play state 2 sorts first, then play state 1
                    parser = new VideoSourceManager(channelLiveInfos, null, new Comparator<Integer>() {
                        @Override
                        public int compare(Integer i1, Integer i2) {
                            // Play state 2 sorts before everything else, then 1, and all other
                            // values tie. For example, compare(1, 2) returns 1, so 2 goes first,
                            // and compare(1, 3) returns -1.
                            int position = 0;
                            if (i1 != i2) {
                                if (i1 == 2) {
                                    position = -1;
                                } else if (i2 == 2) {
                                    position = 1;
                                } else if (i1 == 1) {
                                    position = -1;

                                } else if (i2 == 1) {
                                    position = 1;
                                }
                            }
                            return position;
                        }
                    });

                    // The limit is four attempts per source title, with a floor of 10. Three
                    // titles give max(10, 12) = 12, and because the loop runs while tryCount <= 12
                    // that allows up to 13 passes.
                    maxCount = Math.max(10, parser.getTitles().length * 4);
                    tryCount = 0;
                    // Starts null and is then set from the last resolved entry, which is passed
                    // into the next parse request.
                    VideoKey videoKey = null;
                    while (tryCount <= maxCount) {
                        if (shouldRun()) {
                            //更新download为玄在解析
                            updateStatus(bean, EpiDownloadTaskDBBean.STATUS_PARSING);

                            LogUtils.logDebug("EpiDownloadTask__", "Parsing: getNextVideoUrlSync Try count = " + tryCount);
                            // This local shadows the field of the same name; the field keeps the
                            // callback's last value for the final log.
                            VideoUrlEntry videoUrl = parseNextVideoUrl(videoKey);
                            // A null entry or an empty URL costs one attempt and moves on to the
                            // next pass.
                            if (videoUrl != null && !TextUtils.isEmpty(videoUrl.url)) {
                                videoKey = VideoSourceManager.toVideoKey(videoUrl);
                                bean.setQuality(videoUrl.quality);

                                bean.setUrl(videoUrl.url);

                                // The headers are stored as JSON in the bean because download()
                                // and retryDownload() rebuild them from the bean through
                                // buildHeaders.
                                String headerStr = GsonUtil.toJson(HeaderUtils.getHeaders(videoUrl));
                                bean.setHeader(headerStr);

                                if (shouldRun()) {
                                    updateStatus(bean, EpiDownloadTaskDBBean.STATUS_DOWNLOADING);
                                    // download() updates or adds the manager task under the bean's
                                    // task id with this new URL before transferring.
                                    DownloadResult downloadResult = download(bean);
                                    //下载成功或者暂停则return
                                    if (handleDownloadResult(downloadResult)) {
                                        return;
                                    } else {
                                        LogUtils.logDebug("EpiDownloadTask__", "Download retry downloadInner() ... getDownload_status = " + bean.getDownload_status());

                                        if (shouldRun()) {
                                            // The same task gets exactly one retry before the
                                            // source is abandoned. A success here reports the
                                            // entry as playable, while a success on the first try
                                            // returns without reporting it.
                                            DownloadResult downloadResult2 = retryDownload(bean.getTask_id());
                                            if (handleDownloadResult(downloadResult2)) {
                                                //成功则 播放状态
                                                if (downloadResult2.code == 0) {
                                                    parser.setPlayState(context, videoUrl, true);

                                                    LogUtils.logDebug("EpiDownloadTask__", "Download success ... setPlayState(PlayOk = true) ");
                                                }
                                                LogUtils.logDebug("EpiDownloadTask__", "Download end... getDownload_status = " + bean.getDownload_status());

                                                return;
                                            } else {
                                                LogUtils.logDebug("EpiDownloadTask__", "Download continue... setPlayState(PlayOk = false) will try next url , getDownload_status = " + bean.getDownload_status());
                                                //失败则 下一个source
                                                parser.setPlayState(context, videoUrl, false);
                                                tryCount++;
                                            }
                                        } else {
                                            //应该中断则中断
                                            return;
                                        }
                                    }
                                } else {
                                    //应该中断则中断
                                    return;
                                }
                            } else {
                                tryCount++;
                            }
                        } else {
                            //应该中断则中断
                            return;
                        }
                    }
                    // Reached only when attempts run out; a pause or stop returns earlier without
                    // marking the bean failed.
                    LogUtils.logError("EpiDownloadTask__", "tryCount > maxCount,  stop tryCount = " + tryCount);
                    LogUtils.logError("EpiDownloadTask__", "Download end download failed: videoUrls invalid sourceName = " + videoUrl);
                    // Progress is stored before the bean is marked failed, and the parser is
                    // released because no more URLs will be requested.
                    bean.setPercent(EpiDownloadTaskManager.getInstance().getTaskProgress(bean));
                    updateStatus(bean, EpiDownloadTaskDBBean.STATUS_FAILED);
                    AppModel.getInstance().notifyDownloadFailed();
                    releaseParser();
                } else {
                    // Missing source data means no parsing can happen, so the bean is marked
                    // failed right away.
                    AppModel.getInstance().notifyDownloadFailed();
                    updateStatus(bean, EpiDownloadTaskDBBean.STATUS_FAILED);
                    LogUtils.logError("EpiDownloadTask__", String.format("Download error.... strVodDatasBean isEmpty epiDownloadBean %s ", bean.toString()));

                }
            }
        }
    }
}
