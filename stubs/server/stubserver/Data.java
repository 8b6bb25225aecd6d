package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** The shape of data.json (read with Gson; "{host}" in it is replaced by the server's base URL first). */
final class Data {
    JsonObject params, upgradeInfo, ipLocation;
    List<Jar> parserJars;
    JsonArray playPolicy;
    String liveUrl, vodUrl, logo;
    int willPlayMinutes, iptvChannelVersion, pageSize, homeCount, commentPageSize;
    List<Category> categories;
    List<Channel> channels;
    List<Iptv> iptv;
    Map<String, String> vodTypes;
    List<Program> programs;
    List<Tab> tabs;
    List<SeedComment> comments;
    List<Pkg> vipPackages;

    static final class Category { int code; String name; }

    static final class Channel {
        String channelId, channelName, shortChannelName, country, category, flcate;
        int priority, slotMinutes;
        List<Integer> qualities;   // one direct (vendor 0) source per quality
        List<String> epg;          // programs repeating in slots of slotMinutes, aligned to the epoch
    }

    static final class Iptv { String cid, name, ctyId; }

    static final class Program { String programId, typeId, name, thumb, title, desc; int episodes, vipFrom, sourceId; }

    /** A parser plugin jar /m/params lists (in its liveJar or sourceJar list) once a test asks for it. */
    static final class Jar { String list, name, factoryClass; int vendorId, version; }

    static final class Tab { int id; String name; List<Section> sections; }

    static final class Section { int id; String title; List<String> programs; }

    static final class SeedComment { String programId, userId, userName, content; int minutesAgo; }

    static final class Pkg { int id; String name, desc, price; }

    Program program(String id) {
        for (Program p : programs) if (p.programId.equals(id)) return p;
        return null;
    }

    Tab tab(int id) {
        for (Tab t : tabs) if (t.id == id) return t;
        return null;
    }

    Pkg pkg(int id) {
        for (Pkg p : vipPackages) if (p.id == id) return p;
        return null;
    }
}
