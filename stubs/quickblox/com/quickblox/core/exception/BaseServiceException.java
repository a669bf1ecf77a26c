/* Stand-in for the QuickBlox SDK, written for this app: thrown when there is no session token. */
package com.quickblox.core.exception;

public class BaseServiceException extends Exception {
    public BaseServiceException(String message) {
        super(message);
    }
}
