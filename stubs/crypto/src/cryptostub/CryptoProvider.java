/*
 * Stand-in for the platform's "Crypto" security provider, which Android SDK 35 no longer has: a
 * java.security.Provider named "Crypto" that serves SecureRandom "SHA1PRNG" by handing on to the
 * JDK's own SHA1PRNG (provider "SUN"). Seeded before first use, that gives the same bytes for the
 * same seed. The tests that need it register it with Security.addProvider.
 */
package cryptostub;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

public class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", "1.0", "SHA1PRNG handed on to the JDK's own");
        put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
    }

    /** SHA1PRNG of the JDK's "SUN" provider behind this provider's name. */
    public static final class Sha1Prng extends SecureRandomSpi {

        private final SecureRandom jdk;

        public Sha1Prng() throws NoSuchAlgorithmException, NoSuchProviderException {
            jdk = SecureRandom.getInstance("SHA1PRNG", "SUN");
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            jdk.setSeed(seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            jdk.nextBytes(bytes);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return jdk.generateSeed(numBytes);
        }
    }
}
