/*
 * Stand-in for the chat service's server side (QuickBlox's cloud), run in-process. The app's
 * backend stand-in (stubs/backend) creates chat users here when it assigns a chat user id, and
 * tests act as other chat users through it. The SDK classes of this folder work against it.
 */
package com.quickblox.server;

public final class ChatServer {
    private static final ChatServer INSTANCE = new ChatServer();

    public static ChatServer get() {
        return INSTANCE;
    }

    /** Creates the chat user with this login (or returns the one that exists) and gives its id. */
    public synchronized int createUser(String login, String fullName) {
        throw new UnsupportedOperationException("written in the quickblox stand-in");
    }
}
