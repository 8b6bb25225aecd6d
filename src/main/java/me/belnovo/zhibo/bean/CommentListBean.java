package me.belnovo.zhibo.bean;

import java.util.List;

/**
 * 节目评论列表
 */
public class CommentListBean {
    private List<list> list;

    public List<list> getList() {
        return list;
    }

    public static class list {
        private String commentId;
        private String userId;
        private String userName;
        private String thumb;
        private String content;
        private long time;

        public String getCommentId() {
            return commentId;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
