/*
 * Keeps one KvDbHelper per database name for the whole process and creates it on the first
 * request. The method is synchronized so concurrent callers share one instance; the context passed
 * on later calls is ignored.
 */
package com.seldeno.common.db;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class KvDbHelperCache {

    private static final Map<String,KvDbHelper> helpers = new HashMap<String, KvDbHelper>();

    public static synchronized KvDbHelper getHelper(Context context, String name){
        KvDbHelper helper = helpers.get(name);
        if(helper == null){
            helper = new KvDbHelper(context, name);
            helpers.put(name, helper);
        }
        return helper;
    }
}
