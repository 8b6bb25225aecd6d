package me.belnovo.zhibo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import com.seldeno.common.net.NetRequest;

import me.belnovo.zhibo.Await;
import me.belnovo.zhibo.TestApp;
import me.belnovo.zhibo.activity.TouristLoginsActivity;
import me.belnovo.zhibo.bean.ChannelInfo;
import me.belnovo.zhibo.bean.ChannelInfoFull;
import me.belnovo.zhibo.bean.ChooseNumBean;
import me.belnovo.zhibo.bean.IpLocationControl;
import me.belnovo.zhibo.bean.LoginBean;
import me.belnovo.zhibo.bean.ProgramDescBean;
import me.belnovo.zhibo.bean.VodCategory;
import me.belnovo.zhibo.model.cache.CachingRequest;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.NetAccessTask;
import me.belnovo.zhibo.model.request.RequestManager;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.model.request.RetStatus;
import me.belnovo.zhibo.settings.AppConfig2;
import me.belnovo.zhibo.utils.download.HttpParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The request chain against the replacement server, as the app's Controls call it. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    @Test
    public void channelListIsFetchedAndItsSourcesPrepared() throws Exception {
        RequestResult<ChannelInfoFull> result = new TvControl(null).getChannelInfoFull(new ResponseListener<ChannelInfoFull>()).execute();
        assertTrue(result.isSuccess());
        ChannelInfo channel = result.data.getChannelDataList().get(0);
        ChannelInfo.channelLiveInfos source = channel.getChannelLiveInfos().get(0);
        assertEquals(source.getUrl(), source.getAddress());
        assertEquals("央    视", result.data.getChannelCategory().get(0).getName());
    }

    @Test
    public void vodTabsAndEpisodeListArriveOnTheListener() throws Exception {
        final AtomicReference<VodCategory> tabs = new AtomicReference<>();
        new VodCategoryControl(null).getVodHomepageTab(new ResponseListener<VodCategory>() {
            @Override
            public void onSuccess(RequestResult<VodCategory> result) {
                tabs.set(result.data);
            }
        });
        final AtomicReference<ChooseNumBean> episodes = new AtomicReference<>();
        new TvControl(null).playPolicy("1", "5001", new ResponseListener<ChooseNumBean>() {
            @Override
            public void onSuccess(RequestResult<ChooseNumBean> result) {
                episodes.set(result.data);
            }
        });
        Await.until(() -> tabs.get() != null && episodes.get() != null);
        assertEquals("推荐", tabs.get().getList().get(0).getName());
        assertEquals(6, episodes.get().getVodDataList().size());
        assertNotNull(episodes.get().getPlayPolicyProxyBean());
    }

    @Test
    public void failureCodeReachesOnFailureAndBrokenAnswersAreErrors() throws Exception {
        final AtomicReference<RequestResult<ProgramDescBean>> failed = new AtomicReference<>();
        new TvControl(null).programDetail("no-such-program", new ResponseListener<ProgramDescBean>() {
            @Override
            public void onFailure(RequestResult<ProgramDescBean> result) {
                failed.set(result);
            }
        });
        Await.until(() -> failed.get() != null);
        assertFalse(failed.get().isSuccess());
        assertNotNull(failed.get().getMessage());

        final AtomicReference<RequestResult<LoginBean>> error = new AtomicReference<>();
        RequestResult<LoginBean> unreachable = new RequestManager<>(new CachingRequest<>("http://127.0.0.1:1/m/loginguest", new HttpParams(), LoginBean.class),
                new ResponseListener<LoginBean>() {
                    @Override
                    public void onResponseError(RequestResult<LoginBean> result) {
                        error.set(result);
                    }
                }, false, null).execute();
        assertEquals(RetStatus.SERVER_NOT_REACHABLE, unreachable.getStatus());
        assertEquals(unreachable, error.get());
        assertEquals("404", new NetRequest().request(TestApp.server().baseUrl() + "/m/no-such-path", false).get("errno"));
    }

    @Test
    public void aRequestWithNoAnswerGivesItsCachedAnswerWhenItsListenerFallsBackToTheCache() throws Exception {
        ResponseListener<ProgramDescBean> netThenCache = new ResponseListener<ProgramDescBean>() {
            @Override
            public int getRequestStrategy() {
                return LOAD_NET_FAILED_THEN_CACHE;
            }
        };
        HttpParams params = new HttpParams();
        params.addParam("programId", "5002");
        new RequestManager<>(new CachingRequest<>("/m/programdetail", params, ProgramDescBean.class), netThenCache, false, null).execute();
        RequestResult<ProgramDescBean> result = new RequestManager<>(new CachingRequest<ProgramDescBean>("/m/programdetail", params, ProgramDescBean.class) {
            @Override
            public String prepareRequest() {
                return null; // no answer this time, as from an unreachable server
            }
        }, netThenCache, false, null).execute();
        assertEquals(RetStatus.SUCCESS_FROM_CACHE, result.getStatus());
        assertTrue(result.data.getDesc().startsWith("周家三兄妹"));
    }

    @Test
    public void anAutoResumeRequestCancelledWhenItsScreenStopsRunsAgainWhenTheScreenStarts() throws Exception {
        ActivityController<TouristLoginsActivity> screen = Robolectric.buildActivity(TouristLoginsActivity.class).setup();
        final List<Runnable> waiting = new CopyOnWriteArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(waiting::add); // requests wait until the screen has stopped and started again
        final AtomicReference<ProgramDescBean> answer = new AtomicReference<>();
        HttpParams params = new HttpParams();
        params.addParam("programId", "5002");
        new NetAccessTask(new CachingRequest<>("/m/programdetail", params, ProgramDescBean.class), new ResponseListener<ProgramDescBean>() {
            @Override
            public void onSuccess(RequestResult<ProgramDescBean> result) {
                answer.set(result.data);
            }
        }, NetAccessTask.FLAG_AUTO_EXECUTE | NetAccessTask.FLAG_AUTO_RESUME).attach(screen.get());
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        screen.start();
        for (Runnable request : waiting) new Thread(request).start();
        Await.until(() -> answer.get() != null);
        assertTrue(answer.get().getDesc().startsWith("周家三兄妹"));
    }

    /** The channel list from a host that can't be reached: its request throws while loading. */
    private static RequestManager<ChannelInfoFull> channelsFromNowhere(boolean start, AtomicReference<RequestResult<ChannelInfoFull>> error) {
        return new RequestManager<>(new ChannelInfoFullCallback("http://127.0.0.1:1/m/showlivingchannelv2", new HttpParams(), new ChannelInfoFullToken()),
                new ResponseListener<ChannelInfoFull>() {
                    @Override
                    public void onResponseError(RequestResult<ChannelInfoFull> result) {
                        error.set(result);
                    }
                }, start, null);
    }

    @Test
    public void aLoadThatThrowsEndsInAnErrorResponseInATaskAndAsync() throws Exception {
        final AtomicReference<RequestResult<ChannelInfoFull>> task = new AtomicReference<>();
        final AtomicReference<RequestResult<ChannelInfoFull>> async = new AtomicReference<>();
        channelsFromNowhere(true, task);
        channelsFromNowhere(false, async).executeAsync();
        Await.until(() -> task.get() != null && async.get() != null);
        assertEquals(RetStatus.FAILURE, task.get().getStatus());
        assertEquals(RetStatus.FAILURE, async.get().getStatus());
    }

    private static TvControl.PostBean switchTo(String url) {
        ChannelInfo.channelLiveInfos source = new ChannelInfo.channelLiveInfos();
        source.setUrl(url);
        return new TvControl.PostBean(1, 101, 0, source);
    }

    @Test
    public void everySourceSwitchInAReportIsPosted() throws Exception {
        int before = TestApp.server().statCount();
        new TvControl(null).reportSwitchSource(Arrays.asList(switchTo("a.m3u8"), switchTo("b.m3u8")));
        Await.until(() -> TestApp.server().statCount() >= before + 2);
    }

    @Test
    public void ipLocationIsLookedUpAndItsPositionIdSaved() throws Exception {
        UserSession.instance.setUserId("7");
        Field last = IpLocationControl.class.getDeclaredField("lastInvokeTime");
        last.setAccessible(true);
        last.set(null, 0L);
        new IpLocationControl(null).getIpAndLocationFromNet();
        Await.until(() -> AppConfig2.instance.getIpLocationPostid() != null);
        assertTrue(AppConfig2.instance.getIpLocationTaobaoJson().contains("\"uid\":\"7\""));
    }
}
