package me.belnovo.zhibo.bean;

import java.util.List;

/**
 * 播放策略：广告时长（key 1）与试看时长（key 2），按视频类别（typeid）
 */
public class PlayPolicyBean {
    private int isvip;
    private List<list> list;

    public int getIsvip() {
        return isvip;
    }

    public List<list> getList() {
        return list;
    }

    public static class list {
        private int typeid;
        private List<list2> list;

        public int getTypeid() {
            return typeid;
        }

        public List<list2> getList() {
            return list;
        }

        public static class list2 {
            private int key;
            private String value;

            public int getKey() {
                return key;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
