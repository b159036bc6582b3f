/*
 * Opens the app's SQLite database through ORMLite and hands out cached DAOs for accounts, likebox
 * folders and search history. One shared instance comes from initDatabase, and each getter builds
 * its DAO on first call and reuses it afterwards. Table metadata comes from the ORMLite config
 * resource; tables are created on first open and dropped and rebuilt on any version change.
 */
package com.dalrebex.android.stockphoto.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.database.dao.LikeboxFolderDB;
import com.dalrebex.android.stockphoto.database.dao.SearchHistoryDB;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "BrowsingApp.db";
    /**
     * Raising this number makes the next open run onUpgrade, which deletes every stored row in the
     * three tables.
     */
    private static final int DATABASE_VERSION = 2;

    private Dao<AccountDB, Integer> accountDao;

    private RuntimeExceptionDao<AccountDB, Integer> accountRuntimeDao = null;

    private RuntimeExceptionDao<LikeboxFolderDB, Integer> likeboxRuntimeDao = null;

    private RuntimeExceptionDao<SearchHistoryDB, Integer> historyRuntimeDao = null;

    /**
     * Set on the first initDatabase call and never cleared here, so later calls ignore their
     * Context argument.
     */
    private static DatabaseHelper helper;

    public DatabaseHelper(Context context) {
        // The raw config resource holds the table metadata that DatabaseConfigUtil writes, so it
        // must be regenerated whenever annotated fields change or it will no longer match the
        // entity classes.
        super(context,
                DATABASE_NAME,
                null,
                DATABASE_VERSION,
                R.raw.ormlite_config // use the ormlite_config text file, which caches all the meta-data
        );
    }

    public static DatabaseHelper initDatabase(Context context) {
        if (helper == null)
            helper = new DatabaseHelper(context);
        return helper;
    }

    @Override
    public void close() {
        // Clearing these DAO fields after the superclass closes makes the next getter call build a
        // fresh DAO instead of returning one bound to the closed helper.
        super.close();
        accountDao = null;
        accountRuntimeDao = null;
        likeboxRuntimeDao = null;
    }

    /**
     * RuntimeExceptionDao wraps the ORMLite DAO so SQL failures surface as unchecked
     * RuntimeExceptions rather than checked SQLExceptions.
     */
    public RuntimeExceptionDao<AccountDB, Integer> getAccountDao() {
        if (accountRuntimeDao == null) {
                accountRuntimeDao = getRuntimeExceptionDao(AccountDB.class);
        }
        return accountRuntimeDao;
    }

    /**
     * This checked-exception DAO for the account table is cached apart from accountRuntimeDao, and
     * the inner getDao(Class) call resolves to the inherited ORMLite method rather than to this
     * overload.
     */
    public Dao<AccountDB, Integer> getDao() throws SQLException {
        if (accountDao == null) {
            accountDao = getDao(AccountDB.class);
        }
        return accountDao;
    }

    public RuntimeExceptionDao<SearchHistoryDB, Integer> getHistoryDao() {
        if (historyRuntimeDao == null) {
            historyRuntimeDao = getRuntimeExceptionDao(SearchHistoryDB.class);
        }
        return historyRuntimeDao;
    }

    public RuntimeExceptionDao<LikeboxFolderDB, Integer> getLikeboxDao() {
        if (likeboxRuntimeDao == null) {
            likeboxRuntimeDao = getRuntimeExceptionDao(LikeboxFolderDB.class);
        }
        return likeboxRuntimeDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Logs.debug(DatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, AccountDB.class);
            TableUtils.createTable(connectionSource, LikeboxFolderDB.class);
            TableUtils.createTable(connectionSource, SearchHistoryDB.class);
        }
        catch (SQLException e) {
            // Logs methods have empty bodies, so the rethrown RuntimeException is the only sign
            // that table creation failed.
            Logs.error(DatabaseHelper.class.getName(), "Can't create database");
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Logs.debug(DatabaseHelper.class.getName(), "onUpgrade");
            // The true flag makes ORMLite ignore errors, so a table that does not exist yet does
            // not stop the upgrade.
            TableUtils.dropTable(connectionSource, AccountDB.class, true);
            TableUtils.dropTable(connectionSource, LikeboxFolderDB.class, true);
            TableUtils.dropTable(connectionSource, SearchHistoryDB.class, true);
            // This recreates empty tables, and oldVersion and newVersion only feed the error
            // message, so every version change is a full reset.
            onCreate(database, connectionSource);
        }
            catch (SQLException e) {
            Logs.error(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVersion + " to new " + newVersion);
            throw new RuntimeException(e);
        }
    }
}
