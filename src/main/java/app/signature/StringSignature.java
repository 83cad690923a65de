/*
 * Glide cache key made from a single non-null string. Its UTF-8 bytes feed the disk-cache digest,
 * and equals and hashCode both use the string, so equal strings make equal keys.
 */
package app.signature;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public class StringSignature implements Key {

  private final String signature;

  public StringSignature(String signature) {
    if (signature == null) {
      throw new NullPointerException("Signature cannot be null!");
    }
    this.signature = signature;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
    messageDigest.update(signature.getBytes("UTF-8"));
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // The exact-class check means a subclass instance never equals a StringSignature, even with
    // the same string.
    if (obj == null || StringSignature.class != obj.getClass()) {
      return false;
    }

    StringSignature that = (StringSignature) obj;

    return signature.equals(that.signature);

  }

  @Override
  public int hashCode() {
    return signature.hashCode();
  }

  @Override
  public String toString() {
    return "StringSignature{" +
        "signature='" + signature + '\'' +
        '}';
  }
}
