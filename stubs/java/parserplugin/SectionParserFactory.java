// Stand-in for a parser plugin (outside code: a jar the app downloads from /m/params' liveJar / sourceJar lists,
// decrypts with jar_key and loads with DexClassLoader by the listed factoryClass). The replacement server lists
// this class as its jars' factoryClass: on the JVM DexClassLoader can't read a jar's classes.dex, but it asks its
// parent class loader first, which finds this class. Its parser parses no pages (parse answers null) and hands
// each section url of a segmented source ("duration|url" lines) back as the section's stream url.
package parserplugin;

import android.content.Context;

import java.util.Map;

import me.belnovo.zhibo.plugin.UrlParser;
import me.belnovo.zhibo.plugin.UrlParserFactory;
import me.belnovo.zhibo.plugin.VideoSectionUrlParser;

import org.json.JSONObject;

public class SectionParserFactory implements UrlParserFactory {
    @Override
    public UrlParser create(Context context) {
        return new VideoSectionUrlParser() {
            @Override
            public JSONObject parse(String url) {
                return null;
            }

            @Override
            public String getVideoUrl(String sectionUrl) {
                return sectionUrl;
            }

            @Override
            public void setPlayState(Map<String, Object> extras, String url, boolean ready) {
            }
        };
    }
}
