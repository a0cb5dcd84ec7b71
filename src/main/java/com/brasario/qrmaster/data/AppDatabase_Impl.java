/*
 * Opens the SQLite file through Room's open helper. On first open it creates the scan_history
 * table and Room's master row. It keeps the invalidation tracker on that table, so observing
 * queries run again after writes. The DAO is made lazily and shared, clearAllTables empties the
 * table and compacts the file, and the remaining overrides report the DAO's converters and no
 * automatic migrations.
 */
package com.brasario.qrmaster.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of [AppDatabase], in the form its annotation processor writes: Room finds
 * it by name. The schema is the one `ScanHistory` declares.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Written only under the lock in scanHistoryDao, and volatile, so a thread reading it without
     * the lock sees a fully built DAO.
     */
    private volatile ScanHistoryDao _scanHistoryDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // Version 1 here has to match the version in AppDatabase's @Database annotation.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // AUTOINCREMENT stops SQLite from handing out the id of a deleted row again;
                // isFavorite is stored as an INTEGER.
                db.execSQL("CREATE TABLE IF NOT EXISTS `scan_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT NOT NULL, `format` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `type` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // RoomOpenHelper compares this stored hash on each later open with the two hashes
                // passed below, and the open fails when it matches neither.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c1d7e2a0f0b64c5e9a3f2b8d4e6a1c70')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `scan_history`");
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // Keeps the opened database for the base class and starts tracking writes, so
                // observing queries hear about changes.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c1d7e2a0f0b64c5e9a3f2b8d4e6a1c70", "5b0e7f3a9d2c4e6f8a1b3c5d7e9f0a2b");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // Tracks only scan_history, with empty view and shadow table maps, so any write to it
        // invalidates every query observing it.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "scan_history");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction. After it ends, the WAL is checkpointed, and VACUUM
            // runs only when no outer transaction is open, since SQLite refuses VACUUM inside one.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `scan_history`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(ScanHistoryDao.class, ScanHistoryDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<>();
    }

    @Override
    public ScanHistoryDao scanHistoryDao() {
        // Fast path without the lock once the DAO exists; the second check inside the lock keeps
        // two threads from each making one.
        if (_scanHistoryDao != null) {
            return _scanHistoryDao;
        } else {
            synchronized (this) {
                if (_scanHistoryDao == null) {
                    _scanHistoryDao = new ScanHistoryDao_Impl(this);
                }
                return _scanHistoryDao;
            }
        }
    }
}
