/*
 * Unit tests for three stream wrappers, checked through their public reads.
 * ExpectedLengthInputStream must fail when data runs out before the declared length.
 * MarkLimitInputStream must stop reads at the mark limit until reset. RecyclableInputStream must
 * record read errors instead of throwing, and obtain must hand back a released instance cleared of
 * its old error.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamsTest {

    private static byte[] bytes(int count, int value) {
        byte[] data = new byte[count];
        java.util.Arrays.fill(data, (byte) value);
        return data;
    }

    /**
     * Lets each test use both the single-byte read and the array read, so each overload is
     * checked.
     */
    private static void drain(InputStream in, boolean byteAtATime) throws IOException {
        if (byteAtATime) {
            while (in.read() != -1) { }
        } else {
            while (in.read(new byte[4]) != -1) { }
        }
    }

    @Test
    public void expectedLengthFailsOnlyOnShortStreams() throws IOException {
        for (boolean single : new boolean[]{true, false}) {
            try {
                drain(ExpectedLengthInputStream.wrap(new ByteArrayInputStream(bytes(3, 100)), 5), single);
                fail("short stream read without error");
            } catch (IOException e) {
                // Only the end of the message is checked, with the declared and actual counts 5
                // and 3.
                assertTrue(e.getMessage(), e.getMessage().endsWith("expected: 5, but read: 3"));
            }
            // A full stream of zero bytes and a longer stream both end normally.
            drain(ExpectedLengthInputStream.wrap(new ByteArrayInputStream(bytes(3, 0)), 3), single);
            drain(ExpectedLengthInputStream.wrap(new ByteArrayInputStream(bytes(8, 1)), 3), single);
        }
        InputStream in = ExpectedLengthInputStream.wrap(new ByteArrayInputStream(bytes(3, 1)), 100);
        // available reports the declared length of 100, not the 3 bytes the inner stream holds.
        assertEquals(100, in.available());
    }

    @Test
    public void markLimitStopsReadsAtTheLimitUntilReset() throws IOException {
        MarkLimitInputStream in = new MarkLimitInputStream(new ByteArrayInputStream(bytes(10, 7)));
        in.mark(4);
        // After mark(4), three bytes are read, so one byte of the limit is left.
        assertEquals(3, in.read(new byte[3], 0, 3));
        assertEquals(1, in.available());
        assertEquals(1, in.read(new byte[10], 0, 10));
        // Both read overloads report end of stream, although six of the ten bytes are still
        // unread.
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(new byte[10], 0, 10));
        in.reset();
        // Reset returns to the mark at offset 0 and lifts the limit, so all ten bytes come back in
        // one read.
        assertEquals(10, in.read(new byte[20], 0, 20));
    }

    @Test
    public void recyclableKeepsReadErrorsAndIsPooledClean() throws IOException {
        final IOException failure = new IOException("broken");
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw failure;
            }

            @Override
            public long skip(long n) throws IOException {
                throw failure;
            }
        };
        RecyclableInputStream in = RecyclableInputStream.obtain(broken);
        // A failing skip reports 0 and a failing read reports -1. The thrown exception is kept as
        // the same object.
        assertEquals(0, in.skip(5));
        assertEquals(-1, in.read());
        assertSame(failure, in.getException());
        in.release();

        RecyclableInputStream again = RecyclableInputStream.obtain(new ByteArrayInputStream(bytes(2, 9)));
        // After release, obtain returns the same instance, now wrapping the new stream.
        assertSame(in, again);
        assertNull(again.getException());
        assertEquals(2, again.read(new byte[5]));
        assertEquals(-1, again.read());
        // A normal end of stream records no exception.
        assertNull(again.getException());
    }
}
