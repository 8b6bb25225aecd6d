/*
 * Keeps per-id parser libraries (jar or dex files) up to date and turns page URLs into playable
 * stream lists through those parsers. updateAllJars stores the decryption key, then for the live
 * list and the on-demand list compares each server entry with the config saved in PrefsStore by
 * version. Newer libraries are downloaded, decrypted when needed and installed. The chosen entries
 * go into the static maps and are saved back. getLiveUrls and getDemandUrls get a parser from
 * UrlParserHelper and decode its JSON through parseUrl. They then stamp cookie, id and the jar's
 * header JSON onto each returned URL, so the maps must be filled by an update before headers can
 * be found.
 */
package me.belnovo.zhibo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import me.belnovo.zhibo.bean.live.DemandJarBean;
import me.belnovo.zhibo.bean.live.LiveJarBean;
import me.belnovo.zhibo.bean.live.LiveUrlBean;
import me.belnovo.zhibo.plugin.UrlParser;
import me.belnovo.zhibo.plugin.UrlParser2;
import me.belnovo.zhibo.plugin.UrlParser3;
import me.belnovo.zhibo.plugin.UrlParserHelper;
import me.belnovo.zhibo.plugin.UrlParserPlugin;
import me.belnovo.zhibo.utils.download.HttpUtil;

import org.json.JSONObject;

/**
 * Only static members and shared static state; the two maps and the key are read and written by
 * both the update path and the URL path.
 */
public class UrlParserManager {
    /**
     * Set only by updateAllJars and passed to every decryptFileTo call made during the downloads
     * that follow.
     */
    private static String decryptKey;
    /**
     * Keyed by boxed vendor id; cleared and refilled by updateLiveJars, and read by getLiveJar,
     * containsJar and dumpJarInfo. demandJarMap plays the same role for source ids via
     * updateDemandJars.
     */
    public static HashMap<Short, LiveJarBean> liveJarMap = new HashMap<>();
    public static HashMap<Short, DemandJarBean> demandJarMap = new HashMap<>();

    /**
     * Returns null when UrlParserHelper has no parser for vendorId or parseUrl yields nothing;
     * otherwise returns the bean's URL list, which may still be null or empty for a failed code.
     */
    public static List<LiveUrlBean.LiveUrl> getLiveUrls(Context context, String url, short vendorId, ViewGroup container, Map<String, Object> params) throws InterruptedException {
        List<LiveUrlBean.LiveUrl> urls = null;
        LogUtils.logDebug("url_parser", "vendorId=" + vendorId + "获取" + url + "的播放地址");
        UrlParser parser = UrlParserHelper.getParser(context, vendorId);
        if (parser != null) {
            LiveUrlBean liveUrlBean = parseUrl(parser, url, vendorId, container, false, params);
            if (liveUrlBean != null) {
                urls = liveUrlBean.getUrls();
                int code = liveUrlBean.getCode();
                String msg = liveUrlBean.getMsg();
                String cookie = liveUrlBean.getCookie();
                LogUtils.logDebug("url_parser", "UrlParser 获取地址结果：" + "code=" + (code == 0 ? "成功" : "失败") + "，" + "msg=" + msg);
                // Code 600 is the only result turned into an exception; any other non-zero code
                // still falls through and returns whatever URLs the bean holds.
                if (code == 600) {
                    throw new InterruptedException(msg);
                }
                // Headers come from the installed jar's config, not from the parser result; if
                // vendorId has no entry in liveJarMap, each URL gets a null header map.
                LiveJarBean jar = getLiveJar(vendorId);
                HashMap headerMap = null;
                if (jar != null && !TextUtils.isEmpty(jar.headerJSON)) {
                    LogUtils.logDebug("url_parser", jar.headerJSON);
                    headerMap = GsonUtil.fromJson(jar.headerJSON, HashMap.class);
                    LogUtils.logDebug("url_parser", "headerMap=" + (headerMap == null ? "null" : headerMap.size()));
                }
                // Each URL object is changed in place, and all of them share the same headerMap
                // instance.
                if (urls != null && urls.size() > 0) {
                    for (LiveUrlBean.LiveUrl video : urls) {
                        video.setCookie(cookie);
                        video.setParser_source_id(vendorId);
                        video.setHeaderJson(headerMap);
                    }
                }
            } else {
                urls = null;
            }
        }
        return urls;
    }

