/*
 * A stand-in for the device's Android keystore, for tests and the start command. On a device the
 * "AndroidKeyStore" JCA provider keeps keys inside the system's keystore service; that service is
 * not here, so this provider keeps its entries in memory for the life of the process.
 *
 * It serves what the app asks of the keystore: KeyStore "AndroidKeyStore" (load(null), then keys
 * read by alias) and KeyGenerator "AES" initialised with a KeyGenParameterSpec, whose generated
 * key is stored in the keystore under the spec's alias. The host installs it by calling
 * install() (Security.addProvider) before the app first touches the keystore.
 */
package com.selbero.azimov.stubkeystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {

    /** The provider name the app asks for. */
    public static final String NAME = "AndroidKeyStore";

    /** The keystore's entries by alias; every KeyStore instance sees the same ones. */
    private static final Map<String, Key> entries = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Makes this provider the one named "AndroidKeyStore". One put there by another class loader
     * (another Robolectric sandbox) is replaced, because its KeyGenParameterSpec is another class.
     */
    public static synchronized void install() {
        final Provider present = Security.getProvider(NAME);
        if (present instanceof AndroidKeyStoreProvider) {
            return;
        }
        if (present != null) {
            Security.removeProvider(NAME);
        }
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Stand-in for the device's Android keystore (in memory)");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** The keystore itself: secret keys by alias. It holds no certificates. */
    public static final class Store extends KeyStoreSpi {

        @Override
        public void engineLoad(final InputStream stream, final char[] password) {
            // As on a device, the keystore is not read from a stream; load(null) opens it.
            if (stream != null) {
                throw new IllegalArgumentException("InputStream not supported");
            }
        }

        @Override
        public void engineStore(final OutputStream stream, final char[] password) {
            throw new UnsupportedOperationException("Can not serialize AndroidKeyStore to OutputStream");
        }

        @Override
        public Key engineGetKey(final String alias, final char[] password) {
            return entries.get(alias);
        }

        @Override
        public void engineSetKeyEntry(final String alias, final Key key, final char[] password,
                                      final Certificate[] chain) {
            entries.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(final String alias, final byte[] key, final Certificate[] chain)
                throws KeyStoreException {
            throw new KeyStoreException("Operation not supported because key encoding is unknown");
        }

        @Override
        public void engineSetCertificateEntry(final String alias, final Certificate cert)
                throws KeyStoreException {
            throw new KeyStoreException("This keystore holds no certificates");
        }

        @Override
        public void engineDeleteEntry(final String alias) {
            entries.remove(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(final String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(final String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(final Certificate cert) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(final String alias) {
            return null;
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (entries) {
                return Collections.enumeration(new java.util.ArrayList<>(entries.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(final String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(final String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(final String alias) {
            return false;
        }
    }

    /**
     * AES keys made in the keystore: initialised with a KeyGenParameterSpec, it stores each key it
     * makes under the spec's alias (the size from the spec, else 128 bits as on a device).
     */
    public static final class AesGenerator extends KeyGeneratorSpi {

        private KeyGenParameterSpec spec;
        private SecureRandom random;

        @Override
        protected void engineInit(final SecureRandom random) {
            throw new UnsupportedOperationException(
                    "Cannot initialize without a KeyGenParameterSpec parameter");
        }

        @Override
        protected void engineInit(final int keySize, final SecureRandom random) {
            throw new UnsupportedOperationException(
                    "Cannot initialize without a KeyGenParameterSpec parameter");
        }

        @Override
        protected void engineInit(final AlgorithmParameterSpec params, final SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Unsupported params class: " + params
                        + ". Supported: " + KeyGenParameterSpec.class.getName());
            }
            final int size = ((KeyGenParameterSpec) params).getKeySize();
            if (size != -1 && size != 128 && size != 192 && size != 256) {
                throw new InvalidAlgorithmParameterException("Unsupported key size: " + size);
            }
            this.spec = (KeyGenParameterSpec) params;
            this.random = random != null ? random : new SecureRandom();
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (spec == null) {
                throw new IllegalStateException("Not initialized");
            }
            final int size = spec.getKeySize() == -1 ? 128 : spec.getKeySize();
            final byte[] bytes = new byte[size / 8];
            random.nextBytes(bytes);
            final SecretKey key = new SecretKeySpec(bytes, "AES");
            entries.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }
}
