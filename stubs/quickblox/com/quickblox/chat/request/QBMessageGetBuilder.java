/* Stand-in for the QuickBlox SDK, written for this app: paging, rules and sort of a dialog history request. */
package com.quickblox.chat.request;

import com.quickblox.core.request.QBRequestGetBuilder;

public class QBMessageGetBuilder extends QBRequestGetBuilder {
    private String sortDesc;

    public QBMessageGetBuilder sortDesc(String field) {
        sortDesc = field;
        return this;
    }

    /** The field to sort by, newest first, or null for the default (date_sent ascending). */
    public String getSortDesc() {
        return sortDesc;
    }
}
