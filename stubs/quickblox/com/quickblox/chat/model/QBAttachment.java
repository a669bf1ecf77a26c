/* Stand-in for the QuickBlox SDK, written for this app: a message attachment. */
package com.quickblox.chat.model;

import java.io.Serializable;

/**
 * Holds only type, url, id and name; the SDK's attachment also carries size.
 */
public class QBAttachment implements Serializable {
    private String type;
    private String url;
    private String id;
    private String name;

    public QBAttachment(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
