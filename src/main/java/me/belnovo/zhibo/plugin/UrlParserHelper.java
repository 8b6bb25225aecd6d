/*
 * Loads link parsers from plugin files at run time and caches them per source id. getParser and
 * getDemandParser each check their own static map. On a miss, they look up the jar description for
 * that id, load its factory class with a DexClassLoader, instantiate it through a public
 * no-argument constructor and let it create the parser. Every method locks the same class monitor,
 * so loads for different ids run one after another and the nested synchronized calls re-enter
 * freely. release empties both maps so the next lookup loads again.
 */
package me.belnovo.zhibo.plugin;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;

import me.belnovo.zhibo.bean.live.DemandJarBean;
import me.belnovo.zhibo.bean.live.LiveJarBean;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.UrlParserManager;

/**
 * 链接解析工具
 */

public class UrlParserHelper {

    private static final String TAG = "url_parser";

    /**
     * Keyed by source id. A stored null does not prevent a later retry, because get returns null
     * for it just as for a missing key.
     */
    private static final HashMap<Short, UrlParser> parserMap = new HashMap<Short, UrlParser>();

    private static final HashMap<Short, UrlParser> demandParserMap = new HashMap<Short, UrlParser>();

    /**
     * 加载一个直播源的Parser，同步方法，可能会有IO操作，建议在子线程调用
     *
     * @param context  相关操作的Context，可以提供Application的实例
     * @param sourceId 源编号
     * @return 对应源的Parser， 为null时表示该直播源不存在或加载失败
     */
    public static synchronized UrlParser getParser(Context context, short sourceId) {
        // The parser is created with this context and kept in a static map, so using the
        // application context keeps an Activity from being held by the cache.
        context = context.getApplicationContext();
        UrlParser parser = parserMap.get(sourceId);
        if (parser == null) {
            try {
                parser = loadLiveParser(context, sourceId);
                parserMap.put(sourceId, parser);
            } catch (Exception e) {
                e.printStackTrace();
                parser = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return parser;
    }

    /**
     * 加载一个点播源的Parser，同步方法，可能会有IO操作，建议在子线程调用
     *
     * @param context  相关操作的Context，可以提供Application的实例
     * @param sourceId 源编号
     * @return 对应源的Parser， 为null时表示该点播源不存在或加载失败
     */
    public static synchronized UrlParser getDemandParser(Context context, short sourceId) {
        context = context.getApplicationContext();
        UrlParser parser = demandParserMap.get(sourceId);
        if (parser == null) {
            try {
                parser = loadDemandParser(context, sourceId);
                demandParserMap.put(sourceId, parser);
            } catch (Exception e) {
                e.printStackTrace();
                parser = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return parser;
    }

    private static String getDexDir(Context context) {
        // The returned absolute path is used as the directory where DexClassLoader writes its
        // optimized output.
        File dexDir = context.getDir("dex", Context.MODE_PRIVATE);
        if (!dexDir.exists()) {
            dexDir.mkdirs();
        }
        return dexDir.getAbsolutePath();
    }

    private static synchronized UrlParser loadDemandParser(Context context, short sourceId) throws Exception, Throwable {
        UrlParser parser;
        //文件路径
        String urlFile;
        //工厂类的类名
        String className;
        DemandJarBean bean = UrlParserManager.getDemandJar(sourceId);
        if (bean == null) {
            // With no jar entry for this id, getDemandParser stores and returns null.
            return null;
        }
        urlFile = bean.url;
        className = bean.factoryClass;
        LogUtils.logDebug(TAG, "sourceId=" + sourceId + "，file=" + urlFile);
        LogUtils.logDebug(TAG, "sourceId=" + sourceId + "，clazz=" + className);
        LogUtils.logDebug(TAG, "sourceId=" + sourceId + ",headerJson=" + bean.headerJSON);
        getDexDir(context);

        parser = loadParser(context, urlFile, className);
        return parser;
    }

    private static synchronized UrlParser loadLiveParser(Context context, short sourceId) throws Exception, Throwable {
        UrlParser parser;
        //文件路径
        String urlFile;
        //工厂类的类名
        String className;
        LiveJarBean bean = UrlParserManager.getLiveJar(sourceId);
        if (bean == null) {
            return null;
        }
        urlFile = bean.url;
        className = bean.factoryClass;
        LogUtils.logDebug(TAG, "vendorId=" + sourceId + "，file=" + urlFile);
        LogUtils.logDebug(TAG, "vendorId=" + sourceId + "，clazz=" + className);
        LogUtils.logDebug(TAG, "vendorId=" + sourceId + ",headerJson=" + bean.headerJSON);
        parser = loadParser(context, urlFile, className);
        return parser;
    }

    private static synchronized UrlParser loadParser(Context context, String fileName, String clazz) throws Exception, Throwable {
        String dexPath = getDexDir(context);
        // The parent is the app's class loader, so the plugin resolves UrlParserFactory and
        // UrlParser to the app's own classes and the cast below works. A new loader is made for
        // every load.
        DexClassLoader classLoader = new DexClassLoader(fileName, dexPath, null, context.getClassLoader());
        Class<?> target = classLoader.loadClass(clazz);
        Constructor<?> cons = target.getConstructor();
        Object factoryInstance = cons.newInstance();
        // A class that does not implement UrlParserFactory throws ClassCastException here, which
        // the get methods catch and turn into null.
        UrlParserFactory factory = (UrlParserFactory) factoryInstance;
        return factory.create(context);
    }

    public static synchronized void release() {
        parserMap.clear();
        demandParserMap.clear();
    }

}
