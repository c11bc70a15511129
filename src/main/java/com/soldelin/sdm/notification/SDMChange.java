/*
 * Holds one change record read from a JSON-like object through SdmUtils lookups keyed "chid",
 * "ctype", "eid", "field", "old", "new" and "created". The change type adds meaning. For type 20,
 * parse reads the new value as JSON into an SDMEvent. getEntityType reports type 30 as a player
 * and every other type as a match.
 */
package com.soldelin.sdm.notification;

import com.soldelin.sdm.match.model.SDMEvent;
import com.soldelin.sdm.util.SdmUtils;

import java.io.Serializable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SDMChange implements Serializable {

    private int id;

    public int getChangeType() {
        return changeType;
    }

    private int changeType;

    public void setId(int id) {
        this.id = id;
    }

    public int getEntityId() {
        return entityId;
    }

    public String getEntityType() {
        if (getChangeType() == 30) {
            return "player";
        }
        return "match";
    }

    public SDMEvent getEvent() {
        return event;
    }

    public String getField() {
        return field;
    }

    public int getId() {
        return id;
    }

    public String getNewValue() {
        return newValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    @Override
    public String toString() {
        return getId() + " " + getChangeType() + " " + getEntityId() + " " + getField() + " " + getCreated();
    }

    private int entityId;
    private String oldValue;
    private String newValue;
    private long created;

    private SDMEvent event;
    private String field;

    public SDMChange(Object jsonObject) {
        // The constructor runs parse at once, so every field is filled from the given object.
        parse(jsonObject);
    }

    /**
     * Parse can run again on the same instance and overwrites each field. The event, however, is
     * set only for type 20, so an earlier event survives when the object is parsed again into
     * another type.
     */
    public void parse(Object jsonObject) {
        setId(SdmUtils.optInt(jsonObject, "chid"));
        setChangeType(SdmUtils.optInt(jsonObject, "ctype"));
        setEntityId(SdmUtils.optInt(jsonObject, "eid"));
        setField(SdmUtils.optString(jsonObject, "field"));
        setOldValue(SdmUtils.optString(jsonObject, "old"));
        setNewValue(SdmUtils.optString(jsonObject, "new"));
        setCreated(SdmUtils.optLong(jsonObject, "created"));

        // A player event change carries the event as JSON in its new value
        if (getChangeType() == 20) {
            try {
                JSONParser parser = new JSONParser();
                // A new value that is not valid JSON makes the parser throw ParseException. The
                // trace is printed and the event keeps its earlier value, which is null on a fresh
                // object.
                JSONObject object  = (JSONObject) parser.parse(getNewValue());
                setEvent(new SDMEvent(object, -1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public long getCreated() {
        return created;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }


    public void setField(String field) {
        this.field = field;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setEvent(SDMEvent event) {
        this.event = event;
    }
}
