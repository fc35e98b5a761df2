package com.pritelor.mapregion

import com.selbero.azimov.model2.MapRegion as MapRegionLookup
import com.selbero.azimov.util.EntityUtil
import io.reactivex.Single

/**
 * Provides methods to access map regions
 *
 */
interface MapRegionRepository {

  /**
   * Gets the map region of the venue linked to a given serial id
   * of a particular data type.
   * If no venue is linked an error will be emitted.
   *
   * @param dataType the content provider type to use to lookup a serial
   * @param serial a content provider serial which will be used to retrieve the map region
   */
  fun getMapRegionForType(dataType: String, serial: Long) : Single<MapRegion> =
      Single.create<Long> { emitter ->
        val venue = EntityUtil.toVenue(EntityUtil.createEntity(dataType, serial))
        // A venue without a serial is handled the same as no linked venue.
        val venueSerial = venue?.serialId
        when {
          // The venue serial is mapped below to its map region serial before the region is loaded.
          venueSerial != null -> emitter.onSuccess(venueSerial)
          else -> emitter.tryOnError(IllegalArgumentException("No venue is linked to $dataType:$serial"))
        }
      }
          .map { MapRegionLookup.getSerialFromVenue(it) }
          .flatMap {
            // Errors from the region lookup, such as a missing region, pass straight through this
            // Single.
            getMapRegionForSerial(it)
          }

  /**
   * Gets the map region matching the given serial
   *
   * @param serial a map region serial id
   */
  fun getMapRegionForSerial(serial: Long) : Single<MapRegion>
}
