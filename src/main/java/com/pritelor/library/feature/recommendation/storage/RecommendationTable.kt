/*
 * Defines the SQL schema, table name and version of the recommendations table through the
 * TableDefinition contract.
 */
package com.pritelor.library.feature.recommendation.storage

import com.selbero.azimov.data.favorites.TableDefinition

object RecommendationTable : TableDefinition {

    /**
     * The order matters because queries built from this array are read by cursor index: object_id
     * is at 1 and recommendation_ids is at 6.
     */
    val columns = arrayOf("source",
            "object_id",
            "object_type",
            "object_subtype",
            "recommendation_type",
            "phrase",
            "recommendation_ids")

    /**
     * The key leaves out object_subtype, so a replace with the same source, id and type overwrites
     * a row that has another subtype.
     */
    private val createStatement = """
        CREATE TABLE recommendations (
            source TEXT NOT NULL,
            object_id TEXT NOT NULL,
            object_type TEXT NOT NULL,
            object_subtype TEXT NOT NULL,
            recommendation_type TEXT NOT NULL,
            phrase TEXT,
            recommendation_ids TEXT,
            PRIMARY KEY(source, object_id, object_type)
        );
        """.trimIndent()

    override fun createTableSql(): String = createStatement

    override fun getMigrationSteps(version: Int): MutableList<String>? = null

    override fun getTable(): String = "recommendations"

    override fun getVersion(): Int = 1
}
