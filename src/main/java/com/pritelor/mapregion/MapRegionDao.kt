/*
 * Loads one map region by serial as an RxJava Single through a raw SQL query over a shared column
 * projection. queryMapRegion first appends whichever optional deep-map columns the database has,
 * then builds the SELECT. getMapRegionForSerial reads the cursor by looking each column up in that
 * same projection. A missing row, a failed query or no open database all end as an
 * IllegalArgumentException.
 */
package com.pritelor.mapregion

import android.database.Cursor
import android.database.SQLException
import com.selbero.azimov.model2.Database
import com.selbero.azimov.util.ColumnProjection
import com.selbero.azimov.util.DbHelper
import com.selbero.azimov.util.SqlStatement
import io.reactivex.Single

/**
 * An implementation of [MapRegionRepository] solely based on plain old Android calls
 */
class MapRegionDao : MapRegionRepository {

  /**
   * Shared and mutable: optional columns are appended at query time, and reads rely on indexOf
   * matching the cursor's column order.
   */
  val columns = ColumnProjection(
      "map_region.serial _id",
      "map_region.name",
      "map_region.tiles_url",
      "map_region.gps_lat",
      "map_region.gps_long",
      "map_region.zoom_level",
      "map_region.show_main_map",
      "map_region.min_zoom",
      "map_region.max_zoom",
      "map_region.sort_order",
      "map_region.subtitle",
      "map_region.ocean_map")

  override fun getMapRegionForSerial(serial: Long): Single<MapRegion> = Single.create { emitter ->

    var mapRegion: com.pritelor.mapregion.MapRegion? = null
    // Locking on columns stops another call from changing the projection between building the
    // query and reading column indexes.
    synchronized(columns) {
    queryMapRegion(serial).use {
      if (it != null) {
        // Only the first row is read; with no row, mapRegion stays null and the error branch below
        // runs.
        if (it.moveToNext()) {
          // The deep map columns are only part of the projection when the database has them
          val isDeepMapIndex = columns.indexOf("map_region.is_deep_map")
          // An index of -1 means the column was never added. For example, an older table yields
          // isDeepMap false with null centre and meridian ids.
          val isDeepMap =
              if (isDeepMapIndex >= 0) DbHelper.getIntSafe(it, isDeepMapIndex) == 1 else false
          val centreIdIndex = columns.indexOf("map_region.deep_map_centre_id")
          val centreId =
              if (centreIdIndex >= 0) DbHelper.getStringOrDefault(it, centreIdIndex, null) else null
          val meridianMapIdIndex = columns.indexOf("map_region.meridian_map_id")
          val meridianMapId =
              if (meridianMapIdIndex >= 0) DbHelper.getStringOrDefault(it, meridianMapIdIndex, null) else null
          // Flags are integers where 1 means true; text fields default to null and coordinates are
          // read as nullable doubles.
          mapRegion = MapRegion(
              serial,
              DbHelper.getStringOrDefault(it, columns.indexOf("map_region.name"), null),
              DbHelper.getStringOrDefault(it, columns.indexOf("map_region.tiles_url"), null),
              DbHelper.getDoubleOrNull(it, columns.indexOf("map_region.gps_lat")),
              DbHelper.getDoubleOrNull(it, columns.indexOf("map_region.gps_long")),
              DbHelper.getIntSafe(it, columns.indexOf("map_region.zoom_level")),
              DbHelper.getIntSafe(it, columns.indexOf("map_region.show_main_map")) == 1,
              DbHelper.getIntSafe(it, columns.indexOf("map_region.min_zoom")),
              DbHelper.getIntSafe(it, columns.indexOf("map_region.max_zoom")),
              DbHelper.getIntSafe(it, columns.indexOf("map_region.sort_order")),
              DbHelper.getStringOrDefault(it, columns.indexOf("map_region.subtitle"), null),
              DbHelper.getIntSafe(it, columns.indexOf("map_region.ocean_map")) == 1,
              isDeepMap,
              centreId,
              meridianMapId
          )
        }
      }
    }
    }
    if (mapRegion != null) {
      emitter.onSuccess(mapRegion!!)
    } else {
      // The error is skipped once the subscriber has disposed.
      if (!emitter.isDisposed) {
        emitter.onError(IllegalArgumentException("No map region exists for given serial"))
      }
    }
  }

  private fun queryMapRegion(serial: Long): Cursor? {
    // Since not every database may have the updated map region table
    // we need to check if the field exists before adding it to the query
    if (DbHelper.fieldExists("map_region", "is_deep_map")) {
      columns.add("map_region.is_deep_map")
    }
    if (DbHelper.fieldExists("map_region", "deep_map_centre_id")) {
      columns.add("map_region.deep_map_centre_id")
    }
    if (DbHelper.fieldExists("map_region", "meridian_map_id")) {
      columns.add("map_region.meridian_map_id")
    }

    var c: Cursor? = null
    val sql = SqlStatement()
    // Only regions with show_main_map=1 match, so a hidden region takes the error path.
    sql.append("SELECT ${columns.toSql()} FROM map_region "
        + "WHERE map_region.show_main_map=1 "
        + "AND serial=$serial")
    // A SQLException is swallowed, so a failing query returns null, just as a missing open
    // database does.
    try {
      // Ensure DB is initialized
      Database.getOpenDatabase()?.let { db ->
        c = db.runQuery(sql)
      }
    } catch (e: SQLException) {
    }

    return c
  }
}
