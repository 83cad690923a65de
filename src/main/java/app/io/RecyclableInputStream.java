/*
 * Wraps another stream and, for read and skip, records any IOException instead of throwing it.
 * Reads then return -1 and skip returns 0, so callers must check getException to tell a failure
 * from end of stream. Instances come from a shared pool through obtain and go back through
 * release, which clears both the wrapped stream and the saved exception. Each poll and offer locks
 * on the pool itself.
 */
package app.io;

import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class RecyclableInputStream extends InputStream {

  private static final Queue<RecyclableInputStream> pool = Util.createQueue(0);

  private InputStream wrapped;
  private IOException exception;

  RecyclableInputStream() {
  }

  /**
   * Reuses a pooled instance if one is waiting, otherwise makes a new one, and points it at the
   * given stream.
   */
  public static RecyclableInputStream obtain(InputStream wrapped) {
    RecyclableInputStream result;
    synchronized (pool) {
      result = pool.poll();
    }
    if (result == null) {
      result = new RecyclableInputStream();
    }
    result.setWrapped(wrapped);
    return result;
  }

  public IOException getException() {
    return exception;
  }

  @Override
  public int available() throws IOException {
    return wrapped.available();
  }

  public void release() {
    wrapped = null;
    exception = null;

    synchronized (pool) {
      pool.offer(this);
    }
  }

  /**
   * Unlike the read and skip methods, close, available, mark and reset still throw the wrapped
   * stream's IOException.
   */
  @Override
  public void close() throws IOException {
    wrapped.close();
  }

  void setWrapped(InputStream wrapped) {
    this.wrapped = wrapped;
  }

  @Override
  public void mark(int readlimit) {
    wrapped.mark(readlimit);
  }

  @Override
  public boolean markSupported() {
    return wrapped.markSupported();
  }

  @Override
  public int read(byte[] buffer) {
    int result;
    try {
      result = wrapped.read(buffer);
    } catch (IOException e) {
      exception = e;
      result = -1;
    }

    return result;
  }

  @Override
  public synchronized void reset() throws IOException {
    wrapped.reset();
  }

  @Override
  public long skip(long byteCount) {
    long result;
    try {
      result = wrapped.skip(byteCount);
    } catch (IOException e) {
      exception = e;
      result = 0;
    }

    return result;
  }

  @Override
  public int read(byte[] buffer, int byteOffset, int byteCount) {
    int result;
    try {
      result = wrapped.read(buffer, byteOffset, byteCount);
    } catch (IOException e) {
      exception = e;
      result = -1;
    }

    return result;
  }

  @Override
  public int read() {
    int result;
    try {
      result = wrapped.read();
    } catch (IOException e) {
      exception = e;
      result = -1;
    }

    return result;
  }


}
