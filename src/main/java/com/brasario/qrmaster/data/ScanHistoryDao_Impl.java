/*
 * Implements ScanHistoryDao with Room, turning each call into SQL on the scan_history table and
 * turning result rows back into ScanHistory objects. Writes (insert, delete, updateFavorite,
 * clearAll, deleteMultiple) are suspend calls run through CoroutinesRoom.execute. Each one opens a
 * transaction and closes it in a finally block, so an exception skips setTransactionSuccessful and
 * the change is rolled back. The list reads return a Flow tied to the scan_history table name, so
 * Room runs the query again whenever that table changes. getById is a single suspend read that can
 * be cancelled. Every read builds rows the same way, turning the integer isFavorite column into a
 * boolean.
 */
package com.brasario.qrmaster.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class ScanHistoryDao_Impl implements ScanHistoryDao {
    /**
     * Every adapter, shared statement, query and transaction in this class goes through this one
     * database; the constructor gives it to each helper it builds.
     */
    private final RoomDatabase __db;
    /**
     * Built once in the constructor and reused by each delete call; it finds the row by id alone.
     */
    private final EntityDeletionOrUpdateAdapter<ScanHistory> __deletionAdapterOfScanHistory;
    /**
     * Built once and reused by each insert; its SQL and bind order are set in the constructor.
     */
    private final EntityInsertionAdapter<ScanHistory> __insertionAdapterOfScanHistory;
    /**
     * A shared statement is checked out with acquire and must be handed back with release after
     * use, which clearAll does in a finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearAll;
    /**
     * Handled with the same acquire and release pairing as the clear statement; updateFavorite
     * rebinds both parameters on each call.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateFavorite;

    public ScanHistoryDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfScanHistory = new EntityInsertionAdapter<ScanHistory>(__db) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) sends NULL for an entity whose id is 0, so the database picks the
                // key and insert returns it. A nonzero id is stored as given, and OR ABORT makes a
                // clash with an existing id fail the insert with an exception instead of replacing
                // the row.
                return "INSERT OR ABORT INTO `scan_history` (`id`,`content`,`format`,`timestamp`,`isFavorite`,`type`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ScanHistory entity) {
                // Bind positions 1 to 6 follow the column order in the INSERT text, so a change to
                // either must be made to both.
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getContent());
                statement.bindString(3, entity.getFormat());
                statement.bindLong(4, entity.getTimestamp());
                // The flag is stored as 1 or 0, and the readers below turn any nonzero value back
                // into true.
                statement.bindLong(5, entity.isFavorite() ? 1L : 0L);
                statement.bindString(6, entity.getType());
            }
        };
        this.__deletionAdapterOfScanHistory = new EntityDeletionOrUpdateAdapter<ScanHistory>(__db) {
            @Override
            protected String createQuery() {
                // Only the id column is matched, so the other fields of the passed entity make no
                // difference to which row is removed.
                return "DELETE FROM `scan_history` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ScanHistory entity) {
                // The only parameter is the id; an entity whose id matches no row deletes nothing
                // and raises no error.
                statement.bindLong(1, entity.getId());
            }
        };
        this.__preparedStmtOfUpdateFavorite = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Parameter 1 is the new flag and parameter 2 is the id, and updateFavorite binds
                // them in that same order.
                return "UPDATE scan_history SET isFavorite = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row in the table is removed.
                return "DELETE FROM scan_history";
            }
        };
    }

    @Override
    public Object insert(final ScanHistory scanHistory, Continuation<? super Long> $completion) {
        // The true argument asks Room to run the Callable on its transaction executor, off the
        // caller's thread, and to resume the coroutine with the returned id.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // Begin, mark successful, then end in finally: if the insert throws, the success
                // mark is never set and endTransaction rolls the work back.
                __db.beginTransaction();
                try {
                    // For a row inserted with id 0, this is the key the database assigned, which
                    // is how callers learn the new id.
                    Long result = __insertionAdapterOfScanHistory.insertAndReturnId(scanHistory);
                    __db.setTransactionSuccessful();
                    return result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object delete(final ScanHistory scanHistory, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // handle binds the entity's id and runs the DELETE; its returned row count is
                    // ignored here.
                    __deletionAdapterOfScanHistory.handle(scanHistory);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object updateFavorite(final int id, final boolean isFavorite, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is bound before the transaction begins and released in the outer
                // finally, so it goes back to the shared pool even when the update or the
                // transaction throws.
                SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFavorite.acquire();
                _stmt.bindLong(1, isFavorite ? 1L : 0L);
                _stmt.bindLong(2, id);
                try {
                    __db.beginTransaction();
                    try {
                        // An id with no matching row changes nothing and still counts as success.
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfUpdateFavorite.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object clearAll(Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Uses the same acquire, transaction and release nesting as updateFavorite, with
                // no parameters to bind.
                SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfClearAll.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Flow<List<ScanHistory>> getAllHistory() {
        // The query is acquired once for each call to getAllHistory and shared by every re-run of
        // the Callable below. It is released only when that Callable is finalized.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM scan_history ORDER BY timestamp DESC", 0);
        // false means the read does not run in a transaction. The table-name array is what makes
        // the Flow emit a fresh list after each write to scan_history.
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"scan_history"}, new Callable<List<ScanHistory>>() {
            @Override
            public List<ScanHistory> call() throws Exception {
                // No cancellation signal is passed here; Flow collection is stopped through the
                // coroutine instead.
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    // The list is sized to the row count, so an empty table gives an empty list
                    // and never null.
                    List<ScanHistory> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        String _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        String _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
                        long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        // Any nonzero stored value reads as true and 0 reads as false, matching
                        // the 1 or 0 written by the insert adapter.
                        int _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
                        boolean _tmpIsFavorite = _tmp != 0;
                        String _tmpType = _cursor.getString(_cursorIndexOfType);
                        // The constructor arguments are in the order id, content, format,
                        // timestamp, isFavorite, type, the same order used by the other readers in
                        // this class.
                        _result.add(new ScanHistory(_tmpId, _tmpContent, _tmpFormat, _tmpTimestamp, _tmpIsFavorite, _tmpType));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flow<List<ScanHistory>> getHistoryByType(String type) {
        // The type is bound once, when the Flow is created. Filtering on another type needs a new
        // call and a new Flow.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM scan_history WHERE type = ? ORDER BY timestamp DESC", 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, type);
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"scan_history"}, new Callable<List<ScanHistory>>() {
            @Override
            public List<ScanHistory> call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    List<ScanHistory> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        String _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        String _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
                        long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        int _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
                        boolean _tmpIsFavorite = _tmp != 0;
                        String _tmpType = _cursor.getString(_cursorIndexOfType);
                        _result.add(new ScanHistory(_tmpId, _tmpContent, _tmpFormat, _tmpTimestamp, _tmpIsFavorite, _tmpType));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flow<List<ScanHistory>> getFavorites() {
        // The literal 1 matches what the insert adapter and updateFavorite write for true.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM scan_history WHERE isFavorite = 1 ORDER BY timestamp DESC", 0);
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"scan_history"}, new Callable<List<ScanHistory>>() {
            @Override
            public List<ScanHistory> call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    List<ScanHistory> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        String _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        String _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
                        long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        int _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
                        boolean _tmpIsFavorite = _tmp != 0;
                        String _tmpType = _cursor.getString(_cursorIndexOfType);
                        _result.add(new ScanHistory(_tmpId, _tmpContent, _tmpFormat, _tmpTimestamp, _tmpIsFavorite, _tmpType));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flow<List<ScanHistory>> searchHistory(String query) {
        // The parameter is wrapped in percent signs, so the term matches anywhere in content. For
        // example, "abc" becomes LIKE '%abc%' and matches "xxabcyy". An empty term becomes '%%',
        // which matches every row with non-null content. Percent or underscore characters inside
        // the term still act as LIKE wildcards.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM scan_history WHERE content LIKE '%' || ? || '%' ORDER BY timestamp DESC", 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, query);
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"scan_history"}, new Callable<List<ScanHistory>>() {
            @Override
            public List<ScanHistory> call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    List<ScanHistory> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        String _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        String _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
                        long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        int _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
                        boolean _tmpIsFavorite = _tmp != 0;
                        String _tmpType = _cursor.getString(_cursorIndexOfType);
                        _result.add(new ScanHistory(_tmpId, _tmpContent, _tmpFormat, _tmpTimestamp, _tmpIsFavorite, _tmpType));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Object getById(final long id, Continuation<? super ScanHistory> $completion) {
        // Unlike the Flow readers, this query runs once, and its statement is released as soon as
        // that run ends.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM scan_history WHERE id = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // The signal is passed to both execute and the query, so cancelling the calling coroutine
        // can stop the database read.
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<ScanHistory>() {
            @Override
            public ScanHistory call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    // The result stays null when no row has this id. Only the first row is read,
                    // since the id filter is expected to match at most one row.
                    ScanHistory _result = null;
                    if (_cursor.moveToFirst()) {
                        int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        String _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        String _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
                        long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        int _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
                        boolean _tmpIsFavorite = _tmp != 0;
                        String _tmpType = _cursor.getString(_cursorIndexOfType);
                        _result = new ScanHistory(_tmpId, _tmpContent, _tmpFormat, _tmpTimestamp, _tmpIsFavorite, _tmpType);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Released here because this statement serves a single run, while the Flow
                    // queries keep theirs for repeated runs.
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteMultiple(final List<Integer> ids, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The IN list is built with one placeholder per id. For example, ids [3, 7, 9]
                // give DELETE FROM scan_history WHERE id IN (?,?,?), and 3, 7 and 9 are bound to
                // positions 1, 2 and 3. A repeated id simply matches the same row again.
                StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                _stringBuilder.append("DELETE FROM scan_history WHERE id IN (");
                int _inputSize = ids.size();
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                String _sql = _stringBuilder.toString();
                // The statement is compiled again on every call because its placeholder count
                // depends on the list size, so it cannot be a shared statement like the others.
                SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
                int _argIndex = 1;
                for (Integer _item : ids) {
                    // Each Integer is unboxed to a long here, so the list must not contain null; a
                    // null element would throw NullPointerException before the transaction begins.
                    _stmt.bindLong(_argIndex, _item);
                    _argIndex++;
                }
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * The entity uses only int, long, boolean and String columns, so no type converter classes are
     * required and the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
