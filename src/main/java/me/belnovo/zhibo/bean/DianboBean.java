/*
 * Holds on-demand content as a two-level list. Each DianboBean.list is a named group whose
 * programList holds its programs, each with a type id, program id, name, thumbnail path and title.
 * The outer class does not implement Serializable while both nested classes do. A single group or
 * program can therefore be serialized on its own, but writing the wrapper itself throws.
 */
package me.belnovo.zhibo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 点播信息的实体
 */
public class DianboBean {

    /**
     * Null until set, so callers iterating it must check first.
     */
    private List<DianboBean.list> list;

    public List<DianboBean.list> getList() {
        return list;
    }

    public void setList(List<DianboBean.list> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "DianboBean{" +
                "list=" + list +
                '}';
    }

    /**
     * A named group of programs. Inside DianboBean the name list refers both to this class and to
     * the field above, and the surrounding syntax tells them apart.
     */
    public static class list implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        /**
         * Qualified as list.programList so the element type names the nested class rather than the
         * field.
         */
        private List<list.programList> programList;

        public List<list.programList> getProgramList() {
            return programList;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProgramList(List<list.programList> programList) {
            this.programList = programList;
        }

        /**
         * One program within a group. Both ids are kept as strings, and nothing here checks that
         * they are set.
         */
        public static class programList implements Serializable {
            /*
            *
            * 分类id */
            private String typeId;

            public String getTypeId() {
                return typeId;
            }

            /*
            *
            * 点播id */
            private String programId;

            public String getProgramId() {
                return programId;
            }

            /*
            *
            * 名字 */
            private String name;

            public String getName() {
                return name;
            }

            /*
            *
            * 图片路径 */
            private String thumb;

            public String getThumb() {
                return thumb;
            }

            /*
            *
            * 标题 */
            private String title;

            public String getTitle() {
                return title;
            }

            public void setTypeId(String typeId) {
                this.typeId = typeId;
            }

            public void setProgramId(String programId) {
                this.programId = programId;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            @Override
            public String toString() {
                return "programList{" +
                        "typeId='" + typeId + '\'' +
                        ", programId='" + programId + '\'' +
                        ", name='" + name + '\'' +
                        ", thumb='" + thumb + '\'' +
                        ", title='" + title + '\'' +
                        '}';
            }
        }

    }
}
