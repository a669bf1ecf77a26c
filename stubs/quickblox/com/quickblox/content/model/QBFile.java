/* Stand-in for the QuickBlox SDK, written for this app: a stored file; publicUrl is a file: URL of its copy on disk. */
package com.quickblox.content.model;

import java.io.Serializable;

public class QBFile implements Serializable {
    private Integer id;
    private String publicUrl;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }
}
