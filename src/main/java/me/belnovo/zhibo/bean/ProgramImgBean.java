package me.belnovo.zhibo.bean;

import java.util.List;

/**
 * 点播节目的图片与更新信息（观看历史用）
 */
public class ProgramImgBean {
    private List<list> list;

    public List<list> getList() {
        return list;
    }

    public static class list {
        private String programId;
        private String thumb;
        private String title;

        public String getProgramId() {
            return programId;
        }

        public String getThumb() {
            return thumb;
        }

        public String getTitle() {
            return title;
        }
    }
}
