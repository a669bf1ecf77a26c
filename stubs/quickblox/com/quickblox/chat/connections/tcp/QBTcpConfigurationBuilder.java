/* Stand-in for the QuickBlox SDK, written for this app: transport settings; the chat runs in-process, so they are kept only as given. */
package com.quickblox.chat.connections.tcp;

public class QBTcpConfigurationBuilder {
    private boolean autojoinEnabled;
    private int socketTimeout;

    public QBTcpConfigurationBuilder setAutojoinEnabled(boolean autojoinEnabled) {
        this.autojoinEnabled = autojoinEnabled;
        return this;
    }

    public QBTcpConfigurationBuilder setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return this;
    }
}
