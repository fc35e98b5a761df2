package com.pritelor.core.crypto

import android.util.Base64
import java.security.InvalidKeyException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/** Encrypts and decrypts data with the supplied cipher, keeping the IV alongside the data. */
class AesEncryptor(cipherLazy: () -> Cipher) {

    /**
     * Lazily initialized instance of the platform Cipher, created on first use.
     */
    private val cipher by lazy { cipherLazy() }

    /** Provide encryption with a given Key, returns an encrypted value in the format "IV:data". */
    @Throws(InvalidKeyException::class, BadPaddingException::class, IllegalBlockSizeException::class)
    fun encrypt(data: String, key: SecretKey): String {
        // Use this key to encrypt the data
        cipher.init(Cipher.ENCRYPT_MODE, key)

        // Get the IV provided by the cipher
        val initializationVector = Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
        // Initialising without an IV makes the cipher choose a fresh one on every call, so the IV
        // read above must travel with the data or decrypt cannot recover it.
        val encodedData =
                Base64.encodeToString(cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)

        // Base64 never contains ':', so the single colon is an unambiguous separator; a 16-byte IV
        // becomes 24 characters.
        return "$initializationVector:$encodedData"
    }

    /** Provide decryption with the given Key. */
    fun decrypt(data: String, key: SecretKey): String {
        // Split the IV:data string on the colon to find the IV alone
        val split = data.split(':')
        // Exactly one colon is accepted; an empty string splits into one part and is rejected
        // here.
        if (split.size != 2) {
            throw IllegalArgumentException("Invalid data to decrypt, no initialization vector (IV) found")
        }

        // Malformed Base64 makes decode throw IllegalArgumentException.
        val initializationVector = Base64.decode(split[0], Base64.NO_WRAP)
        val encryptedData = Base64.decode(split[1], Base64.NO_WRAP)

        // Use this key to decrypt the data
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(initializationVector))

        // A wrong key or altered data usually fails here with BadPaddingException.
        return String(cipher.doFinal(encryptedData), Charsets.UTF_8)
    }

    companion object
}