    /**
     * On-demand version of getLiveUrls that also follows redirects. A 302 result with a redirect
     * recurses with the redirect's video id and source id, and the inner call's list is returned
     * unchanged.
     */
    private static List<LiveUrlBean.LiveUrl> resolveUrls(Context context, String vid, short sourceId, ViewGroup container, boolean isVip, Map<String, Object> params) throws InterruptedException {
        List<LiveUrlBean.LiveUrl> urls = null;
        LogUtils.logDebug("url_parser", "sourceId=" + sourceId + "获取" + vid + "的播放地址");
        UrlParser parser = UrlParserHelper.getDemandParser(context, sourceId);
        if (parser != null) {
            LiveUrlBean liveUrlBean = parseUrl(parser, vid, sourceId, container, true, params);
            if (liveUrlBean != null) {
                //页面视频数据集合
                urls = liveUrlBean.getUrls();
                int code = liveUrlBean.getCode();
                String msg = liveUrlBean.getMsg();
                String cookie = liveUrlBean.getCookie();
                // The vip flag can only be switched on: once the argument or any bean in the
                // redirect chain says vip, it stays true for the final URLs.
                isVip = liveUrlBean.isVip() ? true : isVip;
                LogUtils.logDebug("url_parser", "sourceId=" + sourceId + " 获取的视频是vip：" + isVip);
                // A 302 without a redirect object falls through and is handled like a normal
                // result, logged as a failure because the code is not 0.
                if (code == 302) {
                    LogUtils.logDebug("url_parser", "UrlParser 获取Vip地址结果：" + "code=" + code + "，" + "msg=" + msg);
                    LiveUrlBean.VipBean redirect = liveUrlBean.getRedirect();
                    if (redirect != null) {
                        // The int source id is narrowed to short by the cast, so a value such as
                        // 40000 arrives as -25536.
                        int sourceIdReal = redirect.getSourceId();
                        return resolveUrls(context, redirect.getVideoId(), (short) sourceIdReal, container, isVip, params);
                    }
                }
                LogUtils.logDebug("url_parser", "UrlParser 获取地址结果：" + "code=" + (code == 0 ? "成功" : "失败") + "，" + "msg=" + msg);
                if (code == 600) {
                    throw new InterruptedException(msg);
                }
                // Header JSON is taken from the jar of this call's sourceId, which after a
                // redirect is the redirect target's id.
                DemandJarBean jar = getDemandJar(sourceId);
                HashMap headerMap = null;
                if (jar != null && !TextUtils.isEmpty(jar.headerJSON)) {
                    LogUtils.logDebug("url_parser", jar.headerJSON);
                    headerMap = GsonUtil.fromJson(jar.headerJSON, HashMap.class);
                }
                if (urls != null && urls.size() > 0) {
                    for (LiveUrlBean.LiveUrl video : urls) {
                        video.setCookie(cookie);
                        video.setVideo_is_vip(isVip);
                        video.setParser_source_id(sourceId);
                        video.setHeaderJson(headerMap);
                        // Runs after the other setters, so a video with segments ends up with its
                        // url replaced by the merged segment text.
                        mergeParseUrls(video);
                    }
                }
            } else {
                urls = null;
            }
        }
        return urls;
    }

    /**
     * Picks the entry to keep for one source id. Equal version keeps the local entry. A higher
     * version downloads and keeps the new entry only on success. A lower version keeps the local
     * entry. No local entry downloads and yields null on failure, which updateDemandJars then
     * drops. Example: local version 3, server version 4, download fails, so the version 3 entry
     * with its local path survives.
     */
    private static DemandJarBean checkDemandJarUpdate(DemandJarBean item, List<DemandJarBean> localBeans) throws InterruptedException {
        DemandJarBean result = null;
        LogUtils.logDebug("url_parser", "检查source=" + item.vendorId + "的配置");
        DemandJarBean oldJar = findDemandJarByVendor(item.vendorId, localBeans);
        if (oldJar != null) { //本地jar不为null，策略的jar和本地jar版本还需匹对
            int oldVersion = oldJar.version;
            int newVersion = item.version;
            if (newVersion == oldVersion) { //版本号一致，已经是最新，无需更新
                LogUtils.logDebug("url_parser", "source=" + item.vendorId + "的jar不需要更新");
                result = oldJar;
            } else if (newVersion > oldVersion) {
                LogUtils.logDebug("url_parser", "source=" + item.vendorId + "的jar包升级：" + "oldVersion=" + oldVersion + "，newVersion=" + newVersion);
                boolean downOk = downloadDemandJar(oldJar, item);
                result = selectDemandJar(item, oldJar, downOk);
            } else {
                LogUtils.logDebug("url_parser", "source=" + item.vendorId + "的jar包倒退了？" + "oldVersion=" + oldVersion + "->" + newVersion);
                result = oldJar;
            }
        } else {
            boolean downResult = downloadDemandJar(null, item);
            result = selectDemandJar(item, null, downResult);
        }
        return result;
    }

