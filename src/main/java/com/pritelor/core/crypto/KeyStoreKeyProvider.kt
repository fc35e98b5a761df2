package com.pritelor.core.crypto

import android.annotation.TargetApi
import java.security.KeyStore
import javax.crypto.SecretKey

/**
 * A key source that reads secret keys directly from the key store.
 */
@TargetApi(23)
class KeyStoreKeyProvider(private val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply {
    load(null)
}) : SecretKeySource {
    // Null when the alias is absent or its entry is not a secret key, such as a key pair.
    override fun getKey(alias: String): SecretKey? = keyStore.getKey(alias, null) as? SecretKey
}
