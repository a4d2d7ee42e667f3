package com.pelvevik.app.gaoshifu.bean;

/**
 * Paging state of a list screen: the server operation, the page to load (from 1), the page size
 * and whether more pages may be loaded.
 */
public class Page {
    private String oper;
    private int pageIndex = 1;
    private int pageSize = 10;
    private boolean refreshAble = true;

    public Page() {
    }

    public Page(String oper) {
        this.oper = oper;
    }

    public String getOper() {
        return oper;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isRefreshAble() {
        return refreshAble;
    }

    public void setRefreshAble(boolean refreshAble) {
        this.refreshAble = refreshAble;
    }
}
