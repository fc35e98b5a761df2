/*
 * The versions of one database that ContentServer holds: the versions it has a whole SQLite file
 * of (the files themselves are served by ContentServer), and SQL changelists from one version to
 * a later one. Not thread-safe; ContentServer locks around it.
 */
package com.selbero.azimov.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class DatabaseVersions {

    /** What the app splits a changelist on, with any whitespace around it. */
    private static final String SEPARATOR = "\n;;;;;\n";

    private final TreeSet<Integer> files = new TreeSet<>();

    /** Changelists by the version they start from; a later one from the same version replaces it. */
    private final Map<Integer, Changelist> changelists = new HashMap<>();

    private static final class Changelist {
        final int to;
        final String sql;

        Changelist(int to, String sql) {
            this.to = to;
            this.sql = sql;
        }
    }

    void addFile(int version) {
        files.add(version);
    }

    void addChangelist(int from, int to, String sql) {
        if (to <= from) {
            throw new IllegalArgumentException("a changelist goes to a later version: " + from + " -> " + to);
        }
        changelists.put(from, new Changelist(to, sql));
    }

    /**
     * @return the newest version held, as a file or as the end of a changelist; -1 when none
     */
    int newest() {
        int newest = files.isEmpty() ? -1 : files.last();
        for (Changelist changelist : changelists.values()) {
            newest = Math.max(newest, changelist.to);
        }
        return newest;
    }

    /**
     * @return the newest whole file's version, -1 when no file is held
     */
    int newestFileVersion() {
        return files.isEmpty() ? -1 : files.last();
    }

    /**
     * Follows the changelists from the given version to the newest and joins their statements.
     *
     * @return the SQL ("" when the version is already the newest), or null when no chain of
     *         changelists leads from it to the newest
     */
    String changesToNewest(int from) {
        int newest = newest();
        List<String> parts = new ArrayList<>();
        int version = from;
        while (version != newest) {
            Changelist changelist = changelists.get(version);
            if (changelist == null) {
                return null;
            }
            parts.add(changelist.sql);
            version = changelist.to;
        }
        return String.join(SEPARATOR, parts);
    }
}
