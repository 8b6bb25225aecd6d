/*
 * Keeps a sorted list of playable stream entries for one channel, built from its source records,
 * and resolves them into concrete URLs on background threads. A source that needs a parser starts
 * as one placeholder entry with no URL. parseSource replaces that placeholder with one entry per
 * returned URL and renames titles, swapping in a whole new entries list under the manager's
 * monitor. getVideoUrl and getNextVideoUrl pick an entry with pickEntry and either report it at
 * once or start a UrlResolveThread, which tries sources in turn until one yields a usable URL.
 * loadTitleEntries parses a single source for a title picker, and every listener callback is
 * posted to the main looper.
 */
package me.belnovo.zhibo.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import me.belnovo.zhibo.bean.ChannelInfo;
import me.belnovo.zhibo.bean.live.LiveUrlBean;
import me.belnovo.zhibo.plugin.UrlParser;
import me.belnovo.zhibo.plugin.UrlParserHelper;
import me.belnovo.zhibo.plugin.VideoSectionUrlParser;
import me.belnovo.zhibo.utils.UrlParserManager;

public class VideoSourceManager {
    /**
     * Optional order for quality values, used by EntryComparator; null selects the built-in order,
     * where quality 1 comes first, then 2, then the rest.
     */
    private final Comparator<Integer> orderComparator;
    /**
     * True when any input source has vendor 0, counted before the jar and vendor filters;
     * getNextVideoUrl then does not fall back to defaultKey.
     */
    private final boolean hasVendorZero;
    /**
     * Key that getNextVideoUrl matches when it is called with no key and no vendor-0 source
     * exists.
     */
    private final  VideoKey defaultKey;
    /**
     * Handler on the main looper; every UrlListener and TitleListener callback is posted through
     * it.
     */
    private final Handler mainHandler;
    /**
     * Keys of parseable sources not yet tried in the current resolve round; it is refilled from
     * entries once emptied and guarded by its own monitor.
     */
    private final Set<String> parsingKeys = new HashSet<String>();

    /**
     * Sorted entries; the list is replaced rather than edited, always under the manager's monitor,
     * though titles of shared entries are rewritten on each re-sort.
     */
    private ArrayList<VideoUrlEntry> entries;

    /**
     * At most one resolve thread and one source-parse thread are tracked; a new request interrupts
     * the previous one, and each thread clears its field on exit only if it is still the tracked
     * one.
     */
    private UrlResolveThread resolveThread;
    private SourceParseThread sourceThread;

    public VideoSourceManager(List<ChannelInfo.channelLiveInfos> sources, VideoKey defaultKey) {
        this(sources, defaultKey, null);
    }

