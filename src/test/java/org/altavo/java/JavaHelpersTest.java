/*
 * Tests for the Base64, RSA, digest and AES helpers and for the stream and object-cache helpers.
 * The crypto checks compare against the JDK or against fixed values. Base64 output is checked
 * against java.util.Base64, RSA ciphertext is decrypted with a JCE cipher, and digests are checked
 * against known hex strings. The stream checks work on byte arrays built by sample. The cache
 * writes to files in a JUnit temporary folder.
 */
package org.altavo.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import cryptostub.CryptoProvider;

import org.altavo.java.certificate.Base64;
import org.altavo.java.certificate.DencryptUtils;
import org.altavo.java.certificate.RSA;
import org.altavo.java.io.IOUtils;
import org.altavo.java.io.MarkSupportedInputStream;
import org.altavo.java.io.ObjectCacheHelper;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** L10 Base64, RSA, digests; L11 stream helpers and object cache. Plain JUnit. */
public class JavaHelpersTest {

    /**
     * A fresh folder is created for each test and deleted after it, so cache files never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fills n bytes with i * 31 cut to a byte, so the values vary and wrap: index 5 gives 155,
     * stored as -101.
     */
    private static byte[] sample(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 31);
        }
        return b;
    }

    @Test
    public void jobL10_base64RsaAndDigests() throws Exception {
        for (int n = 7; n <= 9; n++) { // two, one and no padding characters
            byte[] data = sample(n);
            String text = Base64.encode(data);
            // The helper must match the JDK encoder exactly, padding included.
            assertEquals(java.util.Base64.getEncoder().encodeToString(data), text);
            assertArrayEquals(data, Base64.decode(text));
        }
        assertNull(Base64.decode("abc")); // not a multiple of four

        // A throwaway key pair made here, only for this round trip.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The private key goes to sign and the public key to doCheck and encrypt, each as Base64
        // of its encoded form.
        String publicKey = Base64.encode(pair.getPublic().getEncoded());
        String signature = RSA.sign("phone=13800000000&amount=20", Base64.encode(pair.getPrivate().getEncoded()));
        assertTrue(RSA.doCheck("phone=13800000000&amount=20", signature, publicKey));
        // Changing one character of the signed text makes the check fail.
        assertFalse(RSA.doCheck("phone=13800000000&amount=21", signature, publicKey));
        // Decrypting with the JDK's RSA cipher with PKCS#1 padding must give back the UTF-8 bytes,
        // so the helper's ciphertext is expected to use that padding.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] plain = cipher.doFinal(Base64.decode(RSA.encrypt("签单密码", publicKey)));
        assertEquals("签单密码", new String(plain, StandardCharsets.UTF_8));

        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        // getMD5 gives lowercase hex, while byte2hex gives uppercase for the same digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", RSA.getMD5("abc"));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", DencryptUtils.byte2hex(DencryptUtils.MD5.encrypt(abc)));
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", DencryptUtils.byte2hex(DencryptUtils.SHA.encrypt(abc)));
        // Each pair of hex digits becomes one signed byte: 0A is 10, and FF is 255, stored as -1.
        // An odd number of digits is rejected.
        assertArrayEquals(new byte[] { 10, -1 }, DencryptUtils.hex2byte("0AFF".getBytes(StandardCharsets.US_ASCII)));
        assertThrows(IllegalArgumentException.class, () -> DencryptUtils.hex2byte("ABC".getBytes(StandardCharsets.US_ASCII)));
        byte[] jefe = "Jefe".getBytes(StandardCharsets.US_ASCII); // RFC 2104's sample key and text
        // The 32 hex digits of the expected value make a 16-byte result.
        assertEquals("750C783E6AB0B503EAA86E310A5DB738", DencryptUtils.byte2hex(DencryptUtils.HMAC.encrypt(
                "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII), jefe)));
    }

    @Test
    public void aesGivesTheTextBackOnlyWithItsSeed() {
        // Both providers are the platform's on a device: BC is the real package, Crypto the stand-in.
        Security.addProvider(new BouncyCastleProvider());
        // addProvider returns -1 and changes nothing when a provider of that name is already
        // installed, so a repeat run within one JVM is harmless.
        Security.addProvider(new CryptoProvider());
        byte[] text = "签单密码".getBytes(StandardCharsets.UTF_8);
        byte[] secret = DencryptUtils.AES.encrypt(text, "seed-one".getBytes(StandardCharsets.UTF_8));
        assertFalse(Arrays.equals(text, secret));
        assertArrayEquals(text, DencryptUtils.AES.decrypt(secret, "seed-one".getBytes(StandardCharsets.UTF_8)));
        // A different seed must not give the text back; the test only requires the result to
        // differ from it.
        assertFalse(Arrays.equals(text, DencryptUtils.AES.decrypt(secret, "seed-two".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void jobL11_streamsCopyWithinLimitsAndTheCacheKeepsObjects() throws Exception {
        byte[] src = sample(20000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With a 10000-byte limit only the first half of the 20000 bytes is copied, and 10000 is
        // returned.
        assertEquals(10000, IOUtils.write(new ByteArrayInputStream(src), out, 10000, false));
        assertArrayEquals(Arrays.copyOf(src, 10000), out.toByteArray());
        assertArrayEquals(src, IOUtils.read(new ByteArrayInputStream(src), true));
        // The string form decodes the bytes with the named charset.
        assertEquals("签单", IOUtils.read(new ByteArrayInputStream("签单".getBytes("UTF-8")), "UTF-8", false));

        BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(src));
        // The source is a BufferedInputStream, which supports mark, so the first 100 bytes can be
        // read into a new stream.
        InputStream head = IOUtils.copyInputStream(bis, 100);
        assertArrayEquals(Arrays.copyOf(src, 100), IOUtils.read(head, true));
        assertEquals(src[0], (byte) bis.read()); // the source was rewound
        // An empty stream counts as being at its end.
        assertTrue(IOUtils.checkInputStreamEnd(new BufferedInputStream(new ByteArrayInputStream(new byte[0]))));
        // Hex given in lowercase comes back in uppercase after the round trip.
        assertEquals("0AFF", IOUtils.byte2hex(IOUtils.hex2byte("0aff".getBytes("US-ASCII"))));

        // Wraps the stream with a mark at byte 0 and 300 as the read limit.
        MarkSupportedInputStream marked = (MarkSupportedInputStream) MarkSupportedInputStream
                .markInputStream(new ByteArrayInputStream(src), 300);
        marked.read(new byte[50]);
        marked.mark(10); // below the minimum: the first mark stays
        marked.read(new byte[50]);
        // Reset goes back 100 bytes to byte 0, which is within the 300-byte limit.
        marked.reset();
        assertEquals(src[0], (byte) marked.read());

        ObjectCacheHelper cache = new ObjectCacheHelper(new File(tmp.getRoot(), "cities.obj").getPath(), 60000);
        // The file does not exist yet, so the cache asks for an update; right after a write it no
        // longer does.
        assertTrue(cache.shouldUpdateCache());
        cache.writeArray("北京", 3, new ArrayList<String>(Arrays.asList("上海", "广州")));
        assertFalse(cache.shouldUpdateCache());
        cache.writeArray(); // nothing given: the file keeps its contents
        // readArray returns the written objects in order, including the Integer and the ArrayList.
        Object[] back = cache.readArray();
        assertEquals("北京", back[0]);
        assertEquals(3, back[1]);
        assertEquals(Arrays.asList("上海", "广州"), back[2]);
        // Reading a file that was never written gives null.
        assertNull(new ObjectCacheHelper(new File(tmp.getRoot(), "missing.obj").getPath(), 0).read());
    }

    @Test
    public void writeFlushesItsBufferBeforeTheStreamItWraps() throws Exception {
        // Records the number of buffered bytes each time flush is called.
        final List<Integer> sizesAtFlush = new ArrayList<Integer>();
        ByteArrayOutputStream os = new ByteArrayOutputStream() {
            @Override
            public void flush() {
                sizesAtFlush.add(size());
            }
        };
        // Every flush must already see all 3 bytes, so the helper writes its buffer out before
        // flushing the stream it wraps.
        IOUtils.write(new ByteArrayInputStream(sample(3)), os, false);
        assertFalse(sizesAtFlush.isEmpty());
        for (int size : sizesAtFlush) {
            assertEquals(3, size);
        }
    }
}
