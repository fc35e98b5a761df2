package com.pritelor.core.crypto

import android.annotation.TargetApi
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Implementation of the KeyProvider that will make the newer Android KeyStore use the
 * AES/CBC/PKCS7 mode that we use in the prior implementation.
 *
 *
 * This key provider will be used on Marshmallow (23) or greater.
 */
@TargetApi(Build.VERSION_CODES.M)
class AesKeyProvider : KeyProvider {

    /**
     * Creates a 256-bit AES key inside AndroidKeyStore under alias; the returned SecretKey is a
     * handle, and the raw key bytes stay in the keystore.
     */
    override fun generateKey(alias: String): SecretKey {
        // Generate a Keystore AES key using the CBC/PKCS7 format
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        // The keystore enforces these settings, so the cipher must use "AES/CBC/PKCS7Padding".
        // Randomized encryption is required by default, so the cipher, not the caller, picks the
        // IV.
        keyGenerator.init(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setKeySize(256)
                        .build()
        )

        return keyGenerator.generateKey()
    }
}
