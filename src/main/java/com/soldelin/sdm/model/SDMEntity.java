/*
 * Base model for server entities. Subclasses supply fillFrom to read parsed data, create to build
 * another instance of their type, and createLoader to fetch themselves. loadAsync runs the loader
 * on an SDMAsyncReceive task and keeps that task, so a new load cancels the one before it.
 * parseEntities and parseList turn a JSON object or array into entities through create, and
 * equality depends on the id alone.
 */
package com.soldelin.sdm.model;

import android.content.Context;
import android.util.SparseArray;

import com.soldelin.sdm.info.SDMInfo;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMAsyncReceive;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SerializableSparseArray;
import com.soldelin.sdm.util.TaskCallback;
import com.soldelin.sdm.util.SdmUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;
import org.json.simple.JSONArray;

public class SDMEntity extends SDMImagable {
    /**
     * Transient, so a deserialized entity has no running load.
     */
    private transient SDMAsyncReceive<SDMEntity> asyncTask;
    private boolean isFull = false;
    private boolean isReady = false;
    private int id;
    private String tag;

    public SDMEntity() {
        // -1 marks an entity with no id; EntityCache does not store such entities.
        id = -1;
    }

    public SDMEntity(Object data) {
        if (data != null) {
            // fillFrom is a virtual call made during construction. It runs before the subclass's
            // own field initializers, and any of those initializers would then overwrite the
            // fields it set.
            fillFrom(data);
        } else {
            setId(-1);
        }
    }

    public SDMEntity(int id) {
        this.id = id;
    }

    /** The entity's title for logs; entities with a title of their own (Node) give it. */
    public String getTitle() {
        return getClass().getSimpleName() + " " + id;
    }

    public SDMEntity copy() {
        throw new NotImplementedException("Not implemented");
    }

    public SDMFunction<SDMEntity, Response> createLoader(SDMEntity entity) {
        throw new NotImplementedException("Not implemented");
    }

    public void fillFrom(Object data) {
        throw new NotImplementedException("Not implemented!");
    }

    public void attachTo(SDMEntity entity) {
        throw new NotImplementedException("Not implemented!");
    }

    /**
     * Cancels any running load, then starts a task that runs the loader from createLoader(e) with
     * taskCallback; the overload below passes a tag instead of a callback.
     */
    public void loadAsync(SDMEntity e,
                                TaskCallback taskCallback) {
        if (isLoading()) {
            cancelLoading();
        }
        SDMAsyncReceive<SDMEntity> task =
                new SDMAsyncReceive<SDMEntity>(this.createLoader(e), taskCallback);
        task.start();
        asyncTask = task;
    }

    public void loadAsync(SDMEntity e, String tag) {
        if (isLoading()) {
            cancelLoading();
        }
        SDMAsyncReceive<SDMEntity> task =
                new SDMAsyncReceive<SDMEntity>(this.createLoader(e), tag);
        task.start();
        asyncTask = task;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isValid() {
        throw new NotImplementedException("Not implemented!");
    }

    public boolean isFull() {
        return isFull;
    }

    public boolean isReady() {
        return isReady;
    }

    public boolean isLoading() {
        // A cancelled task counts as not loading.
        return asyncTask != null && !asyncTask.isCancelled();
    }

    public boolean isEmpty() {
        return false;
    }

    public void cancelLoading() {
        if (isLoading()) {
            asyncTask.cancel(true);
        }
        // Cleared even when the task was already cancelled, so isLoading stays false until the
        // next loadAsync.
        asyncTask = null;
    }

    public int getId() {
        return id;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }

    public List<SDMInfo> getInfos(Context context) {
        throw new NotImplementedException("Not implemented!");
    }

    /**
     * Each value under each key goes through create. Entries are keyed by the created entity's id,
     * not by the JSON key, so when two values share an id only the later one is kept.
     */
    public SerializableSparseArray<SDMEntity> parseEntities(Object data) {
        SerializableSparseArray<SDMEntity> entities = new SerializableSparseArray<SDMEntity>();
        Iterator<String> iter = SdmUtils.jsonKeys(data);
        if (iter != null) {
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = SdmUtils.optValue(data, key);
                SDMEntity entity = create(value);
                entities.put(entity.getId(), entity);
            }
        }
        return entities;
    }

    public List<SDMEntity> parseList(Object data) {
        List<SDMEntity> list = new ArrayList<SDMEntity>();
        // An array keeps its order and duplicates. Any other data goes through parseEntities, so
        // the list is sorted by ascending id, as SparseArray keeps its keys sorted, and holds one
        // entity per id.
        if (data instanceof JSONArray) {
            JSONArray array = (JSONArray) data;
            for (int i = 0; i < array.size(); i++) {
                list.add(create(array.get(i)));
            }
        } else {
            SparseArray<SDMEntity> entities = parseEntities(data);
            for (int i = 0; i < entities.size(); i++) {
                list.add(entities.get(entities.keyAt(i)));
            }
        }
        return list;
    }

    public SDMEntity create(Object data) {
        throw new NotImplementedException("Not implemented!");
    }

    public void setId(int id) {
        this.id = id;
    }

    public SDMEntity setFull(boolean isFull) {
        this.isFull = isFull;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only, so entities of different subclasses with equal ids are equal.
        return o instanceof SDMEntity && ((SDMEntity) o).getId() == getId();
    }

    public String getTag() {
        return tag;
    }
}
