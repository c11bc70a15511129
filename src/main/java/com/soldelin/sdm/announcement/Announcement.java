/*
 * Holds one announcement built from a JSON object: its name, type, title and content lines, plus a
 * visited flag that AnnouncementHandler sets and stores. The no-argument constructor's defaults
 * (type "none", empty name) are what AnnouncementHandler.loadAnnouncement treats as no stored
 * entry.
 */
package com.soldelin.sdm.announcement;

import com.soldelin.sdm.util.SdmUtils;

import java.util.ArrayList;

import org.json.simple.JSONArray;

public class Announcement {
    private String name;
    private String type;
    private ArrayList<String> content;
    private String title;
    private boolean visited;

    /**
     * Each element of a "content" JSON array becomes one string via toString(). A missing or
     * non-array value leaves an empty list. The local named content shadows the field, which is
     * why the loop writes through this.content.
     */
    private void parseFields(Object message) {
        setName(SdmUtils.optString(message, "name"));
        setType(SdmUtils.optString(message, "type"));
        setTitle(SdmUtils.optString(message, "title"));
        content = new ArrayList<String>();
        Object content = SdmUtils.optValue(message, "content");
        if (content instanceof JSONArray) {
            JSONArray contents = (JSONArray) content;
            for (int i = 0; i < contents.size(); i++) {
                this.content.add(contents.get(i).toString());
            }
        }
    }

    public Announcement() {
        this.visited = false;
        this.type = "none";
        this.name = "";
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * The version is whatever SdmUtils.parseLeadingInt reads from the name. A null name gives -1,
     * which fails every version comparison in AnnouncementHandler.
     */
    public int getVersion() {
        int version = -1;
        if (name != null) {
            version = SdmUtils.parseLeadingInt(name);
        }
        return version;
    }

    public boolean isVisited() {
        return visited;
    }

    @Override
    public String toString() {
        return type + "_" + name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getContent() {
        return content;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    /**
     * Unlike the no-argument constructor, this one presets neither type "none" nor an empty name;
     * both take whatever the lookups return.
     */
    public Announcement(Object announcement) {
        parseFields(announcement);
    }
}
