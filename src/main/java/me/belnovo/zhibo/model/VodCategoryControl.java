/*
 * Activity-bound model for on-demand video categories that requests the tab menu, the body of one
 * tab by id, and paged lists of further programs. The paged list is filtered in place by an
 * onResult override on its CachingRequest. That override drops every program missing an id, name,
 * thumbnail or type id. None of the three methods returns a request handle, so replies reach the
 * caller only through the listener.
 */
package me.belnovo.zhibo.model;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Iterator;

import me.belnovo.zhibo.bean.DianboBean;
import me.belnovo.zhibo.bean.VodCategory;
import me.belnovo.zhibo.bean.VodCategoryBody;
import me.belnovo.zhibo.bean.VodCategoryDetail;
import me.belnovo.zhibo.model.cache.CachingRequest;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.ui.LifecycleObservable;
import me.belnovo.zhibo.utils.download.HttpParams;

public class VodCategoryControl extends ActivityBoundModel {
    public VodCategoryControl(LifecycleObservable<Activity> activity) {
        super(activity);
    }

    /**
     * 点播分类菜单
     */
    public void getVodHomepageTab(ResponseListener<VodCategory> responseListener) {
        // Uses the exec overload without HttpParams, so no parameters are sent.
        exec("/m/vodhomepagetab", VodCategory.class, responseListener);
    }

    /**
     * 点播分类内容
     */
    public void getVodHomepageBody(int id, ResponseListener<VodCategoryBody> responseListener) {
        HttpParams params = new HttpParams();
        params.addIntParam("id", id);
        exec("/m/vodhomepagebody", params, VodCategoryBody.class, responseListener);
    }

    /**
     * 请求点播剧目更多列表，去掉信息不全的剧目
     *
     * @param startIndex       开始索引
     */
    public void getVodMoreProgram(int typeId, int homepageId, int startIndex, ResponseListener<VodCategoryDetail> responseListener) {
        HttpParams httpParams = new HttpParams();
        httpParams.addIntParam("id1", typeId);
        httpParams.addIntParam("id2", homepageId);
        // start is the index of the first program requested, used to page through the list.
        httpParams.addIntParam("start", startIndex);

        exec(new CachingRequest<VodCategoryDetail>("/m/vodmoreprogram", httpParams, VodCategoryDetail.class) {
            @Override
            public void onResult(VodCategoryDetail dianboBean) {
                if (dianboBean != null && dianboBean.getList() != null) {
                    // Removal goes through the Iterator because removing from the list inside this
                    // loop would throw ConcurrentModificationException.
                    Iterator<DianboBean.list.programList> iterator = dianboBean.getList().iterator();
                    while (iterator.hasNext()) {
                        DianboBean.list.programList program = iterator.next();
                        // TextUtils.isEmpty treats null and "" alike, so a null or empty value in
                        // any of the four fields removes the program. Example: of three programs,
                        // one with no thumb is dropped and two remain.
                        if (TextUtils.isEmpty(program.getProgramId())
                                || TextUtils.isEmpty(program.getName())
                                || TextUtils.isEmpty(program.getThumb())
                                || TextUtils.isEmpty(program.getTypeId())) {
                            iterator.remove();
                        }
                    }
                }
            }
        }, responseListener);
    }
}
