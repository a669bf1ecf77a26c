/* Stand-in for the QuickBlox SDK, written for this app: push environments. */
package com.quickblox.messages.model;

public enum QBEnvironment {
    DEVELOPMENT
}
