package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class to build the SQL statements as strings. Use the static Builder class to dynamically
 * construct valid SQL statements
 *
 */
public class SqlStatement {

    // Build the SQL string statement
    private StringBuilder sql;
    private ArrayList<String> args;

    /**
     * Default empty string
     */
    public SqlStatement() {
        // Starts with empty SQL text and no arguments.
        this("");
    }

    /**
     * Init with a string statement
     *
     * @param sql The sql statement
     */
    public SqlStatement(String sql) {
        this.sql = new StringBuilder(sql);
        this.args = new ArrayList<String>();
    }

    /**
     * Private constructor for the builder
     *
     * @param sql  The statement
     * @param args The args
     */
    private SqlStatement(StringBuilder sql, ArrayList<String> args) {
        // The builder's StringBuilder and argument list are kept as they are, not copied. Later
        // changes to the builder therefore show up in this statement.
        this.sql = sql;
        this.args = args;
    }

    /**
     * Append more text to the statement
     *
     * @param text The text
     * @return The statement
     */
    public SqlStatement append(String text) {
        // Each fragment gets a trailing space, so fragments chain without separators. For example,
        // append("SELECT *").append("FROM t") gives "SELECT * FROM t ".
        this.sql.append(text).append(" ");
        return this;
    }

    /**
     * Append more text to the statement
     *
     * @param formatter The text
     * @param args      The arguments for format
     */
    public void appendFormat(String formatter, Object... args) {
        // The formatted values become part of the SQL text rather than bound arguments.
        // String.format uses the default locale.
        this.append(String.format(formatter, args));
    }

    /**
     * Return the full SQL statement
     *
     * @return The statement
     */
    public String getSql() {
        return sql.toString();
    }

    /**
     * Add an argument to the SQL statement
     *
     * @param arg The argument
     */
    public void addArg(String arg) {
        args.add(arg);
    }

    /**
     * Return the arguments
     *
     * @return The array of arguments
     */
    public String[] getArgs() {
        // Returns a new array on each call, in the order the arguments were added.
        return args.toArray(new String[args.size()]);
    }

    /**
     * Return the string repr for debugging
     *
     * @return String repr
     */
    @Override
    public String toString() {
        return "SQL: " + getSql() + "\nArgs: " + Arrays.toString(getArgs());
    }

    /**
     * Build proper SQL statements using this class. We simplify building the SQL statement
     * with the arguments that are optional
     *
     */
    public static class Builder {

        // The builder
        private String table = "";
        private boolean distinct = false;
        private String[] columns = null;
        private StringBuilder where = null;
        private ArrayList<String> whereArgs = new ArrayList<String>();
        private String limit = null;
        private String groupBy = null;
        private String having = null;
        private String orderBy = null;

        /**
         * Set distinct
         *
         * @param distinct The setting
         * @return The statement
         */
        public Builder setDistinct(boolean distinct) {
            this.distinct = distinct;
            return this;
        }

        /**
         * Set the table
         *
         * @param table The table
         * @return The statement
         */
        public Builder setTable(String table) {
            this.table = table;
            return this;
        }

        /**
         * Append where using a string builder
         *
         * @param selection The selection
         * @return The statement
         */
        public Builder appendWhere(CharSequence selection) {
            // Fragments are joined with no separator. For example,
            // appendWhere("a=?").appendWhere("b=?") gives "a=?b=?", so callers must supply " AND "
            // themselves.
            if (where == null) {
                where = new StringBuilder(selection.length());
            }
            where.append(selection);
            return this;
        }

        /**
         * Append to where using a string builder, arguments list can be filled
         *
         * @param selection The selection
         * @param args      The arguments
         * @return The statement
         */
        public Builder appendWhereArgs(CharSequence selection, Object... args) {

            this.appendWhere(selection);

            // Append the arguments to the where args
            if (args != null && args.length > 0) {
                for (Object arg : args) {
                    // Arguments are stored in call order and must match the order of the ?
                    // placeholders. A null argument becomes the string "null".
                    whereArgs.add(String.valueOf(arg));
                }
            }
            return this;
        }

        /**
         * Set the columns
         *
         * @param columns The columns
         * @return The statement
         */
        public Builder setColumns(String[] columns) {
            this.columns = columns;
            return this;
        }

        /**
         * Set the order by statement
         *
         * @param orderBy The order by statement
         * @return The SQL statement
         */
        public Builder setOrderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        /**
         * Construct a SQLStatement object that can be passed to an
         * SQL cursor loader
         *
         * @return SQL statement
         */
        public SqlStatement build() {

            // Group by is required with having
            if (TextUtils.isEmpty(groupBy) && !TextUtils.isEmpty(having)) {
                // Checked before any text is built, so no statement is produced in this case.
                throw new IllegalArgumentException("HAVING clause without a GROUP BY");
            }

            // Append select
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            if (distinct) {
                sb.append("DISTINCT ");
            }

            // Append the columns
            if (columns != null && columns.length > 0) {
                appendColumns(sb, columns);
            } else {
                // Null or empty columns select every column.
                sb.append("* ");
            }

            // From table
            sb.append("FROM ");
            // The table defaults to an empty string, which would leave nothing after FROM.
            sb.append(this.table);

            // Where
            if (where != null) {
                // Clause keys start with a space because nothing follows the table name. For
                // example: "SELECT * FROM t WHERE a=? ORDER BY b".
                appendClause(sb, " WHERE ", where.toString());
            }
            // appendClause skips null or empty values, so unset clauses add nothing.
            appendClause(sb, " GROUP BY ", groupBy);
            appendClause(sb, " HAVING ", having);
            appendClause(sb, " ORDER BY ", orderBy);
            appendClause(sb, " LIMIT ", limit);

            // The built statement shares whereArgs with this builder.
            return new SqlStatement(sb, whereArgs);
        }

        /**
         * Append the additional clause with a key and value
         *
         * @param sb     The string builder
         * @param key    The key
         * @param clause The clause
         */
        private void appendClause(StringBuilder sb, String key, String clause) {
            if (!TextUtils.isEmpty(clause)) {
                sb.append(key);
                sb.append(clause);
            }
        }

        /**
         * Append the columns to the select
         *
         * @param sb               The string builder
         * @param projectionColumn The columns
         */
        private void appendColumns(StringBuilder sb, String[] projectionColumn) {
            final int length = projectionColumn.length;
            boolean appended = false;
            for (int i = 0; i < length; i++) {
                String column = projectionColumn[i];
                // Null or empty column entries are skipped.
                if (!TextUtils.isEmpty(column)) {
                    if (appended) {
                        sb.append(", ");
                    }
                    sb.append(column);
                    appended = true;
                }
            }
            // The trailing space separates the columns from FROM, as in "SELECT a, b FROM t".
            sb.append(" ");
        }
    }


}