    /**
     * Makes one entry per source whose vendor and type have a registered parser jar, in input
     * order, then sorts and titles them. Sources of one vendor are suffixed with their rank in
     * that vendor's list: for two sources of vendor X with orderId 2 and 1, the one with orderId 1
     * becomes X-1 and the other X-2.
     */
    public  VideoSourceManager(List<ChannelInfo.channelLiveInfos> sources, VideoKey defaultKey, Comparator<Integer> qualityComparator) {
        this.orderComparator = qualityComparator;
        ArrayList<VideoUrlEntry> entrys = new ArrayList<VideoUrlEntry>();
        boolean hasVendorZero = false;
        Map<Short, List<ChannelInfo.channelLiveInfos>> map = new HashMap<Short, List<ChannelInfo.channelLiveInfos>>();
        // The first pass groups sources per vendor for numbering; the vendor is narrowed to short,
        // as in the jar lookup.
        for (ChannelInfo.channelLiveInfos info : sources) {
            if (info.getVendor() == 0) {
                hasVendorZero = true;
            }
            // Sources accepted by isInvalidVendor are never numbered, even when several share a
            // vendor.
            if (isInvalidVendor(info)) {
                continue;
            }

            if (!UrlParserManager.containsJar((short) (info.getVendor()), info.getSourceType())) {
                continue;
            }
            short vendor = (short) (info.getVendor());
            List<ChannelInfo.channelLiveInfos> list = map.get(vendor);
            if (list == null) {
                list = new ArrayList<ChannelInfo.channelLiveInfos>();
                map.put(vendor, list);
            }
            list.add(info);
        }
        this.hasVendorZero = hasVendorZero;

        // Within a vendor, rank is by orderId and then by URL, so the numbering does not depend on
        // input order.
        Iterator<List<ChannelInfo.channelLiveInfos>> iterator = map.values().iterator();
        while (iterator.hasNext()) {
            List<ChannelInfo.channelLiveInfos> infos = iterator.next();
            if (infos.size() > 1) {
                Collections.sort(infos, new Comparator<ChannelInfo.channelLiveInfos>() {
                    @Override
                    public int compare(ChannelInfo.channelLiveInfos o1, ChannelInfo.channelLiveInfos o2) {
                        int diff = o1.getOrderId() - o2.getOrderId();
                        if (diff == 0) {
                            return o1.getUrl().compareTo(o2.getUrl());
                        }
                        return diff;
                    }
                });
            }

        }

        // The second pass keeps input order and includes bypass-vendor sources, as long as a jar
        // is registered for them.
        for (ChannelInfo.channelLiveInfos info : sources) {
            boolean contains = UrlParserManager.containsJar((short) (info.getVendor()), info.getSourceType());
            if (contains) {
                List<ChannelInfo.channelLiveInfos> list = map.get((short) (info.getVendor()));
                String vendorName = info.getVendorName();
                // Single-source vendors keep the plain vendor name. Because lookup is by URL, two
                // sources with the same URL under one vendor both get the lower suffix.
                if (list!=null && list.size()>1) {
                    for (int i = 0; i < list.size(); i++) {
                        if (info.getUrl().equals(list.get(i).getUrl())) {
                            vendorName = info.getVendorName() + "-" + (i + 1);
                            break;
                        }
                    }
                }
                // The source title carries the suffix and groups entries for getTitles and
                // entriesByTitle; the entry title is the plain name until assignTitles renames
                // entries that have a URL.
                entrys.add(new VideoUrlEntry(new SourceInfo(info, vendorName, new HashMap<String, Object>()), info.getVendorName()));
            }
        }
        assignTitles(entrys);
        this.entries = entrys;
        this.defaultKey = defaultKey;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Seeds the first resolve round with every parseable source.
        rebuildParsingKeys();
    }

    /**
     * Maps quality 1, anything below 1 and anything above 1 to three fixed labels, used as title
     * prefixes.
     */
    private String qualityLabel(int quality) {
        return quality == 1 ?
                "高清" :
                quality < 1 ? "标清" :
                        "超清";
    }

    /**
     * Captures the fields pickEntry matches on, so the caller can later find this entry, or its
     * nearest replacement after its source has been reparsed.
     */
    public static VideoKey toVideoKey(VideoUrlEntry url) {
        return new VideoKey(url.source.meta.getSourceType(), url.source.meta.getVendor(), url.source.meta.getUrl(), url.quality, url.urlOrder, url.url);
    }