    /**
     * Downloads into the temp dir, decrypts when needed, removes the old library, copies into the
     * lib dir, removes the intermediate files and points newBean.url at the installed path.
     * Returns false when the file name is empty, the download fails or decryption fails.
     */
    private static boolean downloadDemandJar(DemandJarBean oldBean, DemandJarBean newBean) throws InterruptedException {
        boolean result = false;
        LogUtils.logDebug("url_parser", "下载source=" + newBean.vendorId + "的jar，url=" + newBean.url);
        String downUrl = newBean.url;
        // Everything after the last slash, including any query text, becomes the file name.
        String libName = getFileNameFromUrl(newBean.url);
        if (TextUtils.isEmpty(libName)) {
            LogUtils.logDebug("url_parser", "获取到下载的dex文件名为空");
        } else {
            String oldPath = null;
            if (oldBean != null) {
                oldPath = oldBean.url;
            }
            String filePath = getDemandTempPath(libName);
            result = HttpUtil.downloadFile(downUrl, filePath, null);
            if (result) {
                LogUtils.logDebug("url_parser", "downloadLib source=" + newBean.vendorId + " ok：" + filePath);
                // Only the decrypted and installed copies get the suffix; the temp file keeps the
                // raw name. Example: url ".../abc" gives temp file "abc" and installed file
                // "abc.jar".
                if (!libName.contains(".jar")) {
                    libName = libName + ".jar";
                }
                LogUtils.logDebug("url_parser", "检查文件格式：" + libName);
                String srcPath = filePath; //待解析的源路径
                //判断是否是加密文件，加密文件需要进行解密操作
                if (!newBean.url.contains(".jar")) { //加密文件
                    LogUtils.logDebug("url_parser", "加密的文件进行解密");
                    srcPath = getDecryptPath(libName);
                    LogUtils.logDebug("url_parser", "解密后的文件路径：" + srcPath);
                    boolean decryptOK = FileUtils.decryptFileTo(filePath, srcPath, decryptKey);
                    // Returning here leaves the old library and its config untouched, so
                    // checkDemandJarUpdate keeps the old entry.
                    if (!decryptOK) {
                        return false;
                    }
                }
                //在存文件之前，需要把（旧）的jar包和dex文件删除
                if (oldBean != null) {
                    LogUtils.logDebug("url_parser", "删除vendor=" + newBean.vendorId + "的旧jar：" + oldPath);
                    // oldBean.url holds the local install path written by an earlier successful
                    // download, not the remote URL.
                    FileUtils.deleteRecursively(oldPath);
                }
                String endPath = getDemandLibPath(libName);
                LogUtils.logDebug("url_parser", "将下载的jar复制到指定目录：" + endPath);
                FileUtils.copyFile(srcPath, endPath);
                LogUtils.logDebug("url_parser", "删除临时或加密的jar：" + filePath);
                // For a plain jar srcPath equals filePath, so the next delete targets a file
                // already removed here.
                FileUtils.deleteRecursively(filePath);
                LogUtils.logDebug("url_parser", "删除解密后的jar：" + srcPath);
                FileUtils.deleteRecursively(srcPath);
                // After this the saved config stores the local path, and later updates read it as
                // oldPath.
                newBean.url = endPath;
            } else {
                LogUtils.logDebug("url_parser", "downloadLib vendor=" + newBean.vendorId + " error：" + newBean.url);
            }
        }
        return result;
    }

    /**
     * Returns null when nothing is stored; the find methods treat null and empty lists alike.
     */
    private static List<DemandJarBean> loadDemandJarConfig() {
        List<DemandJarBean> jars = null;
        String json = PrefsStore.getInstance().getString(UrlParserPlugin.SHAREDPRE_SOURCE_AUTO_LIB_KEY, null);
        LogUtils.logDebug("url_parser", "load本地demandjar的配置：" + json);
        if (!TextUtils.isEmpty(json)) {
            jars = GsonUtil.fromJsonType(json, new com.google.gson.reflect.TypeToken<List<DemandJarBean>>() {
            });
        }
        return jars;
    }

