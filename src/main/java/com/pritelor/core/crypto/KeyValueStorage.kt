/*
 * String store keyed by alias, from which WrappedKeyProvider reads wrapped keys.
 */
package com.pritelor.core.crypto

interface KeyValueStorage {
    fun putValue(alias: String, keyValue: String)
    fun getValue(alias: String): String?
}
