/*
 * Stores preferences in one SharedPreferences file named after the store, encrypting string and
 * string-set values through a SecureDataCipher while ints, longs and booleans are written
 * unencrypted. The cipher is given this object as its KeyValueStorage, so the wrapped key strings
 * it saves go to a second file whose name adds a prefix. Both files and the cipher are created
 * lazily on first use, and clear empties both files.
 */
package com.pritelor.core.crypto

import android.content.Context
import android.content.SharedPreferences
import com.selbero.azimov.interfaces.PreferenceStore

/**
 * Preferences whose string values are encrypted with a [SecureDataCipher];
 * the wrapped keys are kept in a separate preference file.
 */
class SecurePreference(private val context: Context, private val name: String) : KeyValueStorage,
        PreferenceStore {

    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    private val wrappedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences("wrapped:::$name", Context.MODE_PRIVATE)
    }

    private val secureEncryptor: SecureDataCipher by lazy {
        // The cipher alias includes the store name, so each store gets its own alias.
        SecureDataCipher(context, this, "com.pritelor.core.encryption.SecurePreference.$name")
    }

    override fun putValue(alias: String, keyValue: String) {
        wrappedPreferences.edit().putString(alias, keyValue).apply()
    }

    override fun getValue(alias: String): String? {
        return wrappedPreferences.getString(alias, null)
    }

    override fun getPreferences(): SharedPreferences {
        throw UnsupportedOperationException("SecurePreference does not expose SharedPreferences")
    }

    override fun contains(id: String): Boolean {
        return sharedPreferences.contains(id)
    }

    fun clear() {
        sharedPreferences.edit().clear().apply()

        wrappedPreferences.edit().clear().apply()
    }

    /**
     * A missing id, or a stored value equal to defaultValue, returns defaultValue without
     * decrypting, and a decrypt that yields null also falls back to it. Example: missing id with
     * default "a" makes getString give "a", takeIf drops it, and the result is "a".
     */
    override fun getSecureString(id: String, defaultValue: String?): String? {
        return sharedPreferences
                .getString(id, defaultValue)
                .takeIf { it != defaultValue }
                ?.let { secureEncryptor.decrypt(it) ?: defaultValue }
                ?: defaultValue
    }

    override fun putSecureString(id: String, value: String?) {
        // A null value stores null, which SharedPreferences treats as removing the id.
        val encryptedValue = value?.let { secureEncryptor.encrypt(it) }

        sharedPreferences.edit().putString(id, encryptedValue).apply()
    }

    override fun getLong(id: String, default: Long): Long = sharedPreferences.getLong(id, default)
    override fun putLong(id: String, value: Long) {
        sharedPreferences.edit().putLong(id, value).apply()
    }

    override fun remove(id: String) {
        sharedPreferences.edit().remove(id).apply()
    }

    override fun getInt(id: String, default: Int) = sharedPreferences.getInt(id, default)

    override fun putInt(id: String, value: Int) {
        sharedPreferences.edit().putInt(id, value).apply()
    }

    override fun putStringSet(id: String, value: Set<String>?) {
        // Each element is encrypted separately; a null set passes through as null and removes the
        // id.
        value?.map { secureEncryptor.encrypt(it) }?.toSet().let {
            sharedPreferences.edit().putStringSet(id, it).apply()
        }
    }

    override fun getStringSet(id: String, default: Set<String>?): Set<String?>? {
        // Elements that fail to decrypt become null entries, which is why the result type is
        // Set<String?>.
        return sharedPreferences.getStringSet(id, default).takeIf { it != default }?.map {
            secureEncryptor.decrypt(it)
        }
                ?.toSet()
                ?: default
    }

    override fun getBoolean(id: String, default: Boolean) = sharedPreferences.getBoolean(id, default)

    override fun putBoolean(id: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(id, value).apply()
    }
}
