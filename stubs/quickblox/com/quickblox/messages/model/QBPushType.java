/* Stand-in for the QuickBlox SDK, written for this app: push channels. */
package com.quickblox.messages.model;

public enum QBPushType {
    GCM
}