    /**
     * Replaces the whole stored list with the entries chosen in this update, so ids missing from
     * the server list disappear from the config.
     */
    private static void saveDemandJarConfig(List<DemandJarBean> jars) {
        String json = GsonUtil.toJsonList(jars);
        LogUtils.logDebug("url_parser", "保存demandjar的最新配置：" + json);
        boolean commit = PrefsStore.getInstance().putStringCommit(UrlParserPlugin.SHAREDPRE_SOURCE_AUTO_LIB_KEY, json);
        LogUtils.logDebug("url_parser", "保存demandjar的配置结果：" + commit);
    }

    /**
     * Returns the first entry whose id matches, or null; later duplicates are never seen.
     */
    private static DemandJarBean findDemandJarByVendor(int vendorId, List<DemandJarBean> beans) {
        if (beans != null && beans.size() != 0) {
            Iterator<DemandJarBean> it = beans.iterator();
            while (it.hasNext()) {
                DemandJarBean item = it.next();
                if (item.vendorId == vendorId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * With no old entry and a failed download this returns null.
     */
    private static DemandJarBean selectDemandJar(DemandJarBean newBean, DemandJarBean oldBean, boolean downResult) {
        DemandJarBean result;
        if (downResult) {
            result = newBean;
        } else {
            result = oldBean;
        }
        return result;
    }

    /**
     * 检查某一个vendor_id的jar包
     *
     * @param item       策略接口获取到的jar包配置
     * @param localBeans 本地记录的获取的到jar包配置
     */
    private static LiveJarBean checkLiveJarUpdate(LiveJarBean item, List<LiveJarBean> localBeans) throws InterruptedException {
        // Same version rules as checkDemandJarUpdate, but downloads go through downloadLiveJar,
        // which can also extract nested jars and .so files.
        LiveJarBean result = null;
        LogUtils.logDebug("url_parser", "检查vendor=" + item.vendorId + "的配置");
        LiveJarBean oldJar = findLiveJarByVendor(item.vendorId, localBeans);
        if (oldJar != null) { //本地jar不为null，策略的jar和本地jar版本还需匹对
            int oldVersion = oldJar.version;
            int newVersion = item.version;
            if (newVersion == oldVersion) { //版本号一致，已经是最新，无需更新
                LogUtils.logDebug("url_parser", "vendor=" + item.vendorId + "的jar不需要更新");
                result = oldJar;
            } else if (newVersion > oldVersion) {
                LogUtils.logDebug("url_parser", "vendor=" + item.vendorId + "的jar包升级：" + "oldVersion=" + oldVersion + "，newVersion=" + newVersion);
                boolean downOk = downloadLiveJar(oldJar, item);
                result = selectLiveJar(item, oldJar, downOk);
            } else {
                LogUtils.logDebug("url_parser", "vendor=" + item.vendorId + "的jar包倒退了？" + "oldVersion=" + oldVersion + "->" + newVersion);
                result = oldJar;
            }
        } else { //本地没有记录
            boolean downResult = downloadLiveJar(null, item);
            result = selectLiveJar(item, null, downResult);
        }
        return result;
    }

    /**
     * Returns null when there is no old entry and the download failed; updateLiveJars then leaves
     * the id out.
     */
    private static LiveJarBean selectLiveJar(LiveJarBean newBean, LiveJarBean oldBean, boolean downResult) {
        LiveJarBean result;
        if (downResult) {
            result = newBean;
        } else {
            result = oldBean;
        }
        return result;
    }

    /**
     * Id 0 counts as present for both kinds, and live id 1 needs no jar. Any type other than 0 is
     * checked against demandJarMap; for example, containsJar(5, 2) looks up source 5.
     */
    public static boolean containsJar(short vendorId, int type) {
        boolean result = true;
        if (vendorId == 0) {
            return result;
        }
        if (type == 0) { //直播
            if (vendorId == 1) { //通用解析，无需加载
                return  true;
            }
            result = liveJarMap.containsKey(vendorId);
        } else { //点播
            result = demandJarMap.containsKey(vendorId);
        }
        return result;
    }

    /**
     * The short argument is boxed to Short, matching the map's key type; for an unknown id this
     * returns null.
     */
    public static LiveJarBean getLiveJar(short vendorId) {
        return liveJarMap.get(vendorId);
    }

    public static DemandJarBean getDemandJar(short sourceId) {
        return demandJarMap.get(sourceId);
    }

    /**
     * Calls the richest parse signature the parser supports, testing UrlParser3 first, then
     * UrlParser2, then the basic one. The JSON is turned into a string and decoded by Gson. Any
     * exception, from the plugin or from decoding, is printed and becomes null, the same as an
     * empty result.
     */
    private static LiveUrlBean parseUrl(UrlParser parser, String redirectUrl, short vendorId, ViewGroup container, boolean isVod, Map<String, Object> params) {
        try {
            JSONObject parseResult = null;
            if (parser instanceof UrlParser3) {
                LogUtils.logDebug("url_parser", "UrlParser3 getUrl");
                parseResult = ((UrlParser3) parser).parse(redirectUrl, container, params);
            } else {
                if (parser instanceof UrlParser2) {
                    LogUtils.logDebug("url_parser", "UrlParser2 getUrl");
                    parseResult = ((UrlParser2) parser).parse(redirectUrl, container);
                } else {
                    LogUtils.logDebug("url_parser", "UrlParser getUrl");
                    parseResult = parser.parse(redirectUrl);
                }
            }
            if (parseResult != null) {
                LogUtils.logDebug("url_parser", "UrlParser " + ((isVod ? "sourceId=" : "vendorId=") + vendorId) + " 获取的播放地址：" + parseResult.toString());
                LiveUrlBean urlBean = GsonUtil.fromJson(parseResult.toString(), LiveUrlBean.class);
                return urlBean;
            } else {
                LogUtils.logDebug("url_parser", "UrlParser 获取的JsonObject为空");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like downloadDemandJar, but after decryption it reads the archive's entries to decide how to
     * install. A top-level classes.dex means the whole file is installed as the library. Nested
     * .jar entries are extracted into the lib dir and become newBean.url. .so entries are
     * extracted into the so dir and recorded in soPath.
     */
    private static boolean downloadLiveJar(LiveJarBean oldBean, LiveJarBean newBean) throws InterruptedException {
        boolean result = false;
        LogUtils.logDebug("url_parser", "下载vendor=" + newBean.vendorId + "的jar，url=" + newBean.url);
        String downUrl = newBean.url;
        String libName = getFileNameFromUrl(newBean.url);
        if (TextUtils.isEmpty(libName)) {
            LogUtils.logDebug("url_parser", "获取到下载的dex文件名为空");
        } else {
            String oldPath = null;
            if (oldBean != null) {
                oldPath = oldBean.url;
            }
            String filePath = getLiveTempFile(libName);
            result = HttpUtil.downloadFile(downUrl, filePath, null);
            if (result) {
                LogUtils.logDebug("url_parser", "downloadLib vendor=" + newBean.vendorId + " ok：" + filePath);
                String endPath = null;
                // Computed from the URL before libName gets its suffix, so the suffix added below
                // never affects this choice.
                boolean needDecrypt = !newBean.url.contains(".jar");
                if (!libName.contains(".jar")) { //添加后缀名
                    libName = libName + ".jar";
                }
                //非根据名称判断是哪一种类型的文件，得根据文件的内容进行判断
                LogUtils.logDebug("url_parser", "检查文件名格式：" + libName);
                String srcPath = filePath; //待解析的源路径
                if (needDecrypt) { //加密文件，需要解密
                    LogUtils.logDebug("url_parser", "加密的文件，需要解密处理");
                    srcPath = getDecryptPath(libName);
                    LogUtils.logDebug("url_parser", "解密后存放的路径：" + srcPath);
                    boolean decryptOK = FileUtils.decryptFileTo(filePath, srcPath, decryptKey);
                    if (!decryptOK) {
                        return false;
                    }
                }
                //在存文件之前，需要把（旧）的jar包和dex文件删除
                if (oldBean != null) {
                    LogUtils.logDebug("url_parser", "删除vendor=" + newBean.vendorId + "的旧jar：" + oldPath);
                    FileUtils.deleteRecursively(oldPath);
                }
                boolean isDex = false;
                ArrayList<String> soPaths = new ArrayList<>();
                try {
                    LogUtils.logDebug("url_parser", "开始识别jar的类型");
                    // Reads the decrypted copy for encrypted downloads and the temp file
                    // otherwise.
                    JarInputStream in = new JarInputStream(new FileInputStream(srcPath));
                    JarEntry entry;
                    while ((entry = in.getNextJarEntry()) != null) {

                        LogUtils.logDebug("url_parser", "Entry Name = " + entry.getName());

                        if (entry.isDirectory()) {
                            continue;
                        }

                        // Stops at the first classes.dex; files already extracted from earlier
                        // entries stay on disk, and later entries are not read.
                        if (entry.getName().equals("classes.dex")) { //单个加密的dex文件
                            isDex = true;
                            break;
                        } else if (entry.getName().endsWith(".jar")) { //复合类jar需要从中解压出dex文件
                            // Keeps only the last path part of the entry name; on Android the
                            // separator is '/', the same as in jar entry names.
                            String name = entry.getName().substring(entry.getName().lastIndexOf(File.separatorChar) + 1);
                            LogUtils.logDebug("url_parser", "复合jar的dex：" + name);
                            endPath = getLiveLibPath(name);
                            LogUtils.logDebug("url_parser", "复合jar的dex保存目录：" + endPath);
                            // Copies the current entry's bytes from the stream. With several
                            // nested jars the url ends at the last one; for example, entries a.jar
                            // then b.jar leave url as lib/b.jar.
                            FileUtils.writeStreamToFile(in, endPath);
                            newBean.url = endPath;
                            continue;
                        } else if (entry.getName().endsWith(".so")) {
                            String name = entry.getName().substring(entry.getName().lastIndexOf(File.separatorChar) + 1);
                            LogUtils.logDebug("url_parser", "复合jar的so：" + name);
                            String endPath_so = getLiveSoPath(name);
                            LogUtils.logDebug("url_parser", "复合jar的so保存目录：" + endPath_so);
                            // Entry names without folders become file names in one shared so dir,
                            // so two entries with the same base name end at the same path.
                            FileUtils.writeStreamToFile(in, endPath_so);
                            soPaths.add(endPath_so);
                        } else if (entry.getName().equals("config.properties")) {

                        }
                    }
                    in.close();
                    // The dex path returns true at once; installLiveJar copies the whole archive
                    // and removes srcPath.
                    if (isDex) {
                        LogUtils.logDebug("url_parser", "dex文件，直接复制到指定目录");
                        installLiveJar(libName, srcPath, newBean);
                        return true;
                    } else {
                        LogUtils.logDebug("url_parser", "删除加密文件的jar：" + filePath);
                        FileUtils.deleteRecursively(filePath);
                        LogUtils.logDebug("url_parser", "删除解密后临时文件的jar：" + srcPath);
                        FileUtils.deleteRecursively(srcPath);
                        // Joins the extracted paths with commas and no trailing comma; for
                        // example, paths a.so and b.so give "a.so,b.so".
                        StringBuffer buffer = new StringBuffer();
                        if (!soPaths.isEmpty()) {
                            for (int i = 0; i < soPaths.size(); i++) {
                                if (i == (soPaths.size() - 1)) {
                                    buffer.append(soPaths.get(i));
                                } else {
                                    buffer.append(soPaths.get(i) + ",");
                                }
                            }
                        }
                        String so_pts = buffer.toString();
                        // With no .so entries, soPath keeps whatever value came with the server
                        // config.
                        if (!TextUtils.isEmpty(so_pts)) {
                            newBean.soPath = so_pts;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read or extraction failure marks the download as failed, so selectLiveJar
                    // keeps the old entry, although any old files were already deleted above.
                    result = false;
                }

            } else {
                LogUtils.logDebug("url_parser", "downloadLib vendor=" + newBean.vendorId + " error：" + newBean.url);
            }
        }

        return result;
    }

    /**
     * Same first-match rule as findDemandJarByVendor; the short id field widens to int for the
     * comparison.
     */
    private static LiveJarBean findLiveJarByVendor(int vendorId, List<LiveJarBean> beans) {
        if (beans != null && beans.size() != 0) {
            Iterator<LiveJarBean> it = beans.iterator();
            while (it.hasNext()) {
                LiveJarBean item = it.next();
                if (item.vendorId == vendorId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the live key has no stored JSON.
     */
    private static List<LiveJarBean> loadLiveJarConfig() {
        List<LiveJarBean> jars = null;
        String json = PrefsStore.getInstance().getString(UrlParserPlugin.SHAREDPRE_VENDOR_AUTO_LIB_KEY, null);
        LogUtils.logDebug("url_parser", "load本地jar的配置：" + json);
        if (!TextUtils.isEmpty(json)) {
            jars = GsonUtil.fromJsonType(json, new com.google.gson.reflect.TypeToken<List<LiveJarBean>>() {
            });
        }
        return jars;
    }

    /**
     * Saving with commit writes synchronously; the boolean result is only logged.
     */
    private static void saveLiveJarConfig(List<LiveJarBean> jars) {
        String json = GsonUtil.toJsonList(jars);
        LogUtils.logDebug("url_parser", "保存jar的最新配置：" + json);
        boolean commit = PrefsStore.getInstance().putStringCommit(UrlParserPlugin.SHAREDPRE_VENDOR_AUTO_LIB_KEY, json);
        LogUtils.logDebug("url_parser", "保存jar的配置结果：" + commit);
    }

    /**
     * 从url中获取文件名称
     */
    private static String getFileNameFromUrl(String url) {
        // 通过 ‘/’ 判断文件名
        int index = url.lastIndexOf("/");
        // Without a slash the name stays null, and both download methods log it and return false.
        String filename = null;
        if (index > -1) {
            filename = url.substring(index + 1, url.length());
            LogUtils.logDebug("url_parser", "dex文件名：" + filename);
        }
        return filename;
    }

    /**
     * An empty or null list returns before anything is touched, so the map and stored config stay
     * as they were. Otherwise the map is rebuilt only from entries that survive
     * checkDemandJarUpdate. An InterruptedException thrown mid-loop leaves the map partly filled
     * and the config unsaved.
     */
    public static void updateDemandJars(List<DemandJarBean> beans) throws InterruptedException {
        if (beans == null || beans.size() == 0) {
            LogUtils.logDebug("url_parser", "策略接口返回的demandjar为空");
            return;
        }
        if (demandJarMap.size() > 0) {
            demandJarMap.clear();
        }
        List<DemandJarBean> localBeans = loadDemandJarConfig(); //加载本地配置
        List<DemandJarBean> newCfg = new ArrayList<>();

        for (DemandJarBean item : beans) {
            DemandJarBean newBean = checkDemandJarUpdate(item, localBeans);
            if (newBean != null) {
                newCfg.add(newBean);
                // A repeated id replaces the earlier map entry, but both entries stay in newCfg
                // and are saved.
                demandJarMap.put(newBean.vendorId, newBean);
            }
        }
        saveDemandJarConfig(newCfg);
    }

    /**
     * Same flow as updateDemandJars, using the live key and liveJarMap.
     */
    public static void updateLiveJars(List<LiveJarBean> beans) throws InterruptedException {
        if (beans == null || beans.size() == 0) {
            LogUtils.logDebug("url_parser", "策略接口返回的livejar为空");
            return;
        }
        if (liveJarMap.size() > 0) {
            liveJarMap.clear();
        }
        List<LiveJarBean> localBeans = loadLiveJarConfig(); //加载本地配置
        List<LiveJarBean> newCfg = new ArrayList<>();

        for (LiveJarBean item : beans) {
            LiveJarBean newBean = checkLiveJarUpdate(item, localBeans);
            if (newBean != null) {
                newCfg.add(newBean);
                liveJarMap.put(newBean.vendorId, newBean);
            }
        }
        saveLiveJarConfig(newCfg);
    }

    /**
     * The key is stored before either update so every decryption in both passes uses it; live jars
     * are processed before on-demand jars.
     */
    public static void updateAllJars(List<LiveJarBean> liveJarBeans, List<DemandJarBean> demandJarBeans, String key) throws InterruptedException {
        UrlParserManager.decryptKey = key;
        updateLiveJars(liveJarBeans);
        updateDemandJars(demandJarBeans);
    }

    /**
     * Used for the dex case: srcPath, which is the temp file or the decrypted file, is copied
     * under libName and deleted, and the bean then points at the copy.
     */
    private static void installLiveJar(String libName, String srcPath, LiveJarBean newBean) {
        String endPath = getLiveLibPath(libName);
        LogUtils.logDebug("url_parser", "将下载的jar复制到指定目录：" + endPath);
        FileUtils.copyFile(srcPath, endPath);
        LogUtils.logDebug("url_parser", "删除临时的jar：" + srcPath);
        FileUtils.deleteRecursively(srcPath);
        newBean.url = endPath;
    }

    /**
     * Turns a segmented stream into one text value, with lines of "duration|url" joined by
     * newlines and no trailing newline, and marks it as url type 1. Example: segments (10, u1) and
     * (20, u2) give "10|u1\n20|u2". A null or empty list leaves the video untouched.
     */
    private static void mergeParseUrls(LiveUrlBean.LiveUrl video) {
        //分段流
        List<LiveUrlBean.LiveUrl.ParseUrl> url_list = video.getUrl_list();
        if (url_list != null && url_list.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < url_list.size(); i++) {
                    LiveUrlBean.LiveUrl.ParseUrl real_url = url_list.get(i);
                    buffer.append(real_url.getDuration()).append("|").append(real_url.getUrl());
                    if (i != url_list.size() - 1) {
                        buffer.append("\n");
                    }
                }
                video.setVideo_url_type(1);
                video.setUrl(buffer.toString());
        }
    }

    /**
     * Reports id, version and factory class for each loaded jar, live entries first, with each
     * block followed by a blank line; empty maps give an empty string.
     */
    public static String dumpJarInfo() {
        StringBuilder builder = new StringBuilder();
        Iterator<HashMap.Entry<Short, LiveJarBean>> it = liveJarMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Short, LiveJarBean> item = it.next();
            builder.append("vendorId:" + item.getKey());
            builder.append("\nversion:" + item.getValue().version);
            builder.append("\nfactoryClass:" + item.getValue().factoryClass);
            builder.append("\n\n");
        }
        Iterator<Map.Entry<Short, DemandJarBean>> itor = demandJarMap.entrySet().iterator();
        while (itor.hasNext()) {
            Map.Entry<Short, DemandJarBean> item = itor.next();
            builder.append("sourceId:" + item.getKey());
            builder.append("\nversion:" + item.getValue().version);
            builder.append("\nfactoryClass:" + item.getValue().factoryClass);
            builder.append("\n\n");
        }

        return builder.toString();
    }

    /**
     * True only when neither update has stored any entry, or both maps were left empty.
     */
    public static boolean isJarMapsEmpty() {
        return liveJarMap.size() == 0 && demandJarMap.size() == 0;
    }

    /**
     * Path helpers join a file name to a fixed dir from getFileStreamPath; each dir ends with a
     * separator so plain concatenation works.
     */
    private static String getDemandTempPath(String libName) {
        return getDemandTempDir() + libName;
    }

    private static String getDemandLibPath(String libName) {
        return getDemandLibDir() + libName;
    }

    private static String getLiveLibPath(String libName) {
        return getLiveLibDir() + libName;
    }

    private static String getLiveTempFile(String name) {
        return getLiveTempDir() + name;
    }

    /**
     * getFileStreamPath resolves the name inside the app's private files directory on
     * DeviceUtils.appContext.
     */
    private static String getLiveLibDir() {
        return DeviceUtils.appContext.getFileStreamPath("tvmaolivelib") + File.separator;
    }

    private static String getDemandLibDir() {
        return DeviceUtils.appContext.getFileStreamPath("tvmaodemanlib") + File.separator;
    }

    private static String getDemandTempDir() {
        return DeviceUtils.appContext.getFileStreamPath("demantemplib") + File.separator;
    }

    private static String getLiveTempDir() {
        return DeviceUtils.appContext.getFileStreamPath("livetemplib") + File.separator;
    }

    private static String getDecryptDir() {
        return DeviceUtils.appContext.getFileStreamPath("tvmaodest") + File.separator;
    }

    private static String getDecryptPath(String libName) {
        return getDecryptDir() + libName;
    }

    private static String getLiveSoDir() {
        return DeviceUtils.appContext.getFileStreamPath("tvmaoliveso") + File.separator;
    }

    private static String getLiveSoPath(String libName) {
        return getLiveSoDir() + libName;
    }

    /**
     * Entry point for on-demand URLs: the id is treated as a source id and the vip flag starts
     * false.
     */
    public static List<LiveUrlBean.LiveUrl> getDemandUrls(Context context, String url, short vendorId, ViewGroup container, Map<String, Object> params) throws InterruptedException {
        return resolveUrls(context, url, vendorId, container, false, params);
    }

}