    /**
     * Sorts matches into seven tiers, each keeping the first matching index, and takes the lowest
     * filled tier. With next set it returns the entry after the hit, wrapping to index 0 at the
     * end. With no key or no match it returns entries.get(0), so entries must not be empty.
     * Example: three entries, best hit at index 2, next true gives index 0.
     */
    private synchronized VideoUrlEntry pickEntry(VideoKey key, boolean next) {
        VideoUrlEntry target = null;
        if (key != null) {
            // match priority: exact url, then same source (order, quality, any), then same vendor (order, quality, any)
            int[] hits = {-1, -1, -1, -1, -1, -1, -1};
            for (int i = 0; i < entries.size(); ++i) {
                VideoUrlEntry entry = entries.get(i);
                if (key.url != null && key.url.equals(entry.url)) {
                    hits[0] = i;
                    break;
                }
                if (entry.source.meta.getVendor() == key.sourceId) {
                    if (entry.source.meta.getUrl().equals(key.videoId)) {
                        if (hits[3] < 0) {
                            hits[3] = i;
                        }
                        if (hits[1] < 0 && entry.urlOrder == key.urlOrder) {
                            hits[1] = i;
                        }
                        if (hits[2] < 0 && entry.quality == key.quality) {
                            hits[2] = i;
                        }
                    } else {
                        if (hits[6] < 0) {
                            hits[6] = i;
                        }
                        if (hits[4] < 0 && entry.urlOrder == key.urlOrder) {
                            hits[4] = i;
                        }
                        if (hits[5] < 0 && entry.quality == key.quality) {
                            hits[5] = i;
                        }
                    }
                }
            }
            // Tiers are checked in array order, so an exact URL match wins over any tier filled
            // earlier in the loop.
            int hit = -1;
            for (int index : hits) {
                if (index >= 0) {
                    hit = index;
                    break;
                }
            }

            if (hit >= 0) {
                target = next ?
                        hit < entries.size() - 1 ?
                                entries.get(hit + 1) :
                                entries.get(0) :
                        entries.get(hit);
            }
        }
        // A null key ends here, as does a key whose vendor matches no entry.
        return target == null ? entries.get(0) : target;
    }

