/* Stand-in for the QuickBlox SDK, written for this app: a chat message. dateSent is in seconds; the server stamps
 * id and senderId when it is sent. */
package com.quickblox.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class QBChatMessage implements Serializable {
    private String id;
    private String body;
    private long dateSent;
    private boolean saveToHistory;
    private boolean markable;
    private Integer senderId;
    private ArrayList<Integer> readIds = new ArrayList<>();
    private ArrayList<QBAttachment> attachments = new ArrayList<>();
    private HashMap<String, String> properties = new HashMap<>();

    public QBChatMessage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public boolean isSaveToHistory() {
        return saveToHistory;
    }

    public void setSaveToHistory(boolean saveToHistory) {
        this.saveToHistory = saveToHistory;
    }

    public boolean isMarkable() {
        return markable;
    }

    /**
     * Only stored here: the server sends read receipts whether or not a message is markable, while
     * the SDK asks for receipts only on markable messages.
     */
    public void setMarkable(boolean markable) {
        this.markable = markable;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public Collection<Integer> getReadIds() {
        return readIds;
    }

    public void setReadIds(Collection<Integer> readIds) {
        this.readIds = new ArrayList<>(readIds);
    }

    public Collection<QBAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(Collection<QBAttachment> attachments) {
        this.attachments = new ArrayList<>(attachments);
    }

    public void addAttachment(QBAttachment attachment) {
        attachments.add(attachment);
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }
}
