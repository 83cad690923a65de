/*
 * Wraps a stream whose total size is known up front and turns an early end of stream into an
 * IOException. Every read path passes its count through checkReadCount. That method adds the bytes
 * read to a running total and, at end of stream, throws if fewer than expectedLength bytes
 * arrived.
 */
package app.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ExpectedLengthInputStream extends FilterInputStream {
    private final long expectedLength;
    private int bytesRead;

    ExpectedLengthInputStream(InputStream in, long expectedLength) {
        super(in);
        this.expectedLength = expectedLength;
    }

    /**
     * Non-negative results are added to the total. A -1 while bytes are still owed throws: with
     * 100 expected and 60 read, it throws. A -1 at or past the total is passed on unchanged.
     */
    private int checkReadCount(int read) throws IOException {
        if (read >= 0) {
            bytesRead += read;
        } else if (expectedLength - bytesRead > 0) {
            throw new IOException("Failed to read all expected data"
                    + ", expected: " + expectedLength
                    + ", but read: " + bytesRead);
        }
        return read;
    }

    public static InputStream wrap(InputStream toWrap, long length) {
        return new ExpectedLengthInputStream(toWrap, length);
    }

    @Override
    public synchronized int available() throws IOException {
        return (int) Math.max(expectedLength - bytesRead, in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int value = super.read();
        checkReadCount(value >= 0 ? 1 : -1);
        return value;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0 /*byteOffset*/, buffer.length /*byteCount*/);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return checkReadCount(super.read(buffer, byteOffset, byteCount));
    }
}
