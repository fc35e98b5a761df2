package com.pritelor.core.crypto

import android.annotation.TargetApi
import android.util.Base64
import java.security.KeyStore
import java.security.PrivateKey
import javax.crypto.Cipher
import javax.crypto.SecretKey

/**
 * A key provider that provides a wrapped key from [wrappedKeyStorage] by unwrapping
 * it with [wrappingCipher].
 *
 * @param wrappedKeyStorage A storage mechanism for the wrapped keys in string format.
 * @param wrappingCipher An opinionated cipher suitable to perform key wrapping operations.
 * @param keyStore KeyStore for this Key Provider.
 */
@TargetApi(18)
class WrappedKeyProvider(
        private val wrappedKeyStorage: KeyValueStorage,
        private val wrappingCipher: Cipher,
        private val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
        }) : SecretKeySource {

    override fun getKey(alias: String): SecretKey? {
        // With no stored value for the alias there is nothing to unwrap, so null is returned
        // before the key store is read.
        val keyValue = wrappedKeyStorage.getValue(alias) ?: return null

        val certificate = keyStore.getCertificate(alias)
        val publicKey = certificate?.publicKey
        val privateKey = keyStore.getKey(alias, null) as? PrivateKey

        // The certificate and private key must both exist under the same alias as the stored
        // value, otherwise null.
        return if (privateKey != null && publicKey != null) {
            // Malformed Base64 text makes decode throw IllegalArgumentException.
            val bytes = Base64.decode(keyValue, Base64.NO_WRAP)
            // The shared cipher is re-initialised on every call, so it is left in unwrap mode with
            // the last alias's private key.
            wrappingCipher.init(Cipher.UNWRAP_MODE, privateKey)
            wrappingCipher.unwrap(bytes, "AES", Cipher.SECRET_KEY) as? SecretKey
        } else {
            null
        }
    }
}
