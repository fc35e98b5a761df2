package com.selbero.azimov.data.favorites;

import java.util.List;

/**
 * A table of the user data DB: its name, schema version, the SQL that creates it and the steps
 * that bring an older version up to date. UserDatabase.withDatabase hands it to
 * UserDataOpenHelper.run, which creates or migrates the table.
 */
public interface TableDefinition {

    String getTable();

    int getVersion();

    String createTableSql();

    /**
     * The statements that migrate the table from fromVersion to getVersion, in order. Null or
     * empty when there are none.
     */
    List<String> getMigrationSteps(int fromVersion);
}
