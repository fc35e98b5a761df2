package com.pritelor.core.crypto

import android.annotation.TargetApi
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.util.Base64
import com.selbero.azimov.Controller
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.security.auth.x500.X500Principal

/**
 * Implementation of the KeyProvider that will generate the RSA keys (made by the KeyStore) and AES
 * keys that use those for securely wrapping.
 *
 *
 * This key provider is used for prior to Marshmallow (23).
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class RsaWrappingKeyProvider(
        /** Storage for our wrapped keys. */
        private val wrappedKeyStorage: KeyValueStorage,

        /** Cipher used for our wrap/unwrap operations. */
        private val wrappingCipher: Cipher,

        /** Provides a way to get a Calendar instance for this provider. */
        private val calendarInstance: () -> Calendar = Calendar::getInstance,

        /** Provides a way to generate KeyGenerator. */
        private val keyGenerator: (String) -> KeyGenerator
) : KeyProvider {

    /**
     * Makes an RSA key pair in AndroidKeyStore and a fresh 256-bit AES key. The AES key is stored
     * wrapped with the RSA public key under the same alias, and the unwrapped AES key is returned.
     */
    override fun generateKey(alias: String): SecretKey {
        val calendar = calendarInstance()
        // A second instance is needed because add() changes the Calendar in place; reusing
        // calendar would move the start date as well.
        val newEndDate = calendarInstance()
        // The certificate stays valid for 20 years from now.
        newEndDate.add(Calendar.YEAR, 20)

        // Create a RSA Keypair based on the previous dates
        val specification =
                KeyPairGeneratorSpec.Builder(Controller.getAppContext())
                        .setAlias(alias)
                        .setSubject(X500Principal("CN=$alias"))
                        .setSerialNumber(BigInteger.TEN)
                        .setStartDate(calendar.time)
                        .setEndDate(newEndDate.time)
                        .build()

        // The private key stays inside the keystore, so only it can unwrap the stored AES key.
        val instance = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
        instance.initialize(specification)
        val keyPair = instance.generateKeyPair()

        // Create a new SecretKey as our data key
        val aes = keyGenerator("AES")
        // This key comes from the supplied generator rather than the keystore, so its bytes are
        // available to wrap.
        aes.init(256)
        val secretKey = aes.generateKey()

        // Use the RSA cipher to wrap the AES key.
        wrappingCipher.init(Cipher.WRAP_MODE, keyPair.public)
        val wrappedKey = wrappingCipher.wrap(secretKey)

        // Store the wrapped key
        wrappedKeyStorage.putValue(alias, Base64.encodeToString(wrappedKey, Base64.NO_WRAP))
        // Storage now holds the Base64 of the wrapped bytes under alias, and the caller gets the
        // plain key.
        return secretKey
    }
}
