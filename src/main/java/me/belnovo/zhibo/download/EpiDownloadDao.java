/*
 * Reads and writes per-episode download records (EpiDownloadTaskDBBean) through the ORMLite DAO
 * from BaseDao. Queries return every record ordered by insert_time descending, the records of one
 * program and type, or a single episode. The write methods hand a bean straight to the DAO's
 * create, createOrUpdate, update or delete. Every method lets SQLException reach the caller.
 */
package me.belnovo.zhibo.download;

import android.content.Context;

import java.sql.SQLException;
import java.util.List;

import me.belnovo.zhibo.bean.db.EpiDownloadTaskDBBean;
import me.belnovo.zhibo.model.dao.BaseDao;
import me.belnovo.zhibo.utils.LogUtils;

public class EpiDownloadDao extends BaseDao<EpiDownloadTaskDBBean> {

    public EpiDownloadDao(Context context) {
        super(context, EpiDownloadTaskDBBean.class);
    }

    public List<EpiDownloadTaskDBBean> getAll() throws SQLException {
        List<EpiDownloadTaskDBBean> downloadBeans = getDao().queryBuilder().orderBy("insert_time", false).query();
        LogUtils.logDebug("EpiDownloadDao", "getAllSync ---------------------\n all list:" + (downloadBeans == null ? "null" : downloadBeans.toString()));
        return downloadBeans;
    }

    public List<EpiDownloadTaskDBBean> getByProgram(String programId, String typeId) throws SQLException {
        // A row is returned only when both programId and typeId equal the arguments.
        List<EpiDownloadTaskDBBean> downloadBeans = getDao().queryBuilder().where().eq("programId", programId).and().eq("typeId", typeId).query();
        LogUtils.logDebug("EpiDownloadDao", "getDownloadBeansOfParticularProgram ---------------- \n all list:" + (downloadBeans == null ? "null" : downloadBeans.toString()));
        return downloadBeans;
    }

    @Deprecated
    public EpiDownloadTaskDBBean getByEpi(String programId, String typeId, int secId) throws SQLException {
        List<EpiDownloadTaskDBBean> downloadBeans = getDao()
                .queryBuilder()
                .where()
                .eq("programId", programId)
                .and()
                .eq("typeId", typeId)
                .and()
                .eq("secId", secId)
                .query();
        LogUtils.logDebug("EpiDownloadDao", "getDownloadBeansOfParticularEpi ---------------- \n all list:" + (downloadBeans == null ? "null" : downloadBeans.toString()));

        // If several rows share the program, type and secId, only the first one the query returns
        // is used; when none match, an error is logged and null is returned.
        if (downloadBeans != null && downloadBeans.size() > 0) {
            return downloadBeans.get(0);
        } else {
            // The third value logged is secId, printed under the label epiTitle.
            LogUtils.logError("EpiDownloadDao",
                    String.format("query datas == null || datas.size() <= 0, no epi downloadInner data " +
                            "programId: %s," +
                            "typeId: %s," +
                            "epiTitle: %s ", programId, typeId, secId)
            );
            return null;
        }
    }

    /**
     * create always inserts, unlike save, which updates the row when the bean's id already exists.
     */
    public void insert(EpiDownloadTaskDBBean dataBean) throws SQLException {
        getDao().create(dataBean);
    }

    public void save(EpiDownloadTaskDBBean dataBean) throws SQLException {
        getDao().createOrUpdate(dataBean);
    }

    public void update(EpiDownloadTaskDBBean dataBean) throws SQLException {
        getDao().update(dataBean);
    }

    public void delete(EpiDownloadTaskDBBean dataBean) throws SQLException {
        getDao().delete(dataBean);
    }

}
