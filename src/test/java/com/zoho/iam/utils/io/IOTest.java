/*
 * These JUnit 5 tests check the File and Stream helpers of this package and a set of ZAUtils
 * checks. Each test either compares a returned value or catches the ZAUtilsException and asserts
 * its getErrorType code. Within one test, later steps reuse the file or output stream that earlier
 * steps wrote, so their order matters.
 */
package com.zoho.iam.utils.io;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.iam.utils.ZAUtils;
import com.zoho.iam.utils.ZAUtilsException;
import com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IOTest {

    @Test
    void fileWriteAppendRead(@TempDir Path dir) throws ZAUtilsException {
        String name = dir.resolve("a.txt").toString();
        // Passing false as the second argument makes this a fresh write. The next call passes
        // true, so it appends to the same file.
        File.write(name, false, "héllo ", StandardCharsets.UTF_8);
        File.write(name, true, "wörld".getBytes(StandardCharsets.UTF_8));
        assertEquals("héllo wörld", File.readAsString(name, StandardCharsets.UTF_8));
        // The UTF-8 byte count is 13: "héllo " takes 7 bytes and "wörld" takes 6, because é and ö
        // take two bytes each.
        assertEquals(13, File.readAsBytes(name).length);
    }

    @Test
    void missingFileAndEmptyNames(@TempDir Path dir) {
        // Reading a file that does not exist is expected to fail with IO001, not to return an
        // empty array.
        ZAUtilsException e = assertThrows(ZAUtilsException.class, () -> File.readAsBytes(dir.resolve("none").toString()));
        assertEquals(ZAUErrorCode.IO001, e.getErrorType());
        // An empty file name is rejected with GL005 before any write is attempted.
        assertEquals(ZAUErrorCode.GL005, assertThrows(ZAUtilsException.class, () -> File.write("", false, new byte[1])).getErrorType());
        // A path whose parent folders do not exist fails as a write error, IO003.
        assertEquals(ZAUErrorCode.IO003, assertThrows(ZAUtilsException.class,
                () -> File.write(dir.resolve("no/such/dir").toString(), false, new byte[1])).getErrorType());
    }

    @Test
    void streamCopyReadWrite() throws ZAUtilsException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Stream.copy(new ByteArrayInputStream("copied".getBytes(StandardCharsets.UTF_8)), out);
        // This writes to the same stream that copy just filled, so the bytes read back are the
        // copied text followed by this suffix.
        Stream.write(out, "+more", StandardCharsets.UTF_8);
        assertEquals("copied+more", Stream.readAsString(new ByteArrayInputStream(out.toByteArray()), StandardCharsets.UTF_8));
        // Every read on this stream throws, so any helper that reads from it must turn the
        // IOException into a ZAUtilsException.
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        };
        assertEquals(ZAUErrorCode.IO002, assertThrows(ZAUtilsException.class, () -> Stream.readAsBytes(failing)).getErrorType());
        // The same broken stream gives a different code when copied (IO004) than when read
        // (IO002).
        assertEquals(ZAUErrorCode.IO004, assertThrows(ZAUtilsException.class, () -> Stream.copy(failing, out)).getErrorType());
        assertEquals(ZAUErrorCode.GL005, assertThrows(ZAUtilsException.class, () -> Stream.write(null, new byte[0])).getErrorType());
    }

    @Test
    void zaUtilsChecks() throws Exception {
        assertFalse(ZAUtils.isValid(Collections.emptyMap()));
        assertTrue(ZAUtils.isValid(Map.of("a", "b")));
        // The padded, upper-case "NULL" is expected to count as invalid, just like an empty map.
        assertFalse(ZAUtils.isValid(" NULL "));
        // The fraction ".123" supplies the last three millisecond digits. Without a fraction, as
        // on the next line, they are zero.
        assertEquals(1700000000123L, ZAUtils.parseDate("2023-11-14T22:13:20.123Z").getTime());
        assertEquals(1700000000000L, ZAUtils.parseDate("2023-11-14T22:13:20Z").getTime());
        assertEquals(ZAUErrorCode.GL004, assertThrows(ZAUtilsException.class, () -> ZAUtils.parseDate("14/11/2023")).getErrorType());
        assertTrue(ZAUtils.isValidURI("https://example.com/a"));
        // Only some URI schemes pass: the https address is accepted and the mailto one is not.
        assertFalse(ZAUtils.isValidURI("mailto:a@example.com"));
        // An HmacSHA256 key is expected to be 32 bytes, which is 256 bits.
        assertEquals(32, ZAUtils.generateKey("HmacSHA256").length);
        assertEquals(ZAUErrorCode.GL001, assertThrows(ZAUtilsException.class, () -> ZAUtils.generateKey("NOPE")).getErrorType());
        // A null algorithm still yields a key whose public half casts to RSAPublicKey, and its
        // modulus has exactly the requested 1024 bits.
        assertEquals(1024, ((java.security.interfaces.RSAPublicKey) ZAUtils.generateKeyPair(null, 1024).getPublic()).getModulus().bitLength());
        // A size of 1536 is refused with GL002, even though 1024 is accepted above.
        assertEquals(ZAUErrorCode.GL002, assertThrows(ZAUtilsException.class, () -> ZAUtils.generateKeyPair("RSA", 1536)).getErrorType());
    }
}
