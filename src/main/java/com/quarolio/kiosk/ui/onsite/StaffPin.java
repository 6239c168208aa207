/*
 * Checks a staff PIN against a stored record of the form pbkdf2-sha256$iterations$salt$hash, where
 * salt and hash are base64. verify parses and bounds-checks the record, derives a key from the PIN
 * with pbkdf2 using the stored salt, iteration count and hash length, then compares that key with
 * the stored hash. A wrong part count, wrong prefix, bad number, bad base64 or empty salt or hash
 * each yields false.
 */
package com.quarolio.kiosk.ui.onsite;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class StaffPin {
    public static final int $stable = 0;
    public static final StaffPin INSTANCE = new StaffPin();
    private static final int MAX_ITERATIONS = 1000000;
    private static final String PREFIX = "pbkdf2-sha256";

    private StaffPin() {
    }

    public final boolean verify(String pin, String stored) {
        Object decoded;
        pin.getClass();
        stored.getClass();
        // Splitting on $ with limit 6 keeps at most 6 parts; a record with one extra field gives 5
        // parts and one with a missing field gives 3, and both fail the size check.
        List parts = StringsKt.split(stored, new String[]{"$"}, false, 6);
        // The empty-PIN check also keeps pbkdf2 from receiving an empty HMAC key.
        if (pin.length() == 0 || parts.size() != 4 || !Intrinsics.areEqual(parts.get(0), PREFIX)) {
            return false;
        }
        // A non-numeric count such as abc gives null and falls through to false.
        Integer intOrNull = StringsKt.toIntOrNull((String) parts.get(1));
        if (intOrNull != null) {
            int value = intOrNull.intValue();
            // Iterations must lie in 1..MAX_ITERATIONS, which bounds verify time. 0, negative
            // values and 1000001 all fail.
            if (1 > value || value > MAX_ITERATIONS) {
                intOrNull = null;
            }
            if (intOrNull != null) {
                int iterations = intOrNull;
                try {
                    // Malformed base64 is caught and turned into a false result.
                    byte[] bytes = Base64.decode((String) parts.get(2), Base64.NO_WRAP);
                    decoded = new Pair(bytes, Base64.decode((String) parts.get(3), Base64.NO_WRAP));
                } catch (Throwable th) {
                    decoded = null;
                }
                Pair pair = (Pair) decoded;
                if (pair == null) {
                    return false;
                }
                byte[] salt = (byte[]) pair.getFirst();
                byte[] hash = (byte[]) pair.getSecond();
                salt.getClass();
                if (salt.length == 0) {
                    return false;
                }
                hash.getClass();
                if (hash.length == 0) {
                    return false;
                }
                Charset charset = Charsets.UTF_8;
                byte[] pinBytes = pin.getBytes(charset);
                pinBytes.getClass();
                // The derived length follows the stored hash, so a 32-byte hash asks pbkdf2 for 32
                // bytes; MessageDigest.isEqual then compares them in time that does not depend on
                // where they first differ.
                return MessageDigest.isEqual(pbkdf2(pinBytes, salt, iterations, hash.length), hash);
            }
        }
        return false;
    }

    /**
     * Derives length bytes from password and salt. Each block i is the XOR of iterations HMAC
     * outputs: the first is computed over the salt followed by i as a four-byte big-endian
     * integer, and each later one over the previous output.
     */
    public final byte[] pbkdf2(byte[] password, byte[] salt, int iterations, int length) {
        try {
            password.getClass();
            salt.getClass();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(password, "HmacSHA256"));
            byte[] out = new byte[length];
            int offset = 0;
            // Blocks are numbered from 1 and produced until out is full: for length 48 and a
            // 32-byte HMAC, block 1 fills bytes 0 to 31 and block 2 supplies only its first 16. A
            // length of 0 returns an empty array without calling the MAC.
            for (int blockIndex = 1; offset < length; blockIndex++) {
                mac.update(salt);
                mac.update(new byte[]{(byte) (blockIndex >>> 24), (byte) (blockIndex >>> 16), (byte) (blockIndex >>> 8), (byte) blockIndex});
                // doFinal also resets the MAC but keeps the password key, so the next computation
                // starts fresh.
                byte[] first = mac.doFinal();
                first.getClass();
                // block is a separate copy that holds the running XOR, while next holds the latest
                // HMAC output; with iterations 1 the inner loop runs zero times and the block is
                // just first.
                byte[] block = Arrays.copyOf(first, first.length);
                int rounds = iterations - 1;
                byte[] next = first;
                for (int round = 0; round < rounds; round++) {
                    next = mac.doFinal(next);
                    int blockLength = block.length;
                    for (int index = 0; index < blockLength; index++) {
                        block[index] = (byte) (block[index] ^ next[index]);
                    }
                }
                // The last block is cut down to the bytes that still fit in out.
                int copied = Math.min(block.length, length - offset);
                ArraysKt.copyInto(block, out, offset, 0, copied);
                offset += copied;
            }
            return out;
        } catch (Throwable thrown) {
            // Checked exceptions from Mac.getInstance or init, such as NoSuchAlgorithmException,
            // leave this method unchanged without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
