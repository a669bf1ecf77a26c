/* Stand-in for the QuickBlox SDK, written for this app: account settings. The service runs in-process, so the
 * endpoints and credentials are kept only as given. */
package com.quickblox.auth.session;

import android.content.Context;

import com.quickblox.core.ServiceZone;

public final class QBSettings {
    private static final QBSettings INSTANCE = new QBSettings();
    private String applicationId;
    private String accountKey;
    private String apiEndpoint;
    private String chatEndpoint;
    private ServiceZone zone;

    public static QBSettings getInstance() {
        return INSTANCE;
    }

    public QBSettings init(Context context, String applicationId, String authKey, String authSecret) {
        this.applicationId = applicationId;
        return this;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public void setEndpoints(String apiEndpoint, String chatEndpoint, ServiceZone zone) {
        this.apiEndpoint = apiEndpoint;
        this.chatEndpoint = chatEndpoint;
        this.zone = zone;
    }

    public ServiceZone getZone() {
        return zone;
    }

    public void setZone(ServiceZone zone) {
        this.zone = zone;
    }
}
