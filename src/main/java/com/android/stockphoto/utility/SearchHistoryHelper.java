/*
 * Stores search keywords as rows in an ORMLite table and reads back the most recent distinct ones,
 * through one instance opened on the application context.
 */
package com.android.stockphoto.utility;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.dalrebex.android.stockphoto.RFApplication;
import com.dalrebex.android.stockphoto.database.DatabaseHelper;
import com.dalrebex.android.stockphoto.database.dao.SearchHistoryDB;

import java.sql.SQLException;
import java.util.List;

public class SearchHistoryHelper extends DatabaseHelper {

    private static SearchHistoryHelper instance;

    public SearchHistoryHelper(Context context) {
        super(context);
    }

    public static SearchHistoryHelper getInstance() {
        if (instance == null) {
            instance = new SearchHistoryHelper(RFApplication.getAppContext());
        }
        return instance;
    }


    /**
     * Every search adds a row, repeats included, and getRecentHistory merges the repeats.
     */
    public void addHistory(SearchHistoryDB value) {
        getHistoryDao().create(value);
    }


    /**
     * Returns up to 10 distinct keywords, newest first. For example, rows 1 cat, 2 dog, 3 cat form
     * the groups cat (max 3) and dog (max 2), so the result is cat, then dog.
     */
    public List<SearchHistoryDB> getRecentHistory() throws SQLException {
        QueryBuilder<SearchHistoryDB, Integer> queryBuilder = getHistoryDao().queryBuilder();
        // Ordered by each keyword's newest row: a bare _id of a group is not its newest one.
        queryBuilder.orderByRaw("MAX(_id) DESC");
        queryBuilder.groupBy("keywords");
        queryBuilder.limit(10L);
        return queryBuilder.query();
    }

    public void clearHistory() throws SQLException {
        // Deletes all rows and keeps the table.
        TableUtils.clearTable(getConnectionSource(), SearchHistoryDB.class);
    }
}
