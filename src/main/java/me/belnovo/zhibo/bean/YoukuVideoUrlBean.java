package me.belnovo.zhibo.bean;

import java.util.List;

/**
 * 优酷视频地址（调试命令 play_youku_video）：data.stream[i].m3u8_url
 */
public class YoukuVideoUrlBean {
    public data data;

    public static class data {
        public List<stream> stream;

        public static class stream {
            public String m3u8_url;
        }
    }
}
