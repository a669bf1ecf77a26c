/* Stand-in for the QuickBlox SDK, written for this app: paging and filter rules of a list request. */
package com.quickblox.core.request;

import java.util.ArrayList;
import java.util.List;

public class QBRequestGetBuilder {
    private int limit = 100;
    private int skip;
    private final List<String[]> rules = new ArrayList<>();

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public QBRequestGetBuilder addRule(String field, String operator, Object value) {
        rules.add(new String[]{field, operator, String.valueOf(value)});
        return this;
    }

    /** Each rule as {field, operator, value}, read by the server. */
    public List<String[]> getRules() {
        return rules;
    }
}
