/*
 * Holds one downloadable item for a node: a title, a URL and a file size, kept as a serializable
 * value.
 */
package com.soldelin.sdm.node;

import java.io.Serializable;

public class Link implements Serializable {

    private long fileSize;
    private String title;
    private String url;

    public Link(String title, String url, long fileSize) {
        setTitle(title);
        setUrl(url);
        setFileSize(fileSize);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Requires a non-null, non-empty title; Node.addDownloadLink drops any link that fails this
     * check or hasUrl.
     */
    public boolean hasTitle() {
        return title != null && title.length() > 0;
    }

    public boolean hasUrl() {
        return url != null && url.length() > 0;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Leaves fileSize at its default of 0; Node uses this form for the extra entries read from a
     * node's links field.
     */
    public Link(String title, String url) {
        setTitle(title);
        setUrl(url);
    }
}
