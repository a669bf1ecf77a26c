/* Stand-in for the QuickBlox SDK, written for this app: the service zone setting. */
package com.quickblox.core;

public enum ServiceZone {
    DEVELOPMENT
}
