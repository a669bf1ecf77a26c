/*
 * Stand-in for Firebase instance id's result, written for this app (replaces the FCM registration
 * token answer).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
