/*
 * Keeps one shared instance per entity id. addOrUpdate either stores a new entity, or merges it
 * into the stored one through attachTo and returns the stored instance, so callers should keep the
 * returned object. Each method is synchronized on the cache and also brackets its map access with
 * SDMConcurrent calls.
 */
package com.soldelin.sdm.model;

import android.util.Log;

import com.soldelin.sdm.util.SDMConcurrent;

import java.util.HashMap;

public class EntityCache {
	private SDMConcurrent concurrent;
	private String tag;
    private HashMap<Integer, SDMEntity> entities = new HashMap<Integer, SDMEntity>(150);
    
    public EntityCache(Class<?> c) {
        this.tag = c.getSimpleName();
        this.concurrent = new SDMConcurrent();
    }

	public synchronized SDMEntity addOrUpdate(SDMEntity e) {
		// Null entities and entities with id -1 are not stored; they are logged and returned
		// unchanged.
		if (e != null && e.getId() != -1) {
            SDMEntity m = get(e.getId());
            String mess = "";
            if (m == null) {
                concurrent.beginWrite();
                entities.put(e.getId(), e);
                concurrent.unlockAll();
	            mess = " [" + e.getId() + " added]";
	            m = e;
            } else {
            	// A different object with the same id updates the stored one, and the stored one
            	// stays the returned instance.
            	if (m != e) {
            		m.attachTo(e);
		            mess = " [" + e.getId() + " updated]";
            	} else {
		            mess = " [" + e.getId() + " already exists]";
		            m = e;
            	}
            }
            Log.d(tag, "size: " + size() + mess);
            return m;
        } else {
            Log.d(tag, "empty entity");
        }
		return e;
	}
	
	public synchronized SDMEntity get(int id) {
        concurrent.beginRead();
        SDMEntity result = entities.get(id);
        concurrent.endRead();
		return result;
	}

    public synchronized int size() {
        concurrent.beginRead();
        int size = this.entities.size();
        concurrent.endRead();
		return size;
    }
}
