/* Stand-in for the QuickBlox SDK, written for this app: page (from 1) and page size of a user list request. */
package com.quickblox.core.request;

public class QBPagedRequestBuilder {
    private int page = 1;
    private int perPage = 10;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPerPage() {
        return perPage;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }
}
