/*
 * Stops reads and skips from going past the limit given to the last mark call, so a later reset
 * stays within the buffered range. markLimit holds the bytes still allowed, or Integer.MIN_VALUE
 * when no mark is active. clampToLimit caps each request and consumeLimit subtracts what was
 * actually read.
 */
package app.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MarkLimitInputStream extends FilterInputStream {

  private int markLimit = Integer.MIN_VALUE;

  public MarkLimitInputStream(InputStream in) {
    super(in);
  }

  /**
   * When 0 bytes are left it returns -1 to signal end of stream. With 10 bytes left, a 4096-byte
   * request shrinks to 10.
   */
  private long clampToLimit(long byteCount) {
    if (markLimit == 0) {
      return -1;
    } else if (markLimit != Integer.MIN_VALUE && byteCount > markLimit) {
      return markLimit;
    }
    return byteCount;
  }

  private void consumeLimit(long read) {
    if (markLimit != Integer.MIN_VALUE && read != -1) {
      markLimit -= read;
    }
  }

  @Override
  public int available() throws IOException {
    if (markLimit == Integer.MIN_VALUE) {
      return super.available();
    } else {
      return Math.min(markLimit, super.available());
    }
  }

  @Override
  public void mark(int readlimit) {
    super.mark(readlimit);
    markLimit = readlimit;
  }

  @Override
  public int read() throws IOException {
    int result;
    if (clampToLimit(1) == -1) {
      result = -1;
    } else {
      result = super.read();
      consumeLimit(1);
    }
    return result;
  }

  @Override
  public void reset() throws IOException {
    super.reset();
    // Clearing the limit after reset lets reads run freely until the next mark.
    markLimit = Integer.MIN_VALUE;
  }

  @Override
  public long skip(long byteCount) throws IOException {
    long toSkip = clampToLimit(byteCount);
    long result;
    // Skip reports -1 rather than 0 when the limit is used up.
    if (toSkip == -1) {
      result = -1;
    } else {
      result = super.skip(toSkip);
      consumeLimit(result);
    }
    return result;
  }

  @Override
  public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
    int toRead = (int) clampToLimit(byteCount);
    int result;
    if (toRead == -1) {
      result = -1;
    } else {
      result = super.read(buffer, byteOffset, toRead);
      consumeLimit(result);
    }
    return result;
  }
}
