/*
 * A Match item whose kind is CELL, weight 2, holding an optional label.
 */
package com.pritelor.library.feature.items

import com.selbero.azimov.model2.DataObject

open class CellViewModel(
    dataObject: DataObject,
    val label: String?
) : BaseItem(dataObject) {
    override fun getWeight(): Int = 2

    override fun getKind(): Match.ItemKind {
        return Match.ItemKind.CELL
    }
}
