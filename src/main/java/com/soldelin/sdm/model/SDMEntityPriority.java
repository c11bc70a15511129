/*
 * Keeps a user-chosen order of entity ids for one type name, stored as ORMLite rows. Instances
 * play two roles. Rows are built from a type name, id and priority. A manager is built from a type
 * name and a Context and lazily loads the rows into prioritiesList and an id-to-position map.
 * prioritize sorts id arrays by position and adds unknown ids at the end. goUp and goDown move one
 * id and mark the order changed, and save writes each row's list position back as its priority.
 */
package com.soldelin.sdm.model;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.soldelin.sdm.util.DatabaseHelper;
import com.soldelin.sdm.util.SerializableSparseArray;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A class to keep the order and priority of entities.
 */
public class SDMEntityPriority implements Serializable {
    private static final long serialVersionUID = 2938978454661741916L;

    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(index=true)
    String type_name;

    @DatabaseField(index=true)
    int type_id;

    /**
     * Type name used by a manager instance; the persisted type_name column is set only on rows.
     */
    private String typeName;
    
    @DatabaseField(index=true)
    int priority;

    /**
     * database helper for getting its dao and saving, loading of database must happen here.
     */
    private DatabaseHelper databaseHelper;

    /**
     * priorities list for keeping orders.
     */
    private List<SDMEntityPriority> prioritiesList;

    /**
     * A dictionary map to retrieve the order of an item by its typeID.
     */
    private SerializableSparseArray<Integer> prioritiesMap;

    /**
     * used to see if the list is changed and should be written in database.
     */
    private boolean isChanged = false;

    public SDMEntityPriority() {
        super();
    }

    public SDMEntityPriority(String type_name, int type_id, int priority) {
        this.id = -1;
        this.type_name = type_name;
        this.type_id = type_id;
        this.priority = priority;
    }

    public SDMEntityPriority(int id, String type_name, int type_id,
                             int priority) {
        super();
        this.id = id;
        this.type_name = type_name;
        this.type_id = type_id;
        this.priority = priority;
    }

    private void addEntityIfNotExists(int entityID) {
        // A new id gets the next position, so it sorts after every known id until it is moved.
        if (prioritiesMap.indexOfKey(entityID) < 0) {
            SDMEntityPriority newItem = new SDMEntityPriority(typeName, entityID, prioritiesList.size());
            prioritiesList.add(newItem);
            prioritiesMap.put(entityID, newItem.getPriority());
        }
    }
    
