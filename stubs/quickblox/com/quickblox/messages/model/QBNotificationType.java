/* Stand-in for the QuickBlox SDK, written for this app: notification types. */
package com.quickblox.messages.model;

public enum QBNotificationType {
    PUSH
}