    /**
     * An empty list reports onNoUrl; otherwise the entry that best matches key, or the first one,
     * is resolved.
     */
    public synchronized void getVideoUrl(Context ctx, VideoKey key, ViewGroup adWebView, UrlListener cb) {
        Log.d("DVUP","getVideoUrl:"+(key!=null?key.toString():""));
        if (entries.size() <= 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onNoUrl();
                }
            });
        } else {
            VideoUrlEntry target = pickEntry(key, false);
            startResolve(ctx, target, adWebView, cb);
        }
    }

    public synchronized void getNextVideoUrl(Context ctx, VideoKey key, ViewGroup adWebView, UrlListener cb) {
        Log.d("DVUP","getNextVideoUrl:"+(key!=null?key.toString():"null"));
        if (entries.size() <= 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onNoUrl();
                }
            });
        } else {
            // Advancing needs a known key. Without one, the default key is matched exactly, or,
            // when a vendor-0 source exists, the key stays null and pickEntry returns the first
            // entry.
            boolean next = key != null;
            if(key==null && !hasVendorZero) {
                key = defaultKey;
            }
            VideoUrlEntry target = pickEntry(key, next);
            startResolve(ctx, target, adWebView, cb);
        }
    }

    /**
     * Runs under the caller's monitor. The previous resolve thread is interrupted first; it checks
     * the flag after each parse and then reports onCancelled.
     */
    private void startResolve(Context ctx, VideoUrlEntry target, ViewGroup adWebView, UrlListener cb) {
        if (resolveThread != null) {
            resolveThread.interrupt();
            resolveThread = null;
        }
        // An entry that already has a usable URL is reported without starting a thread.
        if (!notifyReady(target, cb)) {
            resolveThread = new UrlResolveThread(ctx, target, cb, adWebView);
            resolveThread.setDaemon(true);
            resolveThread.start();
        }
    }

    /**
     * Sorts with EntryComparator, then numbers each run of URL-bearing entries that share vendor,
     * source URL and quality: two quality-1 entries of one source get the label plus 1 and the
     * label plus 2. Under the built-in quality order the sort keeps such runs together.
     */
    private void assignTitles(ArrayList<VideoUrlEntry> target) {
        Collections.sort(target, new EntryComparator(orderComparator));
        int index = -1;
        String prevUrl = "";
        int prevSource = -1;
        int prevQuality = -1;
        for (VideoUrlEntry entry : target) {
            // Placeholders without a URL keep their vendor-name title and do not reset the run.
            if (entry.url != null) {
                if (entry.source.meta.getVendor() == prevSource && entry.source.meta.getUrl().equals(prevUrl) && entry.quality == prevQuality) ++index;
                else {
                    index = 1;
                    prevSource = entry.source.meta.getVendor();
                    prevUrl = entry.source.meta.getUrl();
                    prevQuality = entry.quality;
                }
                entry.title = qualityLabel(entry.quality) + index;
            }
        }
    }

    /**
     * Returns true when the source yields URLs or was already parsed, and false when the parser
     * returns nothing. The source lock is held for the whole parse, so resolve and title threads
     * parse a given source one at a time. The manager monitor is taken inside that lock, so other
     * code that needs both must take them in the same order.
     */
    private boolean parseSource(Context ctx, SourceInfo source, ViewGroup adWebView) throws InterruptedException {
        pageLoop:
        {
            boolean success;
            source.lock.lock();
            try {
                // parseState is 1 while parsing, 2 after an empty result and 3 after success. A
                // parsed source is skipped unless its playback was marked failed (playState 1),
                // which forces a fresh parse.
                if (source.parseState != 3 || source.playState==1) {
                    source.parseState = 1;
                    ++source.parseNum;
                } else {
                    break pageLoop;
                }
                // Request string: source URL, its quality, an empty field, and a flag that is 0
                // when retrying after failed playback and 1 otherwise. Example: URL u, quality 2,
                // no failure gives u|2||1.
                String parseUrl = source.meta.getUrl()+"|"+ source.meta.getQuality()+"||"+(source.playState==1?0:1);
                List<LiveUrlBean.LiveUrl> urls;
                // Non-live sources use the on-demand parser and live ones the live parser; both
                // get the per-source extras map.
                if (source.meta.getSourceType() != ChannelInfo.channelLiveInfos.SOURCE_TYPE_ZHIBO) {
                    urls = UrlParserManager.getDemandUrls(ctx, parseUrl, (short) source.meta.getVendor(), adWebView,source.extras);
                } else {
                    urls = UrlParserManager.getLiveUrls(ctx, parseUrl, (short) source.meta.getVendor(), adWebView,source.extras);
                }
                // The finally block releases the lock on this early return too.
                if (urls == null || urls.size() <= 0) {
                    source.parseState = 2;
                    return false;
                }
                source.parseState = 3;

                // Copies the list without this source's old entries (its placeholder or earlier
                // results) and appends one entry per parsed URL, so readers never see a
                // half-updated list.
                synchronized (this) {
                    ArrayList<VideoUrlEntry> ol = entries;
                    ArrayList<VideoUrlEntry> nw = new ArrayList<VideoUrlEntry>();
                    for (VideoUrlEntry entry : ol) {
                        if (entry.source.meta.getVendor() != source.meta.getVendor() || !entry.source.meta.getUrl().equals(source.meta.getUrl())) {
                            nw.add(entry);
                        }
                    }
                    // Parsed entries start with an empty title and playState 0; assignTitles names
                    // them.
                    for (LiveUrlBean.LiveUrl u : urls) {
                        nw.add(new VideoUrlEntry(source, "", u.getQuality(), u.getUrl(), u.getVideo_url_type(), u.getUrl_order(), 0, u.isVideo_is_vip(), u.getParser_source_id(), u.getHeaderJson()));
                    }
                    assignTitles(nw);
                    entries = nw;
                }
                success = true;
            } finally {
                source.lock.unlock();
            }
            return success;
        }
        // Reached only through the break above: the source was already parsed and not failing, so
        // its entries are current.
        return true;
    }

    /**
     * An entry is ready when its source bypasses parsing, or when it has a URL not marked failed;
     * only then is onUrlReady posted. Returns whether it was posted.
     */
    private boolean notifyReady(final VideoUrlEntry target, final UrlListener cb) {
        boolean ready = isInvalidVendor(target.source.meta) || (target.url != null && target.playState != 1);
        if (ready) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onUrlReady(target);
                }
            });
        }
        return ready;
    }

    /**
     * Parses one source for loadTitleEntries and reports its entries, or null when parsing fails
     * or the title still has only a placeholder.
     */
    private class SourceParseThread extends Thread {
        final Context context;
        final SourceInfo source;
        final TitleListener listener;
        final ViewGroup group;

        SourceParseThread(Context context, SourceInfo source, TitleListener listener, ViewGroup group) {
            this.context = context;
            this.group = group;
            this.source = source;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                if (parseSource(context, source, group)) {
                    // Looks up by the source title, which survives reparsing because the new
                    // entries share the same SourceInfo.
                    final List<VideoUrlEntry> list = entriesByTitle(source.title);
                    if (list.size() == 0 || list.get(0).url != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTitles(source.title, list);
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTitles(source.title, null);
                            }
                        });
                    }
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTitles(source.title, null);
                        }
                    });
                }
            } catch (InterruptedException e) {
                Log.i("DVUP", "interrupted");
            }
            // Clears the tracked thread only if no newer one has replaced it.
            synchronized (VideoSourceManager.this) {
                if (sourceThread == this) {
                    sourceThread = null;
                }
            }
        }
    }

    /**
     * Walks the entries from the chosen one until one is ready or a parse succeeds; each step
     * moves to the entry after the current one's best match. Interruption ends the walk with
     * onCancelled.
     */
    private class UrlResolveThread extends Thread {
        final Context context;
        final UrlListener listener;
        final ViewGroup group;
        VideoUrlEntry entry;

        UrlResolveThread(Context context, VideoUrlEntry entry, UrlListener listener, ViewGroup group) {
            this.context = context;
            this.group = group;
            this.entry = entry;
            this.listener = listener;
        }

        /**
         * Returns true once a URL has been reported. A parseable source is tried at most once per
         * round: its key is removed from parsingKeys, and if the key is already gone it returns
         * false so run moves on.
         */
        private boolean tryResolve() throws InterruptedException {
            boolean success;
            if (notifyReady(entry, listener)) {
                success = true;
            } else {
                boolean parsing;
                synchronized (parsingKeys) {
                    // An empty set means every source has been tried, so a new round starts from
                    // the current entries.
                    if (parsingKeys.size() <= 0) {
                        rebuildParsingKeys();
                    }
                    parsing = parsingKeys.remove(keyOf(entry.source.meta));
                }
                if (!parsing) {
                    success = false;
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onParsing(entry.source.meta);
                        }
                    });

                    success = parseSource(context, entry.source, group);
                    // Checks interruption after the parse, which can be slow, so a replaced
                    // request neither reports a result nor keeps walking.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }

                    // The placeholder is normally gone from entries, so pickEntry matches the
                    // parsed entries of the same vendor and source URL, preferring urlOrder 0, the
                    // placeholder's order.
                    if (success) {
                        final VideoUrlEntry found = pickEntry(new VideoKey(entry.source.meta.getSourceType(), entry.source.meta.getVendor(), entry.source.meta.getUrl(), entry.quality,
                                entry.urlOrder, entry.url), false);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUrlReady(found);
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onParseFailed(entry.source.meta);
                            }
                        });
                    }
                }
            }
            return success;
        }

        @Override
        public void run() {
            try {
                // A false result means the parse failed or the source was already tried this
                // round.
                while (!tryResolve()) {
                    entry = pickEntry(new VideoKey(entry.source.meta.getSourceType(), entry.source.meta.getVendor(), entry.source.meta.getUrl(), entry.quality,
                            entry.urlOrder, entry.url), true);
                }
            } catch (InterruptedException e) {
                Log.i("DVUP", "interrupted");
                // Cancellation is reported on the main thread, like every other outcome.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCancelled();
                    }
                });
            }
            synchronized (VideoSourceManager.this) {
                if (resolveThread == this) {
                    resolveThread = null;
                }
            }
        }
    }

    /**
     * Matches on the source title, so a parsed source returns all its URL entries in sorted order;
     * the result is a new list.
     */
    public synchronized List<VideoUrlEntry> entriesByTitle(String title) {
        List<VideoUrlEntry> list = new ArrayList<VideoUrlEntry>();
        for (VideoUrlEntry entry : entries) {
            if (entry.source.title.equals(title)) {
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * An unknown title, or one whose first entry has a URL, is answered at once with the current
     * entries. Otherwise any previous title parse is interrupted, onLoading is posted, and the
     * first entry's source is parsed on a daemon thread.
     */
    public synchronized void loadTitleEntries(final Context context, final String title, final ViewGroup adWebView, final TitleListener listener) {
        final List<VideoUrlEntry> list = entriesByTitle(title);
        if (list.size() == 0 || list.get(0).url != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTitles(title, list);
                }
            });
        } else {
            if (sourceThread != null) {
                sourceThread.interrupt();
            }
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoading();
                    }
                });
            }
            sourceThread = new SourceParseThread(context, list.get(0).source, listener, adWebView);
            sourceThread.setDaemon(true);
            sourceThread.start();
        }
    }

    /**
     * Distinct source titles in order of first appearance, which follows the sort order of
     * entries.
     */
    public synchronized String[] getTitles() {
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        for (VideoUrlEntry entry : entries) {
            set.add(entry.source.title);
        }
        return set.toArray(new String[set.size()]);
    }

    /**
     * Interrupts both background threads and forgets them.
     */
    public synchronized void release() {
        if (resolveThread != null) {
            resolveThread.interrupt();
            resolveThread = null;
        }
        if (sourceThread != null) {
            sourceThread.interrupt();
            sourceThread = null;
        }
    }

    /**
     * Vendor 0, and vendor 1 for live sources, skip parsing: their entries carry the source URL
     * directly and are always ready.
     */
    private static boolean isInvalidVendor(ChannelInfo.channelLiveInfos info) {
        return info.getVendor() == 0 || (info.getSourceType() == ChannelInfo.channelLiveInfos.SOURCE_TYPE_ZHIBO && info.getVendor() == 1);
    }

    /**
     * Identity of a source in parsingKeys; vendor 7 with URL u gives 7|u.
     */
    private static String keyOf(ChannelInfo.channelLiveInfos info) {
        return info.getVendor() + "|" + info.getUrl();
    }

    /**
     * Takes the manager monitor, then parsingKeys.
     */
    private synchronized void rebuildParsingKeys() {
        synchronized (parsingKeys) {
            parsingKeys.clear();
            for (VideoUrlEntry entry : entries) {
                if (!isInvalidVendor(entry.source.meta)) {
                    parsingKeys.add(keyOf(entry.source.meta));
                }
            }
        }
    }

    /**
     * Title of the first entry whose source has this vendor and URL, or null if there is none.
     */
    public synchronized String titleOf(int vendor, String url) {
        for (VideoUrlEntry entry : entries) {
            if (entry.source.meta.getVendor() == vendor && entry.source.meta.getUrl().equals(url)) {
                return entry.source.title;
            }
        }
        return null;
    }

    /**
     * ready true marks the entry and its source as playing (2); false marks them failed (1), which
     * makes notifyReady skip the entry and parseSource reparse the source. Not synchronized; both
     * fields are volatile.
     */
    public void setPlayState(Context ctx, VideoUrlEntry url, boolean ready) {
        Log.d("DVUP","setPlayState:"+ready);
        if (url != null) {
            url.playState = ready ? 2 : 1;
            url.source.playState = ready ? 2 : 1;
            // Only on-demand sources that need parsing pass the state on to a sectioned parser,
            // found by the entry's parser source id.
            if(!isInvalidVendor(url.source.meta) && url.source.meta.getSourceType()!=ChannelInfo.channelLiveInfos.SOURCE_TYPE_ZHIBO){
                try {
                    UrlParser urlParser = UrlParserHelper.getDemandParser(ctx, url.sourceId);
                    if(urlParser!=null && (urlParser instanceof VideoSectionUrlParser)){
                        ((VideoSectionUrlParser) urlParser).setPlayState(url.source.extras, url.url, ready);
                    }
                }catch (Throwable th){
                    // Parser errors are logged, so a state update never throws to the caller.
                    Log.e("DVUP","set play state error,",th);
                }
            }
        }
    }


    /**
     * The manager calls every method on the main thread.
     */
    public interface UrlListener {
        void onParsing(ChannelInfo.channelLiveInfos vendor);

        void onUrlReady(VideoUrlEntry url);

        void onNoUrl();

        void onParseFailed(ChannelInfo.channelLiveInfos vendor);

        void onCancelled();
    }

    /**
     * onTitles receives null when the title's source could not be parsed.
     */
    public interface TitleListener {
        void onLoading();

        void onTitles(String title, List<VideoUrlEntry> urls);
    }

    /**
     * Vendor-0 entries sort first; after that, quality, orderId, vendor, source URL and url order
     * decide in turn.
     */
    private static class EntryComparator implements Comparator<VideoUrlEntry> {
        private final Comparator<Integer> quality;

        EntryComparator(Comparator<Integer> qualityComparator) {
            this.quality = qualityComparator;
        }

        @Override
        public int compare(VideoUrlEntry g1, VideoUrlEntry g2) {
            if (g1.source.meta.getVendor() == 0 && g2.source.meta.getVendor() != 0) {
                return -1;
            } else if (g2.source.meta.getVendor() == 0 && g1.source.meta.getVendor() != 0) {
                return 1;
            }
            // The built-in order puts quality 1 before 2 and both before any other value, and
            // other values tie. Example: qualities 0 and 3 compare equal here, so orderId decides.
            int result = quality != null ? (quality.compare(g1.quality, g2.quality)) :
                    g1.quality == g2.quality ?
                            0 :
                            g1.quality == 1 ?
                                    -1 :
                                    g2.quality == 1 ?
                                            1 :
                                            g1.quality == 2 ?
                                                    -1 :
                                                    g2.quality == 2 ?
                                                            1 :
                                                            0;
            if (result == 0) {
                result = g1.source.meta.getOrderId() - g2.source.meta.getOrderId();
                if (result == 0) {
                    result = g1.source.meta.getVendor() - g2.source.meta.getVendor();
                    if (result == 0) {
                        result = g1.source.meta.getUrl().compareTo(g2.source.meta.getUrl());
                        if (result == 0) {
                            result = g1.urlOrder - g2.urlOrder;

                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Either a placeholder before parsing or one resolved URL of a source; several entries can
     * share one SourceInfo.
     */
    public static class VideoUrlEntry {
        public final SourceInfo source;

        /**
         * Rewritten by assignTitles on every re-sort, hence volatile.
         */
        public volatile String title;
        public final int quality;
        public final String url;
        public final int urlType;
        final int urlOrder;
        /**
         * 0 initially, 1 failed, 2 playing; set by setPlayState.
         */
        volatile int playState;
        public final boolean vip;
        /**
         * The vendor for placeholders; for parsed entries, the parser source id returned with the
         * URL, which setPlayState uses to find the parser.
         */
        public final short sourceId;

        public final Map<String,String> headers;

        /**
         * Builds a placeholder. Bypass vendors get the source URL and quality; others have no URL,
         * with the source quality for live sources and 1 otherwise.
         */
        VideoUrlEntry(SourceInfo source, String title) {
            this.source = source;
            this.title = title;
            if (isInvalidVendor(source.meta)) {
                this.quality = source.meta.getQuality();
                this.url = source.meta.getUrl();
            } else {
                this.quality = source.meta.getSourceType() == ChannelInfo.channelLiveInfos.SOURCE_TYPE_ZHIBO ? source.meta.getQuality() : 1;
                this.url = null;
            }
            this.sourceId = (short) source.meta.getVendor();
            this.urlType = 0;
            this.urlOrder = 0;
            this.playState = 0;
            this.vip = false;
            this.headers = null;
        }

        public VideoUrlEntry(SourceInfo source, String title, int quality, String url, int urlType, int urlOrder, int playState, boolean vip, short sourceId,final Map<String,String> headers) {
            this.source = source;
            this.title = title;
            this.quality = quality;
            this.url = url;
            this.urlType = urlType;
            this.urlOrder = urlOrder;
            this.playState = playState;
            this.vip = vip;
            this.sourceId = sourceId;
            this.headers = headers;
        }

        /**
         * Equality includes the mutable title and playState, so two entries are equal only while
         * those also agree; hashCode uses the same fields. vip, sourceId and headers are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof VideoUrlEntry) {
                VideoUrlEntry that = (VideoUrlEntry) o;
                return quality == that.quality &&
                        urlType == that.urlType &&
                        urlOrder == that.urlOrder &&
                        playState == that.playState &&
                        (source != null ? source.equals(that.source) : that.source == null) &&
                        (title != null ? title.equals(that.title) : that.title == null) &&
                        (url != null ? url.equals(that.url) : that.url == null);
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = source != null ? source.hashCode() : 0;
            result = 31 * result + (title != null ? title.hashCode() : 0);
            result = 31 * result + quality;
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + urlType;
            result = 31 * result + urlOrder;
            result = 31 * result + playState;
            return result;
        }

        @Override
        public String toString() {
            return "VideoUrl{" +
                    "sourceInfo=" + source +
                    ", videoTitle='" + title + '\'' +
                    ", quality=" + quality +
                    ", url='" + url + '\'' +
                    ", urlType=" + urlType +
                    ", urlOrder=" + urlOrder +
                    ", playState=" + playState +
                    ", vip=" + vip +
                    ", realSourceId=" + sourceId +
                    '}';
        }
    }

    /**
     * Match key for pickEntry: sourceId is compared with the vendor, videoId with the source URL
     * and url with the entry URL; sourceType is carried but not matched.
     */
    public static class VideoKey {
        public VideoKey(int sourceType, int sourceId, String videoId, int quality, int urlOrder, String url) {
            this.sourceType = sourceType;
            this.sourceId = sourceId;
            this.videoId = videoId;
            this.quality = quality;
            this.urlOrder = urlOrder;
            this.url = url;
        }

        int sourceType;
        int sourceId;
        String videoId;
        int quality;
        int urlOrder;
        String url;

        @Override
        public String toString() {
            return "VideoKey{" +
                    "sourceType=" + sourceType +
                    ", sourceId=" + sourceId +
                    ", videoId='" + videoId + '\'' +
                    ", quality=" + quality +
                    ", urlOrder=" + urlOrder +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * State shared by all entries of one source across reparses.
     */
    public static class SourceInfo {
        public final ChannelInfo.channelLiveInfos meta;
        public final String title;
        /**
         * Held for the whole of parseSource.
         */
        final ReentrantLock lock;
        /**
         * 0 never parsed, 1 parsing, 2 empty result, 3 parsed.
         */
        volatile int parseState = 0;
        /**
         * Counts parse attempts.
         */
        volatile int parseNum = 0;
        /**
         * Mirrors the last setPlayState on any entry of this source; 1 forces a reparse.
         */
        volatile int playState;
        /**
         * Per-source map passed to the parser on every parse and to setPlayState.
         */
        final Map<String,Object> extras;

        SourceInfo(ChannelInfo.channelLiveInfos meta, String title, final Map<String,Object> extras) {
            this.meta = meta;
            this.title = title;
            lock = new ReentrantLock();
            this.extras = extras;
        }

        @Override
        public String toString() {
            return "SourceInfo{" +
                    "meta=" + meta +
                    ", parseState=" + parseState +
                    ", parseNum=" + parseNum +
                    ", playState=" + playState +
                    '}';
        }
    }
}
