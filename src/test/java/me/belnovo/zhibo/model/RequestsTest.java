package me.belnovo.zhibo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import com.seldeno.common.net.NetRequest;

import me.belnovo.zhibo.Await;
import me.belnovo.zhibo.TestApp;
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
import me.belnovo.zhibo.model.request.RequestManager;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.model.request.RetStatus;
import me.belnovo.zhibo.settings.AppConfig2;
import me.belnovo.zhibo.utils.download.HttpParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
