/*
 * Holds at most capacity notifications in a list ordered by creation timestamp, oldest first,
 * alongside a map from change id to that item's list index and removal time. Removed ids stay in
 * the map as tombstones, so a re-delivered notification is accepted only if it is newer than the
 * removed one, until purgeExpired drops tombstones older than a week. Every mutation sets the
 * transient dirty flag, which callers read with isDirty and clear with resetDirty. The map indices
 * must be kept in step with the list, so each insertion or removal reindexes the items that
 * shifted.
 */
package com.soldelin.sdm.notification;

import android.util.Log;

import com.soldelin.sdm.util.SdmUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Primary data structure for tracking notifications
 */
public class SDMNotifications implements Serializable {

    /**
     * A custom entry keeping track of indices and status
     */
    private class SDMNotificationStatus implements Serializable {
        /**
         * Position of the item in notificationSorted; stale once the entry is removed.
         */
        public int indexInSorted;
        public long createdAt;
        /**
         * Zero while live; isRemoved relies on a removal time greater than 0.
         */
        public long removedAt;

        public SDMNotificationStatus(int oldStatusIndex, long createdAt) {
            indexInSorted = oldStatusIndex;
            this.createdAt = createdAt;
            removedAt = 0;
        }

        public boolean isRemoved() {
            return (removedAt > 0);
        }
    }

    private int capacity;
    private HashMap<Integer, SDMNotificationStatus> notificationLookup;
    private ArrayList<SDMNotification> notificationSorted;
    private int notSeen;
    private transient boolean dirty;
    /**
     * Highest timestamp of any rejected add, starting at -1 when none have been rejected.
     */
    private transient long lastRejectedAt;

    public SDMNotifications(int notificationCapacity) {
        capacity = notificationCapacity;
        notificationLookup = new HashMap<>(notificationCapacity);
        notificationSorted = new ArrayList<>(notificationCapacity);
        notSeen = 0;
        dirty = false;
        lastRejectedAt = -1;
    }

    /**
     * Returns true only when the list changed. A tombstone created at 100 rejects an incoming
     * timestamp of 100 but accepts 101; a live entry is replaced only by a strictly newer
     * timestamp.
     */
    public boolean addOrUpdate(SDMNotification notification) {
        int id = notification.getChange().getId();
        long timestamp = notification.getChange().getCreated();
        SDMNotificationStatus status = notificationLookup.get(id);

        if (status == null || (status.isRemoved() && timestamp > status.createdAt)) {
            // new notification
            if (notificationSorted.size() >= capacity) {
                // At capacity the oldest item, at index 0, is evicted and left as a tombstone.
                remove(notificationSorted.get(0).getChange().getId());
            }
            insertSorted(notification);
            setDirty(true);
            Log.d(SDMNotifications.class.getSimpleName(), "Add notification " + id);
            return true;
        }
        else if (status.isRemoved()) {
            // reject: not newer than created date
            lastRejectedAt = Math.max(timestamp, lastRejectedAt);
            return false;
        }
        else {
            SDMNotification oldNotification = notificationSorted.get(status.indexInSorted);
            long oldCreated = oldNotification.getChange().getCreated();
            if (timestamp > oldCreated) {
                // update
                remove(oldNotification.getChange().getId());
                insertSorted(notification);
                setDirty(true);
                Log.d(SDMNotifications.class.getSimpleName(), "Update notification " + id);
                return true;
            }
            else {
                // reject: not newer than old item
                lastRejectedAt = Math.max(timestamp, lastRejectedAt);
                return false;
            }
        }
    }

    /**
     * Ids that are unknown or already removed are ignored. Removing from the list shifts later
     * items left, so they are reindexed from the removed position.
     */
    public void remove(int id) {
        SDMNotificationStatus status = notificationLookup.get(id);
        if (status != null && !status.isRemoved()) {
            notificationSorted.remove(status.indexInSorted);
            setDirty(true);
            status.removedAt = SdmUtils.currentTimestamp();

            reindex(status.indexInSorted);
        }
    }

