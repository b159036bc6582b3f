/*
 * The test checks HashUtils.md5 against a fixed digest and against the JDK's MD5 of text with
 * non-ASCII letters, pinning the result to 32 lowercase hex digits of the UTF-8 bytes.
 */
package app.locale.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The request signature (RfWebServices.signParams) is this md5; the server hashes the UTF-8 bytes. */
public class HashUtilsTest {

    @Test
    public void md5OfTheWholeUtf8Text() throws Exception {
        assertEquals("5d41402abc4b2a76b9719d911017c592", HashUtils.Companion.md5("hello"));
        String text = "keycityZürichnameRenée";
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros that BigInteger's plain hex form would drop.
        assertEquals(String.format("%032x", new BigInteger(1, d)), HashUtils.Companion.md5(text));
    }
}
