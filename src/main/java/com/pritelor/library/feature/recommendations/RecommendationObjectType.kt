/*
 * Pairs a required type with an optional subtype and makes the pair Parcelable. writeToParcel
 * writes both strings in order, and the CREATOR field reads them back in the same order.
 */
package com.pritelor.library.feature.recommendations

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class RecommendationObjectType(val type: String, val subtype: String?) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = ObjectTypeCreator()
    }

    class ObjectTypeCreator : Parcelable.Creator<RecommendationObjectType> {
        override fun createFromParcel(source: Parcel): RecommendationObjectType {
            // Reads must follow writeToParcel's order, type then subtype; the !! throws if the
            // first string read back is null.
            return RecommendationObjectType(source.readString()!!, source.readString())
        }

        override fun newArray(size: Int): Array<out RecommendationObjectType?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(subtype)
    }
}
