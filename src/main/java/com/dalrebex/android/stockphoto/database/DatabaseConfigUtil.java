package com.dalrebex.android.stockphoto.database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

/********
  Writes the ORMLite configuration file for the annotated database classes.
 *********/

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Meant to be run as a standalone program, not inside the app; it writes the file that
     * DatabaseHelper reads through R.raw.ormlite_config.
     */
    public static void main(String[] args) throws IOException, SQLException {
        writeConfigFile("ormlite_config.txt");
    }
}
