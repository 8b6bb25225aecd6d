package me.belnovo.zhibo.adapter.paging.model;

/**
 * 分页状态：总页数、下一页（或已加载条数），以及是否已无更多数据
 */
public class PageInfo {
    private int totalPage = -1;
    private int nextPageIndex = 0;
    private int pageSize = 20;

    /**
     * 是否已无可加载的下一页（下一页为 0 或 -1，或已超过总页数）
     */
    public boolean isLoading() {
        return nextPageIndex <= 0 || (totalPage != -1 && nextPageIndex > totalPage);
    }

    public void reset() {
        totalPage = -1;
        nextPageIndex = 0;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setNextPageIndex(int nextPageIndex) {
        this.nextPageIndex = nextPageIndex;
    }

    public int getNextPageIndex() {
        return nextPageIndex;
    }

    public int getPageStart() {
        return Math.max(nextPageIndex, 0) * pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