    /**
     * Matches on entity id; every match becomes a tombstone, and the whole list is reindexed since
     * the gaps can be anywhere.
     */
    public void removeByType(int entityId) {
        ArrayList<SDMNotification> found = new ArrayList<>();

        for (int i = 0; i < notificationSorted.size(); i++) {
            SDMNotification notification = notificationSorted.get(i);
            if (notification.getChange().getEntityId() == entityId) {
                int id = notification.getChange().getId();
                notificationLookup.get(id).removedAt = SdmUtils.currentTimestamp();
                found.add(notification);
            }
        }

        if (found.size() > 0) {
            notificationSorted.removeAll(found);
            setDirty(true);
            reindex(0);
        }
    }

    public int getNotSeen() {
        return notSeen;
    }

    public void setNotSeen(int n) {
        if (notSeen != n) {
            notSeen = n;
            setDirty(true);
        }
    }

    /**
     * Drops the tombstones too, so earlier ids are accepted again; with an empty list nothing is
     * cleared, even if tombstones remain.
     */
    public void clear() {
        if (notificationSorted.size() > 0) {
            notificationLookup.clear();
            notificationSorted.clear();
            notSeen = 0;
            setDirty(true);
        }
    }

    public void resetDirty() {
        setDirty(false);
    }

    public int size() {
        return notificationSorted.size();
    }

    public void purgeExpired() {
        int day, week;
        // These are second counts, so week is 604800, which spans a week only if currentTimestamp
        // counts seconds.
        day = 60 * 60 * 24;
        week = day * 7;
        Iterator<Integer> it = notificationLookup.keySet().iterator();
        ArrayList<Integer> toRemove = new ArrayList<>();
        while (it.hasNext()) {
            int id = it.next();
            SDMNotificationStatus s = notificationLookup.get(id);

            if (s.isRemoved() && s.removedAt < (SdmUtils.currentTimestamp() - week)) {
                toRemove.add(id);
            }
        }

        if (toRemove.size() > 0) {
            Log.d("SDMNotifications", "" + toRemove.size() + " entries removed from notificationLookup");
            // The ids are collected first and removed afterwards, so the map is not changed while
            // its key iterator runs.
            notificationLookup.keySet().removeAll(toRemove);
            setDirty(true);
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    private void reindex(int indexStart) {
        for (int i = indexStart; i < notificationSorted.size(); i++) {
            int id = notificationSorted.get(i).getChange().getId();
            SDMNotificationStatus s = notificationLookup.get(id);
            s.indexInSorted = i;
        }
    }

    /**
     * Scans backwards from the newest item while the new timestamp is smaller, so an equal
     * timestamp lands after existing items. With [10, 20, 30], inserting 25 stops at 20 (i = 1),
     * places 25 at index 2 and reindexes from index 3 for 30; inserting 40 appends; inserting 5
     * ends at i = -1 and goes to index 0.
     */
    private void insertSorted(SDMNotification notification) {
        int i, len;

        len = notificationSorted.size() - 1;
        i = len;

        long timestamp = notification.getChange().getCreated();
        int id = notification.getChange().getId();

        while (i >= 0) {
            SDMNotification n = notificationSorted.get(i);
            if (timestamp < n.getChange().getCreated()) {
                i--;
            } else {
                break;
            }
        }

        if (i == len) {
            notificationSorted.add(notification);
        }
        else {
            notificationSorted.add(i + 1, notification);
            // Starts past the new item, whose status is not in the map until the put below.
            reindex(i+2);
        }

        SDMNotificationStatus status = new SDMNotificationStatus(i + 1, timestamp);
        notificationLookup.put(id, status);
    }

    public long getLastRejectedAt() {
        return lastRejectedAt;
    }

    public SDMNotification getNewest() {
        // The last list element has the highest creation timestamp.
        return (notificationSorted.size() > 0) ? get(notificationSorted.size() - 1) : null;
    }

    public SDMNotification get(int i) {
        return notificationSorted.get(i);
    }

    private void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
