/*
 * Batches JSON log records and uploads them from a background daemon thread, keeping them in a
 * KvDbHelper store when an upload fails or the thread is interrupted. Callers call start, then
 * enqueue records from any thread, which adds them to logQueue and wakes the worker. Each pass of
 * run gathers records until batchSize is reached or the wait runs out, adds the records stored in
 * the database, and posts everything as a JSON array in parameter d. An errno of "0" clears the
 * stored records; otherwise the batch is saved and the next wait uses the retry interval.
 */
package com.seldeno.common.report;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.seldeno.common.db.KvDbHelper;
import com.seldeno.common.digest.Md5Util;
import com.seldeno.common.hex.HexUtil;
import com.seldeno.common.net.NetRequest;

public class LogReportControl implements Runnable {

    protected String serverUrl;
    protected int batchSize;
    protected int intervalSeconds;
    protected int retryIntervalSeconds;
    protected int maxStoredCount;
    /**
     * Each record is keyed by the hex form of the MD5 of its UTF-8 JSON text, so identical records
     * end up as one row.
     */
    protected KvDbHelper statStore;
    /**
     * Set by start and never reset, so one instance runs its worker thread at most once.
     */
    protected Thread thread = null;
    /**
     * Read only while holding the logQueue monitor; any content here makes the worker send without
     * waiting further.
     */
    protected final ArrayList<JSONObject> priorityLogs = new ArrayList<JSONObject>();
    /**
     * Its monitor guards both queues and is the object the worker waits on.
     */
    protected final ArrayList<JSONObject> logQueue = new ArrayList<JSONObject>();

    public LogReportControl(String serverUrl, int batchSize, int intervalSeconds, int retryIntervalSeconds,
                            int maxStoredCount, KvDbHelper statStore) {
        this.serverUrl = serverUrl;
        this.batchSize = batchSize;
        this.intervalSeconds = intervalSeconds;
        this.retryIntervalSeconds = retryIntervalSeconds;
        this.maxStoredCount = maxStoredCount;
        this.statStore = statStore;
    }

