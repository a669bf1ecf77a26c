/* Stand-in for the QuickBlox SDK, written for this app: a request's error. */
package com.quickblox.core.exception;

public class QBResponseException extends Exception {
    public QBResponseException(String message) {
        super(message);
    }
}
