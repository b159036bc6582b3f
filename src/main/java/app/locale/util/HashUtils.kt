/*
 * Produces a lowercase 32-digit hex MD5 digest of the string's default-charset bytes, or an empty
 * string if MD5 is unavailable.
 */
package app.locale.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class HashUtils {
    companion object {
        fun md5(string: String): String {
            var hashText = ""
            try {
                val md = MessageDigest.getInstance("MD5")
                md.update(string.toByteArray())
                // The sign argument 1 makes the digest a positive number, but toString(16) drops
                // leading zeros, which is why the loop pads back to 32 digits.
                hashText = BigInteger(1, md.digest()).toString(16)
                // Left-pad to the full 32 hex digits
                while (hashText.length < 32) {
                    hashText = "0$hashText"
                }
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            return hashText
        }
    }
}
