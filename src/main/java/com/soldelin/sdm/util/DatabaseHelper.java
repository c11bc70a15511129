/*
 * Opens an OrmLite-managed SQLite database and creates the SDMEntityPriority table when the
 * database is first made. An upgrade reruns the create step, and callers reach the table through a
 * Dao that is built once and then cached.
 */
package com.soldelin.sdm.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.soldelin.sdm.model.SDMEntityPriority;

import java.sql.SQLException;

/**
 * Opens the app's database and hands out the Dao of the entity priorities.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "sdm.db";
    private static final int DATABASE_VERSION = 1;

    private Dao<SDMEntityPriority, Integer> priorityDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // The if-not-exists form lets onUpgrade call this again without failing on an existing
            // table. A failure is only logged, so the database still opens, without the table.
            TableUtils.createTableIfNotExists(connectionSource, SDMEntityPriority.class);
        } catch (SQLException e) {
            Log.d(getClass().getSimpleName(), "table not created: " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only a missing table gets created; an existing table keeps its columns unchanged.
        onCreate(database, connectionSource);
    }

    /**
     * Synchronized so that two threads asking at the same time share one Dao.
     */
    public synchronized Dao<SDMEntityPriority, Integer> getPriorityDao() throws SQLException {
        if (priorityDao == null) {
            priorityDao = getDao(SDMEntityPriority.class);
        }
        return priorityDao;
    }
}