    public SDMEntityPriority(String typeName, Context context) {
        super();
        this.typeName = typeName;
        Log.d("SDMEntityPriority", "new DatabaseHelper");
        this.databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Try to retrieve the priority list from database.
     */
    private void loadPriorities(final String typeName, final DatabaseHelper databaseHelper) {
        // Reset before the query, so a failed query leaves the manager with an empty order.
        prioritiesMap = new SerializableSparseArray<Integer>();
        prioritiesList = new ArrayList<SDMEntityPriority>();
        try {
            Dao<SDMEntityPriority, Integer> priorityDao = databaseHelper.getPriorityDao();
            QueryBuilder<SDMEntityPriority, Integer> statementBuilder = priorityDao.queryBuilder();
            statementBuilder.orderBy("priority", true);
            statementBuilder.where().eq("type_name", typeName);
            PreparedQuery<SDMEntityPriority> preparedQuery = statementBuilder
                    .prepare();
            prioritiesList = priorityDao.query(preparedQuery);
            for (int i=0; i<prioritiesList.size(); i++) {
                // Maps each id to its index in the sorted list rather than to its stored priority
                // value, so gaps in stored priorities close up.
                prioritiesMap.put(prioritiesList.get(i).getTypeId(), i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true if type_name and type_id equals to the given parameters.
     */
    public boolean equals(String typeName, int typeID) {
        // A null typeName gives false.
        return (typeName != null && this.type_name.equals(typeName) && this.type_id == typeID);
    }

    public int getId() {
        return id;
    }

    public synchronized List<SDMEntityPriority> getPrioritiesList() {
        // Loads on first use; a null map, not the list, shows that loading has not happened yet.
        if (prioritiesMap == null) {
            loadPriorities(typeName, databaseHelper);
        }
        return this.prioritiesList;
    }

    /**
     * Position of this object in the priority list; lower values come first.
     * 
     * @return int
     */
    public int getPriority() {
        return priority;
    }

    public int getTypeId() {
        return type_id;
    }

    /**
     * Moves entities[index] down by moving the next entity up, so it does something only when
     * index is below length-1.
     */
    public void goDown(int[] entities, int index) {
        goUp(entities, index+1);
    }

    /**
     * Swaps entities[index] with the entity before it in the stored order, then sorts entities
     * again. The map must already be loaded by prioritize or getPriority, and entities must be in
     * the priority order that prioritize leaves, so that aPos comes after bPos. Example: list
     * [A,B,C], entities [A,B,C], index 2 gives aPos 2 and bPos 1. Inserting C at 1 gives
     * [A,C,B,C], removing index 3 gives [A,C,B], and entities becomes [A,C,B].
     */
    public synchronized void goUp(int[] entities, int index) {
        if (index > 0 && index < entities.length) {
            int aPos = prioritiesMap.get(entities[index]);
            int bPos = prioritiesMap.get(entities[index - 1]);
            // Inserting at bPos shifts the moved item from aPos to aPos+1, which is why that index
            // is removed.
            prioritiesList.add(bPos, prioritiesList.get(aPos));
            prioritiesList.remove(aPos + 1);
            prioritiesMap.clear();
            // Rebuilt in full because every position from bPos to aPos has changed.
            for (int i = 0; i < prioritiesList.size(); i++) {
                prioritiesMap.put(prioritiesList.get(i).getTypeId(), i);
            }
            isChanged = true;
            prioritize(entities);
        }
    }

    /**
     * Sort the given entity ids by their stored priority.
     */
    public synchronized void prioritize(int[] entities) {
        if (prioritiesMap == null) {
            loadPriorities(typeName, databaseHelper);
        }
        for (int id : entities) {
            addEntityIfNotExists(id);
        }
        // Exchange sort by ascending map position, O(n²). Example: with map {A:0, B:1} and
        // entities [B, X, A], X is added at position 2 and the array ends as [A, B, X].
        for (int i = 0; i < entities.length - 1; i++) {
            for (int j = i + 1; j < entities.length; j++) {
                if (prioritiesMap.get(entities[i]) > prioritiesMap.get(entities[j])) {
                    // Swap i'th and j'th entities
                    int k = entities[i];
                    entities[i] = entities[j];
                    entities[j] = k;
                }
            }
        }
    }

    /**
     * Save the priorities to get them back on application restart.
     */
    public synchronized void save() {
        // Writes only after goUp or goDown has changed the order.
        if (isChanged) {
            try {
                Dao<SDMEntityPriority, Integer> priorityDao = databaseHelper
                        .getPriorityDao();
                for (int i=0; i<prioritiesList.size(); i++) {
                    SDMEntityPriority item = prioritiesList.get(i);
                    // Each row's priority is rewritten to its list position before it is written.
                    item.setPriority(i);
                    // Rows still at id -1 from the three-argument constructor are inserted, and
                    // rows loaded from the database are updated.
                    if (item.getId() == -1) {
                        priorityDao.create(item);
                    } else {
                        priorityDao.update(item);
                    }
                }
                Log.d(getClass().getSimpleName(), priorityDao.countOf() + " competitions saved.");
                isChanged = false;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return id + ":" + type_name + ":" + type_id + ":" + priority;
    }

    /**
     * Loads on first use, adds an unknown id at the end, and returns the id's position in the
     * order.
     */
    public synchronized int getPriority(int id) {
        if (prioritiesMap == null) {
            loadPriorities(typeName, databaseHelper);
        }
        addEntityIfNotExists(id);
        return prioritiesMap.get(id);
    }
}
