/* Stand-in for the QuickBlox SDK, written for this app: the chat connection factory; the chat runs in-process. */
package com.quickblox.chat.connections.tcp;

public class QBTcpChatConnectionFabric {
    private final QBTcpConfigurationBuilder builder;

    public QBTcpChatConnectionFabric(QBTcpConfigurationBuilder builder) {
        this.builder = builder;
    }
}
