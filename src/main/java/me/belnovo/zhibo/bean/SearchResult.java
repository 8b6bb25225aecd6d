package me.belnovo.zhibo.bean;

import java.util.List;

/**
 * 搜索结果
 */
public class SearchResult {
    private String key;
    private List<SearchItem> list;

    public String getKey() {
        return key;
    }

    public List<SearchItem> getList() {
        return list;
    }

    public static class SearchItem {
        private String name;
        private String label;
        private int type;
        private String resId;
        private String typeId;

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public int getType() {
            return type;
        }

        public String getResId() {
            return resId;
        }

        public String getTypeId() {
            return typeId;
        }
    }
}
