package com.pritelor.core.crypto

import android.content.Context
import android.os.Build
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import java.security.InvalidKeyException
import java.security.Security
import javax.crypto.Cipher
import javax.crypto.KeyGenerator

/**
 * Handles secure encryption/decryption depending on the version of the Android OS. For OS < 6
 * (Marshmallow) we use our own implementation, for >= 6 we rely on the Android keystore.
 */
class SecureDataCipher(
        context: Context,
        wrappedKeyStorage: KeyValueStorage,

        /** Key to use when retrieving our keys. */
        private val keyAlias: String
) {

    /**
     * Runs before the key setup below because initializers run in declaration order. A failed
     * install is ignored, and forcedProviderApi18 then falls back to BC.
     */
    init {
        try {
            // Make sure we hook into the GMSCore OpenSSLProvider
            ProviderInstaller.installIfNeeded(context)
        } catch (e: GooglePlayServicesRepairableException) {
        } catch (e: GooglePlayServicesNotAvailableException) {
        }
    }

    /** Security provider used for key generation and ciphers below API 23. */
    private val forcedProviderApi18 by lazy {
        if (Security.getProvider("GmsCore_OpenSSL") != null) {
            "GmsCore_OpenSSL"
        } else {
            "BC"
        }
    }

    /** Used to fetch our secret key. */
    private val secretKeySource: SecretKeySource

    /** Used to generate our new keys, if we need to generate one first. */
    private val keyProvider: KeyProvider
    private var encryptor: AesEncryptor

    init {
        // Keystore-held AES keys exist only from API 23; older versions keep an AES key wrapped by
        // a keystore RSA key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This block of code only executes when:
            //   SDK Version is greater than or equal to 23 (Marshmallow)
            secretKeySource = KeyStoreKeyProvider()
            keyProvider = AesKeyProvider()
            encryptor = AesEncryptor { Cipher.getInstance("AES/CBC/PKCS7Padding") }
        } else {
            // This block of code only executes when:
            //   SDK Version is equal to or less than 22 (Lollipop)
            val wrappingCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")

            // Both objects share one RSA cipher, each re-initialising it for wrap or unwrap.
            secretKeySource = WrappedKeyProvider(wrappedKeyStorage, wrappingCipher)
            keyProvider = RsaWrappingKeyProvider(wrappedKeyStorage, wrappingCipher, keyGenerator = { name ->
                KeyGenerator.getInstance(name, forcedProviderApi18)
            } )
            encryptor = AesEncryptor { Cipher.getInstance("AES/CBC/PKCS7Padding", forcedProviderApi18) }
        }

        // Generate the key if needed
        val currentKey = secretKeySource.getKey(keyAlias)
        // A key is generated only when none exists for keyAlias, so an existing key and the data
        // encrypted with it are kept. The result is discarded because each call fetches the key
        // again by alias.
        currentKey ?: keyProvider.generateKey(keyAlias)
    }

    /**
     * Encrypts the value given, returning a result in the format "IV:data".
     */
    @Synchronized
    @Throws(InvalidKeyException::class)
    fun encrypt(data: String): String {
        // The key is looked up on every call rather than cached; when none is found,
        // InvalidKeyException is thrown.
        val key = secretKeySource.getKey(keyAlias)

        if (key != null) {
            return encryptor.encrypt(data, key)
        }

        throw InvalidKeyException("No valid key found")
    }

    /**
     * Accepts the "IV:data" format produced by encrypt. Both methods are synchronized because
     * encryptor re-initialises one shared Cipher on each call.
     */
    @Synchronized
    @Throws(InvalidKeyException::class)
    fun decrypt(data: String): String {
        val key = secretKeySource.getKey(keyAlias)

        if (key != null) {
            return encryptor.decrypt(data, key)
        }

        throw InvalidKeyException("No valid key found")
    }
}
