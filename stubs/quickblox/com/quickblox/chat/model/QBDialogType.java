/* Stand-in for the QuickBlox SDK, written for this app: dialog types. */
package com.quickblox.chat.model;

public enum QBDialogType {
    PRIVATE, GROUP
}