    public synchronized void start() {
        if (thread != null) {
            Log.w("CommonLogReportControl", "common log report already started!");
            return;
        }

        thread = new Thread(this, "CommonLogReport-thr");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Appends every element of source to target and empties source; the backing array is shrunk
     * only when more than twice batchSize items moved, e.g. batchSize 50 with 120 drained records
     * triggers a trim.
     */
    protected void drainInto(ArrayList<JSONObject> source, ArrayList<JSONObject> target) {
        target.addAll(source);
        final int cnt = source.size();
        source.clear();

        if (cnt > batchSize * 2) {
            source.trimToSize();
        }
    }

    /**
     * Any exception stops the remaining writes and is only logged, so part of the list may be
     * stored.
     */
    protected void saveToDb(List<JSONObject> list) {
        try {
            if (list == null) return;
            for (JSONObject jo : list) {
                byte[] bytes = jo.toString().getBytes(Charset.forName("UTF-8"));
                byte[] md5 = Md5Util.md5(bytes);
                String md5Str = HexUtil.toHex(md5, false);
                statStore.put(md5Str, bytes);
            }
        } catch (Exception e) {
            Log.e("CommonLogReportControl", "save statistic data to db error,", e);
        }
    }

    public void enqueue(JSONObject... jo) {
        synchronized (logQueue) {
            for (JSONObject jsonObject : jo) {
                logQueue.add(jsonObject);
            }
            // Wakes the worker if it is waiting, letting a full batch leave before the interval
            // ends.
            logQueue.notify();
        }
    }

    /**
     * Rows that are not valid JSON are skipped; a database error is logged and leaves the records
     * already added in queue.
     */
    protected List<JSONObject> loadFromDb(List<JSONObject> queue) {
        if (queue == null) {
            queue = new ArrayList<JSONObject>();
        }

        try {
            Map<String, byte[]> logMap = statStore.getAll(new HashMap<String, byte[]>());
            for (byte[] bytes : logMap.values()) {
                try {
                    queue.add(new JSONObject(new String(bytes, Charset.forName("UTF-8"))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("CommonLogReportControl", "get queue from db error,", e);
        }
        return queue;
    }

    protected void clearDb() {
        try {
            statStore.clear();
        } catch (Exception e) {
            Log.e("CommonLogReportControl", "delete all statistic data error,", e);
        }
    }

    @Override
    public void run() {

        long waitInterval = intervalSeconds * 1000;
        // At startup a backlog above maxStoredCount is discarded, while a smaller non-empty
        // backlog makes the first pass send without waiting.
        int dbStorageCnt = statStore.getCount();
        if (dbStorageCnt > maxStoredCount) {
            clearDb();
        } else if (dbStorageCnt > 0) {
            waitInterval = 0;
        }

        while (true) {
            long loopStart = System.currentTimeMillis();
            ArrayList<JSONObject> queue = new ArrayList<JSONObject>();
            int counter = 0;
            boolean failed = false;
            synchronized (logQueue) {
                // Each pass subtracts the time elapsed since loopStart from waitInterval, e.g.
                // 30000 ms with 10000 ms elapsed leaves 20000 ms for the next wait.
                do {
                    // priority logs are sent without waiting for the interval
                    if (priorityLogs.size() > 0) {
                        drainInto(priorityLogs, queue);
                        waitInterval = 0;
                    }

                    int cnt = logQueue.size();
                    if (cnt > 0) {
                        drainInto(logQueue, queue);
                        counter += cnt;
                    }

                    // With waitInterval 0 nothing blocks, so the loop ends after taking whatever
                    // is queued.
                    if (waitInterval > 0) {
                        try {
                            logQueue.wait(waitInterval);
                        } catch (InterruptedException e) {
                            Log.w("CommonLogReportControl", "interrupted!", e);
                            failed = true;
                            break;
                        }
                    }

                    // counter counts only logQueue records, so priority records never fill a batch
                    // by themselves.
                    if (counter >= batchSize) break;

                    waitInterval -= System.currentTimeMillis() - loopStart;
                } while (waitInterval > 0);
            }

            // An interrupted wait stores the gathered records and ends the thread without
            // uploading.
            if (failed) {
                saveToDb(queue);
                return;
            }

            List<JSONObject> storedQueue = new ArrayList<JSONObject>();
            loadFromDb(storedQueue);
            // A stored backlog larger than maxStoredCount is deleted rather than sent.
            if (storedQueue.size() > maxStoredCount) {
                clearDb();
                storedQueue.clear();
            }
            List<JSONObject> logs = new ArrayList<JSONObject>(queue);
            logs.addAll(storedQueue);

            if (logs.size() <= 0) {
                // Nothing to send, so the next pass waits a full interval.
                waitInterval = intervalSeconds * 1000;
                continue;
            }

            JSONArray logArr = new JSONArray(logs);
            NetRequest req = new NetRequest();
            req.addParam("d", logArr.toString());
            boolean fail = false;
            try {
                // Only an errno value equal to the string "0" counts as success; any other value
                // is treated as failure.
                if ("0".equals(req.request(serverUrl, false).get("errno"))) {
                    fail = false;
                } else {
                    fail = true;
                }
            } catch (InterruptedException e) {
                Log.e("CommonLogReportControl", "upload log to server interrupted,", e);
                failed = true;
                fail = true;
            }
            if (fail) {
                waitInterval = retryIntervalSeconds * 1000;
            } else {
                Log.i("CommonLogReportControl", "统计信息上传成功:" + logs.size());
                // The stored records went out in this upload, so they are deleted only after it
                // succeeds.
                if (storedQueue.size() > 0) {
                    clearDb();
                }
                waitInterval = intervalSeconds * 1000;
            }

            // Only the new queue is saved; records loaded from the database were not deleted on
            // failure and remain there.
            if (fail || failed) {
                saveToDb(queue);
            }

            // An interrupted upload ends the worker once its records are saved.
            if (failed) break;
        }
    }

}
