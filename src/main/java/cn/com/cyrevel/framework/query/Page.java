/*
 * Paging window handed to a query. The start record and the page size are fixed at construction;
 * totalCount is the only field that changes, and it is filled in after the query.
 */
package cn.com.cyrevel.framework.query;

/**
 * 分页设置：起始记录、每页记录数，查询后回填总记录数
 */
public class Page {
    private int firstResult;
    private int maxResults;
    private int totalCount;

    public Page(int firstResult, int maxResults) {
        this.firstResult = firstResult;
        this.maxResults = maxResults;
    }

    public int getFirstResult() {
        return firstResult;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
